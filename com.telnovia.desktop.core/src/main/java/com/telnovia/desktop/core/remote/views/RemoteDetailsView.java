package com.telnovia.desktop.core.remote.views;

import com.telnovia.desktop.core.models.issues.EventIcon;
import com.telnovia.desktop.core.models.issues.IssueImpact;
import com.telnovia.desktop.core.models.issues.OccurrenceDetails;
import com.telnovia.desktop.core.models.view.View;
import com.telnovia.desktop.core.remote.models.RemoteIssueDetails;
import com.telnovia.sig.desktop.controller.v1.services.issues.Relationship;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public interface RemoteDetailsView extends View<RemoteIssueDetails> {
    /**
     * The tag action runs when the tag label is activated.
     */
    void setHeader(IssueImpact impact, String severityText, String severityTooltipText, String tagLabel, Runnable tagAction);

    /**
     * Receives both the flat details and the grouped details. Insertion order of the grouped map
     * decides the display order of the groups.
     */
    void setStringFields(Collection<RemoteIssueDetails.StringDetail> objects, LinkedHashMap<RemoteIssueDetails.GroupKey, List<RemoteIssueDetails.StringDetail>> groupedStringDetails);

    /**
     * The occurrence callback receives the index of the occurrence that was chosen.
     */
    void setCommonFields(IssueImpact impact, String subtitleText, List<Relationship> relationships, String occurrenceTitle, String locationName, Consumer<Integer> onOccurrenceSelected, Runnable onGuidanceClicked);

    void setupOccurrencePanelActions(Consumer<Integer> onOccurrenceSelected, Consumer<String> openRelatedMitigationsPage, Runnable onPreviousOccurrence, Runnable onNextOccurrence);

    /**
     * The index refers to the shown occurrence within occurrenceCount. The availability flags tell
     * the view whether the previous and next controls can be used.
     */
    void updateSelectedOccurrenceInfo(int index, String text, String product, EventIcon eventIcon, String relationText, int occurrenceCount, boolean previousOccurrenceAvailable, boolean nextOccurrenceAvailable, OccurrenceDetails details);

    /**
     * Refreshes only the details of the selected occurrence, not the whole view.
     */
    void updateOccurrenceDetails(String url, Collection<RemoteIssueDetails.StringDetail> stringDetails, Collection<Relationship> relationships, Collection<RemoteIssueDetails.StringDetail> customProperties);

    void hideOccurrencesPanel();

    void setStringFieldLinkAction(Consumer<String> runnable);

    void setGroupStringFieldLinkAction(BiConsumer<RemoteIssueDetails.GroupKey, String> onLinkClicked);

    /**
     * The three flags are independent. noRemediation is passed separately from
     * remediationGuidanceVisible.
     */
    void setUpgradeGuidanceVisibilities(boolean allVisible, boolean remediationGuidanceVisible, boolean noRemediation);

    /**
     * Every value is pre-formatted text for display, except the recommendation object and the
     * major-upgrade flag.
     */
    void setupRecommendation(RemoteIssueDetails.UpgradeRecommendation recommendation, String guidance, String policyViolations, String upgradeText, String availableUpgrades, boolean isMajorUpgrade, String vulnLifecycle, String vulnSeverity, String msg, String longTermUpgrade, String productSecurityGroup);

    /**
     * Sets the occurrence section title together with its enabled state and the count shown.
     */
    void updateOccurrenceSectionHeader(String text, boolean enabled, int occurrencesCount);
}
