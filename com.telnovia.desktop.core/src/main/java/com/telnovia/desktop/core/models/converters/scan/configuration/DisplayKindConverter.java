/*
 * Translates between the controller's DisplayKind enum, with mixed-case constants, and the core
 * scan.configuration DisplayKind enum, with upper-case ones; each switch covers the same seven
 * kinds. Both types have the same simple name, so the core enum is written fully qualified and the
 * imported name means the controller enum. Unlike the scan-type converters, an unmatched value is
 * logged as a warning before null is returned. ScanConfigFieldConverter handles that null
 * differently per direction: it passes it on in convert and rejects it in convertBack.
 */
package com.telnovia.desktop.core.models.converters.scan.configuration;

import com.telnovia.desktop.core.models.converters.TwoWayConverter;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.services.config.DisplayKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DisplayKindConverter implements TwoWayConverter<DisplayKind, com.telnovia.desktop.core.scan.configuration.DisplayKind> {
    /**
     * This one static logger is shared by both directions and named after this class.
     */
    private final static CSLogger logger = Logger.getLogger(DisplayKindConverter.class.getName());

    @Nullable
    @Override
    public com.telnovia.desktop.core.scan.configuration.DisplayKind convert(@NotNull DisplayKind value) {
        switch (value) {
            case File:
                return com.telnovia.desktop.core.scan.configuration.DisplayKind.FILE;
            case Directory:
                return com.telnovia.desktop.core.scan.configuration.DisplayKind.DIRECTORY;
            case SingleSelect:
                return com.telnovia.desktop.core.scan.configuration.DisplayKind.SINGLE_SELECT;
            case Text:
                return com.telnovia.desktop.core.scan.configuration.DisplayKind.TEXT;
            case Source:
                return com.telnovia.desktop.core.scan.configuration.DisplayKind.SOURCE;
            case Scope:
                return com.telnovia.desktop.core.scan.configuration.DisplayKind.SCOPE;
            case MultiSelect:
                return com.telnovia.desktop.core.scan.configuration.DisplayKind.MULTI_SELECT;
        }

        // This is reached when a controller constant has no case, and the warning records the
        // value's text before the caller receives null.
        logger.warn("DisplayKind not recognized: " + value);
        return null;
    }

    @Nullable
    @Override
    public DisplayKind convertBack(@NotNull com.telnovia.desktop.core.scan.configuration.DisplayKind value) {
        switch (value) {
            case FILE:
                return DisplayKind.File;
            case DIRECTORY:
                return DisplayKind.Directory;
            case SINGLE_SELECT:
                return DisplayKind.SingleSelect;
            case TEXT:
                return DisplayKind.Text;
            case SOURCE:
                return DisplayKind.Source;
            case SCOPE:
                return DisplayKind.Scope;
            case MULTI_SELECT:
                return DisplayKind.MultiSelect;
        }

        // Same fallback for a core constant without a case, logged with the same message text.
        logger.warn("DisplayKind not recognized: " + value);
        return null;
    }
}
