/*
 * Collapses the detailed refresh status into three coarse scan states: waiting, in progress and
 * finished.
 */
package com.telnovia.desktop.core.models.converters.scan;

import com.telnovia.desktop.core.models.converters.OneWayConverter;
import com.telnovia.desktop.core.models.scan.ScanState;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshStatus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScanStateConverter implements OneWayConverter<RefreshStatus.Status, ScanState> {

    @Override
    @Nullable
    public ScanState convert(@NotNull RefreshStatus.Status status) {
        switch (status) {
            case Queued:
                return ScanState.QUEUED;
            case Running:
            // Preparing and Finalizing count as running, so the state shows only whether work is
            // going on, not which phase it is in.
            case Preparing:
            case Finalizing:
                return ScanState.RUNNING;
            case Success:
            case Failed:
            // Success, failure and cancellation all count as complete. The outcome itself comes
            // from RefreshStatusToScanResultConverter.
            case Cancelled:
                return ScanState.COMPLETE;
            // Unlisted statuses give null.
            default:
                return null;
        }
    }
}
