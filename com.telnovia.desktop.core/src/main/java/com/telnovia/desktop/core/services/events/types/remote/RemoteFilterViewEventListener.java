/*
 * Listener contract for RemoteFilterViewEvent. It uses the shared DefaultEventFilter as its filter
 * type instead of an event-specific flag enum, and only notify needs implementing.
 */
package com.telnovia.desktop.core.services.events.types.remote;

import com.telnovia.desktop.core.services.events.PluginEventListener;
import com.telnovia.desktop.core.services.events.types.DefaultEventFilter;

public interface RemoteFilterViewEventListener extends PluginEventListener<RemoteFilterViewEvent, DefaultEventFilter> {

    @Override
    default Class<RemoteFilterViewEvent> getEventType() {
        return RemoteFilterViewEvent.class;
    }

    @Override
    void notify(RemoteFilterViewEvent event);
}
