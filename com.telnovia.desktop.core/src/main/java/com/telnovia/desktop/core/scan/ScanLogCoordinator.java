package com.telnovia.desktop.core.scan;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.scans.FileScanInfo;
import com.telnovia.desktop.core.models.scans.ScanLogFilterState;
import com.telnovia.desktop.core.models.scans.ScanLogSortState;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps the scan log table in step with the server and answers lookups against the most recently
 * loaded file list.
 */
public interface ScanLogCoordinator {

  /**
   * Sync the scan log with the server
   *
   * @return a future representing the work done
   */
  ListenableFuture<Void> reloadScanLogAsync();

  /**
   * Reloads the scan log. This will result in an API call.
   *
   * @param sortState   The latest sort set by the UI, or null if that should be ignored
   * @param filterState The latest filter set by the UI, or null if that should be ignored
   * @return a future representing the work done
   */
  ListenableFuture<Void> reloadScanLogAsync(
      @Nullable ScanLogSortState sortState,
      @Nullable ScanLogFilterState filterState);

  /**
   * Gets the files scanned during the most recent analysis
   *
   * @return The files that were part of the most recent scan.
   */
  List<FileScanInfo> getScannedFiles();

  /**
   * Hides the information dialog in the log presenter.
   */
  void hideErrorMessage();

  /**
   * Returns the userFriendlyError for the given filepath, or null if the file is not in the scan log
   *
   * @param filepath path of the file to look up
   * @return userFriendly error for the given filepath
   */
  String getScanErrorForFile(String filepath);
}
