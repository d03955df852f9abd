/*
 * Possible outcomes of a finished scan: succeeded, failed or cancelled.
 */
package com.telnovia.desktop.core.models.scan;

public enum ScanResult {
    SUCCEEDED,
    FAILED,
    CANCELLED
}
