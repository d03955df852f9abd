package com.telnovia.desktop.core.services.events.types.product;

import com.telnovia.desktop.core.services.events.types.PluginEventFilter;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Products whose entitlement a listener can filter on; STANDARD_EDITION sits in both feature sets
 * below.
 */
public enum EntitlementStateEventFilter implements PluginEventFilter {

    COVERITY,
    BLACK_DUCK,
    STANDARD_EDITION;

    /**
     * Collection of artifacts that indicate the user has access to SAST scans.
     */
    public static final Set<EntitlementStateEventFilter> SAST_FEATURE = Collections.unmodifiableSet(EnumSet.of(
        COVERITY,
        STANDARD_EDITION
    ));

    /**
     * Collection of artifacts that indicate the user has access to SCA scans.
     */
    public static final Set<EntitlementStateEventFilter> SCA_FEATURE = Collections.unmodifiableSet(EnumSet.of(
        BLACK_DUCK,
        STANDARD_EDITION
    ));

    /**
     * Convenience property for listeners that are expecting all filters.
     */
    public static final Set<EntitlementStateEventFilter> ALL_PRODUCTS = Collections.unmodifiableSet(EnumSet.of(
        COVERITY,
        BLACK_DUCK,
        STANDARD_EDITION
    ));

}
