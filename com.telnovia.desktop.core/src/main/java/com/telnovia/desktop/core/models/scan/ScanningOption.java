/*
 * Pairs a manual scan type with whether its tool is enabled; toString yields the type's localized
 * label, followed by a space and a localized not-enabled note when the tool is disabled.
 */
package com.telnovia.desktop.core.models.scan;

import com.telnovia.desktop.core.utils.Messages;

@Deprecated(forRemoval = true)
public class ScanningOption {
    public final ManualScanType manualScanType;
    public final boolean toolEnabled;

    public ScanningOption(final ManualScanType scanType, final boolean enabled) {
        this.manualScanType = scanType;
        this.toolEnabled = enabled;
    }

    @Override
    public String toString() {
        var result = manualScanType.getDisplayText();
        if (!toolEnabled) {
            result += " " + Messages.getMessage("SASTIssuesViewManualScanToolNotEnabled");
        }

        return result;
    }
}
