package com.telnovia.desktop.core.models.issues.factories;

import com.telnovia.desktop.core.models.issues.CodeIssueType;
import com.telnovia.desktop.core.models.issues.CodeOccurrence;
import com.telnovia.desktop.core.models.issues.Component;
import com.telnovia.desktop.core.models.issues.CoverityIssue;
import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.models.issues.SASTIssue;
import com.telnovia.desktop.core.models.issues.SigmaIssue;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.sig.desktop.controller.ConfiguredSource;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.services.analysis.Occurrence;
import com.telnovia.sig.desktop.controller.v1.services.issues.ConfigSource;
import com.telnovia.sig.desktop.controller.v1.services.issues.IssueListItem;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Converts analysis results into Issue models, choosing the model type from the tool that reported
 * the issue.
 */
public class IssueFactory {
    /**
     * Added to the line numbers and ranges of local Sigma occurrences only; local Coverity
     * occurrences get 0.
     */
    public static final int SIGMA_RANGE_OFFSET = 1;

    // --------------------------------------------------------------------------------------------
    // Local scans
    // --------------------------------------------------------------------------------------------

    /**
     * This method creates an instance of an {@link Issue} using the
     * {@link com.telnovia.sig.desktop.controller.v1.services.analysis.Issue proto representation}.
     *
     * @param issue The proto representation of the issue.
     * @return a new Issue.
     */
    @NotNull
    public static Issue create(com.telnovia.sig.desktop.controller.v1.services.analysis.Issue issue) {
        // The order of these checks does not matter, because each one compares the same tool type
        // against a different value.
        if (isCoverityIssue(issue)) {
            final List<CodeOccurrence> occurrences = new ArrayList<>();
            // The issue is created around the empty list, and that same list is filled later in
            // createSASTIssue, so the issue sees every occurrence.
            final CoverityIssue coverityIssue = new CoverityIssue(issue, occurrences);
            return createSASTIssue(issue, coverityIssue, occurrences, 0);
        } else if (isSigmaIssue(issue)) {
            final List<CodeOccurrence> occurrences = new ArrayList<>();
            final SigmaIssue sigmaIssue = new SigmaIssue(issue, occurrences);
            return createSASTIssue(issue, sigmaIssue, occurrences, SIGMA_RANGE_OFFSET);
        } else if (isBlackDuckIssue(issue)) {
            return new Component(issue);
        } else {
            // Any tool type other than these three ends up here, including an unset one.
            throw new UnsupportedOperationException("Cannot handle local scan issues that are not SAST or SCA.");
        }
    }

    /**
     * This method fills the occurrences of an {@link SASTIssue} using the
     * {@link com.telnovia.sig.desktop.controller.v1.services.analysis.Issue proto representation}.
     *
     * @param issue        The proto representation of the issue.
     * @param createdIssue The issue the occurrences belong to.
     * @param occurrences  The list the created occurrences are added to.
     * @param rangeOffset  Offset added to line numbers and ranges.
     * @return the created issue.
     */
    private static Issue createSASTIssue(com.telnovia.sig.desktop.controller.v1.services.analysis.Issue issue,
                                         SASTIssue createdIssue, List<CodeOccurrence> occurrences, int rangeOffset) {
        // Both Coverity and Sigma occurrences are read from the Coverity field of the proto.
        for (Occurrence occurrence : issue.getCoverity().getOccurrencesList()) {

            final Occurrence.Type occurrenceType = occurrence.getType();

            final CodeIssueType type = new CodeIssueType(
                    occurrenceType.getLocalEffect(),
                    occurrenceType.getType(),
                    occurrenceType.getDescription(),
                    occurrenceType.getName(),
                    occurrenceType.getCategory(),
                    occurrenceType.getExternalLinksList());

            occurrences.add(CodeOccurrenceFactory.createLocalOccurrence(
                    createdIssue,
                    rangeOffset,
                    occurrence.getFilePath(),
                    occurrence.getLineNumber(),
                    occurrence.getRemediationAdvice(),
                    type,
                    occurrence.getEventsList(),
                    createdIssue instanceof CoverityIssue));
        }

        return createdIssue;
    }

    // -------------
    // Type Helpers
    // -------------

    private static LicensedToolsConfig.Type getToolType(com.telnovia.sig.desktop.controller.v1.services.analysis.Issue issue) {
        return issue.getTool().getType();
    }

    private static boolean isBlackDuckIssue(com.telnovia.sig.desktop.controller.v1.services.analysis.Issue issue) {
        if (getToolType(issue) == LicensedToolsConfig.Type.Blackduck) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isCoverityIssue(com.telnovia.sig.desktop.controller.v1.services.analysis.Issue issue) {
        if (getToolType(issue) == LicensedToolsConfig.Type.Coverity) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isSigmaIssue(com.telnovia.sig.desktop.controller.v1.services.analysis.Issue issue) {
        if (getToolType(issue) == LicensedToolsConfig.Type.Sigma) {
            return true;
        } else {
            return false;
        }
    }


    // --------------------------------------------------------------------------------------------
    // Remote scans
    // --------------------------------------------------------------------------------------------

    /**
     * Creates a remote issue with the given item and the config info.
     *
     * @param item The remote issue.
     * @return a new Remote Issue.
     */
    public static RemoteIssue create(IssueListItem item, ConfiguredSource configuredSource,
                                     CodeSightIssuesTab tab, ConfigSource configSource) {
        return new RemoteIssue(item, configuredSource, tab, configSource);
    }
}
