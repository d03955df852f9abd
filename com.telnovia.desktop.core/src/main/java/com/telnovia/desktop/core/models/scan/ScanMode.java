/*
 * Manual, automatic and remote scan modes, each holding the name of its matching controller Source
 * constant; REMOTE maps to Central.
 */
package com.telnovia.desktop.core.models.scan;

import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.Source;

@Deprecated(forRemoval = true)
public enum ScanMode {

    AUTO(Source.Auto.name()),
    MANUAL(Source.Manual.name()),
    @Deprecated REMOTE(Source.Central.name());

    public final String mode;

    ScanMode(final String mode) {
        this.mode = mode;
    }
}
