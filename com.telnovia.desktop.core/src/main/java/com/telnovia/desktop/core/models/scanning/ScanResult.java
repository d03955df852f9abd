/*
 * The three ways a scan can end: success, failure or cancellation.
 */
package com.telnovia.desktop.core.models.scanning;

public enum ScanResult {
    SUCCEEDED,
    FAILED,
    CANCELED
}
