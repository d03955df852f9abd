/*
 * Six scan states; queued, running and cancelling count as active, and the three outcomes do not.
 */
package com.telnovia.desktop.core.models.scans;

public enum ScanState {
    QUEUED, RUNNING, CANCELLING, SUCCEEDED, FAILED, CANCELLED;

    public static boolean isActiveState(ScanState state) {
        switch(state) {
            case QUEUED:
            case RUNNING:
            case CANCELLING:
                return true;
            default:
                return false;
        }
    }
}
