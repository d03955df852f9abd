/*
 * Team view listener contract whose filter type is the shared DefaultEventFilter; getEventType
 * defaults to TeamViewStateEvent.class, leaving only notify.
 */
package com.telnovia.desktop.core.services.events.types.remote;

import com.telnovia.desktop.core.services.events.PluginEventListener;
import com.telnovia.desktop.core.services.events.types.DefaultEventFilter;

public interface TeamViewStateEventListener extends PluginEventListener<TeamViewStateEvent, DefaultEventFilter> {

    @Override
    default Class<TeamViewStateEvent> getEventType() {
        return TeamViewStateEvent.class;
    }

    @Override
    void notify(TeamViewStateEvent event);
}
