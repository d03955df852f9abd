/*
 * Names the server kinds an authentication state event can concern, and groups them into read-only
 * sets that listeners can use as their filter flags.
 */
package com.telnovia.desktop.core.services.events.types.authentication;

import com.telnovia.desktop.core.services.events.types.PluginEventFilter;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public enum AuthenticationStateEventFilter implements PluginEventFilter {

    COVERITY,
    BLACK_DUCK,
    POLARIS,
    SOFTWARE_RISK_MANAGER;

    /**
     * EnumSet iterates in declaration order, not listing order, so this set iterates as COVERITY,
     * POLARIS, SOFTWARE_RISK_MANAGER.
     */
    public static final Set<AuthenticationStateEventFilter> TEAM_VIEW_SERVERS = Collections.unmodifiableSet(
        EnumSet.of(
            POLARIS,
            SOFTWARE_RISK_MANAGER,
            COVERITY
        )
    );

    public static final Set<AuthenticationStateEventFilter> ENTITLEMENT_SERVERS = Collections.unmodifiableSet(
        EnumSet.of(
            COVERITY,
            BLACK_DUCK
        )
    );

    public static final Set<AuthenticationStateEventFilter> LOCAL_VIEW_SCAN_SERVERS = Collections.unmodifiableSet(
        EnumSet.of(
            POLARIS,
            COVERITY,
            BLACK_DUCK
        )
    );

    /**
     * Collections.emptySet is immutable as well, so NONE rejects modification just like the
     * wrapped sets above.
     */
    public static final Set<AuthenticationStateEventFilter> NONE = Collections.emptySet();

}
