/*
 * Contract between an issues table view and its IssuesModel. Callers register handlers for
 * selection, double-click, count changes, search filtering and column changes. They also call in
 * to refresh issues, counts, line numbers, warnings and the detail pane, and can show popovers
 * through PopoverDisplayingView. setSelectedIssueAsync returns a ListenableFuture that callers can
 * chain further work onto.
 */
package com.telnovia.desktop.core.models.view;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

/*
 * Manual Scan related methods are in IssuesScanView
 */
public interface IssuesView<TIssue extends Issue> extends PopoverDisplayingView<IssuesModel<TIssue>> {
    ListenableFuture<Void> setSelectedIssueAsync();

    void updateIssuesCount();

    void setOnIssueSelectionAction(Consumer<TIssue> onIssueSelectionAction);

    void setOnIssueDoubleClickAction(Runnable doubleClickAction);

    void setOnIssueCountChanged(Consumer<Integer> onIssueCountChanged);

    void setSortState(IssuesSortState sortState);

    void setUserSearchFilterAction(Consumer<String> userFilterAction);

    void hideWarningMessage();

    void updateIssues();

    void updateIssueLineNumber(List<Issue> issues);

    void setOnColumnsChangedAction(Consumer<List<IssuesColumnState>> onColumnsChangedAction);

    boolean isIssuesTableEmpty();

    void setColumnVisible(String columnType, boolean visible);

    void setIssueDetails(DetailViewComponent details);

    void showWarningMessage(WarningMessageView warningMessageView);

    void setUserSearchString(String searchString);

    void showIssueTable();

    CodeSightIssuesTab getTab();

    void resetScrollPane();

    /**
     * Optional, so callers must handle the case where no details component is present.
     */
    Optional<DetailViewComponent> getIssueDetailsComponent();
}
