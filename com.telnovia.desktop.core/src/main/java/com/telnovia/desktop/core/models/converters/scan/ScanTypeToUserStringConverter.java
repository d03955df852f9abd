/*
 * Turns a model ScanType into display text by looking up a fixed message key for each constant
 * through Messages.getMessage, so the text comes from the loaded message resources rather than
 * from the enum name.
 */
package com.telnovia.desktop.core.models.converters.scan;

import com.telnovia.desktop.core.models.converters.OneWayConverter;
import com.telnovia.desktop.core.models.scan.ScanType;
import com.telnovia.desktop.core.utils.Messages;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScanTypeToUserStringConverter implements OneWayConverter<ScanType, String> {
    @Nullable
    @Override
    public String convert(@NotNull ScanType value) {
        switch (value) {
            case POLARIS:
                return Messages.getMessage("ScanType_UserFriendlyName_Polaris");
            case COVERITY:
                return Messages.getMessage("ScanType_UserFriendlyName_Coverity");
            case SIGMA:
                return Messages.getMessage("ScanType_UserFriendlyName_Sigma");
            case BLACK_DUCK:
                return Messages.getMessage("ScanType_UserFriendlyName_BlackDuck");
        }
        // For a constant with no case, no key is looked up and the caller gets null instead of a
        // message.
        return null;
    }
}
