/*
 * Holds the issue selection for one issues tab: the tab, the selected issue and how strongly it is
 * selected. The issue starts null and is set later, either alone or together with the selection
 * type through setIssueSelection.
 */
package com.telnovia.desktop.core.models.scans;

import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.issues.SelectionType;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;

public class IssueSelectionState {
    private Issue issue;
    private CodeSightIssuesTab tab;
    private SelectionType selectionType;

    public IssueSelectionState(CodeSightIssuesTab tab, SelectionType selectionType) {
        this.tab = tab;
        this.selectionType = selectionType;
    }

    public Issue getIssue() {
        return issue;
    }

    public void setIssue(Issue issue) {
        this.issue = issue;
    }

    public CodeSightIssuesTab getTab() {
        return tab;
    }

    public void setTab(CodeSightIssuesTab tab) {
        this.tab = tab;
    }

    public SelectionType getSelectionType() {
        return selectionType;
    }

    public void setSelectionType(SelectionType selectionType) {
        this.selectionType = selectionType;
    }

    /**
     * Changes issue and selection type in one call; use it when both change instead of calling the
     * two setters separately.
     */
    public void setIssueSelection(Issue issue, SelectionType selectionType) {
        this.issue = issue;
        this.selectionType = selectionType;
    }
}
