package com.telnovia.desktop.core.scan;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.Result;
import com.telnovia.desktop.core.models.issues.Domain;
import com.telnovia.desktop.core.models.scan.FileScanInfo;
import com.telnovia.desktop.core.models.scan.HistoricalScan;
import com.telnovia.sig.desktop.controller.v1.services.issues.ScanInfoResponse;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ScansCoordinator {

    /**
     * This interface coordinates the scan data. It is intended to be the "source of truth" for saved data pertaining to
     * scans (e.g. timestamps, running state, information about completed scans). It should not attempt to "know" about
     * the existence, nature, or creation of issues.
     */

    ListenableFuture<Void> updateRunningScanStateAsync(@NotNull Domain domain, @NotNull String scanId);

    /**
     * Marks the domain's scan as finished.
     */
    ListenableFuture<Void> updateCompleteScanStateAsync(@NotNull Domain domain);

    boolean getIsScanRunning(@NotNull Domain domain);

    //Note: implementations of this interface should provide caching so your implementation should return in-memory data
    //quickly and not attempt to hit target services redundantly.

    FileScanInfo getMostRecentScanOfType(Domain type);

    /**
     * Fetches the latest completed manual scan info from the service again for the domain, rather
     * than reading the cache.
     */
    ListenableFuture<FileScanInfo> reloadLastCompletedManualScanInfoAsync(@NotNull final Domain domain);

    ListenableFuture<ScanInfoResponse> getScanInfoAsync();

    ListenableFuture<Result<List<HistoricalScan>>> loadHistoricalScansAsync();
}
