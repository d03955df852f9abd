/*
 * Builds a SAST issue from the controller's analysis Issue message. The id, severity and external
 * id come from its Coverity part, and the domain's text and type come from its tool. Each instance
 * is always placed in the Code Analysis tab, and its identity rests on the issue id alone.
 */
package com.telnovia.desktop.core.models.issues;

import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.utils.DomainUtils;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Issue reported by Sigma. The controller sends it in the same Coverity field of the issue message
 * as Coverity issues; equality uses only the issue id.
 */
public class SigmaIssue extends AbstractSASTIssue implements Model {

    public SigmaIssue(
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
    }

    /**
     * Unlike RemoteSASTIssueWrapper, there is no -1 fallback here. This assumes
     * getSelectedOccurrence returns an occurrence.
     */
    @Override
    public int getIssueLineNumber() {
        return getSelectedOccurrence().getLineNumber();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SigmaIssue)) {
            return false;
        }
        // StringUtils.equals treats two null ids as equal. Occurrences, severity and dates play no
        // part in equality.
        return StringUtils.equals(this.getIssueId(), ((SigmaIssue) obj).getIssueId());
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null id, which keeps the hash consistent with equals in
        // that case.
        return Objects.hashCode(getIssueId());
    }
}
