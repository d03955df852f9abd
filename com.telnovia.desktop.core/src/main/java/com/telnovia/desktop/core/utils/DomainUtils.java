/*
 * Turns a Domain, or a licensed tool domain type mapped through Domain.fromToolDomainType, into a
 * localized short label or long tool tip looked up in Messages.
 */
package com.telnovia.desktop.core.utils;

import com.telnovia.desktop.core.models.issues.Domain;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

/**
 * Common methods to be applied to the {@link Domain} enum.
 */
public class DomainUtils {

    public static String toDisplayText(final Domain domain) {
        switch (domain) {
            case SAST:
                return Messages.getMessage("SASTShortName");
            case SCA:
                return Messages.getMessage("SCAShortName");
            // Domains other than SAST and SCA fall back to the constant name UNRECOGNIZED rather
            // than a localized message, whereas the tool tip falls back to an empty string.
            default:
                return LicensedToolsConfig.Type.UNRECOGNIZED.name();
        }
    }

    public static String toDisplayToolTip(final Domain domain) {
        switch (domain) {
            case SAST:
                return Messages.getMessage("SASTLongName");
            case SCA:
                return Messages.getMessage("SCALongName");
            default:
                return "";
        }
    }


    public static String toDisplayText(final LicensedToolsConfig.ToolDomainType toolDomainType) {
        return toDisplayText(Domain.fromToolDomainType(toolDomainType));
    }
}
