/*
 * Caches the latest list of scanned files for the current analysis context and drives the scan log
 * table from it. A reload runs on a background thread. It asks the controller's analysis service
 * for file scan info using the context id and a sort and filter, then copies the streamed results
 * into an immutable list. That list replaces scannedFiles and is pushed to the lazily created
 * presenter. Sorting and filtering store their state in ScanLogStateService and trigger a reload.
 * Per-file error lookups and resets read or clear the same list.
 */
package com.telnovia.desktop.core.scan;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.annotations.CovIgnoreTa;
import com.telnovia.desktop.core.controller.AnalysisService;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.models.scans.FileScanInfo;
import com.telnovia.desktop.core.models.scans.ScanLogFilterState;
import com.telnovia.desktop.core.models.scans.ScanLogSortState;
import com.telnovia.desktop.core.models.view.OverviewTabView;
import com.telnovia.desktop.core.models.view.ScanLogView;
import com.telnovia.desktop.core.scan.view.ScanLogPresenter;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.PlugInStateProvider;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.services.view.ScanLogPresenterProvider;
import com.telnovia.desktop.core.services.view.ScanLogStateService;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;
import com.telnovia.sig.desktop.controller.services.analysis.GetFileScanInfoRequest;
import com.telnovia.sig.desktop.controller.services.analysis.GetFileScanInfoResponse;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link ScanLogCoordinator} implementation
 */
public class ScanLogCoordinatorImpl
    extends ProviderBase
    implements ScanLogCoordinator, ScanLogPresenterProvider, ScanLogSortService, ScanLogFilterService, PlugInStateProvider {

  private static final com.telnovia.desktop.core.utils.log.CSLogger logger = Logger.getLogger(ScanLogCoordinatorImpl.class.getName());

  private ScanLogPresenter scanLogPresenter;

  /**
   * The latest scan data that is known.
   */
  private ImmutableList<FileScanInfo> scannedFiles = ImmutableList.of();

  /**
   * Package-private, so instances come from ScanLogCoordinatorFactory. The factory also serves the
   * presenter, sort and filter interfaces by resolving ScanLogCoordinator through the service
   * provider.
   */
  ScanLogCoordinatorImpl(@NotNull ServiceProvider serviceProvider) {
    super(serviceProvider);
  }

  /**
   * Pushes whatever list is current when called. Inside reloadScanLogAsync it runs after
   * reloadScanLog, so if the fetch returned early the previous list is shown again.
   */
  private void updateScanLog() {
    getScanLogPresenter().updateScanLogTable(scannedFiles);
  }

  /**
   * Binds a {@link OverviewTabView} to the coordinator
   *
   * @param overviewTabView view to bind
   */
  @Override
  public void bindToScanLogToOverview(@NotNull OverviewTabView overviewTabView) {
    getScanLogPresenter().setView(overviewTabView.getScanLogView());
  }

  /**
   * Returns the {@link ScanLogPresenter} bound to the coordinator, creating a new one if necessary
   *
   * @return scan log presenter
   */
  public final ScanLogPresenter getScanLogPresenter() {
    // Created without a view. bindToScanLogToOverview attaches one afterwards through setView.
    if (scanLogPresenter == null) {
      scanLogPresenter = createScanLogPresenter(null);
    }
    return scanLogPresenter;
  }

  private ScanLogPresenter createScanLogPresenter(@Nullable ScanLogView scanLogView) {
    return new ScanLogPresenter(getServiceProvider(), scanLogView);
  }

  /**
   * Reload the scan log. This will result in an API call.
   *
   * @param sortState   The latest sort set by the UI, or null if that should be ignored
   * @param filterState The latest filter set by the UI, or null if that should be ignored
   */
  private void reloadScanLog(@Nullable ScanLogSortState sortState, @Nullable ScanLogFilterState filterState) {
    AnalysisService analysisService = getServiceProvider().getService(ControllerClientService.class)
        .getAnalysisService()
        .orElse(null);
    // Read before the null check so the error message can name the context whose sync failed.
    final AnalysisContext.Id observedContextId = getServiceProvider().getService(AnalysisContextService.class).getContextId();
    if (analysisService == null) {
      logger.error(MessageFormat.format("Sync failed for {0} - AnalysisService is unavailable",
          observedContextId.getValue()));
      // Leaves scannedFiles unchanged, so the chained updateScanLog step redraws the old list.
      return;
    }

    // Fill out sort
    sortState = sortState != null ? sortState : getServiceProvider().getService(ScanLogSortService.class).getLatestSortState();

    // Fill out filter
    filterState = filterState != null ? filterState
        : getServiceProvider().getService(ScanLogFilterService.class).getLatestFilterState();

    // By this point a null argument has been replaced with the latest state from the sort and
    // filter services. For example, reloadScanLogAsync() with no arguments reuses the last stored
    // sort and filter.
    final GetFileScanInfoRequest fileScanInfoRequest = GetFileScanInfoRequest.newBuilder()
        .setContextId(observedContextId)
        .setSort(sortState.toSortInfo())
        .setFilter(filterState.toFilterInfo())
        .build();

    Iterator<com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo> fileScanInfoResponseIterator = analysisService.getFileScanInfo(fileScanInfoRequest);

    ImmutableList<FileScanInfo> fileScanInfoList = getFileScanInfoAsList(fileScanInfoResponseIterator);
    logger.debug(MessageFormat.format("Got {0} total scanned files from results.", Integer.toString(fileScanInfoList.size())));

    // The field is replaced with a new immutable list rather than mutated. A reader already
    // iterating the old list, such as getScanErrorForFile, keeps a consistent view.
    scannedFiles = fileScanInfoList;
  }

  @Override
  public ListenableFuture<Void> reloadScanLogAsync() {
    return reloadScanLogAsync(null, null);
  }

  @Override
  public ListenableFuture<Void> reloadScanLogAsync(@Nullable ScanLogSortState sortState,
      @Nullable ScanLogFilterState filterState) {
    // The fetch runs off the calling thread and the table update is chained after it. The returned
    // future covers both steps.
    return Fluent.beginOnBackgroundThread()
        .then(() -> reloadScanLog(sortState, filterState))
        .then(this::updateScanLog)
        .toFuture();
  }

  /**
   * Wraps each controller message in the desktop FileScanInfo model, in arrival order. An empty
   * iterator yields an empty list.
   */
  private ImmutableList<FileScanInfo> getFileScanInfoAsList(Iterator<com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo> fileScanInfoResponseIterator) {
    ImmutableList.Builder<FileScanInfo> fileScanInfoList = ImmutableList.builder();
    while (fileScanInfoResponseIterator.hasNext()) {
      fileScanInfoList.add(new FileScanInfo(fileScanInfoResponseIterator.next()));
    }
    return fileScanInfoList.build();
  }

  @NotNull
  @Override
  public ListenableFuture<Void> sortScanLogAsync(@NotNull final ScanLogSortState sortState) {
    // The filter is taken from stored state so that only the sort changes. The new sort is stored
    // only after the reload future finishes, so getLatestSortState returns the old sort while the
    // reload runs.
    final ScanLogFilterState filterState = getServiceProvider().getService(ScanLogStateService.class).getScanLogFilterState();

    return Fluent.begin(reloadScanLogAsync(sortState, filterState))
        .then(() -> setLatestSort(sortState))
        .toFuture();
  }

  private void setLatestSort(@NotNull final ScanLogSortState sortState) {
    getServiceProvider().getService(ScanLogStateService.class).setScanLogSortState(sortState);
  }

  @Override
  public ScanLogSortState getLatestSortState() {
    return getServiceProvider().getService(ScanLogStateService.class).getScanLogSortState();
  }

  @Override
  public List<FileScanInfo> getScannedFiles() {
    return scannedFiles;
  }

  @Override
  public void hideErrorMessage() {
    getScanLogPresenter().hideErrorMessage();
  }

  @NotNull
  @Override
  public ListenableFuture<Void> filterScanLogsAsync(ScanLogFilterState filterState) {
    // Unlike sorting, the new filter is stored first, on a background thread. The reload then
    // starts with the sort captured when this method was called.
    final ScanLogSortState sortState = getServiceProvider().getService(ScanLogStateService.class).getScanLogSortState();

    return Fluent
        .beginOnBackgroundThread()
        .then(() -> setLatestFilter(filterState))
        .thenAsync(ignored -> reloadScanLogAsync(sortState, filterState))
        .toFuture();
  }

  private void setLatestFilter(final ScanLogFilterState filterState) {
    getServiceProvider().getService(ScanLogStateService.class).setScanLogFilterState(filterState);
  }

  @Override
  public ScanLogFilterState getLatestFilterState() {
    return getServiceProvider().getService(ScanLogStateService.class).getScanLogFilterState();
  }

  @NotNull
  @Override
  @CovIgnoreTa(author = "dev-user", reason = "Test infrastructure", cimpop = {})
  public ListenableFuture<Void> resetAsync() {
    // Only the cached list is cleared. The presenter and the stored sort and filter stay as they
    // are, and the table is not redrawn until the next reload.
    scannedFiles = ImmutableList.of();
    return MoreFutures.immediateNull();
  }

  // Test

  public TestAccessor getTestAccessor() {
    return new TestAccessor();
  }

  public class TestAccessor {
    public void setScannedFiles(ImmutableList<FileScanInfo> fileScanInfos) {
      ScanLogCoordinatorImpl.this.scannedFiles = fileScanInfos;
    }
  }

  @Override
  public String getScanErrorForFile(String filepath) {
    // Linear search over the latest list. Paths are compared after normalization, so separator
    // style and dot segments need not match, and the first match wins. Returns null when the path
    // is absent or the list is empty.
    for (final FileScanInfo info : scannedFiles) {
      if (FilenameUtils.equalsNormalized(filepath, info.getFilePath())) {
        return info.getUserFriendlyError();
      }
    }
    return null;
  }
}
