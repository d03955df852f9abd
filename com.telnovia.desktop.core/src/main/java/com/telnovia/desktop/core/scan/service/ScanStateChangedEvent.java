/*
 * Immutable description of one scan job's state change, giving its type, mode, message and whether
 * it can be cancelled; the explicit accessor marks the optional scan result as nullable.
 */
package com.telnovia.desktop.core.scan.service;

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
