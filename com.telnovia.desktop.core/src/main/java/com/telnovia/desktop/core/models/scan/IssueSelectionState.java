/*
 * Mutable holder for an issues tab, a selection type and the issue selected in it. The constructor
 * sets only the tab and selection type, so getIssue returns null until setIssue or
 * setIssueSelection is called.
 */
package com.telnovia.desktop.core.models.scan;

import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.issues.SelectionType;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;

@Deprecated
public class IssueSelectionState {
    private Issue issue;
    private CodeSightIssuesTab tab;
    private SelectionType selectionType;

    public IssueSelectionState(final CodeSightIssuesTab tab, final SelectionType selectionType) {
        this.tab = tab;
        this.selectionType = selectionType;
    }

    public Issue getIssue() {
        return this.issue;
    }

    public void setIssue(final Issue issue) {
        this.issue = issue;
    }

    public CodeSightIssuesTab getTab() {
        return this.tab;
    }

    public void setTab(final CodeSightIssuesTab tab) {
        this.tab = tab;
    }

    public SelectionType getSelectionType() {
        return this.selectionType;
    }

    public void setSelectionType(final SelectionType selectionType) {
        this.selectionType = selectionType;
    }

    /**
     * Sets the issue and selection type in one call, so callers update both together instead of
     * through the two separate setters.
     */
    public void setIssueSelection(final Issue issue, final SelectionType selectionType) {
        this.issue = issue;
        this.selectionType = selectionType;
    }
}
