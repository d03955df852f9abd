/*
 * Immutable record of one past scan's name, config, type, result, time and error; fileScanInfo may
 * be null.
 */
package com.telnovia.desktop.core.models.scan;

import java.time.LocalDateTime;

import org.jetbrains.annotations.Nullable;

public record HistoricalScan(
    String scanName,
    String scanConfigId,
    ScanType scanType,
    ScanResult scanResult,
    LocalDateTime localDateTime,
    String errorMessage,
    @Nullable
    FileScanInfo fileScanInfo
) {
}
