/*
 * Tracks which issue is selected, by issue object or by index, including moving between
 * neighbouring issues.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.issues.Issue;

public interface IssueSelectionModel {
    void selectNextIssue(Issue currentIssue);

    void selectPreviousIssue(Issue currentIssue);

    void selectIssue(Issue issue);

    int getSelectedIssueIndex();

    void setSelectedIssueIndex(int issue);
}
