/*
 * Lists the license situations a license state event can be flagged with. ALL is built from
 * EnumSet.allOf, so any constant added here joins ALL automatically, still wrapped read-only.
 */
package com.telnovia.desktop.core.services.events.types.license;

import com.telnovia.desktop.core.services.events.types.PluginEventFilter;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public enum LicenseStateEventFilter implements PluginEventFilter {

    SUCCESSFUL_STANDARD_EDITION_REGISTRATION,
    CONTROLLER_LICENSE_MESSAGE,
    VALID_STANDARD_EDITION_LICENSE_IMPORTED;

    /**
     * Convenience property for listeners that are expecting all filters.
     */
    public static final Set<LicenseStateEventFilter> ALL = Collections.unmodifiableSet(EnumSet.allOf(LicenseStateEventFilter.class));
}
