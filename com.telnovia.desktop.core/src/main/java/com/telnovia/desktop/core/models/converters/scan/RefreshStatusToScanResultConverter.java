/*
 * Reduces a refresh status to a final scan result, taking only the three finished statuses into
 * account.
 */
package com.telnovia.desktop.core.models.converters.scan;

import com.telnovia.desktop.core.models.converters.OneWayConverter;
import com.telnovia.desktop.core.models.scan.ScanResult;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshStatus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefreshStatusToScanResultConverter implements OneWayConverter<RefreshStatus.Status, ScanResult> {

    @Override
    @Nullable
    public ScanResult convert(@NotNull RefreshStatus.Status result) {
        switch (result) {
            case Success:
                return ScanResult.SUCCEEDED;
            case Failed:
                return ScanResult.FAILED;
            case Cancelled:
                return ScanResult.CANCELLED;
            // Statuses that are not finished, such as Queued or Running, have no result and give
            // null, so callers must check for it.
            default:
                return null;
        }
    }
}
