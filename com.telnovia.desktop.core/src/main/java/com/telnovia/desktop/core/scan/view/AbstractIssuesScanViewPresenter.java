/*
 * Drives an issues view whose content depends on user-started scans: it wires the view's run,
 * cancel, scan-details and show-old-issues actions, and turns scan status reports into view
 * updates. runScan collects the resources to scan on a background thread, asks ScanService to
 * start the scan, and on failure builds a synthetic failed FileScanInfo that goes through
 * updateManualScanStatus like a real result. The fields lastScanInfo, isRunning, scanName and
 * currentPopoverPresenter are shared state: the update methods write them and the scan-details
 * popover reads them. Lookups run on background threads, while every view change is posted to the
 * main thread through Threading or Fluent. After the first completed scan, a repeating timer keeps
 * the view's elapsed-time label current.
 */
package com.telnovia.desktop.core.scan.view;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.models.converters.scan.FileScanInfoResultToScanResultConverter;
import com.telnovia.desktop.core.models.converters.scan.ScanTypeToUserStringConverter;
import com.telnovia.desktop.core.models.issues.Domain;
import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.desktop.core.models.scan.FileScanInfo;
import com.telnovia.desktop.core.models.scan.ManualScanType;
import com.telnovia.desktop.core.models.scan.ScanMode;
import com.telnovia.desktop.core.models.scan.ScanResult;
import com.telnovia.desktop.core.models.scan.ScanType;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.utils.NotificationMessageUtils;
import com.telnovia.desktop.core.models.utils.ViewUtils;
import com.telnovia.desktop.core.models.view.IssuesModel;
import com.telnovia.desktop.core.models.view.IssuesScanView;
import com.telnovia.desktop.core.scan.IssueCoordinator;
import com.telnovia.desktop.core.scan.IssueSortService;
import com.telnovia.desktop.core.scan.ScanService;
import com.telnovia.desktop.core.scan.ScansCoordinator;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.EditorService;
import com.telnovia.desktop.core.services.PluginStateService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.UiComponentFactory;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.impl.AbstractAnalysisContextService;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;
import com.telnovia.desktop.core.utils.EnvironmentUtils;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.timer.Timer;
import com.telnovia.desktop.core.utils.timer.TimerProvider;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.Message;
import com.telnovia.sig.desktop.controller.services.analysis.CancelRequest;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsRequest;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsResponse;
import com.telnovia.sig.desktop.controller.services.analysis.ScanState;
import com.telnovia.sig.desktop.controller.v1.services.issues.ScanInfoResponse;

import java.text.MessageFormat;
import java.time.Instant;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import vendor.com.google.protobuf.Timestamp;

public abstract class AbstractIssuesScanViewPresenter<TIssue extends Issue>
        extends AbstractIssuesViewPresenter<IssuesScanView<TIssue>, TIssue> {
    
    /**
     * Most recent scan status given to updateManualScanStatus, including the synthetic failures
     * built by handleScanRequestFailed. It stays null until the first update; the popover and the
     * timer do nothing with it while it is null.
     */
    protected FileScanInfo lastScanInfo = null;
    /**
     * Written only by updateScanState. It selects which branch of showScanDetailsPopover runs and
     * whether the popover is shown in the running state.
     */
    protected boolean isRunning = false;
    /**
     * Display name of the scan in progress, set by hideIssueTableForRunningScanAsync. It is read
     * later from main-thread callbacks as the label for non-failed scan-details popovers.
     */
    protected AtomicReference<String> scanName = new AtomicReference<>();
    /**
     * Created lazily by startLastScanTimerIfNecessary. It stays null until a Complete status
     * arrives, and its null check is what stops a second timer from being created.
     */
    @Nullable
    private Timer lastScanUpdateTimer;
    /**
     * Last popover built by showScanDetailsPopover. overrideScanDetailsPopoverIfPresent checks it
     * to decide whether the visible popover is a scan-details one that needs rebuilding.
     */
    private PopoverPresenter<?, ?> currentPopoverPresenter;

    /**
     * Registers a plugin-state listener. On an UPDATE_WARNING_MSG change it redraws the warning
     * component only while the issues table is empty, so a table that lists issues is left alone.
     */
    protected AbstractIssuesScanViewPresenter(@NotNull ServiceProvider serviceProvider, @Nullable IssuesScanView<TIssue> view, @Nullable IssuesModel<TIssue> model) {
        super(serviceProvider, view, model);
        // listen for plugin state changes
        serviceProvider.getService(PluginStateService.class).addPluginStateChangedListener(changeType -> {
            getView().ifPresent(scanView -> {
                if (changeType.equals(PluginStateService.PluginStateTypeEnum.UPDATE_WARNING_MSG)) {
                    if (scanView.isIssuesTableEmpty()) {
                        this.setWarningMessageComponent();
                    }
                }
            });
        });
    }

    /**
     * Binds this presenter's private handlers to the view after the base initialisation. These
     * bindings are the only entry points for runScan, cancelScan and showOldIssues from the UI.
     */
    @Override
    protected void initView(IssuesModel<TIssue> model) {
        super.initView(model);
        getView().ifPresent(view -> {
            view.setRunScanAction(this::runScan);
            view.setCancelScanAction(this::cancelScan);
            view.setOpenScanDetailsPopoverAction(this::showScanDetailsPopover);
            view.setShowOldIssuesAction(this::showOldIssues);
        });
    }

    /**
     * Returns at once. The sort request is handed to IssueSortService for this tab on a background
     * thread, and its result is not awaited here.
     */
    @Override
    protected void sortIssues(IssuesSortState sortState) {
        Threading.runOnBackgroundThreadAsync((Function<Void, Void>) ignored -> {
            getServiceProvider().getService(IssueSortService.class).sortIssuesAsync(sortState, getTab());
            return null;
        });
    }

    /**
     * Lets manual-mode issues be reloaded again, for example after a failed scan set
     * DENY_LAST_SCAN_ERRORED, and then shows the table. The popover also calls it as its
     * show-old-issues callback.
     */
    private void showOldIssues() {
        Fluent
                .beginOnBackgroundThread()
                .thenAsync(ignored -> {
                    CodeSightIssuesTab tab = getTab();
                    IssueCoordinator issueCoordinator = getServiceProvider().getService(IssueCoordinator.class);

                    logger.debug(MessageFormat.format("Allowing manual scan issue reload for tab {0} because of user request: {1}.", tab, IssueCoordinator.IssueReloadState.ALLOW));
                    // The ALLOW state is set before the reload is requested, so the coordinator
                    // already sees the permission when the request arrives.
                    issueCoordinator.setAllowManualModeIssueReload(IssueCoordinator.IssueReloadState.ALLOW, tab);
                    return issueCoordinator.requestReloadIssuesAsync(null, ScanMode.MANUAL, tab);
                })
                .thenAsync(ignored -> showIssueTableAsync());
    }

    /**
     * Stores the info whatever its state, but only a Complete state changes the view. Example: a
     * Failed result with an empty file path becomes the status "ScansLastResultFailed" and uses
     * the full-scan template with three arguments (type, status, formatted analysis time).
     */
    public void updateManualScanStatus(FileScanInfo info) {
        lastScanInfo = info;

        getView().ifPresent(view -> {
            ScanState.State state = info.getState();
            if (state == ScanState.State.Complete) {
                // Mutable holders are needed because the switch fills them and the main-thread
                // lambda below reads them, while lambdas can capture only effectively final
                // locals.
                AtomicReference<String> status = new AtomicReference<>();
                AtomicReference<ScanResult> result = new AtomicReference<>();

                // Queued before the result is decoded, so an open scan-details popover is rebuilt
                // from the lastScanInfo stored above, even when the result turns out to be
                // unknown.
                overrideScanDetailsPopoverIfPresent();

                switch (info.getLastResult()) {
                    case Succeeded:
                        status.set(Messages.getMessage("ScansLastResultSucceeded"));
                        result.set(ScanResult.SUCCEEDED);
                        break;

                    case Failed:
                        status.set(Messages.getMessage("ScansLastResultFailed"));
                        result.set(ScanResult.FAILED);
                        break;

                    case Cancelled:
                        status.set(Messages.getMessage("ScansLastResultCancelled"));
                        result.set(ScanResult.CANCELLED);
                        break;

                    default:
                        logger.warn("Unknown scan result type reported: " + info.getLastResult());
                        // This leaves only the ifPresent lambda: an unknown result changes nothing
                        // in the view and does not start the timer.
                        return;
                }

                String briefMessage;
                String scanType;

                // The first two flag checks pick a specific tool label. Any scan that matches
                // neither gets the third label.
                if (info.isSigmaScan()) {
                    scanType = Messages.getMessage("ManualScanTypeSigma");
                } else if (info.isCoverityScan()) {
                    scanType = Messages.getMessage("ManualScanTypeCoverity");
                } else {
                    scanType = Messages.getMessage("ManualScanTypeBlackDuck");
                }

                briefMessage = scanType;
                String fileName = info.getFilePath();
                String detailedMessage;

                // A null or empty path means a whole-project scan, so the template without a file
                // name is used. The file-scan template takes four arguments, with the file name
                // third.
                if (StringUtils.isEmpty(fileName)) {
                    detailedMessage = MessageFormat.format(
                            Messages.getMessage("IssuesViewLastScanDetailedMessageFullScan"),
                            scanType,
                            status.get(),
                            ViewUtils.DATETIME_FORMATTER.format(info.getAnalysisTime()));
                } else {
                    detailedMessage = MessageFormat.format(
                            Messages.getMessage("IssuesViewLastScanDetailedMessageFileScan"),
                            scanType,
                            status.get(),
                            fileName,
                            ViewUtils.DATETIME_FORMATTER.format(info.getAnalysisTime()));
                }

                // Copies for capture: the lambda needs effectively final variables.
                String finalBriefMessage = briefMessage;
                String finalDetailedMessage = detailedMessage;
                // The view is changed on the main thread. Clearing the job id means the cancel
                // action has no job left to cancel once the scan is finished.
                Threading.runOnMainThreadAsync((Function<Void, Void>) ignored -> {
                    ScanResult scanResult = result.get();
                    view.setScanRunning(false);
                    view.updateLastManualScanResult(
                            scanResult,
                            finalBriefMessage,
                            finalDetailedMessage,
                            ViewUtils.getElapsedTimeUntilNow(info.getCurrentAnalysisTimeDelta()));

                    view.updateJobIdToCancel(null);
                    return null;
                });

                // Only a Complete status with a known result reaches this call, so the timer is
                // not created before the first finished scan.
                startLastScanTimerIfNecessary();
            }
        });
    }

    /**
     * The visibility check runs on the main thread together with the rebuild. The popover is
     * rebuilt only if it is open and was built for a scan-details message; any other popover is
     * left alone.
     */
    private void overrideScanDetailsPopoverIfPresent() {
        getView().ifPresent(view -> Threading.runOnMainThreadAsync((Function<Void, Void>) ignored -> {
            // update the scan details popover, if it is visible and showing scan details message
            boolean isScanDetailsPopoverVisible =
                    view.isPopoverVisible() &&
                            (currentPopoverPresenter != null) &&
                            currentPopoverPresenter.getNotificationMessage().isScanDetailsMessage();

            if (isScanDetailsPopoverVisible) {
                showScanDetailsPopover();
            }
            return null;
        }));
    }

    /**
     * The flag is set before the popover refresh is queued. The refresh later reads isRunning in
     * showScanDetailsPopover, so it sees the new state. The job id becomes the one the cancel
     * action will send.
     */
    public void updateScanState(boolean running, String jobId) {
        isRunning = running;
        overrideScanDetailsPopoverIfPresent();
        getView().ifPresent(view -> Threading.runOnMainThreadAsync((Function<Void, Void>) ignored -> {
            view.setScanRunning(running);
            view.updateJobIdToCancel(jobId);
            return null;
        }));
    }

    /**
     * Maps the tool type and single-file flag to a display name, then hides the table behind an
     * in-progress message. For example, the Sigma case with singleFileScan true stores the
     * SIGMA_SINGLE_FILE text. The Blackduck case ignores the flag, and unknown types get a generic
     * fallback text.
     */
    public ListenableFuture<Void> hideIssueTableForRunningScanAsync(final LicensedToolsConfig.Type toolType, boolean singleFileScan) {
        switch (toolType) {
            case Coverity:
                scanName.set(
                        singleFileScan ?
                                ManualScanType.COVERITY_SINGLE_FILE.getDisplayText() :
                                ManualScanType.COVERITY_FULL_SCAN.getDisplayText());
                break;

            case Blackduck:
                scanName.set(ManualScanType.BLACK_DUCK_FULL_SCAN.getDisplayText());
                break;

            case Sigma:
                scanName.set(
                        singleFileScan ?
                                ManualScanType.SIGMA_SINGLE_FILE.getDisplayText() :
                                ManualScanType.SIGMA_FULL_SCAN.getDisplayText());
                break;

            default:
                scanName.set(Messages.getMessage("ManualScanTypeFallback"));
                break;
        }

        // The future completes after the main-thread step has run. It also completes when no view
        // is attached.
        return Fluent
                .beginOnMainThread()
                .thenAsync(ignored -> {
                    getView().ifPresent(view -> view.hideIssueTableScanInProgress(scanName.get()));
                    return Futures.<Void>immediateFuture(null);
                })
                .toFuture();
    }

    /**
     * Same pattern as the method above. The failed flag is passed straight to the view, which
     * chooses the error presentation.
     */
    public ListenableFuture<Void> hideIssuesTableForErroredScanAsync(boolean failed) {
        return Fluent
                .beginOnMainThread()
                .thenAsync(ignored -> {
                    getView().ifPresent(view -> view.hideIssueTableScanError(failed));
                    return Futures.<Void>immediateFuture(null);
                })
                .toFuture();
    }

    /**
     * Subclass hooks: entitlement, logger, issue domain, the tab this presenter serves, and how
     * its warning message is drawn.
     */
    @Override
    protected abstract boolean isEntitledForView();

    @Override
    protected abstract CSLogger initLogger();

    protected abstract Domain getIssueType();

    @Override
    protected abstract CodeSightIssuesTab getTab();

    @Override
    protected abstract void setWarningMessageComponent();

    /**
     * Full flow: record the SAST scan type, resolve the resources to scan, request the scan, then
     * check the response. A failure ends in handleScanRequestFailed; success only logs, because
     * later status arrives through updateScanState and updateManualScanStatus.
     */
    private void runScan(@NotNull ManualScanType scanType) {
        logger.info("User requested manual scan of type " + scanType);
        // Only SAST scan types are remembered as the last manual scan type; other domains leave
        // the stored value unchanged.
        if (scanType.getToolDomain() == Domain.SAST) {
            IssuesViewStateService issuesViewStateService = getServiceProvider().getService(IssuesViewStateService.class);
            // We only want the most recent scan type for SAST, we ignore for SCA.
            issuesViewStateService.setSASTLastManualScanType(scanType);
        }
        // Starts empty, which means no specific file. The Fast tier fills it with the open editor
        // file; a no-files error later replaces it with a display message for the failure popover.
        AtomicReference<String> filePath = new AtomicReference<>("");

        Fluent
                .beginOnBackgroundThread()
                .<ImmutableSet<Resource>>thenAsync(
                        ignored -> {
                            // The Fast tier scans only the file in the active editor. With no file
                            // open, an empty set is still sent to ScanService, and the response is
                            // judged below.
                            if (scanType.getScanTier() == RefreshResultsRequest.Tier.Fast) {
                                EditorService editorService = getServiceProvider().getService(EditorService.class);
                                Resource currentResource = editorService.getCurrentEditorFileResource();

                                if (currentResource != null) {
                                    filePath.set(currentResource.getAbsolutePath());
                                    return Futures.immediateFuture(ImmutableSet.of(currentResource));
                                } else {
                                    return Futures.immediateFuture(ImmutableSet.of());
                                }
                            } else {
                                // This cast requires the registered AnalysisContextService to be
                                // an AbstractAnalysisContextService; any other implementation
                                // would throw ClassCastException here.
                                AbstractAnalysisContextService acService =
                                        (AbstractAnalysisContextService) getServiceProvider().getService(AnalysisContextService.class);
                                return acService.getOpenProjectResourcesAsync();
                            }
                        })
                .thenAsync(files -> getServiceProvider()
                        .getService(ScanService.class)
                        .requestScanAsync(
                                files,
                                scanType.getScanTier(),
                                RefreshResultsRequest.Trigger.UserRequested,
                                scanType.getToolType()))
                .thenAsync(response -> {
                    // A null response and any result other than Success are both treated as
                    // failures.
                    boolean failed = false;

                    if (response == null) {
                        logger.warn(MessageFormat.format("Response to request for scan of type {0} was null.", scanType));
                        failed = true;
                    } else if (response.getResult() != RefreshResultsResponse.Result.Success) {
                        logger.warn(MessageFormat.format("Failed to start scan of type {0}. Result: {1}. Description: {2}.", scanType, response.getResult(), response.getDescription()));
                        failed = true;
                    }

                    if (failed) {
                        String title = Messages.getMessage("ManualScanErrorGenericTitle");
                        String message = MessageFormat.format(Messages.getMessage("ManualScanErrorGenericMessage"), scanType.getDisplayText());
                        boolean shouldShowRemediation = true;

                        // Picks the error text. The "scan.config.no.files" code gets the no-file
                        // wording without remediation options; other codes add the response
                        // description; a null response keeps the generic text.
                        if (response != null) {
                            if ("scan.config.no.files".equals(response.getErrorCode())) {
                                title = Messages.getMessage("ManualScanErrorNoFileOpenTitle");
                                message = MessageFormat.format(Messages.getMessage("ManualScanErrorNoFileOpenMessage"), scanType.getDisplayText());
                                filePath.set(Messages.getMessage("ManualScanErrorNoFileOpenFilePath"));
                                shouldShowRemediation = false;
                            } else {
                                message = MessageFormat.format(Messages.getMessage("ManualScanErrorGenericMessageWithErrorMessage"), scanType.getDisplayText(), response.getDescription());
                            }
                        }

                        // This returns a cancelled future, so the chain ends cancelled instead of
                        // completing with null.
                        return handleScanRequestFailed(
                                scanType.getToolType(),
                                shouldShowRemediation,
                                filePath.get(),
                                title,
                                message);
                    } else {
                        logger.info(MessageFormat.format("Received response for scan request of type {0}. Result: {1}. Description: {2}.", scanType, response.getResult(), response.getDescription()));
                    }

                    return Futures.immediateFuture(null);
                });
    }

    /**
     * Builds a synthetic Complete/Failed scan status stamped with the current time, the tool type,
     * the path and an error notification. It blocks manual-mode issue reload for the tab and
     * routes the status through updateManualScanStatus, so the last-result display, popover and
     * timer behave as for a real failed scan. Finally it hides the table in its error state.
     */
    @NotNull
    private <T> ListenableFuture<T> handleScanRequestFailed(
            LicensedToolsConfig.Type toolType,
            boolean showRemediationOptions,
            String filePath,
            String title,
            String message) {
        return Threading.runOnMainThreadAsync((AsyncFunction<Void, T>) ignored -> {
            getView().ifPresent(view -> {
                Instant instant = Instant.now();
                FileScanInfo fileScanInfo = new FileScanInfo(
                        com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.newBuilder()
                                .setCurrentState(ScanState.newBuilder().setState(ScanState.State.Complete))
                                .setLastResult(com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.Result.Failed)
                                .setTool(LicensedToolsConfig.newBuilder().setType(toolType))
                                .setFilePath(filePath)
                                .setAnalysisTime(Timestamp.newBuilder().setSeconds(instant.getEpochSecond()).setNanos(instant.getNano()))
                                .setNotificationMessage(
                                        NotificationMessageUtils.newDefaultErrorNotificationMessage(
                                                title,
                                                message,
                                                Message.Severity.Error,
                                                showRemediationOptions,
                                                true))
                                .build());

                IssueCoordinator issueCoordinator = getServiceProvider().getService(IssueCoordinator.class);
                // Set before the status update, so reloads stay denied until showOldIssues
                // switches the state back to ALLOW.
                issueCoordinator.setAllowManualModeIssueReload(IssueCoordinator.IssueReloadState.DENY_LAST_SCAN_ERRORED, getTab());

                // This runs inside the main-thread task. updateManualScanStatus posts its own view
                // changes as further main-thread tasks, so they run after this task returns.
                updateManualScanStatus(fileScanInfo);
                hideIssuesTableForErroredScanAsync(true);
            });
            // Whatever the view lambda did, the returned future is always cancelled.
            return Futures.immediateCancelledFuture();
        });
    }

    /**
     * Sends a cancel request only for a non-empty job id. If the controller has no analysis
     * service, nothing is sent; the request's future is not awaited.
     */
    private void cancelScan(String jobIdToCancel) {
        if (jobIdToCancel != null && !jobIdToCancel.isEmpty()) {
            logger.warn("User cancelled scan with job ID " + jobIdToCancel);
            getServiceProvider()
                    .getService(ControllerClientService.class)
                    .getAnalysisService()
                    .ifPresent(analysisService -> analysisService.cancelJobsAsync(
                            CancelRequest.newBuilder().addJobs(jobIdToCancel).build()));
        } else {
            logger.warn("User attempted to cancel scan with null or empty jobID. This should not be possible and is a bug.");
        }
    }

    /**
     * Shows scan details in one of two ways. While a scan runs, it asks the coordinator for live
     * scan info. Otherwise it uses lastScanInfo and returns without a popover if no result is
     * stored.
     */
    private void showScanDetailsPopover() {
        if (isRunning) {
            Fluent
                    .begin(getServiceProvider().getService(ScansCoordinator.class).getScanInfoAsync())
                    .thenAsync(response -> {
                        ScanInfoResponse scanInfoResponse = response;
                        if (scanInfoResponse == null || scanInfoResponse.hasError()) {
                            return MoreFutures.immediateNull();
                        }

                        List<com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo> scanInfoList = scanInfoResponse.getScanInfoList();

                        // Keeps the entries whose state is not Complete and takes the last one.
                        // For example, entries A (Complete), B and C give C. If none is left, the
                        // default null means no popover is shown.
                        com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo matchingScanInfo = Iterables.getLast(
                                scanInfoList
                                        .stream()
                                        .filter(scanInfo -> {
                                            com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.State state = scanInfo.getState();
                                            return com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.State.Complete != state;
                                        })
                                        .collect(Collectors.toList()),
                                null);

                        // Entries without scan log info are skipped, so the popover is shown only
                        // when log details exist.
                        if (matchingScanInfo == null || !matchingScanInfo.hasScanLogInfo()) {
                            return MoreFutures.immediateNull();
                        }

                        FileScanInfo fileScanInfo = new FileScanInfo(matchingScanInfo);
                        ScanType scanType;

                        // The first two flag checks pick a specific scan type; anything else falls
                        // back to the third.
                        if (fileScanInfo.isCoverityScan()) {
                            scanType = ScanType.COVERITY;
                        } else if (fileScanInfo.isSigmaScan()) {
                            scanType = ScanType.SIGMA;
                        } else {
                            scanType = ScanType.BLACK_DUCK;
                        }

                        ScanResult scanResult = new FileScanInfoResultToScanResultConverter().convert(fileScanInfo.getLastResult());
                        // In this branch the message id is always "scan.inProgress", labelled with
                        // the user-facing name of the scan type.
                        NotificationMessage notificationMessage = NotificationMessageUtils.newScanDetailsMessage("scan.inProgress", new ScanTypeToUserStringConverter().convert(scanType));

                        getView().ifPresent(view -> {
                            Threading.runOnMainThreadAsync((Function<Void, Void>) ignored -> {
                                // The popover is built, filled and shown on the main thread. The
                                // cast below assumes UiComponentFactory returns a
                                // ScanDetailsPopoverPresenter for this call and throws otherwise.
                                currentPopoverPresenter =
                                        getServiceProvider()
                                                .getService(UiComponentFactory.class)
                                                .buildScanDetailsPopover(view, notificationMessage, scanType, com.telnovia.desktop.core.models.scan.ScanState.RUNNING, scanResult, this::showOldIssues, null);

                                ScanDetailsPopoverPresenter scanDetailsPopoverPresenter = (ScanDetailsPopoverPresenter) currentPopoverPresenter;
                                scanDetailsPopoverPresenter.updateScanDetailsPopover(scanType, com.telnovia.desktop.core.models.scan.ScanState.RUNNING, scanResult, notificationMessage, fileScanInfo);

                                getServiceProvider()
                                        .getService(UiComponentFactory.class)
                                        .showScanDetailsPopover(view, scanDetailsPopoverPresenter);
                                return null;
                            });
                        });

                        return MoreFutures.immediateNull();
                    });
        } else {
            // Without a stored scan, or without a result on it, no popover is shown.
            com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.Result result = (lastScanInfo != null) ? lastScanInfo.getLastResult() : null;

            if (result == null) {
                return;
            }

            ScanType scanType;

            if (lastScanInfo.isCoverityScan()) {
                scanType = ScanType.COVERITY;
            } else if (lastScanInfo.isSigmaScan()) {
                scanType = ScanType.SIGMA;
            } else {
                scanType = ScanType.BLACK_DUCK;
            }

            ScanResult scanResult = new FileScanInfoResultToScanResultConverter().convert(result);
            NotificationMessage notificationMessage;
            String notificationMessageId = NotificationMessageUtils.getNotificationMessageIDForScanResult(scanResult);
            String filePath;

            // A failed scan reuses its stored notification message and file path, such as the
            // synthetic error text from handleScanRequestFailed. Other results get a generic
            // message built from the result's id and scanName.
            if (scanResult == ScanResult.FAILED) {
                notificationMessage = new NotificationMessage(lastScanInfo.getNotificationMessage());
                filePath = lastScanInfo.getFilePath();
            } else {
                notificationMessage = NotificationMessageUtils.newScanDetailsMessage(notificationMessageId, scanName.get());
                filePath = null;
            }

            getView().ifPresent(view -> {
                Threading.runOnMainThreadAsync((Function<Void, Void>) ignored -> {
                    // isRunning is read again when this task runs on the main thread, so the state
                    // given to the popover follows the flag at that moment.
                    currentPopoverPresenter =
                            getServiceProvider()
                                    .getService(UiComponentFactory.class)
                                    .buildScanDetailsPopover(view, notificationMessage, scanType, isRunning ? com.telnovia.desktop.core.models.scan.ScanState.RUNNING : null, scanResult, this::showOldIssues, filePath);

                    ScanDetailsPopoverPresenter scanDetailsPopoverPresenter = (ScanDetailsPopoverPresenter) currentPopoverPresenter;

                    // A running scan gets no FileScanInfo; a completed one passes lastScanInfo so
                    // the popover can show its details.
                    if (isRunning) {
                        scanDetailsPopoverPresenter.updateScanDetailsPopover(scanType, com.telnovia.desktop.core.models.scan.ScanState.RUNNING, scanResult, notificationMessage, null);
                    } else {
                        scanDetailsPopoverPresenter.updateScanDetailsPopover(scanType, com.telnovia.desktop.core.models.scan.ScanState.COMPLETE, scanResult, notificationMessage, this.lastScanInfo);
                    }

                    getServiceProvider()
                            .getService(UiComponentFactory.class)
                            .showScanDetailsPopover(view, scanDetailsPopoverPresenter);
                    return null;
                });
            });
        }
    }

    /**
     * The timer is skipped when the test environment flag is enabled, and it is created at most
     * once because of the null check. The values 30 and 60000 are passed to scheduleAtFixedRate as
     * the initial delay and the period.
     */
    private void startLastScanTimerIfNecessary() {
        if (!EnvironmentUtils.SYNOPSYS_DESKTOP_TEST_SKIP_FULL_SCAN_TIMER.isEnabled() && lastScanUpdateTimer == null) {
            lastScanUpdateTimer = getServiceProvider().getService(TimerProvider.class).createTimer();
            lastScanUpdateTimer.scheduleAtFixedRate(
                    new TimerTask() {
                        @Override
                        public void run() {
                            updateLastScanTime();
                        }
                    },
                    30L,
                    60000L);
        }
    }

    /**
     * Runs on the timer's thread, so the label update is posted to the main thread. It does
     * nothing until a scan status has been stored, and each run recomputes the elapsed text from
     * the stored time delta.
     */
    private void updateLastScanTime() {
        if (lastScanInfo != null) {
            getView().ifPresent(view -> Threading.runOnMainThreadAsync((Function<Void, Void>) ignored -> {
                view.updateLastScanFuzzyTime(ViewUtils.getElapsedTimeUntilNow(lastScanInfo.getCurrentAnalysisTimeDelta()));
                return null;
            }));
        }
    }
}
