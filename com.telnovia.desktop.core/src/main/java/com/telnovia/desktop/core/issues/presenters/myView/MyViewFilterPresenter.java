/*
 * Drives the My View filter header's historical-scan picker: it loads the list of historical scans
 * through ScansCoordinator, restores and persists the user's choice through
 * IssuesViewStateService, and pushes the result to the header view and to the registered
 * callbacks. The scan list is loaded once into a shared future and reused until a completed manual
 * scan triggers a reload. The selection is resolved lazily and falls back to the first scan in the
 * list. The owner is expected to register both callbacks before scans resolve, since both are
 * called unconditionally.
 */
package com.telnovia.desktop.core.issues.presenters.myView;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.issues.views.myView.MyViewFilterHeader;
import com.telnovia.desktop.core.models.Result;
import com.telnovia.desktop.core.models.scan.HistoricalScan;
import com.telnovia.desktop.core.models.scan.ScanModeV2;
import com.telnovia.desktop.core.models.scan.ScanState;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.scan.ScansCoordinator;
import com.telnovia.desktop.core.scan.event.ScanStateChangedEvent;
import com.telnovia.desktop.core.scan.service.ScanStateService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The presenter for the filter view in the My View tab. Responsible for the filter view's display logic and UI. Provides callbacks and context for the data model to react to filtering events.
 */
public class MyViewFilterPresenter extends AbstractViewPresenter<MyViewFilterHeader, Model> {
    private static final CSLogger logger = Logger.getLogger(MyViewFilterPresenter.class.getName());

    private final MyViewFilterHeader filterHeaderView;
    private Consumer<HistoricalScan> historicalScanSelectedCallback = null;
    private Consumer<String> errorCallback = null;
    /**
     * Shared load of the scan list; null until the first call to getHistoricalScanList, and
     * replaced with a fresh load by refreshHistoricalScans, so every caller in between awaits the
     * same result.
     */
    private ListenableFuture<Result<List<HistoricalScan>>> historicalScanList;
    /**
     * Null means no choice has been resolved yet; getSelectedHistoricalScan then fills it with the
     * first listed scan.
     */
    private HistoricalScan selectedHistoricalScan = null;
    /**
     * Null until setScanMode; AUTO makes getHistoricalScanList cancel its result, and
     * onScanStateChanged reacts only in MANUAL.
     */
    private ScanModeV2 scanMode = null;

    public MyViewFilterPresenter(
            @NotNull ServiceProvider serviceProvider,
            @NotNull MyViewFilterHeader view,
            @Nullable Model model
    ) {
        super(serviceProvider, view, model);
        this.filterHeaderView = view;
    }

    public void initialize() {
        // set up handlers for historical scan info
        filterHeaderView.setGetHistoricalScansCallback(this::getHistoricalScanList);
        filterHeaderView.setHistoricalScanSelectedCallback(this::onHistoricalScanSelected);

        // Pre-select the one the user has marked as the "last selected"
        final IssuesViewStateService issuesViewStateService = serviceProvider.getService(IssuesViewStateService.class);
        // The stored id is matched against the loaded list; if no scan matches, the failure is
        // only logged and no selection is made, so getSelectedHistoricalScan later falls back to
        // the first scan.
        final String selectedHistoricalScanConfigId = issuesViewStateService.getMyViewSelectedHistoricalScanConfigId();
        onHistoricalScanSelected(selectedHistoricalScanConfigId);

        // listen for scan state changes to refresh the set of available scans
        ScanStateService scanStateService = serviceProvider.getService(ScanStateService.class);
        scanStateService.subscribeScanStateChangedListener(this::onScanStateChanged);
        // The persisted mode is applied last; in manual mode this resolves the selected scan,
        // which may start the first list load if none has started yet.
        setScanMode(issuesViewStateService.getMyViewScanMode());
    }

    public void setScanMode(final ScanModeV2 mode) {
        this.scanMode = mode;
        if (mode == ScanModeV2.AUTO) {
            filterHeaderView.setScanModeToAuto();
        } else {
            // Manual mode displays a concrete scan, so it waits for the (possibly lazily chosen)
            // selection; the value passed is null when no scans exist.
            Fluent.begin(getSelectedHistoricalScan()).thenAsync(selectedScan -> {
                filterHeaderView.setScanModeToManual(selectedScan);
                return MoreFutures.immediateNull();
            });
        }
    }

    /**
     * Stores a reference to the currently selected scan and informs other components that
     * it is now the active historical scan
     *
     * @param scan The newly selected scan
     */
    public void setSelectedHistoricalScan(HistoricalScan scan) {
        // The field is set first so that the persisted id and type, the header link and the
        // callback all describe the same scan; the callback must already be registered through
        // setHistoricalScanSelectedCallback.
        selectedHistoricalScan = scan;
        IssuesViewStateService issuesViewStateService = getServiceProvider().getService(IssuesViewStateService.class);
        issuesViewStateService.setMyViewSelectedHistoricalScanConfigId(selectedHistoricalScan.scanConfigId());
        issuesViewStateService.setMyViewScanType(selectedHistoricalScan.scanType());
        filterHeaderView.updateSelectedHistoricalScanLink(selectedHistoricalScan);
        historicalScanSelectedCallback.accept(selectedHistoricalScan);
    }

    public void setHistoricalScanSelectedCallback(Consumer<HistoricalScan> callback) {
        this.historicalScanSelectedCallback = callback;
    }

    public void setErrorCallback(Consumer<String> callback) {
        this.errorCallback = callback;
    }


    /**
     * Gets the selected historical scan, selecting the first available one if none is selected yet
     *
     * @return A future for the selected historical scan, or null if no historical scan is available
     */
    public ListenableFuture<HistoricalScan> getSelectedHistoricalScan() {
        // Only the cached field is updated on this path; unlike setSelectedHistoricalScan, nothing
        // is persisted and no callback fires. For example, with scans [A, B] and nothing chosen, A
        // becomes the selection and is returned.
        if (selectedHistoricalScan == null) {
            return Fluent.begin(getHistoricalScanList()).thenAsync(historicalScans -> {
                if (historicalScans.isEmpty()) {
                    return Futures.immediateFuture(null);
                }
                selectedHistoricalScan = historicalScans.get(0);
                return Futures.immediateFuture(selectedHistoricalScan);
            }).toFuture();
        }

        return Futures.immediateFuture(selectedHistoricalScan);
    }

    /**
     * Given a historical scan's config ID, finds the scan in the set of available scans.
     * Used when the My View tab loads so that the old selection can be retrieved.
     *
     * @param configId The historical scan's config ID to match on.
     * @return A future of the matching historical scan, or null if no match is found.
     */
    public ListenableFuture<HistoricalScan> getAvailableHistoricalScanByConfigId(@NotNull String configId) {
        // Linear search in list order; if config ids repeat, the first match wins.
        return Fluent.begin(getHistoricalScanList()).thenAsync(scanList -> {
            for (HistoricalScan scan : scanList) {
                if (configId.equals(scan.scanConfigId())) {
                    return Futures.immediateFuture(scan);
                }
            }
            return MoreFutures.immediateNull();
        }).toFuture();
    }

    private ListenableFuture<List<HistoricalScan>> getHistoricalScanList() {
        // Runs on a background thread, so the lazy start of the load does not happen on the
        // calling thread.
        return Fluent.beginOnBackgroundThread().thenAsync(aVoid -> {
            // The load starts only on first use; later calls reuse the same future until
            // refreshHistoricalScans replaces it.
            if (historicalScanList == null) {
                refreshHistoricalScans(false);
            }
            return MoreFutures.immediateNull();
        })
                .thenAsync(aVoid -> historicalScanList)
                .thenAsync(result -> {
                    // bypass populating the scan info and immediately cancel the future
                    if (scanMode == ScanModeV2.AUTO) {
                        // Auto mode has no picker to fill, so the chain ends as cancelled and no
                        // header messages are shown.
                        return Futures.immediateCancelledFuture();
                    }

                    if (result.hasError()) {
                        final String error = result.errorMessage();
                        filterHeaderView.setHistoricalScanLoadingError(
                                Messages.getMessage("MyView_ErrorLoadingHistoricalScans_Small"),
                                error
                        );

                        // errorCallback must be registered before a failed load resolves.
                        errorCallback.accept(error);

                        final Exception ex = new RuntimeException(error);
                        logger.error("Encountered error while loading historical scan info. Displaying errors and aborting further future processing.", ex);
                        // A cancelled future is returned so that dependent steps receive no list;
                        // the error has already been shown in the header and passed to the
                        // callback.
                        return Futures.immediateCancelledFuture();
                    } else {
                        final List<HistoricalScan> historicalScans = result.value();
                        if (historicalScans.isEmpty()) {
                            filterHeaderView.setNoHistoricalScansAvailable(
                                    Messages.getMessage("MyView_NoResultsAvailable"),
                                    Messages.getMessage("MyView_NoResultsAvailable_ToolTip")
                            );
                            // An empty list is returned, so getSelectedHistoricalScan yields null
                            // and getAvailableHistoricalScanByConfigId finds no match.
                            return Futures.<List<HistoricalScan>>immediateFuture(new ArrayList<HistoricalScan>());
                        } else {
                            return Futures.immediateFuture(result.value());
                        }
                    }
                }).toFuture();
    }

    /**
     * Replaces the cached future with a new load. When clearSelected is true, the selection is
     * dropped so that the next getSelectedHistoricalScan picks the first scan of the new list.
     */
    private void refreshHistoricalScans(boolean clearSelected) {
        if (clearSelected) {
            selectedHistoricalScan = null;
        }
        historicalScanList = getServiceProvider().getService(ScansCoordinator.class).loadHistoricalScansAsync();
    }

    private void onHistoricalScanSelected(String scanConfigId) {
        Fluent.begin(getAvailableHistoricalScanByConfigId(scanConfigId)).thenAsync(historicalScan -> {
            if (historicalScan == null) {
                // An unmatched id ends in a failed future that nothing here observes; the log
                // entry is the only trace, and any earlier selection stays in place.
                final IllegalStateException ex = new IllegalStateException("Failed to match user-selected scan config id with an available historical scan. ID: " + scanConfigId);
                logger.error("User-selected historical scan did not match any available historical scans. ID: " + scanConfigId, ex);
                return Futures.immediateFailedFuture(ex);
            } else {
                setSelectedHistoricalScan(historicalScan);
                return MoreFutures.immediateNull();
            }
        });
    }

    private synchronized void onScanStateChanged(ScanStateChangedEvent event) {
        // Only a completed manual scan while this presenter is in manual mode reloads the list;
        // auto-mode scans and other states are ignored.
        if (scanMode == ScanModeV2.MANUAL && event.scanMode() == ScanModeV2.MANUAL && event.scanState() == ScanState.COMPLETE) {
            // AtomicBoolean gives the lambda a mutable flag, because captured locals must be
            // effectively final.
            final AtomicBoolean selectNewScan = new AtomicBoolean(true);

            Fluent.begin(getSelectedHistoricalScan()).thenAsync(selectedScan -> {
                // A finished scan of a different type does not replace the current selection; the
                // header only flags that a newer scan exists. For example, with selected type X
                // and event type Y, X is kept, the list is reloaded, and the selection is
                // preserved.
                if (selectedScan != null && event.scanType() != selectedScan.scanType()) {
                    selectNewScan.set(false);
                    filterHeaderView.setNewBackgroundScanAvailable();
                }

                // The list is reloaded in both cases; the selection is cleared only when switching
                // to the new scan.
                refreshHistoricalScans(selectNewScan.get());
                if (selectNewScan.get()) {
                    // With the selection cleared, this resolves to the first scan of the reloaded
                    // list, or null if the list is empty.
                    Fluent.begin(getSelectedHistoricalScan()).thenAsync(newSelectedScan -> {
                        if (newSelectedScan == null) {
                            return MoreFutures.immediateNull();
                        }
                        final IssuesViewStateService issuesViewStateService = getServiceProvider().getService(IssuesViewStateService.class);
                        // The new choice is persisted directly instead of through
                        // setSelectedHistoricalScan, so the selection callback is not invoked on
                        // this path.
                        issuesViewStateService.setMyViewSelectedHistoricalScanConfigId(newSelectedScan.scanConfigId());
                        issuesViewStateService.setMyViewScanType(newSelectedScan.scanType());

                        // Only the header update is moved to the main thread; the persisted state
                        // has already been written in the current chain.
                        Fluent.beginOnMainThread().thenAsync(aVoid -> {
                            filterHeaderView.updateSelectedHistoricalScanLink(newSelectedScan);
                            return MoreFutures.immediateNull();
                        });
                        return MoreFutures.immediateNull();
                    });
                }
                return MoreFutures.immediateNull();
            });
        }
    }
}
