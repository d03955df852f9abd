/*
 * Drives the My View issues table: it wires itself to the scan header and filter presenters,
 * serves table rows on demand from an IssuesLoader, and shows a cover message for the current scan
 * state. Control starts in initialize, which registers callbacks and suppliers and then turns the
 * saved scan mode into a displayed state and a reset of the loaded issues. A reset only prepares
 * the loader and reloads the table. The table asks for pages through getNextPage, which picks the
 * scan type from the selected historical scan. onNextPageLoaded then applies the columns, sort
 * state and loaded issues on the main thread. The loading and waitingForNextPage flags are shared
 * across these steps: loading blocks column saving during a reset, and waitingForNextPage drops
 * overlapping page requests.
 */
package com.telnovia.desktop.core.issues.presenters.myView;

import com.telnovia.desktop.core.issues.models.IssuesLoaderResult;
import com.telnovia.desktop.core.issues.services.IssuesLoader;
import com.telnovia.desktop.core.issues.views.myView.MyView;
import com.telnovia.desktop.core.models.converters.scan.ScanTypeToUserStringConverter;
import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.models.issues.SelectionType;
import com.telnovia.desktop.core.models.scan.HistoricalScan;
import com.telnovia.desktop.core.models.scan.ScanModeV2;
import com.telnovia.desktop.core.models.scan.ScanResult;
import com.telnovia.desktop.core.models.scan.ScanState;
import com.telnovia.desktop.core.models.scan.ScanType;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.view.IssuesColumnState;
import com.telnovia.desktop.core.models.view.IssuesModelImpl;
import com.telnovia.desktop.core.models.view.SidePanelContentTypeEnum;
import com.telnovia.desktop.core.scan.IssueSelectionService;
import com.telnovia.desktop.core.scan.IssueSortService;
import com.telnovia.desktop.core.scan.event.ScanStateChangedEvent;
import com.telnovia.desktop.core.scan.service.ScanStateService;
import com.telnovia.desktop.core.scan.view.AbstractIssuesViewPresenter;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.core.utils.observables.CancellationObservable;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MyViewPresenter extends AbstractIssuesViewPresenter<MyView, RemoteIssue> {

    private final IssuesLoader issuesLoader;

    private final MyView myView;
    private final MyViewScanPresenter myViewScanPresenter;
    private final MyViewFilterPresenter myViewFilterPresenter;
    /**
     * Set when a page request starts. It is cleared on the main thread when the page result
     * arrives, or when no historical scan is selected. While it is set, further page requests are
     * ignored.
     */
    private boolean waitingForNextPage;
    /**
     * Replaced with a fresh instance on each page request and passed to the loader with that
     * request.
     */
    private CancellationObservable cancellationObservable;

    /**
     * True from refreshIssues until the next page result is handled; while it is true,
     * updateColumnsList does not store column changes.
     */
    private boolean loading;
    /**
     * Scan type the view shows for manual scans. It is set when a manual scan starts, when a
     * historical scan is picked, or on the first successful manual scan event. While it is null,
     * every manual scan state event updates the cover.
     */
    private ScanType lastSelectedHistoricalScanType = null;

    public MyViewPresenter(
        @NotNull ServiceProvider serviceProvider,
        @NotNull MyView myView,
        @NotNull IssuesLoader issuesLoader,
        @NotNull MyViewScanPresenter myViewScanPresenter,
        @NotNull MyViewFilterPresenter myViewFilterPresenter

    ) {
        super(serviceProvider, myView, new IssuesModelImpl<>());
        this.myView = myView;
        this.myViewScanPresenter = myViewScanPresenter;

        this.myViewFilterPresenter = myViewFilterPresenter;

        this.issuesLoader = issuesLoader;
    }

    /**
     * Callbacks and suppliers are registered before the filter presenter is initialized and before
     * the first refresh, so anything those steps trigger reaches this presenter. The saved scan
     * mode then decides the first displayed state.
     */
    public void initialize() {
        myViewScanPresenter.setScanModeChangedCallback(this::onScanModeChanged);
        myViewScanPresenter.setScanStartedCallback(this::onScanStarted);
        myViewFilterPresenter.setHistoricalScanSelectedCallback(this::onHistoricalScanSelected);
        myViewFilterPresenter.setErrorCallback(this::onError);

        myView.setHasMorePagesSupplier(this::areMorePagesAvailable);
        myView.setIssueSupplier(this::getIssue);
        myView.setOnNextPageNeededAction(this::getNextPage);
        myView.setRowCountSupplier(this::getRowCount);

        myViewFilterPresenter.initialize();

        ScanStateService scanStateService = getServiceProvider().getService(ScanStateService.class);
        scanStateService.subscribeScanStateChangedListener(this::onScanStateChanged);

        ScanModeV2 scanMode = getServiceProvider().getService(IssuesViewStateService.class).getMyViewScanMode();
        updateScanStateAndRefreshIssues(scanMode);
    }

    @Override
    protected void sortIssues(IssuesSortState issuesSortState) {
        // Sorting is started asynchronously, then the loaded issues are reset and the table
        // reloaded, so rows are requested again under the new sort state.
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

    @Override
    protected void updateColumnsList(List<IssuesColumnState> columnsList) {
        // Column changes made between a reset and the next loaded page are not saved.
        if (loading) {
            return;
        }

        Fluent.beginOnBackgroundThread()
                .thenAsync(unused -> myViewFilterPresenter.getSelectedHistoricalScan())
                .thenAsync(selectedScan -> {
                    // Column layout is stored per scan type of the selected historical scan. With
                    // no scan selected, the change is dropped.
                    if (selectedScan == null) {
                        return MoreFutures.immediateNull();
                    }

                    getServiceProvider().getService(IssuesViewStateService.class).setMyViewColumnList(columnsList, selectedScan.scanType());
                    return MoreFutures.immediateNull();
                });

    }

    @Override
    public void switchDetailsContent(SidePanelContentTypeEnum contentType) {
        myView.switchDetailsContent(contentType);
    }

    @Override
    public void updateIssues(@NotNull Collection<RemoteIssue> issues) {
        // No-op.
    }

    private void onScanModeChanged(ScanModeV2 scanMode) {
        // The filter presenter gets the new mode before the refresh below reads its selected
        // historical scan.
        myViewFilterPresenter.setScanMode(scanMode);

        updateScanStateAndRefreshIssues(scanMode);
    }

    private void onScanStarted(ScanType scanType) {
        // Shows the in-progress cover and remembers the type, so onScanStateChanged ignores manual
        // events for other scan types. Issues are not refreshed here; that happens when a
        // successful state event arrives.
        updateScanState(ScanState.RUNNING, null, scanType);
        lastSelectedHistoricalScanType = scanType;
    }

    private void onHistoricalScanSelected(HistoricalScan historicalScan) {
        // The type is remembered before the refresh so later state events are filtered to the
        // chosen scan type. The issues are then reset so the table loads the chosen scan's
        // results.
        lastSelectedHistoricalScanType = historicalScan.scanType();
        updateScanState(ScanState.COMPLETE, historicalScan.scanResult(), historicalScan.scanType());
        refreshIssues();
    }

    // TODO: Refactor to avoid sync
    private synchronized void onScanStateChanged(ScanStateChangedEvent event) {
        // Only manual scan events for the scan type shown in the view (or when none is remembered yet)
        // update the displayed scan state.
        ScanModeV2 eventScanMode = event.scanMode();
        // For example, with a type already remembered, a MANUAL event for a different type leaves
        // the cover unchanged, and an AUTO event never changes it here. This filter only affects
        // the cover message; the refresh below has its own checks.
        if (
                eventScanMode == ScanModeV2.MANUAL
                        &&
                        (
                                lastSelectedHistoricalScanType == null ||
                                        lastSelectedHistoricalScanType == event.scanType()
                        )
        ) {
            updateScanState(event.scanState(), event.scanResult(), event.scanType());
        }

        ScanModeV2 scanModeOfView = getServiceProvider().getService(IssuesViewStateService.class).getMyViewScanMode();
        // Only successful scans refresh the issues. The event's mode must match the view's saved
        // mode, and in manual mode the event's scan type must also be the remembered one.
        if (event.scanResult() == ScanResult.SUCCEEDED) {
            Fluent.begin(myViewFilterPresenter.getSelectedHistoricalScan())
                    .thenAsync(selectedScan -> {
                        if (selectedScan == null) {
                            return MoreFutures.immediateNull();
                        }

                        // No scan type remembered yet: take it from the selected manual scan.
                        if (lastSelectedHistoricalScanType == null && eventScanMode == ScanModeV2.MANUAL) {
                            lastSelectedHistoricalScanType = selectedScan.scanType();
                        }

                        if (eventScanMode == scanModeOfView) {
                            // A manual view showing a different scan type keeps its current
                            // results.
                            if (scanModeOfView == ScanModeV2.MANUAL && lastSelectedHistoricalScanType != event.scanType()) {
                                return MoreFutures.immediateNull();
                            }

                            refreshIssues();
                        }

                        return MoreFutures.immediateNull();
                    });
        }
    }

    private void updateScanStateAndRefreshIssues(ScanModeV2 scanMode) {
        Fluent.beginOnBackgroundThread()
                .thenAsync(unused -> myViewFilterPresenter.getSelectedHistoricalScan())
                .thenAsync(historicalScan -> {
                    // AUTO mode always shows a completed, successful SIGMA scan, but it still
                    // needs a selected historical scan. MANUAL mode uses the selected scan's
                    // result and type. With no selected scan, neither the state nor the issues
                    // change.
                    if (scanMode == ScanModeV2.AUTO) {
                        updateScanState(ScanState.COMPLETE, ScanResult.SUCCEEDED, ScanType.SIGMA);
                    } else {
                        if (historicalScan == null) {
                            return MoreFutures.immediateNull();
                        }
                        updateScanState(ScanState.COMPLETE, historicalScan.scanResult(), historicalScan.scanType());
                    }

                    refreshIssues();

                    return MoreFutures.immediateNull();
                });
    }

    /**
     * Builds the cover text. COMPLETE with FAILED or CANCELLED gets the failed or cancelled
     * message, and other complete results get a null message. Any other state, or COMPLETE with a
     * null result, gets the in-progress message naming the scan type and the config last started
     * from the header. The view is updated on the main thread.
     */
    private void updateScanState(ScanState state, @Nullable ScanResult result, ScanType type) {
        String message = null;

        if (state == ScanState.COMPLETE && result != null) {
            switch (result) {
                case FAILED:
                    message = Messages.getMessage("IssuesViewIssueTableCoverScanFailed");
                    break;
                case CANCELLED:
                    message = Messages.getMessage("IssuesViewIssueTableCoverScanCancelled");
                    break;
            }
        } else {
            String friendlyName = new ScanTypeToUserStringConverter().convert(type);
            String currentScanConfig = myViewScanPresenter.getCurrentScanConfig();

            if (friendlyName == null) {
                // The converter gave no friendly name, so the fallback text carries only the scan
                // config.
                message = MessageFormat.format(Messages.getMessage("MyView_IssueTableCover_ScanInProgressFallback"), currentScanConfig);
            } else {
                message = MessageFormat.format(Messages.getMessage("MyView_IssueTableCover_ScanInProgress"), friendlyName, currentScanConfig);
            }
        }

        // Effectively final copy so the main-thread lambda can capture it.
        String finalMessage = message;
        Fluent.beginOnMainThread()
                .thenAsync(unused -> {
                    myView.updateScanState(state, result, finalMessage);
                    return MoreFutures.immediateNull();
                });

    }

    /**
     * This and the next two suppliers answer the table's queries straight from the loader.
     */
    private Integer getRowCount() {
        return issuesLoader.getLoadedIssuesCount();
    }

    private Boolean areMorePagesAvailable() {
        return issuesLoader.hasNextPage();
    }

    private RemoteIssue getIssue(Integer row) {
        return issuesLoader.getIssue(row);
    }

    /**
     * Runs on the main thread and clears both flags whatever the outcome. Columns and sort state
     * are applied only for a page that is neither in error nor cancelled. An error is passed to
     * the view's failed-to-load display. In every case the table is reloaded and the model
     * receives all issues loaded so far.
     */
    private void onNextPageLoaded(IssuesLoaderResult pageLoadResult) {
        Fluent.beginOnMainThread()
                .then((Consumer<Void>) unused -> {
                    waitingForNextPage = false;
                    loading = false;
                    if (pageLoadResult.isError()) {
                        myView.hideIssuesTableFailedToLoadIssues(pageLoadResult.getError());
                    } else if (!pageLoadResult.isCancelled()) {

                        myView.updateColumns(pageLoadResult.getColumns());
                        myView.setSortState(getServiceProvider().getService(IssueSortService.class).getLatestSortState(getTab()));
                    }

                    myView.reloadTable();
                    getModel().ifPresent(model -> model.updateIssues(issuesLoader.getAllLoadedIssues()));
                });
    }

    private void refreshIssues() {
        // loading stays true until onNextPageLoaded runs; the hard selection in My View is cleared
        // because the rows are about to change.
        loading = true;
        issuesLoader.prepareReset();
        getServiceProvider().getService(IssueSelectionService.class).setSelectedIssue(null, CodeSightIssuesTab.MY_VIEW, SelectionType.HARD);
        Fluent.beginOnMainThread().thenAsync(unused -> {
            myView.reloadTable();
            return MoreFutures.immediateNull();
        });
    }

    private void getNextPage() {
        // Guards against overlapping page requests; the flag is cleared in onNextPageLoaded or
        // when no scan is selected.
        if (waitingForNextPage) {
            return;
        }

        waitingForNextPage = true;
        cancellationObservable = new CancellationObservable();

        // Read once when the request starts, so a mode change during the request does not alter
        // which scan type this page loads.
        ScanModeV2 scanMode = getServiceProvider().getService(IssuesViewStateService.class).getMyViewScanMode();

            Fluent.beginOnBackgroundThread()
                    .thenAsync(unused -> myViewFilterPresenter.getSelectedHistoricalScan())
                    .thenAsync(
                            selectedScan -> {
                                // The early return clears waitingForNextPage on the main thread,
                                // so later page requests are not dropped.
                                if (selectedScan == null) {
                                    // Clearing the flag here lets later page requests go through
                                    // after this early return.
                                    Fluent.beginOnMainThread()
                                            .then((Consumer<Void>) unused -> {
                                                waitingForNextPage = false;
                                            });
                                    logger.warn(
                                            "No historical manual scans were available after My View was informed a manual scan had completed. " +
                                                    "This is a bug."
                                    );
                                    return MoreFutures.immediateNull();
                                }

                                // The model's column order comes from the layout saved for the
                                // selected scan's type, set before the page is requested.
                                getModel()
                                        .ifPresent(
                                                issueModel -> {
                                                    IssuesViewStateService issuesViewStateService = getServiceProvider().getService(IssuesViewStateService.class);
                                                    List<IssuesColumnState> myViewColumnList = issuesViewStateService.getMyViewColumnList(selectedScan.scanType());
                                                    issueModel.setColumnsOrder(myViewColumnList);
                                                }
                                        );

                                // AUTO mode always loads SIGMA, matching the state shown by
                                // updateScanStateAndRefreshIssues; MANUAL mode loads the selected
                                // historical scan's type.
                                ScanType selectedScanType = scanMode == ScanModeV2.MANUAL ? selectedScan.scanType() : ScanType.SIGMA;

                                issuesLoader.loadNextPage(
                                        selectedScanType,
                                        scanMode,
                                        this::onNextPageLoaded,
                                        cancellationObservable
                                );
                                return MoreFutures.immediateNull();
                            }
                    );

    }

    private void onError(String errorMessage) {
        // TODO: Add on error handling.
    }

}
