/*
 * Pairs a manual scan type with whether its tool is enabled, and builds the label shown for that
 * option.
 */
package com.telnovia.desktop.core.models.scanning;

import com.telnovia.desktop.core.utils.Messages;

public class ScanningOption {

    public final ManualScanType manualScanType;
    public final boolean toolEnabled;

    public ScanningOption(ManualScanType manualScanType, boolean toolEnabled) {
        this.manualScanType = manualScanType;
        this.toolEnabled = toolEnabled;
    }

    @Override
    public String toString() {
        // For example, a disabled Sigma full scan shows its label, a space, then the not-enabled
        // text.
        String displayValue = manualScanType.getDisplayText();

        if (!toolEnabled) {
            displayValue += " " + Messages.getMessage("SASTIssuesViewManualScanToolNotEnabled");
        }

        return displayValue;
    }
}
