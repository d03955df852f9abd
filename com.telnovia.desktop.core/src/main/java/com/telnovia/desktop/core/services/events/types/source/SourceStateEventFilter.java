/*
 * Offers two flags, LIST_CHANGED and ACTIVE_CHANGED, for source state events.
 */
package com.telnovia.desktop.core.services.events.types.source;

import com.telnovia.desktop.core.services.events.types.PluginEventFilter;

public enum SourceStateEventFilter implements PluginEventFilter {

    LIST_CHANGED,
    ACTIVE_CHANGED
}
