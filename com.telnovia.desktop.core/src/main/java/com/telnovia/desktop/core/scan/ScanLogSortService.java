package com.telnovia.desktop.core.scan;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.scans.ScanLogSortState;

import org.jetbrains.annotations.NotNull;

/**
 * The scan log sort. The implementation stores a new sort only after its reload succeeds.
 */
public interface ScanLogSortService {

  /**
   * Sorts the scan log table. This will result in an API call to sync the scan log with the server.
   *
   * @param sortState the sort field and state to sort by
   * @return a Future representing the work done.
   */
  @NotNull
  ListenableFuture<Void> sortScanLogAsync(ScanLogSortState sortState);

  /**
   * Used when a reload is given no explicit sort.
   */
  ScanLogSortState getLatestSortState();
}
