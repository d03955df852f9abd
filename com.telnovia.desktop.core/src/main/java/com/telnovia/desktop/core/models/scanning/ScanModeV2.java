/*
 * Tells automatic scans from manual ones, with no tie to FileScanInfo.Source.
 */
package com.telnovia.desktop.core.models.scanning;

public enum ScanModeV2 {
    AUTO,
    MANUAL
}
