/*
 * Tool state listener contract; the default getEventType returns ToolStateEvent.class, so only
 * notify remains.
 */
package com.telnovia.desktop.core.services.events.types.toolstate;

import com.telnovia.desktop.core.services.events.PluginEventListener;

public interface ToolStateEventListener extends PluginEventListener<ToolStateEvent, ToolStateEventFilter> {

    @Override
    default Class<ToolStateEvent> getEventType() {
        return ToolStateEvent.class;
    }

    @Override
    void notify(ToolStateEvent event);
}
