/*
 * Supplies one shared filter instance, wrapped in the immutable NO_FILTER set, for listeners
 * without event-specific flags.
 */
package com.telnovia.desktop.core.services.events.types;

import java.util.Set;

public class DefaultEventFilter implements PluginEventFilter {

    private static final DefaultEventFilter instance = new DefaultEventFilter();

    public static Set<DefaultEventFilter> NO_FILTER = Set.of(
        DefaultEventFilter.instance
    );
}
