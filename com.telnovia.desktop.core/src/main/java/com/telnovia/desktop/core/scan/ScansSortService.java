/*
 * Declares an asynchronous contract for applying a scan sort state and reading back the latest
 * sort state.
 */
package com.telnovia.desktop.core.scan;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.scans.ScansSortState;

import org.jetbrains.annotations.NotNull;

public interface ScansSortService {
    @NotNull
    ListenableFuture<Void> sortScansAsync(ScansSortState scansSortState);

    ScansSortState getLatestSortState();
}
