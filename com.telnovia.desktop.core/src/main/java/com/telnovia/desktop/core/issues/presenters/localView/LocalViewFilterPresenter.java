/*
 * Drives the local-view filter header. It restores the saved search string and selected scan from
 * IssuesViewStateService, routes header events to its own handlers, and reacts to scan state
 * events. Historical scans are loaded lazily once from ScansCoordinator into a shared future, and
 * most header updates are chained through Fluent on that list or on the lazily resolved selection.
 * In manual mode the header shows either the selected past scan or progress text for a running
 * manual scan. In auto mode the list pipeline is cancelled. Search edits are persisted at once,
 * and the search callback runs after a debounce delay.
 */
package com.telnovia.desktop.core.issues.presenters.localView;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableScheduledFuture;
import com.telnovia.desktop.core.issues.views.localView.LocalViewFilterHeader;
import com.telnovia.desktop.core.models.Result;
import com.telnovia.desktop.core.models.scan.HistoricalScan;
import com.telnovia.desktop.core.models.scan.ScanModeV2;
import com.telnovia.desktop.core.models.scan.ScanResult;
import com.telnovia.desktop.core.models.scan.ScanState;
import com.telnovia.desktop.core.models.scan.ScanType;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.scan.ScansCoordinator;
import com.telnovia.desktop.core.scan.service.ScanStateChangedEvent;
import com.telnovia.desktop.core.scan.service.ScanStateService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles communication between the local view filter header and the rest of the plugin.
 */
public class LocalViewFilterPresenter extends AbstractViewPresenter<LocalViewFilterHeader, Model> {
  private static final CSLogger logger = Logger.getLogger(LocalViewFilterPresenter.class.getName());
  /**
   * Milliseconds to wait after the last search edit before running onUserSearchCallback; each new
   * edit restarts the wait.
   */
  private static final long USER_SEARCH_DEBOUNCE_DELAY = 750L;

  private final LocalViewFilterHeader filterHeaderView;
  /**
   * Invoked with no null check from setSelectedHistoricalScan, so it must be set before any
   * selection, including the one initialize may trigger from saved state.
   */
  private Consumer<HistoricalScan> historicalScanSelectedCallback = null;
  private Consumer<String> errorCallback = null;
  private Consumer<String> onScanDetailsLinkCallback = null;
  private Runnable onUserSearchCallback = null;

  /**
   * Shared scan-list future; null means not yet loaded, and refreshHistoricalScans replaces it
   * with a fresh load that later callers pick up.
   */
  private ListenableFuture<Result<List<HistoricalScan>>> historicalScanList = null;
  /**
   * Cached selection; while null, getSelectedHistoricalScan falls back to the first scan in the
   * list and stores it here.
   */
  private HistoricalScan selectedHistoricalScan = null;

  private ScanModeV2 scanMode = null;
  /**
   * Type of the manual scan in progress, set by a non-complete scan event and cleared on
   * completion; matching it against the selected scan's type decides between progress text and a
   * scan link.
   */
  private ScanType runningManualScanType = null;

  // True if the last user-selected scan is to show results for the current manual scan in-progress
  private boolean showResultsForFirstOfTypeScanPartA = false;
  /**
   * Kept so the next search edit can cancel a refresh that has not started yet.
   */
  private ListenableScheduledFuture<Void> scheduledUserSearchIssueRefresh = null;

  public LocalViewFilterPresenter(@NotNull ServiceProvider serviceProvider, @NotNull LocalViewFilterHeader view, @Nullable Model model) {
    super(serviceProvider, view, model);
    this.filterHeaderView = view;
  }

  /**
   * Order matters: header callbacks are wired before the saved selection is replayed, and
   * scan-mode setup runs last so it sees that selection. The scan-details callback is handed over
   * by value here, so setOnScanDetailsLinkCallback must be called before initialize to have any
   * effect.
   */
  public void initialize() {
    IssuesViewStateService issuesViewStateService = serviceProvider.getService(IssuesViewStateService.class);

    filterHeaderView.setUserSearchString(issuesViewStateService.getLocalViewUserSearchString());
    filterHeaderView.setGetHistoricalScansCallback(this::getHistoricalScanList);
    filterHeaderView.setHistoricalScanSelectedCallback(this::onHistoricalScanSelected);
    filterHeaderView.setOnScanDetailsLinkClickedCallback(onScanDetailsLinkCallback);
    filterHeaderView.setOnUserSearchStringChangedCallback(this::onUserSearchStringChanged);

    String selectedHistoricalScanConfigId = issuesViewStateService.getLocalViewSelectedHistoricalScanConfigId();
    // A null or empty saved id is ignored, leaving the selection to the first-scan fallback.
    onHistoricalScanSelected(selectedHistoricalScanConfigId); // Sets local selected scan and drives the callback.

    ScanStateService scanStateService = serviceProvider.getService(ScanStateService.class);
    scanStateService.subscribe(this::onScanStateChanged);

    setScanMode(issuesViewStateService.getLocalViewScanMode());
  }

  /**
   * In manual mode, resolving the selection may trigger the first list load. A null selection
   * shows the no-results message, a selection whose type matches the running manual scan shows
   * progress text, and anything else shows the scan's link.
   */
  public void setScanMode(ScanModeV2 mode) {
    scanMode = mode;

    if (mode == ScanModeV2.AUTO) {
      filterHeaderView.setScanModeToAuto();
    } else {
      Fluent.begin(getSelectedHistoricalScan())
          .thenAsync(selectedScan -> {
            filterHeaderView.setScanModeToManual(selectedScan);

            if (selectedScan == null) {
              setNoHistoricalScansAvailable();
            } else if (runningManualScanType == selectedScan.scanType()) {
              displayScanRunningText(selectedScan.scanConfigId());
            } else {
              filterHeaderView.updateSelectedHistoricalScanLink(selectedScan);
            }

            return MoreFutures.immediateNull();
          });
    }
  }

  /**
   * Switches to progress text when the switch-after-start setting is on, nothing is selected, or
   * the selection has the same config id. Setting the flag here lets the later completion event
   * move the view to the new results. Otherwise the current selection stays visible.
   */
  public void setScanRunning(String config) {
    Fluent.begin(getSelectedHistoricalScan())
        .thenAsync(selectedScan -> {
          IssuesViewStateService issuesViewStateService = getServiceProvider().getService(IssuesViewStateService.class);
          if (issuesViewStateService.getLocalViewSwitchToProgressAfterStartingScan()
              || selectedScan == null
              || selectedScan.scanConfigId().equals(config)
          ) {
            // Show progress if the user asked to switch to it, nothing is selected yet, or the selection is the running config
            showResultsForFirstOfTypeScanPartA = true;
            displayScanRunningText(config);
          }

          return MoreFutures.immediateNull();
        });
  }

  /**
   * The config is passed as the MessageFormat argument for the tooltip. The search tooltip is
   * refreshed only when past scans exist, because choosing it reads the selected scan's type.
   */
  private void displayScanRunningText(String config) {
    Fluent.begin(getHistoricalScanList())
        .thenAsync(scanList -> {

          boolean pastScansAvailable = !scanList.isEmpty();
          filterHeaderView.setManualScanRunning(
              config,
              MessageFormat.format(Messages.getMessage("LocalView_RunningManualScan_ToolTop"), config),
              pastScansAvailable
          );

          if (pastScansAvailable) {
            updateSearchBoxToolTip();
          }

          return MoreFutures.immediateNull();
        });
  }

  /**
   * Precondition: scan is non-null, since its type is read at once. Both the id and the type are
   * persisted before the header changes. A selection matching the running manual type shows
   * progress with search disabled. Otherwise the link is shown and search is enabled only for a
   * SUCCEEDED result; for example, a FAILED scan chosen while nothing runs shows its link with the
   * search box disabled.
   */
  public void setSelectedHistoricalScan(HistoricalScan scan) {
    this.selectedHistoricalScan = scan;
    boolean selectedMatchesRunningScan = runningManualScanType == scan.scanType();
    showResultsForFirstOfTypeScanPartA = selectedMatchesRunningScan;

    // Store in state
    IssuesViewStateService issuesViewStateService = getServiceProvider().getService(IssuesViewStateService.class);
    issuesViewStateService.setLocalViewSelectedHistoricalScanConfigId(selectedHistoricalScan.scanConfigId());
    issuesViewStateService.setLocalViewScanType(selectedHistoricalScan.scanType());

    // UI
    if (selectedMatchesRunningScan) {
      displayScanRunningText(selectedHistoricalScan.scanConfigId());
      filterHeaderView.setUserSearchBoxEnabled(false);
    } else {
      filterHeaderView.updateSelectedHistoricalScanLink(selectedHistoricalScan);
      filterHeaderView.setUserSearchBoxEnabled(scan.scanResult() == ScanResult.SUCCEEDED);
    }

    updateSearchBoxToolTip();

    // Callout
    this.historicalScanSelectedCallback.accept(selectedHistoricalScan);
  }

  public void setHistoricalScanSelectedCallback(Consumer<HistoricalScan> callback) {
    this.historicalScanSelectedCallback = callback;
  }

  public void setErrorCallback(Consumer<String> callback) {
    this.errorCallback = callback;
  }

  public void setOnScanDetailsLinkCallback(Consumer<String> callback) {
    this.onScanDetailsLinkCallback = callback;
  }

  public void setOnUserSearchCallback(Runnable action) {
    onUserSearchCallback = action;
  }

  /**
   * Returns the cached selection immediately. Otherwise it waits for the list and stores index 0
   * as the selection as a side effect, completing with null for an empty list. It depends on
   * getHistoricalScanList, which cancels in auto mode or on a load error.
   */
  public ListenableFuture<HistoricalScan> getSelectedHistoricalScan() {
    if (selectedHistoricalScan == null) {
      return Fluent.begin(getHistoricalScanList())
          .thenAsync(historicalScans -> {
            if (historicalScans.isEmpty()) {
              return Futures.immediateFuture(null);
            }

            selectedHistoricalScan = historicalScans.get(0);
            return Futures.immediateFuture(selectedHistoricalScan);
          })
          .toFuture();
    } else {
      return Futures.immediateFuture(selectedHistoricalScan);
    }
  }

  /**
   * Linear search by config id that completes with null when nothing matches, including for an
   * empty list.
   */
  public ListenableFuture<HistoricalScan> getAvailableHistoricalScanByConfigId(@NotNull String configId) {
    return Fluent.begin(getHistoricalScanList())
        .thenAsync(scanList -> {
          for (HistoricalScan scan : scanList) {
            if (configId.equals(scan.scanConfigId())) {
              return Futures.immediateFuture(scan);
            }
          }

          return MoreFutures.immediateNull();
        })
        .toFuture();
  }

  /**
   * Returns a future for the list of historical scans available.
   * This call may take notable time to complete if the list has not yet been queried.
   */
  private ListenableFuture<List<HistoricalScan>> getHistoricalScanList() {
    // Starts on a background thread so the first load does not block the caller.
    // refreshHistoricalScans runs only while no future exists, and later calls reuse it. On a load
    // error, the header shows the error and errorCallback, which must be set, receives the message
    // before the chain is cancelled.
    return Fluent.beginOnBackgroundThread()
        .thenAsync(v -> {
          if (historicalScanList == null) {
            refreshHistoricalScans(false);
          }

          return MoreFutures.immediateNull();
        })
        .thenAsync(v -> historicalScanList)
        .thenAsync(historicalScanList -> {
          // Cancelling here stops every chain built on the list or on the lazily chosen selection,
          // so auto mode leaves the header untouched.
          if (scanMode == ScanModeV2.AUTO) {
            return Futures.immediateCancelledFuture();
          }

          if (historicalScanList.hasError()) {
            String error = historicalScanList.errorMessage();
            filterHeaderView.setHistoricalScanLoadingError(Messages.getMessage("LocalView_ErrorLoadingHistoricalScans_Small"), error);
            errorCallback.accept(error);
            Exception ex = new RuntimeException(error);
            logger.error("Encountered error while loading historical scan info. Displaying errors and aborting further future processing.", ex);
            return Futures.immediateCancelledFuture();
          }

          List<HistoricalScan> historicalScans = historicalScanList.value();
          // An empty list shows the no-results message but still completes normally, so callers
          // see an empty list rather than a cancellation.
          if (historicalScans.isEmpty()) {
            setNoHistoricalScansAvailable();
            return Futures.immediateFuture(new ArrayList<HistoricalScan>());
          } else {
            return Futures.immediateFuture(historicalScanList.value());
          }
        })
        .toFuture();
  }

  /**
   * Passing true drops the cached selection, so the next getSelectedHistoricalScan picks the first
   * scan of the freshly loaded list.
   */
  private void refreshHistoricalScans(boolean clearSelected) {
    if (clearSelected) {
      selectedHistoricalScan = null;
    }

    ScansCoordinator scansCoordinator = getServiceProvider().getService(ScansCoordinator.class);
    historicalScanList = scansCoordinator.loadHistoricalScansAsync();
  }

  /**
   * Maps an id from the header or saved state to a scan in the current list and selects it. An
   * unknown id is logged and fails the chain without changing the selection.
   */
  private void onHistoricalScanSelected(@Nullable String scanConfigId) {
    if (Strings.isNullOrEmpty(scanConfigId)) {
      return;
    }

    Fluent.begin(getAvailableHistoricalScanByConfigId(scanConfigId))
        .thenAsync((HistoricalScan historicalScan) -> {
          if (historicalScan == null) {
            IllegalStateException ex = new IllegalStateException("Failed to match user-selected scan config id with an available historical scan. ID: " + scanConfigId);
            logger.error("User-selected historical scan did not match any available historical scans. ID: " + scanConfigId, ex);
            return Futures.immediateFailedFuture(ex);
          }

          setSelectedHistoricalScan(historicalScan);
          return MoreFutures.immediateNull();
        });
  }

  /**
   * Synchronized so cancel-and-reschedule is atomic across callers. cancel(false) does not
   * interrupt a refresh that has already started. Example: edits at 0 ms and 500 ms cancel the
   * first refresh, and a single one runs at about 1250 ms.
   */
  private synchronized void onUserSearchStringChanged(String newSearchString) {
    IssuesViewStateService issuesViewStateService = getServiceProvider().getService(IssuesViewStateService.class);
    issuesViewStateService.setLocalViewUserSearchString(newSearchString);

    // Cancel any existing update that hasn't kicked off
    if (scheduledUserSearchIssueRefresh != null) {
      scheduledUserSearchIssueRefresh.cancel(false);
    }

    scheduledUserSearchIssueRefresh = Threading.scheduleOnBackgroundThread(onUserSearchCallback, USER_SEARCH_DEBOUNCE_DELAY, TimeUnit.MILLISECONDS);
  }

  private void setNoHistoricalScansAvailable() {
    filterHeaderView.setNoHistoricalScansAvailable(
        Messages.getMessage("LocalView_NoResultsAvailable"),
        Messages.getMessage("LocalView_NoResultsAvailable_ToolTip"));
  }

  /**
   * POLARIS scans get their own tooltip text and every other type gets the generic one. Callers
   * reach this only when a selection exists or the list is non-empty.
   */
  private void updateSearchBoxToolTip() {
    Fluent.begin(getSelectedHistoricalScan())
        .thenAsync(selectedScan -> {
          if (selectedScan.scanType() == ScanType.POLARIS) {
            filterHeaderView.setUserSearchToolTip(Messages.getMessage("LocalView_PolarisSearchToolTip"));
          } else {
            filterHeaderView.setUserSearchToolTip(Messages.getMessage("LocalView_GenericSearchToolTip"));
          }

          return MoreFutures.immediateNull();
        });
  }

  /**
   * Completion listener for when the core instructs us that a scan has (re)started or completed.
   * This method is reentrant as it can be called repeatedly while an individual scan is in progress.
   */
  private synchronized void onScanStateChanged(ScanStateChangedEvent event) {
    // Events matter only when both the view and the event are in manual mode.
    if (scanMode != ScanModeV2.MANUAL) {
      return; // Only care about manual scan behaviors.
    }

    if (event.scanMode() != ScanModeV2.MANUAL) {
      return; // Only care about our respective manual scans to update.
    }

    // Any state other than COMPLETE counts as a start: the running type is recorded and search
    // stays disabled until completion.
    if (event.scanState() != ScanState.COMPLETE) {
      // If the scan event was not a completion event, then it must be a start event (some other time will result
      // in this listener being called).
      runningManualScanType = event.scanType();
      filterHeaderView.setUserSearchBoxEnabled(false);
      return;
    }

    runningManualScanType = null;
    // Held in an AtomicBoolean so the lambda can change it; true means jump to the newest scan.
    AtomicBoolean selectNewScan = new AtomicBoolean(true);
    // On completion search is re-enabled only for a SUCCEEDED result.
    filterHeaderView.setUserSearchBoxEnabled(event.scanResult() == ScanResult.SUCCEEDED);

    Fluent.begin(getSelectedHistoricalScan())
        .thenAsync(selectedScan -> {
          // We want to determine if we are going to automatically switch the view to the latest results
          // or show that there are new results available. This can be determined by whether the user enabled
          // auto switching to latest results in the settings, and the user is already looking at partial results
          // from this new scan.
          if (selectedScan != null) {
            IssuesViewStateService issuesViewStateService = getServiceProvider().getService(IssuesViewStateService.class);

            boolean showResultsForFirstOfTypeScanPartB = issuesViewStateService.getLocalViewSwitchToProgressAfterStartingScan();
            // Worked cases: setting on and flag false (progress was not being viewed) keeps the
            // selection and shows the new-results notice. Setting off with a completed type
            // different from the selected type does the same. Setting off with the same type, or
            // setting on with the flag true, switches to the new results.
            if (
                (showResultsForFirstOfTypeScanPartB && !showResultsForFirstOfTypeScanPartA) // Don't show progress if we were started in a non-progress state.
                    || (!showResultsForFirstOfTypeScanPartB && event.scanType() != selectedScan.scanType()) // This is not a run of the scan type that we already are looking at (the user did not switch to progress after starting the scan)
            ) {
              selectNewScan.set(false);
              filterHeaderView.setNewBackgroundScanAvailable(Messages.getMessage("LocalView_SelectResultSource_NewResultsToolTip"));
            }
          }

          // The list is reloaded in both cases, but the selection is cleared only when switching,
          // so the lookup below picks the first scan of the fresh list.
          refreshHistoricalScans(selectNewScan.get());

          if (selectNewScan.get()) {
            // Resets the progress flag and persists the new selection's id. An empty new list
            // leaves the header as the list load set it.
            Fluent.begin(getSelectedHistoricalScan())
                .thenAsync(newSelectedScan -> {
                  showResultsForFirstOfTypeScanPartA = false;

                  if (newSelectedScan == null) {
                    return MoreFutures.immediateNull();
                  }

                  updateSearchBoxToolTip();

                  IssuesViewStateService issuesViewStateService = getServiceProvider().getService(IssuesViewStateService.class);
                  issuesViewStateService.setLocalViewSelectedHistoricalScanConfigId(newSelectedScan.scanConfigId());

                  //UI
                  Fluent.beginOnMainThread()
                      .thenAsync(ignored -> {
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
