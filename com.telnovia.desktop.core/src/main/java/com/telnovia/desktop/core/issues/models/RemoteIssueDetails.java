/*
 * Holds the details of one remotely reported issue for display: severity, title, scan metadata,
 * ordered string fields, relationships, upgrade guidance, policy violations, nested data groups
 * and a list of code occurrences. The constructor fixes nearly all of it. The only state that
 * changes is the selected occurrence, which starts at the first occurrence and records the one it
 * replaces each time a new one is set. getEvents, isSCAIssue and getMainEvent all read the current
 * selection, so their results change after setSelectedOccurrence. The nested StringDetail,
 * DataGroup, GroupKey and UpgradeGuidance types are plain value holders, and the outer class
 * stores them without copying.
 */
package com.telnovia.desktop.core.issues.models;

import com.google.common.collect.ImmutableList;
import com.telnovia.desktop.core.models.issues.CodeEvent;
import com.telnovia.desktop.core.models.issues.CodeOccurrence;
import com.telnovia.desktop.core.models.issues.IssueImpact;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.utils.UrlUtils;
import com.telnovia.sig.desktop.controller.services.analysis.Event;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueDetailsResponse;
import com.telnovia.sig.desktop.controller.v1.services.issues.Relationship;

import java.net.URL;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

public class RemoteIssueDetails implements Model {
    public enum UpgradeRecommendation {
        SHORT_TERM, LONG_TERM
    }

    /**
     * An immutable pair of label and value, with a URL string, an id and a Type, all set at
     * construction.
     */
    public static class StringDetail {
        public enum Type {
            Unspecified,
            DirectDependency,
            TransitiveDependency;

            /**
             * Maps the response's data type to this enum constant by constant; Unspecified, and
             * any constant without its own case, fall through to the default and yield
             * Unspecified.
             */
            public static Type fromDataType(GetIssueDetailsResponse.Data.Type type) {
                switch (type) {
                    case DirectDependency:
                        return Type.DirectDependency;
                    case TransitiveDependency:
                        return Type.TransitiveDependency;
                    case Unspecified:
                    default:
                        return Type.Unspecified;
                }
            }
        }

        /**
         * Builds a new placeholder on each call, with id "empty", empty label, value and url, and
         * type Unspecified from the four-argument constructor.
         */
        public static StringDetail getEmpty() {
            return new StringDetail("empty", "", "", "");
        }

        private final String id;
        private final String label;
        private final String value;
        private final String url;
        private final Type type;

        public StringDetail(String id, String label, String value, String url) {
            this(id, label, value, url, Type.Unspecified);
        }

        public StringDetail(String id, String label, String value, String url, Type type) {
            this.id = id;
            this.label = label;
            this.value = value;
            this.url = url;
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        public String getUrl() {
            return url;
        }

        /**
         * Parses url through UrlUtils on every call rather than caching the result; getUrl still
         * returns the raw string.
         */
        public Optional<URL> getUrlObject() {
            return UrlUtils.createUrl(url);
        }

        public Type getType() {
            return type;
        }
    }

    /**
     * A value key compared on both id and name; equals and hashCode use the same two fields, so it
     * works as a hash-map key, and Objects.equals and Objects.hash accept null fields.
     */
    public static class GroupKey {
        private final String id;
        private final String name;

        public GroupKey(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // This compares exact classes rather than using instanceof, so an instance of a
            // subclass never equals a GroupKey.
            if (o == null || getClass() != o.getClass()) return false;
            GroupKey groupKey = (GroupKey) o;
            return Objects.equals(id, groupKey.id) && Objects.equals(name, groupKey.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, name);
        }
    }

    /**
     * One node of a tree of details, holding its own StringDetail list, child groups of the same
     * type, two display flags and a severity; both lists are stored as passed in.
     */
    public static class DataGroup {
        private final String id;
        private final String displayName;
        private final List<StringDetail> details;
        private final List<DataGroup> children;
        private final boolean canCollapse;
        private final boolean expandedByDefault;
        private final IssueImpact severity;

        public DataGroup(String id, String displayName, List<StringDetail> details, List<DataGroup> children, boolean canCollapse, boolean expandedByDefault, IssueImpact severity) {
            this.id = id;
            this.displayName = displayName;
            this.details = details;
            this.children = children;
            this.canCollapse = canCollapse;
            this.expandedByDefault = expandedByDefault;
            this.severity = severity;
        }

        public String getId() {
            return id;
        }

        public String getDisplayName() {
            return displayName;
        }

        public List<StringDetail> getDetails() {
            return details;
        }

        public List<DataGroup> getChildren() {
            return children;
        }

        public boolean isCanCollapse() {
            return canCollapse;
        }

        public boolean isExpandedByDefault() {
            return expandedByDefault;
        }

        public IssueImpact getSeverity() {
            return severity;
        }
    }

    /**
     * Vulnerability counts for each severity level, from critical down to info, tied to one
     * version string.
     */
    public static class UpgradeGuidance {
        private final String version;
        private final int criticalVulnerabilityCount;
        private final int highVulnerabilityCount;
        private final int mediumVulnerabilityCount;
        private final int lowVulnerabilityCount;
        private final int infoVulnerabilityCount;

        /**
         * The count parameters are positional ints in descending severity; swapping two still
         * compiles, so keep the order critical, high, medium, low, info.
         */
        public UpgradeGuidance(
                String version,
                int criticalVulnCount,
                int highVulnCount,
                int mediumVulnCount,
                int lowVulnCount,
                int infoVulnCount
        ) {
            this.version = version;
            this.criticalVulnerabilityCount = criticalVulnCount;
            this.highVulnerabilityCount = highVulnCount;
            this.mediumVulnerabilityCount = mediumVulnCount;
            this.lowVulnerabilityCount = lowVulnCount;
            this.infoVulnerabilityCount = infoVulnCount;
        }

        public String getVersion() {
            return version;
        }

        public int getCriticalVulnerabilityCount() {
            return criticalVulnerabilityCount;
        }

        public int getHighVulnerabilityCount() {
            return highVulnerabilityCount;
        }

        public int getMediumVulnerabilityCount() {
            return mediumVulnerabilityCount;
        }

        public int getLowVulnerabilityCount() {
            return lowVulnerabilityCount;
        }

        public int getInfoVulnerabilityCount() {
            return infoVulnerabilityCount;
        }
    }

    private final String occurrencesSectionHeader;
    private final List<CodeOccurrence> occurrences;
    private final String issueId;
    private final IssueImpact severity;
    private final String title;
    /**
     * A LinkedHashMap keeps insertion order, and the getter exposes that type, so callers can rely
     * on the fields coming back in the order they were put in.
     */
    private final LinkedHashMap<String, StringDetail> stringFields;
    private final String detectedBy;
    private final LocalDateTime scanDate;
    private final String issueUrl;
    private final List<Relationship> relationships;
    private final UpgradeGuidance shortTermUpgradeGuidance;
    private final UpgradeGuidance longTermUpgradeGuidance;
    private final boolean isDismissed;
    /**
     * These two are the only mutable fields: the current selection and the occurrence it replaced.
     * Both are null when nothing has been selected.
     */
    private CodeOccurrence selectedOccurrence;
    private CodeOccurrence previouslySelectedOccurrence;
    private final List<String> policyViolations;
    private final List<DataGroup> additionalDataGroups;

    public RemoteIssueDetails(IssueImpact severity, String title, boolean isDismissed, String detectedBy, LocalDateTime scanDate, String issueId, String issueUrl, List<Relationship> relationships, LinkedHashMap<String, StringDetail> stringFields, String occurrencesSectionHeader, List<CodeOccurrence> occurrences, UpgradeGuidance shortTermUpgradeGuidance, UpgradeGuidance longTermUpgradeGuidance, List<String> policyViolations, List<DataGroup> additionalDataGroups) {
        this.severity = severity;
        this.title = title;
        this.isDismissed = isDismissed;
        // The tool id is normalised once here, so getDetectedBy always returns the normalised
        // form.
        this.detectedBy = sanitizeSynToolNames(detectedBy);
        this.scanDate = scanDate;
        this.issueId = issueId;
        this.issueUrl = issueUrl;
        this.relationships = relationships;
        this.stringFields = stringFields;
        this.occurrencesSectionHeader = occurrencesSectionHeader;
        this.occurrences = occurrences;
        this.shortTermUpgradeGuidance = shortTermUpgradeGuidance;
        this.longTermUpgradeGuidance = longTermUpgradeGuidance;
        this.policyViolations = policyViolations;
        this.additionalDataGroups = additionalDataGroups;

        // occurrences must not be null; with an empty list, selectedOccurrence stays null, so
        // getEvents returns an empty list and getMainEvent returns null.
        if (!occurrences.isEmpty()) {
            this.selectedOccurrence = occurrences.get(0);
        }
    }

    @Nullable
    public CodeOccurrence getSelectedOccurrence() {
        return this.selectedOccurrence;
    }

    /**
     * Moves the current selection into previouslySelectedOccurrence before replacing it. For
     * example, with occurrences A, B and C, the constructor selects A; selecting B leaves A as
     * previous, and then selecting C leaves B as previous. Passing null clears the selection but
     * still records the old one.
     */
    public void setSelectedOccurrence(CodeOccurrence occurrence) {
        this.previouslySelectedOccurrence = this.selectedOccurrence;
        this.selectedOccurrence = occurrence;
    }

    public List<CodeOccurrence> getOccurrences() {
        return this.occurrences;
    }

    public String getIssueId() {
        return issueId;
    }

    public List<Relationship> getRelationships() {
        return relationships;
    }

    public boolean getDismissedStatus() {
        return isDismissed;
    }

    public String getIssueUrl() {
        return issueUrl;
    }

    public IssueImpact getSeverity() {
        return severity;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the live map rather than a copy, so changes made through it appear in later calls.
     */
    public LinkedHashMap<String, StringDetail> getStringFields() {
        return stringFields;
    }

    public String getDetectedBy() {
        return detectedBy;
    }

    public LocalDateTime getScanDate() {
        return scanDate;
    }

    /**
     * Null when the constructor received no short-term guidance, so callers must check.
     */
    @Nullable
    public UpgradeGuidance getShortTermUpgradeGuidance() {
        return shortTermUpgradeGuidance;
    }

    @Nullable
    public UpgradeGuidance getLongTermUpgradeGuidance() {
        return longTermUpgradeGuidance;
    }

    /**
     * Follows the current selection, so the result changes after setSelectedOccurrence; with no
     * selection it returns the immutable empty list.
     */
    public List<CodeEvent> getEvents() {
        return (getSelectedOccurrence() == null) ? Collections.emptyList() : getSelectedOccurrence().getEventsList();
    }

    /**
     * Decides by the last event of the selected occurrence alone: true when that event's type is
     * DirectDependency or TransitiveDependency. It reads index size minus one, so it expects at
     * least one event, and getMainEvent checks for that before calling it.
     */
    public boolean isSCAIssue() {
        final CodeEvent codeEvent = getEvents().get(getEvents().size() - 1);

        if (codeEvent.getEventType() == Event.Type.DirectDependency || codeEvent.getEventType() == Event.Type.TransitiveDependency) {
            return true;
        }

        return false;
    }

    /**
     * For dependency issues the last event counts as the main one; otherwise the occurrence
     * chooses its own. Returns null when there is no selection or the selection has no events.
     */
    public CodeEvent getMainEvent() {
        if (selectedOccurrence != null && !selectedOccurrence.getEventsList().isEmpty()) {
            if (isSCAIssue()) {
                final ImmutableList<CodeEvent> events = selectedOccurrence.getEventsList();
                return events.get(events.size() - 1);
            } else {
                return selectedOccurrence.getMainEvent();
            }
        }

        return null;
    }

    public CodeOccurrence getPreviouslySelectedOccurrence() {
        return previouslySelectedOccurrence;
    }

    public String getOccurrencesSectionHeader() {
        return occurrencesSectionHeader;
    }

    public List<String> getPolicyViolations() {
        return policyViolations;
    }

    public List<DataGroup> getAdditionalDataGroups() {
        return additionalDataGroups;
    }

    /**
     * Rewrites exactly two lowercase tool ids to capitalised display names; the match is
     * case-sensitive, so any other value, null included, is returned unchanged.
     */
    private String sanitizeSynToolNames(String detectedBy) {
        if ("black-duck".equals(detectedBy)) {
            return "Black Duck";
        } else if ("coverity".equals(detectedBy)) {
            return "Coverity";
        }

        return detectedBy;
    }
}
