/*
 * Picks the ToolType for a model ScanType; the names line up for every case except POLARIS, which
 * selects ToolType.BRIDGE.
 */
package com.telnovia.desktop.core.models.converters.scan;

import com.telnovia.desktop.core.models.converters.OneWayConverter;
import com.telnovia.desktop.core.models.scan.ScanType;
import com.telnovia.desktop.core.models.tools.ToolType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScanTypeToToolTypeConverter implements OneWayConverter<ScanType, ToolType> {
    @Nullable
    @Override
    public ToolType convert(@NotNull ScanType value) {
        switch (value) {
            case POLARIS:
                return ToolType.BRIDGE;
            case COVERITY:
                return ToolType.COVERITY;
            case SIGMA:
                return ToolType.SIGMA;
            case BLACK_DUCK:
                return ToolType.BLACKDUCK;
        }
        // A constant with no case yields null, so callers must check the result before using the
        // ToolType.
        return null;
    }
}
