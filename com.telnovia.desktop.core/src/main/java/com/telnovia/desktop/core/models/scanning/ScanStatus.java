/*
 * Derives a scan's status from a running flag and an optional FileScanInfo result, and maps each
 * status to a notification message key. A running scan is always IN_PROGRESS, whatever its result.
 * A missing or unmatched result gives null rather than a status.
 */
package com.telnovia.desktop.core.models.scanning;

import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo;

public enum ScanStatus {
    IN_PROGRESS,
    FAILED,
    SUCCEEDED,
    CANCELLED;

    /**
     * For example, toScanStatus(false, Failed) gives FAILED, while toScanStatus(true, Failed)
     * gives IN_PROGRESS.
     */
    public static ScanStatus toScanStatus(boolean isRunning, FileScanInfo.Result result) {
        if (isRunning) {
            return ScanStatus.IN_PROGRESS;
        }

        // Checked before the switch, because switching on null would throw NullPointerException.
        if (result == null) {
            return null;
        }

        switch (result) {
            case Succeeded:
                return ScanStatus.SUCCEEDED;
            case Failed:
                return ScanStatus.FAILED;
            case Cancelled:
                return ScanStatus.CANCELLED;
            default:
                return null;
        }
    }

    public static String toNotificationMessageID(ScanStatus scanStatus) {
        // A null status throws NullPointerException here; every current constant has a key, so the
        // default is never reached.
        switch (scanStatus) {
            case IN_PROGRESS:
                return "scan.inProgress";

            case FAILED:
                return "scan.error";

            case SUCCEEDED:
                return "scan.success";

            case CANCELLED:
                return "scan.cancelled";
            default:
                throw new IllegalArgumentException("Unknown scan status: " + scanStatus);
        }
    }
}
