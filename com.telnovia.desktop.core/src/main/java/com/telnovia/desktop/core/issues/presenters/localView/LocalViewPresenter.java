package com.telnovia.desktop.core.issues.presenters.localView;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.telnovia.desktop.core.editor.service.EditorEvent;
import com.telnovia.desktop.core.editor.service.EditorEventService;
import com.telnovia.desktop.core.editor.service.EditorEventType;
import com.telnovia.desktop.core.issues.models.IssuesLoaderResult;
import com.telnovia.desktop.core.issues.services.IssuesLoader;
import com.telnovia.desktop.core.issues.views.localView.LocalView;
import com.telnovia.desktop.core.models.converters.scan.ScanTypeToToolTypeConverter;
import com.telnovia.desktop.core.models.converters.scan.ScanTypeToUserStringConverter;
import com.telnovia.desktop.core.models.converters.tool.ToolTypeConverter;
import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.models.issues.SelectionType;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.scan.FileScanInfo;
import com.telnovia.desktop.core.models.scan.HistoricalScan;
import com.telnovia.desktop.core.models.scan.ScanModeV2;
import com.telnovia.desktop.core.models.scan.ScanResult;
import com.telnovia.desktop.core.models.scan.ScanState;
import com.telnovia.desktop.core.models.scan.ScanType;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.utils.NotificationMessageUtils;
import com.telnovia.desktop.core.models.view.IssuesColumnState;
import com.telnovia.desktop.core.models.view.IssuesModelImpl;
import com.telnovia.desktop.core.models.view.SidePanelContentTypeEnum;
import com.telnovia.desktop.core.scan.IssueSelectionService;
import com.telnovia.desktop.core.scan.IssueSortService;
import com.telnovia.desktop.core.scan.ScansCoordinator;
import com.telnovia.desktop.core.scan.service.ScanStateChangedEvent;
import com.telnovia.desktop.core.scan.service.ScanStateService;
import com.telnovia.desktop.core.scan.view.AbstractIssuesViewPresenter;
import com.telnovia.desktop.core.scan.view.ScanDetailsPopoverPresenter;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.UiComponentFactory;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.core.utils.observables.CancellationObservable;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.v1.services.issues.ScanInfoResponse;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Presenter for the local issues view.
 */
public class LocalViewPresenter extends AbstractIssuesViewPresenter<LocalView, RemoteIssue> {

    private final LocalView localView;
    private final IssuesLoader issuesLoader;
    private final LocalViewScanPresenter localViewScanPresenter;
    private final LocalViewFilterPresenter localViewFilterPresenter;
    private ScanDetailsPopoverPresenter scanDetailsPopoverPresenter;

    // these are used to keep track of paging and loading of issues
    private boolean waitingForNextPage;
    private CancellationObservable cancellationObservable;
    private boolean loading;

    // We use this when we receive live scan events. The scan status labels in this view will only be
    // updated if the event matches this scan's type. If nothing is selected, it will be updated regardless.
    private ScanType lastSelectedHistoricalScanType = null;

    // Type of the manual scan that is currently running, or null. When its historical scan is selected,
    // the view shows it as running.
    private ScanType runningManualScanType = null;

    // We use this to keep track of the most recently selected file. This can change from null to selected or vice versa,
    // or from one file to another. Check for these conditions before doing anything.
    private String lastSelectedFile = null;

    // Current scan mode of the view. Editor events are ignored in manual mode.
    private ScanModeV2 currentScanMode = ScanModeV2.AUTO;

    public LocalViewPresenter(
            @NotNull ServiceProvider serviceProvider,
            @NotNull LocalView localView,
            @NotNull IssuesLoader issuesLoader,
            @NotNull LocalViewScanPresenter localViewScanPresenter,
            @NotNull LocalViewFilterPresenter localViewFilterPresenter) {
        // Each presenter gets its own empty model. Rows come from IssuesLoader, and the model is
        // only refilled after each page load.
        super(serviceProvider, localView, new IssuesModelImpl<>());
        this.localView = localView;
        this.localViewScanPresenter = localViewScanPresenter;
        this.localViewFilterPresenter = localViewFilterPresenter;
        this.issuesLoader = issuesLoader;

        // build the presenter of the scan details popover
        scanDetailsPopoverPresenter = getServiceProvider().getService(UiComponentFactory.class)
                .buildScanDetailsPopover(localView, null, null, null,
                        null, new EmptyRunnable(), null);
    }

    public void initialize() {
        // Wire up the callbacks of LocalView and of the presenters of its children
        localViewScanPresenter.setScanModeChangedCallback(this::onScanModeChanged);
        localViewScanPresenter.setScanStartedCallback(this::onScanStarted);
        localView.setOnScanDetailsLinkClicked(this::onScanDetailsLinkClicked);
        localView.setOnReloadIssuesLinkClicked(this::refreshIssues);
        localViewFilterPresenter.setHistoricalScanSelectedCallback(this::onHistoricalScanSelected);
        localViewFilterPresenter.setErrorCallback(this::onError);
        localViewFilterPresenter.setOnScanDetailsLinkCallback(this::onScanDetailsLinkClicked);
        localViewFilterPresenter.setOnUserSearchCallback(this::refreshIssues);

        // The view pulls its rows and pages from IssuesLoader through these suppliers
        localView.setHasMorePagesSupplier(this::areMorePagesAvailable);
        localView.setIssueSupplier(this::getIssue);
        localView.setOnNextPageNeededAction(this::getNextPage);
        localView.setRowCountSupplier(this::getRowCount);

        // The filter presenter is initialized after all its callbacks are set, so its first
        // historical scan selection reaches this presenter.
        localViewFilterPresenter.initialize();

        // subscribe to get scan status changed events
        ScanStateService scanStateService = getServiceProvider().getService(ScanStateService.class);
        scanStateService.subscribe(this::onScanStateChanged);

        EditorEventService editorEventService = getServiceProvider().getService(EditorEventService.class);
        editorEventService.subscribe(event -> {
            onEditorEvent(event);
        });

        // Restore the persisted scan mode of the view and load the issues for it
        currentScanMode = getServiceProvider().getService(IssuesViewStateService.class).getLocalViewScanMode();
        updateScanStateAndRefreshIssues(currentScanMode);
    }

    @Override
    protected void sortIssues(IssuesSortState issuesSortState) {
        getServiceProvider().getService(IssueSortService.class).sortIssuesAsync(issuesSortState, CodeSightIssuesTab.LOCAL_VIEW);
        // Sorting is started asynchronously and the table is reset at once. The next page load
        // then picks up the new sort state.
        refreshIssues();
    }

    @Override
    protected boolean isEntitledForView() {
        // Entitlement is not checked for this view.
        return false;
    }

    @Override
    protected CSLogger initLogger() {
        return Logger.getLogger(LocalViewPresenter.class.getName());
    }

    @Override
    protected CodeSightIssuesTab getTab() {
        return CodeSightIssuesTab.LOCAL_VIEW;
    }

    @Override
    protected void setWarningMessageComponent() {
        // this view has no warning message component
    }

    @Override
    public void updateIssues(@NotNull Collection<RemoteIssue> issues) {
        // issues are loaded through IssuesLoader instead
    }

    @Override
    protected void updateColumnsList(List<IssuesColumnState> columnsList) {
        // Column changes made while a reload is pending are not persisted. loading is set by
        // refreshIssues and only cleared when a page result arrives, so the column list of a
        // half-loaded table never overwrites the saved one.
        if (loading) {
            return;
        }

        // Persist the column list for the type of the selected historical scan
        Fluent.beginOnBackgroundThread()
            .thenAsync(useless -> localViewFilterPresenter.getSelectedHistoricalScan())
            .thenAsync(selectedScan -> {
                // With no historical scan selected, the column list has no scan type to be stored
                // under, so nothing is saved.
                if (selectedScan == null) {
                    return MoreFutures.immediateNull();
                }
                getServiceProvider().getService(IssuesViewStateService.class).setLocalViewColumnList(
                    columnsList, selectedScan.scanType()
                );
                return MoreFutures.immediateNull();
            });
    }

    @Override
    public void switchDetailsContent(SidePanelContentTypeEnum contentType) {
        localView.switchDetailsContent(contentType);
    }

    private void onScanModeChanged(ScanModeV2 scanMode) {
        currentScanMode = scanMode;
        localViewFilterPresenter.setScanMode(scanMode);
        updateScanStateAndRefreshIssues(scanMode);
    }

    private void onScanStarted(String scanConfigName) {
        IssuesViewStateService issuesViewStateService = getServiceProvider().getService(IssuesViewStateService.class);
        // When the user setting asks for it, the picked historical scan type is dropped. The next
        // manual scan events then update the visible state whatever their type.
        if (issuesViewStateService.getLocalViewSwitchToProgressAfterStartingScan()) {
            lastSelectedHistoricalScanType = null;
        }
        localViewFilterPresenter.setScanRunning(scanConfigName);
    }

    /** Called when the user clicks the link displaying the status of the scan. Shows the scan details
     * popover.
     */
    private void onScanDetailsLinkClicked(String identifier) {
        getView().ifPresent(view ->
            Threading.runOnMainThreadAsync((Function<Void, Void>) v -> {
                getServiceProvider().getService(UiComponentFactory.class).showScanDetailsPopover(view, scanDetailsPopoverPresenter);
                return null;
            })
        );
    }

    private void doUpdateScanDetails(ScanType scanType, ScanState scanState, ScanResult scanResult) {
        Fluent.begin(getServiceProvider().getService(ScansCoordinator.class).getScanInfoAsync())
            .thenAsync(scanInfoResponse -> {
                // Any state other than COMPLETE is treated as running, both for picking the scan
                // info and for what the popover is given.
                boolean isCompleteScanState = scanState == ScanState.COMPLETE;
                LicensedToolsConfig.Type ToolTypeForScanType = new ToolTypeConverter().convertBack(new ScanTypeToToolTypeConverter().convert(scanType));

                FileScanInfo fileScanInfo = null;

                if (scanInfoResponse != null && !scanInfoResponse.hasError()) {
                    // Iterables.getLast with a null default returns null when no entry matches.
                    // The last matching entry in list order is used. When the scan is complete
                    // only entries in the Complete state count; otherwise only entries that are
                    // not Complete count.
                    List<com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo> scanInfoList = scanInfoResponse.getScanInfoList();

                    // take the last scan whose finished state matches the requested state and whose tool matches the scan type
                    com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo matchedScanInfo = Iterables.getLast(
                            scanInfoList.stream().filter(scanInfo -> {
                                com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.State state = scanInfo.getState();
                                boolean isScanFinishedMatch = (isCompleteScanState
                                        ? com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.State.Complete == state
                                        : com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.State.Complete != state);

                                // only return true if the scan finished matches and tool types match
                                if (isScanFinishedMatch && scanInfo.getTool().getType() == ToolTypeForScanType) {
                                    return true;
                                }

                                return false;
                            }).collect(Collectors.toList()), null);

                    // make sure the scan has log info, then create the FileScanInfo object (what the popup uses)
                    if (matchedScanInfo != null && matchedScanInfo.hasScanLogInfo()) {
                        fileScanInfo = new FileScanInfo(matchedScanInfo);
                    }
                }

                NotificationMessage message;

                if (isCompleteScanState) {
                    String messageId = NotificationMessageUtils.getNotificationMessageIDForScanResult(scanResult);

                    // if exiting due to FAILED, use the scanLog message, if we have one
                    if (scanResult == ScanResult.FAILED && fileScanInfo != null) {
                        message = new NotificationMessage(fileScanInfo.getNotificationMessage());
                    } else {
                        message = NotificationMessageUtils.newScanDetailsMessage(messageId, new ScanTypeToUserStringConverter().convert(scanType));
                    }

                } else {
                    message = NotificationMessageUtils.newScanDetailsMessage("scan.inProgress",
                            new ScanTypeToUserStringConverter().convert(scanType));
                }

                // update the scan details popover
                scanDetailsPopoverPresenter.updateScanDetailsPopover(scanType, isCompleteScanState ? ScanState.COMPLETE : ScanState.RUNNING, scanResult, message, fileScanInfo);

                return MoreFutures.immediateNull();
            });
    }

    private void onHistoricalScanSelected(HistoricalScan scan) {
        lastSelectedHistoricalScanType = scan.scanType();

        // Set the scanning state and result to what it was for this historical scan, and refresh the issues
        // in the table by refreshing it. If the currently selected historical scan type then matches that of a
        // currently running manual scan, set the scan result to null so we presume the scan is running.
        if (runningManualScanType == scan.scanType()) {
            updateScanState(ScanState.RUNNING, null, scan.scanType());
        } else {
            updateScanState(ScanState.COMPLETE, scan.scanResult(), scan.scanType());
        }

        // reload issues, which will update the table
        refreshIssues();
    }

    private synchronized void onScanStateChanged(ScanStateChangedEvent event) {
        ScanModeV2 scanModeFromScan = event.scanMode();

        // If this is a manual scan, update the state
        if (scanModeFromScan == ScanModeV2.MANUAL) {

            // If the user hasn't interacted with the scan selector (thus it's null) OR the new scan type matches
            // what they last picked, update the state that the user sees
            if (lastSelectedHistoricalScanType == null || lastSelectedHistoricalScanType == event.scanType()) {
                updateScanState(event.scanState(), event.scanResult(), event.scanType());
            }

            // If the new scan state is COMPLETE, set running manual scan type to null because it is no longer running.
            // otherwise, it is running and so we can set this.
            if (event.scanState() == ScanState.COMPLETE) {
                runningManualScanType = null;
            } else {
                runningManualScanType = event.scanType();
            }
        }

        // Read the scan mode the view is currently in
        ScanModeV2 scanModeOfView = getServiceProvider().getService(IssuesViewStateService.class).getLocalViewScanMode();

        // Issues are reloaded only after a successful scan. Failed or cancelled scans change just
        // the status shown above.
        if (event.scanResult() == ScanResult.SUCCEEDED) {

            Fluent.begin(localViewFilterPresenter.getSelectedHistoricalScan())
                .thenAsync(historicalScan -> {

                    // only go one further if there are historical scans
                    if (historicalScan == null) {
                        return MoreFutures.immediateNull();
                    }

                    // If this is null the user has not picked a historical scan yet, so take the selected one
                    // for a manual scan event.
                    if (lastSelectedHistoricalScanType == null && scanModeFromScan == ScanModeV2.MANUAL) {
                        lastSelectedHistoricalScanType = historicalScan.scanType();
                    }

                    // Refresh only if the scan mode of the event matches the scan mode of the view. For manual mode,
                    // the event's scan type must also match the selected historical scan type.
                    if (scanModeFromScan == scanModeOfView) {
                        if (scanModeOfView == ScanModeV2.MANUAL && lastSelectedHistoricalScanType != event.scanType()) {
                            return MoreFutures.immediateNull();
                        }

                        refreshIssues();
                    }

                    return MoreFutures.immediateNull();
                });
        }
    }

    private synchronized void onEditorEvent(EditorEvent editorEvent) {
        // if we are currently in AUTO mode, check to see if the selected file has changed. If it actually has changed compared to when
        // we were last updated for an editor event, then we should do our thing. Ignore the event if we are in manual mode.
        // Check for when the file goes from null to selected, or when a file is closed and there are no files open, or
        // when a previous file was open and a different file is selected. Anything besides the current file being the same.

        if (currentScanMode == ScanModeV2.MANUAL) {
            // Ignore these events in manual mode
            return;
        }

        EditorEventType eventType = editorEvent.eventType();
        String newFile = editorEvent.newFile();

        // This kicks off if we either have a new file selected, or there is a new file opened. For these, we will
        // check if the new file is different than the old one. If it is, we will trigger the refresh.
        // For close, we will only refresh if the new file is null so that it only refreshes when closing the LAST tab.
        switch (eventType) {
            case FILE_CLOSED:
                // Closing any file forgets the last file, so reopening or reselecting the same
                // file afterwards triggers a refresh.
                lastSelectedFile = null;

                // trigger refresh only if no files are opened after closing the file
                if (editorEvent.newFile() == null) {
                    refreshIssues();
                }

                break;

            case FILE_SELECTED:
            case FILE_OPENED:
                // skip if the file hasn't changed
                if (lastSelectedFile != null && lastSelectedFile.equals(newFile)) {
                    break;
                }

                lastSelectedFile = newFile;

                refreshIssues();
                break;

            default:
                break;
        }
    }

    private void updateScanStateAndRefreshIssues(ScanModeV2 scanMode) {
        // update the scan state for the given mode and reload the issues
        lastSelectedFile = null;
        Fluent.beginOnBackgroundThread()
            .thenAsync(useless -> localViewFilterPresenter.getSelectedHistoricalScan())
            .thenAsync(historicalScan -> {

                // In AUTO mode the state is set even when there is no historical scan. In MANUAL
                // mode, with none selected, nothing is updated and the issues are not reloaded.
                if (scanMode == ScanModeV2.AUTO) {
                    // the live scan is always shown as a successfully completed Sigma scan
                    updateScanState(ScanState.COMPLETE, ScanResult.SUCCEEDED, ScanType.SIGMA);

                } else {
                    if (historicalScan == null) {
                        // no historical scan to show
                        return MoreFutures.immediateNull();
                    }

                    updateScanState(ScanState.COMPLETE, historicalScan.scanResult(), historicalScan.scanType());
                }

                // scan state updated if applicable, reload issues for good measure
                refreshIssues();

                return MoreFutures.immediateNull();
            });
    }

    /**
     * Updates the scan state shown in the view and the scan details popover.
     */
    private void updateScanState(ScanState scanState, @Nullable ScanResult scanResult, @Nullable ScanType scanType) {
        String desc = null;

        // A completed scan with a result only gets a message when it failed or was cancelled.
        // Otherwise the scan is shown as in progress.
        if (scanState == ScanState.COMPLETE && scanResult != null) {

            switch (scanResult) {
                case SUCCEEDED:
                    // no need to do anything..
                    break;
                case CANCELLED:
                    desc = Messages.getMessage("IssuesViewIssueTableCoverScanCancelled");
                    break;
                case FAILED:
                    desc = Messages.getMessage("IssuesViewIssueTableCoverScanFailed");
                    break;
            }

        } else {
            String realScanType = null;

            if (scanType != null) {
                realScanType = new ScanTypeToUserStringConverter().convert(scanType);
            }

            // fall back to a message without the scan type when it is unknown
            String currentlyUsedScanConfig = localViewScanPresenter.getCurrentScanConfig();
            // An unknown scan type gives the fallback text, which is formatted with the scan
            // config only.
            if (realScanType == null) {
                desc = MessageFormat.format(Messages.getMessage("LocalView_IssueTableCover_ScanInProgressFallback"), currentlyUsedScanConfig);
            } else {
                desc = MessageFormat.format(Messages.getMessage("LocalView_IssueTableCover_ScanInProgress"), realScanType, currentlyUsedScanConfig);
            }
        }

        // The lambda below needs an effectively final copy of desc.
        String finalDesc = desc;

        // The popover update and the view update run independently, one on a background thread and
        // one on the main thread. Their relative order is not fixed.
        Fluent.beginOnBackgroundThread().thenAsync(nada -> {
            // update the scan details popover in this background thread
            doUpdateScanDetails(scanType, scanState, scanResult);
            return MoreFutures.immediateNull();
        });

        Fluent.beginOnMainThread().thenAsync(nada -> {
            localView.updateScanState(scanState, scanResult, finalDesc);
            return MoreFutures.immediateNull();
        });
    }

    private Integer getRowCount() {
        return issuesLoader.getLoadedIssuesCount();
    }

    private boolean areMorePagesAvailable() {
        return issuesLoader.hasNextPage();
    }

    private RemoteIssue getIssue(Integer row) {
        return issuesLoader.getIssue(row);
    }

    private void onNextPageLoaded(IssuesLoaderResult pageLoadResult) {
        Fluent.beginOnMainThread().then(unused -> {
            // Both flags are cleared on the main thread before the table reloads. The next
            // getNextPage is allowed again, and column updates are persisted again, even after an
            // error or a cancellation.
            waitingForNextPage = false;
            loading = false;
            if (pageLoadResult.isError()) {
                localView.hideIssuesTableIssueLoadError(
                        MessageFormat.format(Messages.getMessage("LocalView_ErrorLoadingIssues"), pageLoadResult.getError()),
                        Messages.getMessage("LocalView_ClickToReload"), true);
            } else if (pageLoadResult.isCancelled()) {
                localView.hideIssuesTableIssueLoadError(
                        Messages.getMessage("LocalView_IssueLoadCancelled"),
                        Messages.getMessage("LocalView_ClickToReload"), false);
            } else {
                localView.updateColumns(pageLoadResult.getColumns());
                localView.setSortState(getServiceProvider().getService(IssueSortService.class).getLatestSortState(getTab()));
            }

            // The table is reloaded in every case, including error and cancel. Rows already loaded
            // stay visible under the message.
            localView.reloadTable();

            // next, we should update our local model now
            getModel().ifPresent(model -> {
                // The model is refreshed with all loaded pages, not only this page, so it matches
                // what the table shows.
                model.updateIssues(issuesLoader.getAllLoadedIssues());
            });
        });
    }

    private void refreshIssues() {
        // The order matters here. loading is raised before the loader is reset, the selection is
        // cleared because the old rows are gone, and then reloadTable makes the view ask for rows
        // again. With an empty loader that request goes through getNextPage.
        loading = true;
        issuesLoader.prepareReset();

        // Clear the selected issue since a new dataset is being loaded.
        getServiceProvider().getService(IssueSelectionService.class).setSelectedIssue(null, CodeSightIssuesTab.LOCAL_VIEW, SelectionType.HARD);
        // The table reload has to run on the main thread, while refreshIssues can be called from
        // background callbacks and editor or scan events.
        Fluent.beginOnMainThread().thenAsync(unusued -> { localView.reloadTable(); return MoreFutures.immediateNull();});
    }

    private void getNextPage() {
        // The view may ask for the next page several times while a load is still in flight. This
        // flag lets only one load run until onNextPageLoaded clears it on the main thread; without
        // it the same page could be requested twice.
        if (waitingForNextPage) {
            return;
        }

        waitingForNextPage = true;
        // Each page load gets its own cancellation observable. The field always refers to the one
        // passed to the most recent loadNextPage call.
        cancellationObservable = new CancellationObservable();

        // obtain the historical scan being used, then load the next page for it if not null
        ScanModeV2 scanMode = getServiceProvider().getService(IssuesViewStateService.class).getLocalViewScanMode();

        Fluent.beginOnBackgroundThread()

            // get the historical scan, then the columns for it
            .thenAsync(useless -> localViewFilterPresenter.getSelectedHistoricalScan())
            .thenAsync(historicalScan -> {

                if (historicalScan == null) {
                    logger.warn("No historical manual scans were available after My View was informed a manual scan had completed. This is a bug.");
                    Fluent.beginOnMainThread().thenAsync(unused -> {
                        waitingForNextPage = false;
                        loading = false;
                        return MoreFutures.immediateNull();
                    });
                    return MoreFutures.immediateNull();
                }

                // Update the columns used for this historical scan
                getModel().ifPresent(issuesModel -> {
                    IssuesViewStateService stateService = getServiceProvider().getService(IssuesViewStateService.class);
                    List<IssuesColumnState> stateList = stateService.getLocalViewColumnList(historicalScan.scanType());
                    issuesModel.setColumnsOrder(stateList);
                });


                // Load with the selected historical scan type in manual mode, or Sigma otherwise
                ScanType scanTypeToBeUsedForLoad = scanMode == ScanModeV2.MANUAL ? historicalScan.scanType() : ScanType.SIGMA;

                // now, load the issues
                issuesLoader.loadNextPage(scanTypeToBeUsedForLoad, scanMode, this::onNextPageLoaded, cancellationObservable);

                return MoreFutures.immediateNull();
            });
    }

    private void onError(String error) {
        // errors are not shown in this view
    }
}
