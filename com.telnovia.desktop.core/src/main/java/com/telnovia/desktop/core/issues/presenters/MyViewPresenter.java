/*
 * Drives a paged issue table in which the view pulls its data rather than receiving it. The
 * constructor hands the view four callbacks (row count, more-pages check, row lookup and next-page
 * loader) and then starts a refresh. A refresh resets the loader, clears the hard issue selection
 * for the tab and asks the view to reload, after which the view requests pages through
 * getNextPage. Each page result comes back to onNextPageLoaded on the main chain, which updates
 * the status, the view and the model. The currentStatus field is shared state that also decides
 * whether column changes get saved.
 */
package com.telnovia.desktop.core.issues.presenters;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.issues.models.IssuesLoaderResult;
import com.telnovia.desktop.core.issues.services.IssuesLoader;
import com.telnovia.desktop.core.issues.services.IssuesLoaderSource;
import com.telnovia.desktop.core.issues.views.MyView;
import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.models.scans.SelectionType;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.view.IssuesColumnState;
import com.telnovia.desktop.core.models.view.IssuesModelImpl;
import com.telnovia.desktop.core.models.view.IssuesView;
import com.telnovia.desktop.core.models.view.SidePanelContentTypeEnum;
import com.telnovia.desktop.core.scan.IssueSelectionService;
import com.telnovia.desktop.core.scan.IssueSortService;
import com.telnovia.desktop.core.scan.view.AbstractIssuesViewPresenter;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.core.utils.observables.CancellationObservable;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.ScanConfig;
import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo;
import com.telnovia.sig.desktop.controller.v1.services.issues.ConfigSource;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MyViewPresenter extends AbstractIssuesViewPresenter<MyView, RemoteIssue> {

    /**
     * Holds every loaded page; the row count, more-pages and row lookups handed to the view all
     * read from it.
     */
    private final IssuesLoader issuesLoader;
    /**
     * Set by getNextPage and cleared in onNextPageLoaded, so a page request made while one is
     * pending returns at once.
     */
    private boolean waitingForNextPage;
    /**
     * Replaced with a new instance for every page request and passed to the loader with it.
     */
    private CancellationObservable cancellationObservable;
    /**
     * Read by updateColumnsList, which skips saving column changes while this is LOADING or
     * REFRESHING.
     */
    private Status currentStatus = Status.NO_PREVIOUS_SCANS;

    public MyViewPresenter(@NotNull final ServiceProvider serviceProvider, @NotNull final MyView view, @NotNull final IssuesLoader loader) {
        super(serviceProvider, view, new IssuesModelImpl<RemoteIssue>());

        this.issuesLoader = loader;

        // The callbacks are registered before loadIssues, so they are already in place when the
        // refresh asks the view to reload and the view starts querying rows.
        view.setupIssueTableCallbacks(this::getRowCount, this::areMorePagesAvailable, this::getIssue, this::getNextPage);
        loadIssues();
    }

    private void loadIssues() {
        Fluent.beginOnBackgroundThread().then(this::refreshIssues);
    }

    private ScanConfig.ScanType.Type getScanType() {
        return ScanConfig.ScanType.Type.Polaris;
    }

    /**
     * Sets REFRESHING first, so that the getNextPage call that follows the reload keeps that
     * status instead of switching to LOADING. It also resets the loader and drops the selected
     * issue, because the rows it pointed at go away.
     */
    private void refreshIssues() {
        currentStatus = Status.REFRESHING;
        issuesLoader.prepareReset();
        getServiceProvider().getService(IssueSelectionService.class).setSelectedIssue(null, CodeSightIssuesTab.MY_VIEW, SelectionType.HARD);
        Fluent.beginOnMainThread().then(() -> getView().ifPresent(MyView::reloadTable));
    }

    private void getNextPage() {
        if (waitingForNextPage) {
            return;
        }
        waitingForNextPage = true;
        cancellationObservable = new CancellationObservable();
        // After a reset, the first page request keeps REFRESHING; either status blocks column
        // persistence until a result arrives.
        if (currentStatus != Status.REFRESHING) {
            currentStatus = Status.LOADING;
        }
        Fluent.beginOnBackgroundThread()
            .thenAsync(nothing -> {
                // Applies the saved column order to the model before the page is requested.
                updateModelColumnState();
                issuesLoader.loadNextPage(new IssuesLoaderSource(getConfigSource()), this::onNextPageLoaded, cancellationObservable);
                return MoreFutures.immediateNull();
            });
    }

    private void updateModelColumnState() {
        getModel().ifPresent(issueModel -> {
            IssuesViewStateService stateService = getServiceProvider().getService(IssuesViewStateService.class);
            List<IssuesColumnState> myViewColumnList = stateService.getMyViewColumnList(getScanType());
            issueModel.setColumnsOrder(myViewColumnList);
        });
    }

    private ConfigSource getConfigSource() {
        return ConfigSource.newBuilder()
            .setScanType(ScanConfig.ScanType.newBuilder().setType(ScanConfig.ScanType.Type.Polaris).setName(ScanConfig.ScanType.Type.Polaris.toString()).build())
            .setSource(FileScanInfo.Source.Manual)
            .build();
    }

    private void onNextPageLoaded(final IssuesLoaderResult pageLoadResult) {
        Fluent.beginOnMainThread().then(() -> {
            getView().ifPresent(view -> {
                waitingForNextPage = false;
                // On error the table is hidden with the loader's message, and on cancel only the
                // status changes. On success the columns and the tab's latest sort state are
                // applied. Every branch then reloads the table and pushes all loaded issues, not
                // just the new page, into the model.
                if (pageLoadResult.isError()) {
                    currentStatus = Status.ERROR;
                    view.hideIssuesTableFailedToLoadIssues(pageLoadResult.getError());
                } else if (pageLoadResult.isCancelled()) {
                    currentStatus = Status.CANCELLED;
                } else {
                    currentStatus = Status.SUCCESS;
                    view.updateColumns(pageLoadResult.getColumns());
                    view.setSortState(getServiceProvider().getService(IssueSortService.class).getLatestSortState(getTab()));
                }
                view.reloadTable();
                getModel().ifPresent(model -> model.updateIssues(issuesLoader.getAllLoadedIssues()));
            });
        });
    }

    /**
     * The refresh runs on the caller's thread before the table is shown; only the reload inside it
     * goes through the main chain.
     */
    public void showIssuesTableAsync() {
        this.refreshIssues();
        getView().ifPresent(IssuesView::showIssueTable);
    }

    public void hideIssueTableScanFailedOrCancelled(boolean scanFailed) {
        Fluent.beginOnMainThread()
            .thenAsync(nothing -> {
                this.getView().ifPresent(view -> view.hideIssueTableScanFailedOrCancelled(scanFailed));
                return Futures.immediateFuture(null);
            });
    }

    public void hideIssueTableForRunningScanAsync(final LicensedToolsConfig.Type toolType, final String scanConfig) {
        Fluent.beginOnMainThread()
            .thenAsync(nothing -> {
                this.getView().ifPresent(view -> view.showScanInProgress(getScanName(toolType, scanConfig)));
                return Futures.immediateFuture(null);
            });
    }

    /**
     * Row count for the view, taken from the number of issues loaded so far rather than a server
     * total.
     */
    private Integer getRowCount() {
        return issuesLoader.getLoadedIssuesCount();
    }

    private Boolean areMorePagesAvailable() {
        return issuesLoader.hasNextPage();
    }

    /**
     * The row index maps straight onto the loader's loaded issues.
     */
    private RemoteIssue getIssue(final Integer row) {
        return issuesLoader.getIssue(row);
    }

    @Override
    protected void sortIssues(final IssuesSortState issuesSortState) {
        // The loader is reset after the sort is requested, so the pages are fetched again from the
        // start.
        getServiceProvider().getService(IssueSortService.class).sortIssuesAsync(issuesSortState, CodeSightIssuesTab.MY_VIEW);
        refreshIssues();
    }

    @Override
    protected boolean isEntitledForView() {
        return false;
    }

    @Override
    protected CSLogger initLogger() {
        return Logger.getLogger(MyViewPresenter.class.getName());
    }

    @Override
    protected CodeSightIssuesTab getTab() {
        return CodeSightIssuesTab.MY_VIEW;
    }

    @Override
    protected void setWarningMessageComponent() {

    }

    /**
     * Builds the in-progress label; Bridge is shown as Polaris and any other type uses its enum
     * name, so Bridge with scanConfig nightly gives "Polaris Scan for 'nightly'".
     */
    private String getScanName(final LicensedToolsConfig.Type toolType, final String scanConfig) {
        String scanType = toolType.name();
        if (toolType == LicensedToolsConfig.Type.Bridge) {
            scanType = "Polaris";
        }

        return new StringBuilder(MessageFormat.format("{0} Scan for ", scanType))
            .append("'")
            .append(scanConfig)
            .append("'")
            .toString();
    }

    @Override
    protected void updateColumnsList(final List<IssuesColumnState> columnsList) {
        // Column changes reported while a page load or refresh is in progress are not written to
        // IssuesViewStateService.
        if (currentStatus == Status.LOADING || currentStatus == Status.REFRESHING) {
            return;
        }
        getServiceProvider().getService(IssuesViewStateService.class).setMyViewColumnList(columnsList, getScanType());
    }

    @Override
    public void switchDetailsContent(final SidePanelContentTypeEnum contentType) {
        getView().ifPresent(view -> view.switchDetailsContent(contentType));
    }

    @Override
    public void updateIssues(@NotNull final Collection<RemoteIssue> remoteIssues) {

    }

    /**
     * Lifecycle of the table's data; REFRESHING and LOADING block column saving, and the other
     * values record the last page outcome.
     */
    private enum Status {
        NO_PREVIOUS_SCANS,
        REFRESHING,
        LOADING,
        SUCCESS,
        CANCELLED,
        ERROR
    }
}
