/*
 * Converts a file scan flag and the last scan result into one of four statuses, and each status
 * into a message key.
 */
package com.telnovia.desktop.core.models.scan;

import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.Result;

@Deprecated(forRemoval = true)
public enum ScanStatus {
    IN_PROGRESS,
    FAILED,
    SUCCEEDED,
    CANCELLED;

    /**
     * The in-progress flag wins over any result, so (true, Failed) gives IN_PROGRESS; with false,
     * a null result or any Result constant other than the three named gives null.
     */
    public static ScanStatus toScanStatus(boolean fileScanInfoAvailable, Result lastScanResult) {
        if (fileScanInfoAvailable) {
            return IN_PROGRESS;
        }
        if (lastScanResult == null) {
            return null;
        }
        return switch (lastScanResult) {
            case Succeeded -> SUCCEEDED;
            case Failed -> FAILED;
            case Cancelled -> CANCELLED;
            default -> null;
        };
    }

    /**
     * Callers must null-check the output of toScanStatus first, since switching on a null enum
     * throws NullPointerException.
     */
    public static String toNotificationMessageID(ScanStatus scanStatus) {
        return switch (scanStatus) {
            case IN_PROGRESS -> "scan.inProgress";
            case FAILED -> "scan.error";
            case SUCCEEDED -> "scan.success";
            case CANCELLED -> "scan.cancelled";
            default -> throw new IllegalArgumentException("Unknown scan status: " + scanStatus);
        };
    }
}
