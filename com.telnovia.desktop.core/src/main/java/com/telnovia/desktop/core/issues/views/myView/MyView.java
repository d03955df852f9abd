/*
 * Defines a view for a table of RemoteIssue items that gets its rows through callbacks set by its
 * owner rather than as a list: a row count, a has-more-pages flag, a function from an Integer to
 * an issue, and a next-page action. The view also takes the side panel content to show, the scan
 * state and result with a branch name, and the set of columns.
 */
package com.telnovia.desktop.core.issues.views.myView;

import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.models.scan.ScanResult;
import com.telnovia.desktop.core.models.scan.ScanState;
import com.telnovia.desktop.core.models.view.ColumnModel;
import com.telnovia.desktop.core.models.view.IssuesView;
import com.telnovia.desktop.core.models.view.SidePanelContentTypeEnum;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

public interface MyView extends IssuesView<RemoteIssue> {
    void switchDetailsContent(SidePanelContentTypeEnum content);

    void updateScanState(ScanState scanState, ScanResult scanResult, String branchName);

    void hideIssuesTableFailedToLoadIssues(String people);

    void reloadTable();

    void updateColumns(List<ColumnModel> columns);

    void setRowCountSupplier(Supplier<Integer> rowCountSupplier);

    void setHasMorePagesSupplier(Supplier<Boolean> hasMorePagesSupplier);

    void setIssueSupplier(Function<Integer, RemoteIssue> issueSupplier);

    void setOnNextPageNeededAction(Runnable action);
}
