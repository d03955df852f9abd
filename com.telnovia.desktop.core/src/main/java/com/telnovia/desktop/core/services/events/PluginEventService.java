package com.telnovia.desktop.core.services.events;

import com.telnovia.desktop.core.services.events.types.PluginEventFilter;

import java.util.Set;

/**
 * PluginEventService presents a communication model for plugin components. Listeners
 * are added with a set of filters allowing for targeted information intake, and are
 * notified of events whose filters intersect with theirs.
 */
public interface PluginEventService {
    /**
     * Add a new listener that will be notified of events of its event type matching filter.
     *
     * @param listener New instance of plugin listener that will be notified of event through notify method.
     * @param filters Filters added as subscription.
     */
    <T extends PluginEventFilter> void addPluginEventListener(PluginEventListener<? extends PluginEvent, T> listener, Set<T> filters);

    /**
     * Removes instance of plugin listener, preventing further notifications via notify.
     *
     * @param listener Target listener to be removed.
     */
    void removePluginEventListener(PluginEventListener<? extends PluginEvent, ? extends PluginEventFilter> listener);

    /**
     * Compare filter with listeners registered for the same type of event; if they intersect at all, a notify
     * is sent out, with invocation happening on specific listener instance.
     *
     * @param event Event being communicated.
     * @param filters Filters being communicated - only things that target them will receive event.
     */
    <T extends PluginEvent> void notifyPluginEventListenersAsync(T event, Set<? extends PluginEventFilter> filters);
}
