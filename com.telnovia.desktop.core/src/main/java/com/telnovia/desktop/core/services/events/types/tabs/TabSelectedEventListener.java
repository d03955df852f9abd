/*
 * Tab selection listener contract that uses the shared DefaultEventFilter; getEventType defaults
 * to TabSelectedEvent.class, so implementers write only notify.
 */
package com.telnovia.desktop.core.services.events.types.tabs;

import com.telnovia.desktop.core.services.events.PluginEventListener;
import com.telnovia.desktop.core.services.events.types.DefaultEventFilter;

public interface TabSelectedEventListener extends PluginEventListener<TabSelectedEvent, DefaultEventFilter> {

    @Override
    default Class<TabSelectedEvent> getEventType() {
        return TabSelectedEvent.class;
    }

    @Override
    void notify(TabSelectedEvent event);
}
