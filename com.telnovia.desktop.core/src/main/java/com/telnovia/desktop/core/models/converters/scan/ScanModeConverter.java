/*
 * Converts a file scan's source to the desktop scan mode and back. Manual and automatic are the
 * only pairs. An unmatched value gives null in one direction and UNRECOGNIZED in the other.
 */
package com.telnovia.desktop.core.models.converters.scan;

import com.telnovia.desktop.core.models.converters.TwoWayConverter;
import com.telnovia.desktop.core.models.scan.ScanModeV2;
import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScanModeConverter implements TwoWayConverter<FileScanInfo.Source, ScanModeV2> {

    @Override
    @Nullable
    public ScanModeV2 convert(@NotNull FileScanInfo.Source value) {
        switch (value) {
            case Manual:
                return ScanModeV2.MANUAL;
            case Auto:
                return ScanModeV2.AUTO;
            // Any other source, UNRECOGNIZED included, gives null.
            default:
                return null;
        }
    }

    @Override
    @Nullable
    public FileScanInfo.Source convertBack(@NotNull ScanModeV2 value) {
        switch (value) {
            case AUTO:
                return FileScanInfo.Source.Auto;
            case MANUAL:
                return FileScanInfo.Source.Manual;
            // Going back never gives null: an unmatched mode becomes UNRECOGNIZED, which convert
            // would then turn into null.
            default:
                return FileScanInfo.Source.UNRECOGNIZED;
        }
    }
}
