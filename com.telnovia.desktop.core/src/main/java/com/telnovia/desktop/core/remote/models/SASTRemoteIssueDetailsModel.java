/*
 * Holds what the details panel shows for one remote SAST issue: severity, title, server name, two
 * field maps, footer text, two links and a list of occurrences. Everything is fixed at
 * construction except the dismissed flag and the selected occurrence, which the presenter changes
 * through their setters. The constructor selects the first occurrence, so getSelectedOccurrence
 * returns null only when the list was empty or a caller set null. Occurrence is a fixed record of
 * one place where the issue appears.
 */
package com.telnovia.desktop.core.remote.models;

import com.telnovia.desktop.core.models.issues.IssueImpact;
import com.telnovia.desktop.core.models.view.Model;

import java.net.URL;
import java.util.List;
import java.util.Map;

public class SASTRemoteIssueDetailsModel implements Model {

    private final IssueImpact severity;
    private final String title;
    private final String serverName;
    /**
     * Both field maps are stored and returned as the same instances the caller passed, so changes
     * through either side are shared.
     */
    private final Map<String, String> topLevelFields;
    private final Map<String, String> midLevelFields;
    private final String detectedBy;
    private final String relatedToText;
    private final String scanDate;
    private final URL issueUrl;
    private final String issueId;
    private final URL relatedToUrl;
    /**
     * The presenter indexes into this list when the user picks an occurrence, so its order is the
     * order shown in the view.
     */
    private final List<Occurrence> occurrences;
    /**
     * This initializer never survives, because the constructor always overwrites the flag.
     */
    private boolean isDismissed = false;
    /**
     * Starts as the first occurrence, or null for an empty list, and is replaced by
     * setSelectedOccurrence.
     */
    private Occurrence selectedOccurrence;

    public SASTRemoteIssueDetailsModel(IssueImpact severity, String title, String serverName, boolean isDismissed, String detectedBy, String relatedToText, String scanDate, String issueId, URL issueUrl, URL relatedToUrl,
        Map<String, String> topLevelFields, Map<String, String> midLevelFields, List<Occurrence> occurrences) {
        this.severity = severity;
        this.title = title;
        this.serverName = serverName;
        this.isDismissed = isDismissed;
        this.detectedBy = detectedBy;
        this.relatedToText = relatedToText;
        this.scanDate = scanDate;
        this.issueId = issueId;
        this.issueUrl = issueUrl;
        this.relatedToUrl = relatedToUrl;
        this.topLevelFields = topLevelFields;
        this.midLevelFields = midLevelFields;
        this.occurrences = occurrences;

        // The occurrence list must be non-null, since size() is called on it; an empty list leaves
        // the selection null.
        if (occurrences.size() > 0) {
            selectedOccurrence = occurrences.get(0);
        }
    }

    public Occurrence getSelectedOccurrence() {
        return selectedOccurrence;
    }

    public List<Occurrence> getOccurrences() {
        return occurrences;
    }

    /**
     * Nothing checks that the occurrence belongs to getOccurrences; the presenter only passes
     * elements taken from that list.
     */
    public void setSelectedOccurrence(Occurrence occurrence) {
        selectedOccurrence = occurrence;
    }

    public String getIssueId() {
        return issueId;
    }

    public URL getRelatedToUrl() {
        return relatedToUrl;
    }

    public boolean getDismissedStatus() {
        return isDismissed;
    }

    public void setDismissedStatus(boolean isDismissed) {
        this.isDismissed = isDismissed;
    }

    public URL getIssueUrl() {
        return issueUrl;
    }

    public IssueImpact getSeverity() {
        return severity;
    }

    public String getTitle() {
        return title;
    }

    public String getServerName() {
        return serverName;
    }

    public Map<String, String> getTopLevelFields() {
        return topLevelFields;
    }

    public Map<String, String> getMidLevelFields() {
        return midLevelFields;
    }

    public String getDetectedBy() {
        return detectedBy;
    }

    public String getRelatedToText() {
        return relatedToText;
    }

    public String getScanDate() {
        return scanDate;
    }

    public static class Occurrence {
        private final String location;
        private final int line;
        private final int numberOfEvents;
        /**
         * Passed unchanged to the view together with the location when this occurrence is shown.
         */
        private final boolean isLocalFileFound;

        public Occurrence(String location, int line, int numberOfEvents, boolean isLocalFileFound) {
            this.location = location;
            this.line = line;
            this.numberOfEvents = numberOfEvents;
            this.isLocalFileFound = isLocalFileFound;
        }

        public String getLocation() {
            return location;
        }

        public int getLineNumber() {
            return line;
        }

        public int getNumberOfEvents() {
            return numberOfEvents;
        }

        public boolean isLocalFileFound() {
            return isLocalFileFound;
        }
    }
}
