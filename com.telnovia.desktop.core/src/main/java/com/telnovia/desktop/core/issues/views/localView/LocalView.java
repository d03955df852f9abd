/*
 * Declares the local issues view, an IssuesView of RemoteIssue fed from local scans. Unlike
 * TeamView, the row count, more-pages flag, row-by-index lookup and next-page action are
 * registered through four separate setters. Scan progress is pushed through updateScanState
 * together with the current result and scan id.
 */
package com.telnovia.desktop.core.issues.views.localView;

import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.models.scan.ScanResult;
import com.telnovia.desktop.core.models.scan.ScanState;
import com.telnovia.desktop.core.models.view.ColumnModel;
import com.telnovia.desktop.core.models.view.IssuesView;
import com.telnovia.desktop.core.models.view.SidePanelContentTypeEnum;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public interface LocalView extends IssuesView<RemoteIssue> {
    /**
     * The loading flag is passed together with the handler id and error text being hidden.
     */
    void hideIssuesTableIssueLoadError(String handlerId, String issueError, boolean isLoading);
    void reloadTable();
    void updateScanState(ScanState scanState, ScanResult currentScanResult, String currentScanId);

    void switchDetailsContent(SidePanelContentTypeEnum localDetails);

    void updateColumns(List<ColumnModel> getColumnsDisplay);

    void setRowCountSupplier(Supplier<Integer> rowCountFetcher);

    void setHasMorePagesSupplier(Supplier<Boolean> hasMorePagesFetcher);

    /**
     * getIssue maps a row index to the issue shown in that row.
     */
    void setIssueSupplier(Function<Integer, RemoteIssue> getIssue);

    void setOnNextPageNeededAction(Runnable nextPageAction);

    /**
     * The scan details link reports a String, while the reload link reports nothing.
     */
    void setOnScanDetailsLinkClicked(Consumer<String> scanDetailsConsumer);

    void setOnReloadIssuesLinkClicked(Runnable reloadIssuesConsumer);
}
