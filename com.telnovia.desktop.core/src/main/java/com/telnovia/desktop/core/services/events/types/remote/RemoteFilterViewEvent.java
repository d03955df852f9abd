package com.telnovia.desktop.core.services.events.types.remote;

import com.telnovia.desktop.core.services.events.PluginEvent;

/**
 * Reports what happened in the team view's remote filter panel, stored as given with no null
 * check.
 */
public class RemoteFilterViewEvent implements PluginEvent {

    private final EventType eventType;

    public RemoteFilterViewEvent(EventType eventType) {
        this.eventType = eventType;
    }

    /**
     * Returns null if the event was built with null, and a switch on that null value throws
     * NullPointerException.
     */
    public EventType getEventType() {
        return eventType;
    }

    /**
     * The filter panel was closed, or the chosen filters changed.
     */
    public enum EventType {
        HIDE_REMOTE_FILTERS,
        REMOTE_FILTERS_CHANGED
    }

}
