/*
 * Names the three tools that a tool state event covers, which also serve as keys of
 * ToolStateEvent's map, and groups them into read-only sets.
 */
package com.telnovia.desktop.core.services.events.types.toolstate;

import com.telnovia.desktop.core.services.events.types.PluginEventFilter;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public enum ToolStateEventFilter implements PluginEventFilter {

    SIGMA,
    COVERITY,
    BLACK_DUCK;

    /**
     * Built with allOf, so new constants join ALL automatically, while SAST and SCA list their
     * members explicitly.
     */
    public static Set<ToolStateEventFilter> ALL = Collections.unmodifiableSet(EnumSet.allOf(
        ToolStateEventFilter.class
    ));

    public static Set<ToolStateEventFilter> SAST = Collections.unmodifiableSet(EnumSet.of(
        SIGMA,
        COVERITY
    ));

    public static Set<ToolStateEventFilter> SCA = Collections.unmodifiableSet(EnumSet.of(
        BLACK_DUCK
    ));
}
