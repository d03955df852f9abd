/*
 * Listener contract for authentication state events; getEventType already returns
 * AuthenticationStateEvent.class, so an implementer writes only notify.
 */
package com.telnovia.desktop.core.services.events.types.authentication;

import com.telnovia.desktop.core.services.events.PluginEventListener;

public interface AuthenticationStateEventListener extends PluginEventListener<AuthenticationStateEvent, AuthenticationStateEventFilter> {

    @Override
    default Class<AuthenticationStateEvent> getEventType() {
        return AuthenticationStateEvent.class;
    }

    @Override
    void notify(AuthenticationStateEvent event);
}
