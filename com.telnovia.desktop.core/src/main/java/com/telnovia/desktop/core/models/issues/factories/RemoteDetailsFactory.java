/*
 * Converts a remote server's issue-details response and event-information response into one
 * RemoteIssueDetails model. convert first flattens the general response's additional fields into a
 * map keyed by field id, which is both passed into the result and read again while building
 * occurrences for local effect, description and remediation text. Data groups are converted
 * recursively through their children. Occurrences are built through CodeOccurrenceFactory against
 * a single wrapper around the parent RemoteIssue. Upgrade guidance comes from the remediation
 * block only when the matching option is present.
 */
package com.telnovia.desktop.core.models.issues.factories;

import com.telnovia.desktop.core.issues.models.RemoteIssueDetails;
import com.telnovia.desktop.core.models.issues.CodeIssueType;
import com.telnovia.desktop.core.models.issues.CodeOccurrence;
import com.telnovia.desktop.core.models.issues.IssueImpact;
import com.telnovia.desktop.core.models.issues.OccurrenceDetails;
import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.models.issues.RemoteSASTIssueWrapper;
import com.telnovia.desktop.core.utils.TimeUtils;
import com.telnovia.sig.desktop.controller.v1.services.analysis.Component;
import com.telnovia.sig.desktop.controller.v1.services.issues.ContributingIssueDetail;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueDetailsResponse;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueEventInformationResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RemoteDetailsFactory {

    /**
     * Ids looked up in the additional-fields map, which is keyed by each field's id as sent by the
     * server.
     */
    private static final String LOCAL_EFFECT_ID = "local-effect";
    private static final String DESCRIPTION_ID = "description";
    private static final String TYPE_DESCRIPTION_ID = "issue-type-description";
    private static final String TYPE_REMEDIATION_ID = "issue-type-remediation";

    /**
     * This method creates an instance of {@link RemoteIssueDetails} using the remote proto
     * representation.
     *
     * @param generalDetailsResponse       Issue details received from remote
     *                                     server
     * @param occurrencesResponse          Issue details received from remote
     *                                     server
     * @param issue                        Parent remote issue
     * @return new issue details.
     */
    public static RemoteIssueDetails convert(
            GetIssueDetailsResponse generalDetailsResponse,
            GetIssueEventInformationResponse occurrencesResponse,
            RemoteIssue issue) {
        // The link defaults to an empty string when the response returns no server link object.
        String issueLink = "";
        if (generalDetailsResponse.getServerLink() != null) {
            issueLink = generalDetailsResponse.getServerLink().getLinkUrl();
        }

        // Built once and shared: it goes into the returned details and also supplies the type
        // fields and remediation advice of every occurrence.
        final LinkedHashMap<String, RemoteIssueDetails.StringDetail> stringFields =
                getAdditionalFieldsToMap(generalDetailsResponse.getAdditionalFieldsList());
        final List<RemoteIssueDetails.DataGroup> dataGroups =
                covertDataGroups(generalDetailsResponse.getAdditionalDataGroupsList());
        final List<CodeOccurrence> occurrences =
                convertOccurrences(stringFields, occurrencesResponse, issue);

        // Each guidance value stays null when the response has no remediation or lacks that
        // particular upgrade option.
        RemoteIssueDetails.UpgradeGuidance shortTermUpgradeGuidance = null;
        RemoteIssueDetails.UpgradeGuidance longTermUpgradeGuidance = null;

        if (generalDetailsResponse.getRemediation() != null) {

            final Component.Remediation remediation = generalDetailsResponse.getRemediation();

            if (remediation.hasSuggestedUpgrade()) {
                shortTermUpgradeGuidance = converToUpgradeGuidance(remediation.getSuggestedUpgrade());
            }

            if (remediation.hasLatest()) {
                longTermUpgradeGuidance = converToUpgradeGuidance(remediation.getLatest());
            }
        }



        // Severity is passed to IssueImpact.fromString by its enum constant name, and the scan
        // date timestamp is converted to a local date-time.
        return new RemoteIssueDetails(
                IssueImpact.fromString(generalDetailsResponse.getSeverity().name()),
                generalDetailsResponse.getIssueType(),
                false,
                generalDetailsResponse.getScanTool(),
                TimeUtils.timestampToLocalDateTime(generalDetailsResponse.getScanDate()),
                generalDetailsResponse.getId().getExternalId(),
                issueLink,
                generalDetailsResponse.getRelationshipsList(),
                stringFields,
                occurrencesResponse.getSectionHeader(),
                occurrences,
                shortTermUpgradeGuidance,
                longTermUpgradeGuidance,
                generalDetailsResponse.getPolicyViolationsList(),
                dataGroups
        );
    }

    /**
     * Converts groups in response order; together with convertDataGroup this recurses through
     * children, so the returned tree has the same nesting as the response.
     */
    private static List<RemoteIssueDetails.DataGroup> covertDataGroups(List<GetIssueDetailsResponse.DataGroup> dataGroups) {
        return dataGroups.stream().map(RemoteDetailsFactory::convertDataGroup).toList();
    }

    /**
     * Data entries become StringDetail values built without a type argument, unlike
     * getAdditionalFieldsToMap; recursion ends at a group whose children list is empty.
     */
    public static RemoteIssueDetails.DataGroup convertDataGroup(GetIssueDetailsResponse.DataGroup dataGroup){
        List<RemoteIssueDetails.StringDetail> details = dataGroup.getDataList().stream()
                .map(data -> new RemoteIssueDetails.StringDetail(data.getId(), data.getHumanReadableLabelText(), data.getValue(), data.getLinkUrl()))
                .toList();
        return new RemoteIssueDetails.DataGroup(dataGroup.getId(), dataGroup.getDisplayName(),
                details, covertDataGroups(dataGroup.getChildrenList()),
                dataGroup.getCanCollapse(), dataGroup.getExpandedByDefault(),
                IssueImpact.fromString(dataGroup.getSeverity().name()));
    }


    /**
     * Creates one CodeOccurrence per contributing detail, all pointing at one
     * RemoteSASTIssueWrapper that is given the same list this method fills and returns.
     */
    private static List<CodeOccurrence> convertOccurrences(
            LinkedHashMap<String, RemoteIssueDetails.StringDetail> stringFields,
            GetIssueEventInformationResponse occurrencesResponse,
            RemoteIssue remoteIssue) {
        final List<CodeOccurrence> occurrences = new ArrayList<>();
        final RemoteSASTIssueWrapper remoteSASTIssueWrapper = new RemoteSASTIssueWrapper(remoteIssue, occurrences);

        for (ContributingIssueDetail occurrence : occurrencesResponse.getDetailsList()) {

            // Built per occurrence but only from issue-level fields, so every occurrence receives
            // equal values; name and category are empty strings and the link list is empty.
            final CodeIssueType type = new CodeIssueType(
                    stringFields.getOrDefault(LOCAL_EFFECT_ID, RemoteIssueDetails.StringDetail.getEmpty()).getValue(),
                    remoteIssue.getTypeDisplayText(),
                    getDescription(stringFields),
                    "",
                    "",
                    new ArrayList<>());

            final OccurrenceDetails occurrenceDetails = createOccurrenceDetails(occurrence);

            // We only need to apply the hidden offset to Range.  Range stores 0-based values.
            final int rangeOffset = occurrence.getLocation().hasRange() ? 1 : 0;
            occurrences.add(CodeOccurrenceFactory.createRemoteOccurrence(
                    remoteSASTIssueWrapper,
                    rangeOffset,
                    occurrence.getLocation().getPath(),
                    occurrence.getLocation().getLinenumber(),
                    stringFields.getOrDefault(TYPE_REMEDIATION_ID, RemoteIssueDetails.StringDetail.getEmpty()).getValue(),
                    type,
                    occurrence.getEventsList(),
                    !occurrence.getLocation().hasRange(),
                    occurrence.getLocation().getPathFound(),
                    occurrenceDetails));
        }

        return occurrences;
    }

    /**
     * Occurrence metadata goes through the same first-wins flattening as the issue's additional
     * fields.
     */
    private static OccurrenceDetails createOccurrenceDetails(ContributingIssueDetail occurrence) {
        return new OccurrenceDetails(
                occurrence.getDetailsTitle(),
                occurrence.getCwe(),
                occurrence.getCvesList(),
                getAdditionalFieldsToMap(occurrence.getMetadataList())
        );
    }

    /**
     * Prefers the issue-type description; falls back to the plain description when that key is
     * missing or its value is empty, and to the empty StringDetail's value when neither key
     * exists.
     */
    private static String getDescription(LinkedHashMap<String, RemoteIssueDetails.StringDetail> stringFields) {
        if (stringFields.containsKey(TYPE_DESCRIPTION_ID) &&
                !stringFields.get(TYPE_DESCRIPTION_ID).getValue().isEmpty()) {
            return stringFields.get(TYPE_DESCRIPTION_ID).getValue();
        } else {
            return stringFields.getOrDefault(DESCRIPTION_ID, RemoteIssueDetails.StringDetail.getEmpty()).getValue();
        }
    }

    /**
     * putIfAbsent keeps the first field for each id and ignores later duplicates, while
     * LinkedHashMap preserves server order; fields with ids a, b, a yield keys a, b holding the
     * first a's values.
     */
    private static LinkedHashMap<String, RemoteIssueDetails.StringDetail> getAdditionalFieldsToMap(List<GetIssueDetailsResponse.Data> dataList) {
        final LinkedHashMap<String, RemoteIssueDetails.StringDetail> detailsMap = new LinkedHashMap<>();
        for (GetIssueDetailsResponse.Data field : dataList) {
            detailsMap.putIfAbsent(field.getId(), new RemoteIssueDetails.StringDetail(
                    field.getId(),
                    field.getHumanReadableLabelText(),
                    field.getValue(),
                    field.getLinkUrl(),
                    RemoteIssueDetails.StringDetail.Type.fromDataType(field.getType())));
        }
        return detailsMap;
    }

    /**
     * Copies one upgrade option's version and per-severity vulnerability counts; used for both the
     * suggested and the latest upgrade.
     */
    private static RemoteIssueDetails.UpgradeGuidance converToUpgradeGuidance(
            Component.Remediation.UpgradeOption suggestedUpgrade) {
        return new RemoteIssueDetails.UpgradeGuidance(
                suggestedUpgrade.getVersion(),
                suggestedUpgrade.getCriticalVulnCount(),
                suggestedUpgrade.getHighVulnCount(),
                suggestedUpgrade.getMediumVulnCount(),
                suggestedUpgrade.getLowVulnCount(),
                suggestedUpgrade.getInfoVulnCount()
        );
    }
}
