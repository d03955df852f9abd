/*
 * Models a Coverity static-analysis issue under the code analysis tab, passing the shared issue
 * fields and code occurrences to the SAST superclass and keeping the protobuf course list. Line
 * numbers and external links are read from whichever occurrence is currently selected, with links
 * looked up by type in that occurrence's type. equals and hashCode use only the issue id. areEqual
 * also compares occurrence lines, selection state and whether the location exists on disk.
 */
package com.telnovia.desktop.core.models.issues;

import com.google.common.collect.ImmutableList;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.utils.DomainUtils;
import com.telnovia.desktop.core.utils.UrlUtils;
import com.telnovia.sig.desktop.controller.ExternalLink;
import com.telnovia.sig.desktop.controller.services.analysis.Course;

import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;

/**
 * Equality uses only the issue id, and the hash is taken from the issue id at
 * construction.
 */
public class CoverityIssue extends AbstractSASTIssue implements Model, IssueDetailsInfoProvider {

    private final List<Course> courses;
    /**
     * Computed once from the issue id, matching equals, which also compares only the id.
     */
    private final int hashCode;

    public CoverityIssue(
        com.telnovia.sig.desktop.controller.v1.services.analysis.Issue issue, List<CodeOccurrence> occurrences) {
        super(
            issue.getCoverity().getIssueId(),
            issue.getCoverity().getSeverity(),
            DomainUtils.toDisplayText(issue.getTool().getToolDomain()),
            Domain.fromToolDomainType(issue.getTool().getToolDomain()),
            issue.getSource(),
            issue.getFirstDetected(),
            issue.getLastDetected(),
            issue.getDismissedOn(),
            CodeSightIssuesTab.CODE_ANALYSIS,
            issue.getCoverity().getExternalIssueId(),
            occurrences);
        this.courses = issue.getCoverity().getCoursesList();
        this.hashCode = Objects.hashCode(getIssueId());
    }

    @Override
    public int getIssueLineNumber() {
        return getSelectedOccurrence().getLineNumber();
    }

    public String getCweDisplay() {
        return getExternalUrlDisplay("CWE", getSelectedOccurrence());
    }

    public String getExternalUrlDisplay(String linkType, CodeOccurrence o) {
        // A local holder lets the lambda passed to ifPresent replace the text.
        AtomicReference<String> displayText = new AtomicReference<>("");

        // The text is returned only when getCweUrl finds a URL for the selected occurrence;
        // otherwise the result stays empty.
        var externalUrl = getCweUrl();
        if (!externalUrl.isPresent()) {
            return displayText.get();
        }

        getExternalLink(linkType, o).ifPresent(externalLink -> {
            displayText.set(externalLink.getDisplayText());
        });

        return displayText.get();
    }

    public Optional<URL> getCweUrl() {
        return getExternalUrl("CWE", getSelectedOccurrence());
    }

    public Optional<URL> getExternalUrl(String linkType, CodeOccurrence o) {
        AtomicReference<String> url = new AtomicReference<>("");

        // When no link of that type exists the holder stays empty, and the empty string is what
        // UrlUtils.createUrl receives.
        getExternalLink(linkType, o).ifPresent(externalLink -> {
            url.set(externalLink.getUrl());
        });

        return UrlUtils.createUrl(url.get());
    }

    public List<Course> getCourses() {
        // Returns a fresh immutable copy on each call, so callers cannot change the stored list.
        return ImmutableList.copyOf(courses);
    }

    private Optional<ExternalLink> getExternalLink(String linkType, CodeOccurrence o) {
        // The first link whose type matches ignoring case wins, so "cwe" finds a link typed "CWE".
        for (ExternalLink externalLink : o.getType().getExternalLinksList()) {
            if (StringUtils.equalsIgnoreCase(externalLink.getLinkType(), linkType)) {
                return Optional.of(externalLink);
            }
        }
        return Optional.empty();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof CoverityIssue)) {
            return false;
        }
        CoverityIssue otherIssue = (CoverityIssue) obj;
        return StringUtils.equals(this.getIssueId(), otherIssue.getIssueId());
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public boolean areEqual(Issue other) {
        // Unlike equals, which looks only at the id, this checks whether two instances differ in
        // any compared state, starting with the superclass fields.
        if (!super.areEqual(other)) {
            return false;
        }
        CoverityIssue otherCoverity = (CoverityIssue) other;
        List<CodeOccurrence> localOccurrences = this.getOccurrences();
        List<CodeOccurrence> otherOccurrences = otherCoverity.getOccurrences();
        if (this.getOccurrences().size() != otherOccurrences.size()) {
            return false;
        }

        // Occurrences are compared pairwise in list order by line number only, so the same lines
        // in a different order count as different.
        for (int i = 0; i < localOccurrences.size(); i++) {
            CodeOccurrence localOcc = localOccurrences.get(i);
            CodeOccurrence otherOcc = otherOccurrences.get(i);
            if (localOcc.getLineNumber() != otherOcc.getLineNumber()) {
                return false;
            }
        }

        // Selection state counts too, so moving the selected occurrence makes otherwise matching
        // issues unequal.
        if (this.selectedOccurrenceIndex != otherCoverity.getSelectedOccurrenceIndex()) {
            return false;
        }

        if (this.previouslySelectedOccurrenceIndex != otherCoverity.getPreviouslySelectedOccurrenceIndex()) {
            return false;
        }

        if (this.locationExistsOnDisk() != otherCoverity.locationExistsOnDisk()) {
            return false;
        }
        return true;
    }
}
