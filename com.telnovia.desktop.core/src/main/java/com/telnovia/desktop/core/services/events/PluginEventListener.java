package com.telnovia.desktop.core.services.events;

import com.telnovia.desktop.core.services.events.types.PluginEventFilter;

/**
 * PluginEventListener provides a pipe for connecting plugin components to any PluginEvent following
 * the proper filter type. This is the method by which objects are notified of events, with PluginEventService
 * being the broadcasting arm.
 * <p>
 * Extend PluginEventListener to create the proper listener, with event and filter types being dictated by the type parameters.
 * <p>
 * T is the type of event the listener receives, K is the type of filter it subscribes with.
 */
public interface PluginEventListener<T extends PluginEvent, K extends PluginEventFilter> {
    /*
     * Fetch the type of event this listener is subscribed to
     */
    Class<T> getEventType();

    /**
     * This is the generic instance of notify from PluginEventService. This method
     * casts PluginEvent to whatever type this PluginEventListener represents.
     *
     * @param event Event being communicated.
     */
    default void notifyGeneric(final PluginEvent event) {
        // Throws ClassCastException if the event is not an instance of getEventType(); the service
        // avoids this by dispatching on the event's class. A null event passes through the cast.
        notify(getEventType().cast(event));
    }

    /*
     * Method is to be invoked whenever a notify has been received. Once invoked, object has a pipe to
     * deal with outputs and react to them.
     */
    void notify(T event);
}
