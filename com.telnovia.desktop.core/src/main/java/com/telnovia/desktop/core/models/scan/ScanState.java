/*
 * Stages of a scan, from queued through running and cancelling to complete.
 */
package com.telnovia.desktop.core.models.scan;

public enum ScanState {
    QUEUED,
    RUNNING,
    CANCELLING,
    COMPLETE
}
