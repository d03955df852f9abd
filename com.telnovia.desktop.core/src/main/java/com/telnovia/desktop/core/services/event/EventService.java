/*
 * Declares subscribe, unsubscribe and raise for listeners of a single event type.
 */
package com.telnovia.desktop.core.services.event;

import java.util.function.Consumer;

public interface EventService<TEvent> {
    void subscribe(Consumer<TEvent> listener);

    void unsubscribe(Consumer<TEvent> listener);

    void raise(TEvent tEvent);
}
