/*
 * Model contract for a table of issues of type TIssue: it holds the issue list, the selection
 * inherited from IssueSelectionModel, a sort callback that receives IssuesSortState, and the
 * column layout as a list of IssuesColumnState.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.issues.IssuesSortState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

public interface IssuesModel<TIssue extends Issue> extends Model, IssueSelectionModel {
    TIssue getIssue(int issueIndex);

    void updateIssues(Collection<TIssue> issues);

    void setSortAction(Consumer<IssuesSortState> sortAction);

    Issue getSelectedIssue();

    Consumer<IssuesSortState> getSortAction();

    ArrayList<TIssue> getIssues();

    int getIssueIndex(Issue issue);

    void setColumnsOrder(List<IssuesColumnState> columnsOrder);

    List<IssuesColumnState> getColumnsOrder();
}
