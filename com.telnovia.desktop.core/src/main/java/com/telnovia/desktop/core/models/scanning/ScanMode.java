/*
 * Deprecated mapping from scan modes to FileScanInfo.Source constant names, kept in the public
 * mode field; REMOTE maps to Central.
 */
package com.telnovia.desktop.core.models.scanning;

import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo;

@Deprecated
public enum ScanMode {
    AUTO(FileScanInfo.Source.Auto.name()),
    MANUAL(FileScanInfo.Source.Manual.name()),
    @Deprecated REMOTE(FileScanInfo.Source.Central.name());

    public final String mode;

    ScanMode(String mode) {
        this.mode = mode;
    }
}
