/*
 * Chooses the concrete issue class for a local analysis issue by its tool type, and for a remote
 * list item by its domain value.
 */
package com.telnovia.desktop.core.models.issues;

import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.v1.services.issues.IssueListItem;

import org.jetbrains.annotations.NotNull;

public class IssueFactory {

    /**
     * Each check reads the tool type again. The Coverity, Sigma and Blackduck types map to their
     * classes, and any other type throws UnsupportedOperationException instead of returning null.
     */
    @NotNull
    public static Issue create(com.telnovia.sig.desktop.controller.v1.services.analysis.Issue issue) {
        if (isCoverityIssue(issue)) {
            return new CoverityIssue(issue);
        } else if (isSigmaIssue(issue)) {
            return new SigmaIssue(issue);
        } else if (isBlackDuckIssue(issue)) {
            return new Component(issue);
        } else {
            throw new UnsupportedOperationException("Cannot handle local scan issues that are not SAST or SCA.");
        }
    }

    private static LicensedToolsConfig.Type getToolType(com.telnovia.sig.desktop.controller.v1.services.analysis.Issue issue) {
        return issue.getTool().getType();
    }

    private static boolean isBlackDuckIssue(com.telnovia.sig.desktop.controller.v1.services.analysis.Issue issue) {
        return getToolType(issue) == LicensedToolsConfig.Type.Blackduck;
    }

    private static boolean isCoverityIssue(com.telnovia.sig.desktop.controller.v1.services.analysis.Issue issue) {
        return getToolType(issue) == LicensedToolsConfig.Type.Coverity;
    }

    private static boolean isSigmaIssue(com.telnovia.sig.desktop.controller.v1.services.analysis.Issue issue) {
        return getToolType(issue) == LicensedToolsConfig.Type.Sigma;
    }

    /**
     * Reads the domain entry from the item's value map, using the OTHER domain's name when the key
     * is absent, and compares it without regard to case. So "sca" selects RemoteSCAIssue, and a
     * value matching neither SCA nor SAST yields DefaultRemoteIssue.
     */
    public static RemoteIssue create(IssueListItem item) {
        String domain = item.getValuesMap().getOrDefault("domain", Domain.OTHER.getDomainType().name());
        if (domain.equalsIgnoreCase(Domain.SCA.getDomainType().name())) {
            return new RemoteSCAIssue(item);
        } else if (domain.equalsIgnoreCase(Domain.SAST.getDomainType().name())) {
            return new RemoteSASTIssue(item);
        } else {
            return new DefaultRemoteIssue(item);
        }
    }
}
