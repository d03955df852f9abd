/*
 * Drives a scans tab by wiring view callbacks to services for sorting, filtering, opening files,
 * showing error popovers, cancelling and retrying scans, and saving the column layout. For each of
 * two tools it caches the most recent and the last successful full-scan info. The full-scan
 * section can then be redrawn when tool availability changes, and daemon timers can refresh the
 * elapsed-time text every minute. Whether the table or a warning is shown, and whether full-scan
 * data is drawn, depends on PluginStateService reporting local tools as available. The filter text
 * and the config-shown flag are kept so the warning component can be rebuilt whenever plugin state
 * changes.
 */
package com.telnovia.desktop.core.scan.view;

import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.desktop.core.models.scans.FileScanInfo;
import com.telnovia.desktop.core.models.scans.ScansFilter;
import com.telnovia.desktop.core.models.scans.ScansFilterState;
import com.telnovia.desktop.core.models.scans.ScansSortState;
import com.telnovia.desktop.core.models.utils.ViewUtils;
import com.telnovia.desktop.core.models.view.PopoverDisplayingView;
import com.telnovia.desktop.core.models.view.ScansTabColumnState;
import com.telnovia.desktop.core.models.view.ScansTabModel;
import com.telnovia.desktop.core.models.view.ScansTabModelImpl;
import com.telnovia.desktop.core.models.view.ScansTabView;
import com.telnovia.desktop.core.scan.ScanService;
import com.telnovia.desktop.core.scan.ScansFilterService;
import com.telnovia.desktop.core.scan.ScansSortService;
import com.telnovia.desktop.core.services.EditorService;
import com.telnovia.desktop.core.services.PluginStateService;
import com.telnovia.desktop.core.services.ProgressNotificationService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.UiComponentFactory;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.services.view.ScansTabStateService;
import com.telnovia.desktop.core.utils.EnvironmentUtils;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.services.analysis.CancelRequest;
import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfoFilterItem;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsRequest;

import java.text.MessageFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScansTabPresenter extends AbstractViewPresenter<ScansTabView, ScansTabModel> {

    /**
     * The logger is named after the view class rather than this presenter.
     */
    private static CSLogger logger = Logger.getLogger(ScansTabView.class.getName());
    private boolean isCodeSightConfigShown;
    /**
     * Last filter text received from the view. It is stored even when filtering is skipped, so the
     * warning component can still use it.
     */
    private String currentFilterString;
    /**
     * Each timer is created at most once, in reloadInstalledToolsForFullScansSection, and only
     * when its tool is available.
     */
    private Timer coverityFullScanUpdateTimer;
    private Timer blackDuckFullScanUpdateTimer;
    /**
     * The four cached infos let reloadInstalledToolsForFullScansSection and the timers redraw the
     * full-scan section without new data arriving.
     */
    private FileScanInfo mostRecentCoverityFullScanInfo;
    private FileScanInfo mostRecentBlackDuckScanInfo;
    private FileScanInfo lastSuccessfulCoverityFullScanInfo;
    private FileScanInfo lastSuccessfulBlackDuckScanInfo;

    public ScansTabPresenter(@NotNull ServiceProvider serviceProvider, @Nullable ScansTabView view) {
        // The model is created here rather than passed in, then given the sort callback and the
        // column order persisted by ScansTabStateService.
        super(serviceProvider, view, new ScansTabModelImpl());
        getModel().ifPresent(model -> {
            model.setSortAction(this::sortScansTabTable);
            model.setColumnsOrder(getServiceProvider().getService(ScansTabStateService.class).getScansColumnsList());
        });

        // Only automatic-scanning state changes matter here. The warning is rebuilt only while the
        // table is empty, because a filled table hides the warning.
        serviceProvider.getService(PluginStateService.class).addPluginStateChangedListener((changeType) -> {
            getView().ifPresent(scansView -> {
                if (changeType.equals(PluginStateService.PluginStateTypeEnum.AUTOMATIC_SCANNING_STATE_CHANGED)) {
                    if (scansView.isScansTableEmpty()) {
                        updateScansTabWarningMessage(scansView);
                    }
                }
            });
        });
    }

    @Override
    protected void initView(ScansTabModel model) {
        super.initView(model);

        // set up event listeners
        getView().ifPresent(view -> {
            // The last sort and filter states are restored from their services before the
            // listeners are wired.
            view.setSortState(getServiceProvider().getService(ScansSortService.class).getLatestSortState());
            view.setFilterState(getServiceProvider().getService(ScansFilterService.class).getLatestFilterState());

            // event listeners
            view.setCurrentFilterAction(this::updateFilter);
            view.setOnFileDoubleClickAction(this::openFileAction);
            view.setOnReasonClickAction(this::openErrorAction);
            view.setOnColumnsChanged(this::updateColumnsList);
            view.setSingleFileScanCancelAction(this::cancelSingleFileScan);
            view.setSingleFileScanRetryAction(this::retrySingleFileScan);
            // Both cancel actions go to the same method because the job ID alone identifies the
            // scan to cancel.
            view.setCoverityFullScanCancelAction(this::cancelFullScan);
            view.setBlackDuckFullScanCancelAction(this::cancelFullScan);
            // The retry callback ignores its argument and always requests a Black Duck full scan.
            view.setBlackDuckFullScanRetryAction(aVoid -> retryFullScan(LicensedToolsConfig.Type.Blackduck));
            // Draws the full-scan section once at init and starts the refresh timers if they are
            // needed.
            reloadInstalledToolsForFullScansSection();
        });
    }

    /**
     * Retry is a user-triggered, Fast-tier, Coverity request for this one file only.
     */
    private void retrySingleFileScan(Resource fileResource) {
        logger.info("User requested single file scan for file " + fileResource.getAbsolutePath());
        getServiceProvider().getService(ScanService.class).requestScanAsync(ImmutableSet.of(fileResource),
            RefreshResultsRequest.Tier.Fast, RefreshResultsRequest.Trigger.UserRequested, LicensedToolsConfig.Type.Coverity);
    }

    private void cancelSingleFileScan(String jobId) {
        logger.warn("User cancelled single file scan with job ID " + jobId);
        // The cancel request is sent only when the controller client exposes an analysis service;
        // otherwise nothing is sent.
        getServiceProvider().getService(ControllerClientService.class)
            .getAnalysisService()
            .ifPresent(analysisService -> analysisService.cancelJobsAsync(CancelRequest.newBuilder().addJobs(jobId).build()));
    }

    private void retryFullScan(LicensedToolsConfig.Type toolType) {
        logger.info("User requested full scan of type " + toolType);
        // An empty resource set together with the Full tier asks for a full scan rather than a
        // per-file one.
        getServiceProvider().getService(ScanService.class).requestScanAsync(ImmutableSet.of(),
            RefreshResultsRequest.Tier.Full, RefreshResultsRequest.Trigger.UserRequested, toolType);
    }

    private void cancelFullScan(String jobId) {
        logger.warn("User cancelled full scan with job ID " + jobId);
        getServiceProvider().getService(ControllerClientService.class)
            .getAnalysisService()
            .ifPresent(analysisService -> analysisService.cancelJobsAsync(CancelRequest.newBuilder().addJobs(jobId).build()));
        // The progress indicator for the job is stopped whether or not the cancel request could be
        // sent.
        getServiceProvider().getService(ProgressNotificationService.class).stopProgressIndicator(jobId);
    }

    /**
     * Builds two strings from one scan info. The time delta is rendered as elapsed-until-now text
     * and put into the FullScanStatusText message pattern, while the tooltip shows the absolute
     * analysis time. The installed flag for the matching tool is passed to the view, and any other
     * tool type draws nothing.
     */
    private void updateFullScanTimestamp(FileScanInfo info, LicensedToolsConfig.Type toolType) {
        Duration duration = info.getCurrentAnalysisTimeDelta();
        String timestampText = MessageFormat.format(Messages.getMessage("ScansTabComponent_FullScanStatusText"),
            ViewUtils.getElapsedTimeUntilNow(duration));
        String timestampTooltip = ViewUtils.DATETIME_FORMATTER.format(info.getAnalysisTime());
        boolean isCoverityInstalled = getServiceProvider().getService(PluginStateService.class).isLocalCoverityToolsAvailable();
        boolean isBlackDuckInstalled = getServiceProvider().getService(PluginStateService.class).isLocalBlackDuckToolsAvailable();
        getView().ifPresent(scansTabView -> {
            switch (toolType) {
                case Coverity:
                    scansTabView.updateCoverityFullScanTimestampText(timestampText, timestampTooltip, isCoverityInstalled);
                    break;
                case Blackduck:
                    scansTabView.updateBlackDuckFullScanTimestampText(timestampText, timestampTooltip, isBlackDuckInstalled);
                    break;
                default:
                    break;
            }
        });
    }

    /***
     * Update section with the given data for the most recent *Coverity* scan.
     */
    public void updateMostRecentCoverityFullScanStatus(@NotNull FileScanInfo mostRecent) {
        // The info is drawn only if Coverity tools are available when this runs. Otherwise it is
        // dropped here, though a value cached by a setAndUpdate method is kept for a later reload.
        getView().ifPresent(scansTabView -> {
            if (getServiceProvider().getService(PluginStateService.class).isLocalCoverityToolsAvailable()) {
                scansTabView.updateCoverityFullScanStatus(mostRecent);
            }
        });
    }

    /***
     * Update section with the given data for the most LastSuccessful *Coverity* scan.
     */
    public void updateLastSuccessfulCoverityFullScanTimestamp(@NotNull FileScanInfo lastSuccessful) {
        // This method is also called from the Coverity timer's background thread about once a
        // minute, with the cached last successful info.
        getView().ifPresent(scansTabView -> {
            if (getServiceProvider().getService(PluginStateService.class).isLocalCoverityToolsAvailable()) {
                updateFullScanTimestamp(lastSuccessful, LicensedToolsConfig.Type.Coverity);
                scansTabView.updateCoverityFullScanSource(lastSuccessful.getScanSource());
            }
        });
    }

    /***
     * Update section with the given data for the most recent *Blackduck* scan.
     */
    public void updateMostRecentBlackDuckFullScanStatus(@NotNull FileScanInfo mostRecent) {
        getView().ifPresent(scansTabView -> {
            if (getServiceProvider().getService(PluginStateService.class).isLocalBlackDuckToolsAvailable()) {
                scansTabView.updateBlackDuckFullScanStatus(mostRecent);
            }
        });
    }

    /***
     * Update section with the given data for the LastSuccessful *Blackduck* scan.
     */
    public void updateLastSuccessfulBlackDuckFullScanTimestamp(@NotNull FileScanInfo lastSuccessful) {
        // This method is also called from the Black Duck timer's background thread with the cached
        // last successful info.
        getView().ifPresent(scansTabView -> {
            if (getServiceProvider().getService(PluginStateService.class).isLocalBlackDuckToolsAvailable()) {
                updateFullScanTimestamp(lastSuccessful, LicensedToolsConfig.Type.Blackduck);
                scansTabView.updateBlackDuckFullScanSource(lastSuccessful.getScanSource());
            }
        });
    }

    /**
     * Clear error message from side panel
     */
    public void hideErrorMessage() {
        getView().ifPresent(PopoverDisplayingView::hidePopover);
    }

    /**
     * Update Scans table with given items
     *
     * @return True if the table was updated
     */
    public boolean updateScansTabTable(@NotNull Collection<FileScanInfo> fileScanInfoItems) {
        // AtomicBoolean lets the lambda hand back a value. It stays false when there is no view or
        // when the warning branch runs.
        AtomicBoolean result = new AtomicBoolean(false);
        getView().ifPresent(view -> {
            PluginStateService pluginStateService = getServiceProvider().getService(PluginStateService.class);
            // Only Coverity availability gates the table. For example, with Coverity available but
            // an empty collection, the warning is shown and false is returned.
            if (pluginStateService.isLocalCoverityToolsAvailable() && fileScanInfoItems.size() >= 1) {
                result.set(view.updateScansTabTable(fileScanInfoItems));
                view.hideWarningMessage();
            } else {
                updateScansTabWarningMessage(view);
            }
        });
        return result.get();
    }

    /**
     * Set the Scans tab warning component on the given view
     */
    public void updateScansTabWarningMessage(ScansTabView view) {
        // The factory builds the warning from the current filter text and the config-shown flag,
        // so both must be up to date before this is called.
        getServiceProvider().getService(UiComponentFactory.class).setScansTabWarningComponent(view, currentFilterString,
            isCodeSightConfigShown);
    }

    public void reloadInstalledToolsForFullScansSection() {
        getView().ifPresent(view -> {
            PluginStateService pluginStateService = getServiceProvider().getService(PluginStateService.class);
            boolean currentCoverityInstalledStatus = pluginStateService.isLocalCoverityToolsAvailable();
            boolean currentBlackDuckInstalledStatus = pluginStateService.isLocalBlackDuckToolsAvailable();

            /*
             * Initialize full scan update timers if they haven't been, so the full scan timestamps are refreshed periodically.
             */
            if (!EnvironmentUtils.SYNOPSYS_DESKTOP_TEST_SKIP_FULL_SCAN_TIMER.isEnabled()) {
                if (currentCoverityInstalledStatus && coverityFullScanUpdateTimer == null) {
                    // Timer(true) runs on a daemon thread, so it does not keep the JVM alive. The
                    // task first runs after 30 ms and then every 60000 ms, which is one minute.
                    coverityFullScanUpdateTimer = new Timer(true);
                    coverityFullScanUpdateTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            // The field is read on each tick, so values set later through
                            // setAndUpdate are picked up. Each update method checks tool
                            // availability again on every run.
                            if (lastSuccessfulCoverityFullScanInfo != null) {
                                updateLastSuccessfulCoverityFullScanTimestamp(lastSuccessfulCoverityFullScanInfo);
                            }
                        }
                    }, 30, 60000);
                }
                if (currentBlackDuckInstalledStatus && blackDuckFullScanUpdateTimer == null) {
                    blackDuckFullScanUpdateTimer = new Timer(true);
                    blackDuckFullScanUpdateTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            if (lastSuccessfulBlackDuckScanInfo != null) {
                                updateLastSuccessfulBlackDuckFullScanTimestamp(lastSuccessfulBlackDuckScanInfo);
                            }
                        }
                    }, 30, 60000);
                }
            }

            // With no local Coverity tools, the icons and results are hidden and "not installed"
            // is used for both the text and the tooltip.
            if (!currentCoverityInstalledStatus) {
                view.setVisibilityOfFullScanIconsAndResultsCoverity(false);
                view.updateCoverityFullScanTimestampText(Messages.getMessage("ScansTabComponent_NotInstalled"),
                    Messages.getMessage("ScansTabComponent_NotInstalled"), false);
            } else {
                view.setVisibilityOfFullScanIconsAndResultsCoverity(true);

                // Cached infos are redrawn because the section may just have become visible again.
                if (mostRecentCoverityFullScanInfo != null) {
                    updateMostRecentCoverityFullScanStatus(mostRecentCoverityFullScanInfo);
                }
                if (lastSuccessfulCoverityFullScanInfo != null) {
                    updateLastSuccessfulCoverityFullScanTimestamp(lastSuccessfulCoverityFullScanInfo);
                } else {
                    // With no successful scan yet, the default text is shown with an empty
                    // tooltip.
                    view.updateCoverityFullScanTimestampText(Messages.getMessage("ScansTabComponent_FullScanDefaultText"),
                        "", true);
                }
            }

            if (!currentBlackDuckInstalledStatus) {
                view.setVisibilityOfFullScanIconsAndResultsBlackDuck(false);
                view.updateBlackDuckFullScanTimestampText(Messages.getMessage("ScansTabComponent_NotInstalled"),
                    Messages.getMessage("ScansTabComponent_NotInstalled"), false);
            } else {
                view.setVisibilityOfFullScanIconsAndResultsBlackDuck(true);

                // Black Duck follows the same steps as the Coverity block above, using its own
                // cached infos.
                if (mostRecentBlackDuckScanInfo != null) {
                    updateMostRecentBlackDuckFullScanStatus(mostRecentBlackDuckScanInfo);
                }
                if (lastSuccessfulBlackDuckScanInfo != null) {
                    updateLastSuccessfulBlackDuckFullScanTimestamp(lastSuccessfulBlackDuckScanInfo);
                } else {
                    view.updateBlackDuckFullScanTimestampText(Messages.getMessage("ScansTabComponent_FullScanDefaultText"),
                        "", true);
                }
            }
        });
    }

    /**
     * The sort future is joined, so the calling thread waits for it. An ExecutionException is
     * logged as a warning and not rethrown.
     */
    private void sortScansTabTable(@NotNull ScansSortState sortState) {
        try {
            ScansSortService sortService = getServiceProvider().getService(ScansSortService.class);
            ListenableFuture<Void> sortAsync = sortService.sortScansAsync(sortState);
            Threading.join(sortAsync);
        } catch (ExecutionException e) {
            logger.warn("Unexpected error sorting Scans section table", e);
        }
    }

    private void openFileAction(String filePath) {
        getServiceProvider().getService(EditorService.class).openTextEditor(filePath, 1, true);
    }

    private void openErrorAction(ScansTabView.ReasonActionData reasonActionData) {
        NotificationMessage alert = reasonActionData.alert;
        String scanFilePath = reasonActionData.scannedFilePath;
        getView().ifPresent(view -> {
            // The factory creates the popover for the alert, and the scanned file path is set on
            // its presenter before the view shows it.
            DefaultPopoverPresenter popoverPresenter = getServiceProvider().getService(UiComponentFactory.class).showDefaultPopover(view,
                alert);
            popoverPresenter.setScannedFilePath(scanFilePath);
            view.showPopover();
        });
    }

    private void updateFilter(String filter) {
        // The filter is stored before the availability check so the warning component still sees
        // it when filtering is skipped.
        currentFilterString = filter;
        if (!getServiceProvider().getService(PluginStateService.class).isLocalCoverityToolsAvailable()) {
            return;
        }
        applyFilter();
    }

    /**
     * Apply the current filter to the scans table provider model.
     */
    private void applyFilter() {
        try {
            ScansFilterService scansFilterService = getServiceProvider().getService(ScansFilterService.class);
            ListenableFuture<Void> scansFilterAsync = scansFilterService.filterScansAsync(createScansFilterState());
            // As with sorting, the filter future is joined and an ExecutionException is logged
            // rather than propagated.
            Threading.join(scansFilterAsync);
        } catch (ExecutionException e) {
            logger.warn("Unexpected error filtering Scans section table", e);
        }
    }

    private ScansFilterState createScansFilterState() {
        List<ScansFilter> filters = new ArrayList<>();
        // A null or empty filter string yields a state with no filters. Applying that state clears
        // any search filtering.
        if (StringUtils.isNotEmpty(currentFilterString)) {
            filters.add(new ScansFilter(FileScanInfoFilterItem.FileScanInfoFilterType.SearchFilterType, currentFilterString));
        }
        return new ScansFilterState(filters);
    }

    private void updateColumnsList(List<ScansTabColumnState> columnsList) {
        // Persisting the columns lets the constructor restore this order the next time a presenter
        // is created.
        getServiceProvider().getService(ScansTabStateService.class).setScansColumnsList(columnsList);
    }

    public void setIsCodeSightConfigShown(boolean shown) {
        isCodeSightConfigShown = shown;
        // The warning is rebuilt at once so it reflects the new flag.
        getView().ifPresent(this::updateScansTabWarningMessage);
    }

    /**
     * Set and update the view with the data of the most recent full Coverity scan.
     */
    public void setAndUpdateMostRecentCoverityFullScanInfo(FileScanInfo mostRecent) {
        // The info is cached before drawing so reloads can reuse it.
        mostRecentCoverityFullScanInfo = mostRecent;
        updateMostRecentCoverityFullScanStatus(mostRecentCoverityFullScanInfo);
    }

    /**
     * Set and update the view with the data of the most recent full BlackDuck scan.
     */
    public void setAndUpdateMostRecentBlackDuckFullScanInfo(FileScanInfo mostRecent) {
        mostRecentBlackDuckScanInfo = mostRecent;
        updateMostRecentBlackDuckFullScanStatus(mostRecentBlackDuckScanInfo);
    }

    public void setAndUpdateLastSuccessfulCoverityFullScanInfo(FileScanInfo lastSuccessful) {
        // This cached value is also what the Coverity timer task reads on each tick.
        lastSuccessfulCoverityFullScanInfo = lastSuccessful;
        updateLastSuccessfulCoverityFullScanTimestamp(lastSuccessfulCoverityFullScanInfo);
    }

    public void setAndUpdateLastSuccessfulBlackDuckFullScanInfo(FileScanInfo lastSuccessful) {
        // This cached value is also what the Black Duck timer task reads on each tick.
        lastSuccessfulBlackDuckScanInfo = lastSuccessful;
        updateLastSuccessfulBlackDuckFullScanTimestamp(lastSuccessfulBlackDuckScanInfo);
    }
}
