/*
 * Scan tools a scan can belong to, as stored in HistoricalScan.
 */
package com.telnovia.desktop.core.models.scan;

public enum ScanType {
    POLARIS,
    COVERITY,
    SIGMA,
    BLACK_DUCK
}
