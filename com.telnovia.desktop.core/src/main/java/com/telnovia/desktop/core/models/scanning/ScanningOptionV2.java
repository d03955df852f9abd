/*
 * Wraps a scan configuration name, and toString returns that name unchanged for display.
 */
package com.telnovia.desktop.core.models.scanning;

public class ScanningOptionV2 {

    public final String scanConfig;

    public ScanningOptionV2(String scanConfig) {
        this.scanConfig = scanConfig;
    }

    @Override
    public String toString() {
        return scanConfig;
    }
}
