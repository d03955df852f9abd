/*
 * Picks the licensed tool type a notification belongs to by asking the message which tool it comes
 * from. The answer is never null.
 */
package com.telnovia.desktop.core.models.converters.scan;

import com.telnovia.desktop.core.models.converters.OneWayConverter;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NotificationMessageToToolTypeConverter implements OneWayConverter<NotificationMessage, LicensedToolsConfig.Type> {

    @Override
    @Nullable
    public LicensedToolsConfig.Type convert(@NotNull NotificationMessage notification) {
        // The checks run in this order and the first true one wins, so a message that reports
        // several tools maps to Sigma before Blackduck or Coverity.
        if (notification.isSigmaMessage()) {
            return LicensedToolsConfig.Type.Sigma;
        }

        if (notification.isBlackDuckMessage()) {
            return LicensedToolsConfig.Type.Blackduck;
        }

        if (notification.isCoverityMessage()) {
            return LicensedToolsConfig.Type.Coverity;
        }

        // Messages that match none of the tools get Unknown instead of null.
        return LicensedToolsConfig.Type.Unknown;
    }
}
