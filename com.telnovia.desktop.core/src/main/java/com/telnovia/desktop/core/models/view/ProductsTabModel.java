/*
 * Tracks a single flag, whether any product is ready to scan. The flag starts false, and the
 * setter returns true only when the flag actually flips.
 */
package com.telnovia.desktop.core.models.view;

/**
 * The model for the Products tab.
 */
public class ProductsTabModel implements Model {
    private boolean anyProductReadyToScan = false;

    public boolean setAnyProductReadyToScan(final boolean anyProductReadyToScan) {
        boolean changed = this.anyProductReadyToScan ^ anyProductReadyToScan;
        this.anyProductReadyToScan = anyProductReadyToScan;
        return changed;
    }

    public boolean isAnyProductReadyToScan() {
        return this.anyProductReadyToScan;
    }
}
