/*
 * Holds the details of one remote issue for display: severity, title, detecting tool, scan time,
 * link, relationships, ordered label/value fields, grouped fields, code occurrences, optional
 * upgrade guidance and policy violations. Everything is fixed at construction except the
 * occurrence selection. The selection starts at the first occurrence and changes through
 * setSelectedOccurrence. getEvents and getMainEvent read through whichever occurrence is currently
 * selected. GroupKey keys the grouped fields, StringDetail carries a labelled value with a link,
 * and UpgradeGuidance pairs a version with per-severity vulnerability counts.
 */
package com.telnovia.desktop.core.remote.models;

import com.telnovia.desktop.core.models.issues.CodeEvent;
import com.telnovia.desktop.core.models.issues.CodeOccurrence;
import com.telnovia.desktop.core.models.issues.IssueImpact;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.sig.desktop.controller.v1.services.issues.Relationship;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class RemoteIssueDetails implements Model {
    private final IssueImpact severity;
    private final String title;
    /**
     * Single label/value details in the order the caller inserted them; the getter hands out this
     * same map.
     */
    private final LinkedHashMap<String, StringDetail> stringFields;
    /**
     * Lists of details grouped under a GroupKey in insertion order; lookups rely on GroupKey's
     * value-based equals and hashCode.
     */
    private final LinkedHashMap<GroupKey, List<StringDetail>> groupedFields;
    private final String detectedBy;
    private final LocalDateTime scanDate;
    private final String issueUrl;
    private final List<Relationship> relationships;
    private final UpgradeGuidance shortTermUpgradeGuidance;
    private final UpgradeGuidance longTermUpgradeGuidance;
    private final boolean isDismissed;
    /**
     * The occurrence that getEvents and getMainEvent read from; it is null when the occurrence
     * list was empty and nothing has been set since.
     */
    private CodeOccurrence selectedOccurrence;
    /**
     * The selection that was current just before the latest setSelectedOccurrence call; it is null
     * until that method is first called.
     */
    private CodeOccurrence previouslySelectedOccurrence;
    @Nullable
    private final String occurrencesSectionHeader;
    private final List<CodeOccurrence> occurrences;
    private final String issueId;
    private final List<String> policyViolations;

    public enum UpgradeRecommendation {
        SHORT_TERM, LONG_TERM
    }

    /**
     * Stores every argument as given, without copying. occurrences must be non-null because its
     * size is read, while the header and both guidance arguments may be null.
     */
    public RemoteIssueDetails(IssueImpact severity, String title, boolean isDismissed, String detectedBy, LocalDateTime scanDate, String issueId, String issueUrl,
        List<Relationship> relationships,
        LinkedHashMap<String, StringDetail> stringFields, LinkedHashMap<GroupKey, List<StringDetail>> groupedFields, @Nullable String occurrencesSectionHeader,
        List<CodeOccurrence> occurrences,
        @Nullable UpgradeGuidance shortTermUpgradeGuidance,
        @Nullable UpgradeGuidance longTermUpgradeGuidance,
        List<String> policyViolations) {
        this.severity = severity;
        this.title = title;
        this.isDismissed = isDismissed;
        this.detectedBy = sanitizeSynToolNames(detectedBy);
        this.scanDate = scanDate;
        this.issueId = issueId;
        this.issueUrl = issueUrl;
        this.relationships = relationships;

        this.stringFields = stringFields;
        this.groupedFields = groupedFields;
        this.occurrencesSectionHeader = occurrencesSectionHeader;
        this.occurrences = occurrences;

        this.shortTermUpgradeGuidance = shortTermUpgradeGuidance;
        this.longTermUpgradeGuidance = longTermUpgradeGuidance;

        this.policyViolations = policyViolations;

        // An empty list leaves the selection null, so getEvents then returns an empty list and
        // getMainEvent returns null.
        if (occurrences.size() > 0) {
            selectedOccurrence = occurrences.get(0);
        }
    }

    @Nullable
    public CodeOccurrence getSelectedOccurrence() {
        return selectedOccurrence;
    }

    /**
     * Moves the current selection into the previous slot before replacing it. With A selected,
     * passing B leaves previous A and selected B; passing B again makes both B. A null argument
     * clears the selection.
     */
    public void setSelectedOccurrence(CodeOccurrence occurrence) {
        previouslySelectedOccurrence = selectedOccurrence;
        selectedOccurrence = occurrence;
    }

    public List<CodeOccurrence> getOccurrences() {
        return occurrences;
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

    public LinkedHashMap<String, StringDetail> getStringFields() {
        return stringFields;
    }

    public LinkedHashMap<GroupKey, List<StringDetail>> getGroupedFields() {
        return groupedFields;
    }

    public String getDetectedBy() {
        return detectedBy;
    }

    public LocalDateTime getScanDate() {
        return scanDate;
    }

    @Nullable
    public UpgradeGuidance getShortTermUpgradeGuidance() {
        return shortTermUpgradeGuidance;
    }

    @Nullable
    public UpgradeGuidance getLongTermUpgradeGuidance() {
        return longTermUpgradeGuidance;
    }

    /**
     * Reads the current selection on each call, so the result follows later selection changes;
     * with no selection it returns an immutable empty list.
     */
    public List<CodeEvent> getEvents() {
        return getSelectedOccurrence() == null ? Collections.emptyList() : getSelectedOccurrence().getEventsList();
    }

    /**
     * Returns null when no occurrence is selected.
     */
    public CodeEvent getMainEvent() {
        return getSelectedOccurrence() == null ? null : getSelectedOccurrence().getMainEvent();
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

    /**
     * Maps two exact, case-sensitive tool identifiers to display-cased names; any other value,
     * including null or a differently cased identifier, comes back unchanged.
     */
    private String sanitizeSynToolNames(String detectedBy) {
        if ("black-duck".equals(detectedBy)) {
            return "Black Duck";
        } else if ("coverity".equals(detectedBy)) {
            return "Coverity";
        }

        return detectedBy;
    }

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

        /**
         * Two keys are equal only when they have the same concrete class and matching id and name;
         * either field may be null, and two nulls count as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            GroupKey groupKey = (GroupKey) o;
            if (!Objects.equals(id, groupKey.id)) {
                return false;
            }

            return Objects.equals(name, groupKey.name);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, which keeps map lookups consistent.
            return Objects.hash(id, name);
        }
    }

    public static class StringDetail {
        private final String id;
        private final String label;
        private final String value;
        private final String url;

        /**
         * Builds a new placeholder on each call with id "empty" and the other three fields empty,
         * so callers never share an instance.
         */
        public static StringDetail getEmpty() {
            return new StringDetail("empty", "", "", "");
        }

        public StringDetail(String id, String label, String value, String url) {
            this.id = id;
            this.label = label;
            this.value = value;
            this.url = url;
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
    }

    /**
     * Holds a target version with vulnerability counts at five severity levels; the counts are
     * stored as passed, with no range check.
     */
    public static class UpgradeGuidance {
        private final String version;
        private final int criticalVulnerabilityCount;
        private final int highVulnerabilityCount;
        private final int mediumVulnerabilityCount;
        private final int lowVulnerabilityCount;
        private final int infoVulnerabilityCount;

        public UpgradeGuidance(String version, int criticalVulnCount, int highVulnCount, int mediumVulnCount, int lowVulnCount, int infoVulnCount) {
            this.version = version;
            criticalVulnerabilityCount = criticalVulnCount;
            highVulnerabilityCount = highVulnCount;
            mediumVulnerabilityCount = mediumVulnCount;
            lowVulnerabilityCount = lowVulnCount;
            infoVulnerabilityCount = infoVulnCount;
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
}
