/*
 * Maps a file scan's outcome from the service to the desktop scan result, one outcome to one
 * result.
 */
package com.telnovia.desktop.core.models.converters.scan;

import com.telnovia.desktop.core.models.converters.OneWayConverter;
import com.telnovia.desktop.core.models.scan.ScanResult;
import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileScanInfoResultToScanResultConverter implements OneWayConverter<FileScanInfo.Result, ScanResult> {

    @Override
    @Nullable
    public ScanResult convert(@NotNull FileScanInfo.Result result) {
        switch (result) {
            case Succeeded:
                return ScanResult.SUCCEEDED;
            case Failed:
                return ScanResult.FAILED;
            case Cancelled:
                return ScanResult.CANCELLED;
            // Any outcome without a matching result gives null, so a list from convertMany may
            // contain null entries.
            default:
                return null;
        }
    }
}
