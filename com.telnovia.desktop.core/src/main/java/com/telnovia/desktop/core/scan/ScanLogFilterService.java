package com.telnovia.desktop.core.scan;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.scans.ScanLogFilterState;

import org.jetbrains.annotations.NotNull;

/**
 * The chosen filter is stored as the latest and then used to reload the scan log.
 */
public interface ScanLogFilterService {

  /**
   * Filters the scan log table. This will result in an API call to sync the scan log with the server
   *
   * @param scanLogFilters the filters to use
   * @return a Future representing the work done.
   */
  @NotNull
  ListenableFuture<Void> filterScanLogsAsync(ScanLogFilterState scanLogFilters);

  /**
   * Gets the latest filters that were used to filter the scan log list.
   *
   * @return The filters set.
   */
  ScanLogFilterState getLatestFilterState();
}
