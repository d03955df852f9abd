/*
 * Contract for a table view that holds no issues of its own: it pulls row count, paging state and
 * rows through callbacks and asks for more pages, while its presenter pushes columns, scan status,
 * load errors and side-panel content.
 */
package com.telnovia.desktop.core.issues.views;

import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.models.view.ColumnModel;
import com.telnovia.desktop.core.models.view.IssuesView;
import com.telnovia.desktop.core.models.view.SidePanelContentTypeEnum;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

public interface MyView extends IssuesView<RemoteIssue> {
    /**
     * The issue getter takes a row index into the loaded issues; the presenter's nextPageLoader
     * ignores repeat calls while a page is still pending.
     */
    void setupIssueTableCallbacks(Supplier<Integer> rowCountSupplier, Supplier<Boolean> morePagesAvailable, Function<Integer, RemoteIssue> issueGetter,
        Runnable nextPageLoader);

    void reloadTable();

    void updateColumns(List<ColumnModel> columns);

    void showScanInProgress(String scanName);

    void hideIssueTableScanFailedOrCancelled(boolean scanFailed);

    void hideIssuesTableFailedToLoadIssues(String errorMessage);

    void switchDetailsContent(SidePanelContentTypeEnum contentTypeEnum);
}
