/*
 * Keeps the current scan-as-you-type flag apart from its initial value, so a caller can compare
 * the two to see whether the preference changed. Both flags start false.
 */
package com.telnovia.desktop.core.models.view;

public class ScanAsYouTypePreferenceModel implements Model {
    private boolean scanAsYouType;
    private boolean scanAsYouTypeInitialValue;

    public boolean isScanAsYouType() {
        return scanAsYouType;
    }

    public void setScanAsYouType(boolean scanAsYouType) {
        this.scanAsYouType = scanAsYouType;
    }

    public void setScanAsYouTypeInitialValue(boolean scanAsYouTypeInitialValue) {
        this.scanAsYouTypeInitialValue = scanAsYouTypeInitialValue;
    }

    public boolean isScanAsYouTypeInitialValue() {
        return scanAsYouTypeInitialValue;
    }
}
