/*
 * Source listener contract; getEventType defaults to SourceStateEvent.class, leaving notify as the
 * only abstract method.
 */
package com.telnovia.desktop.core.services.events.types.source;

import com.telnovia.desktop.core.services.events.PluginEventListener;

public interface SourceStateEventListener extends PluginEventListener<SourceStateEvent, SourceStateEventFilter> {

    @Override
    default Class<SourceStateEvent> getEventType() {
        return SourceStateEvent.class;
    }

    @Override
    void notify(SourceStateEvent event);
}
