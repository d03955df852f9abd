/*
 * Carries one scan state change as an immutable record. The scanResult accessor is overridden only
 * to mark it @Nullable, so listeners must handle a change that has no result.
 */
package com.telnovia.desktop.core.scan.event;

import com.telnovia.desktop.core.models.scan.ScanModeV2;
import com.telnovia.desktop.core.models.scan.ScanResult;
import com.telnovia.desktop.core.models.scan.ScanState;
import com.telnovia.desktop.core.models.scan.ScanType;

import org.jetbrains.annotations.Nullable;

public record ScanStateChangedEvent(String jobId, ScanType scanType, ScanState scanState, @Nullable ScanResult scanResult, ScanModeV2 scanMode, String message, boolean canCancel) {
    @Nullable
    public ScanResult scanResult() {
        return scanResult;
    }
}
