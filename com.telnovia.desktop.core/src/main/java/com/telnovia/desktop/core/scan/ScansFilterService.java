/*
 * Declares an asynchronous contract for applying a scan filter state and reading back the latest
 * filter state.
 */
package com.telnovia.desktop.core.scan;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.scans.ScansFilterState;

import org.jetbrains.annotations.NotNull;

public interface ScansFilterService {
    @NotNull
    ListenableFuture<Void> filterScansAsync(ScansFilterState scansFilterState);

    ScansFilterState getLatestFilterState();
}
