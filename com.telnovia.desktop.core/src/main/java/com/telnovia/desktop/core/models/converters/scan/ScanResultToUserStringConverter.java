/*
 * Turns a scan result into user-facing text by looking up a localized message key for each result.
 */
package com.telnovia.desktop.core.models.converters.scan;

import com.telnovia.desktop.core.models.converters.OneWayConverter;
import com.telnovia.desktop.core.models.scan.ScanResult;
import com.telnovia.desktop.core.utils.Messages;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScanResultToUserStringConverter implements OneWayConverter<ScanResult, String> {

    @Override
    @Nullable
    public String convert(@NotNull ScanResult result) {
        // The message keys follow the pattern ScanResult_UserFriendlyName_ plus the result name,
        // so adding a result needs a matching key in the message resources.
        switch (result) {
            case SUCCEEDED:
                return Messages.getMessage("ScanResult_UserFriendlyName_Succeeded");
            case FAILED:
                return Messages.getMessage("ScanResult_UserFriendlyName_Failed");
            case CANCELLED:
                return Messages.getMessage("ScanResult_UserFriendlyName_Cancelled");
            // A result with no case here gives null instead of text.
            default:
                return null;
        }
    }
}
