package com.telnovia.desktop.core.services.events;

/**
 * PluginEvent provides a message structure for passing information between
 * various parts of the plugin through PluginEventService. Listeners subscribe
 * to an event type together with a set of filters, allowing for targeted
 * information delivery.
 * <p>
 * Interfaces deriving from this type should dictate the structure and type of
 * data being transferred, as expected by the listener.
 */
public interface PluginEvent {
    //extend PluginEvent to create a custom model, containing the proper event data structure.
}
