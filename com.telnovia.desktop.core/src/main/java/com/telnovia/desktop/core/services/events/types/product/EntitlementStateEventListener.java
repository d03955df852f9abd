/*
 * Entitlement listener contract; the default getEventType reports EntitlementStateEvent.class, so
 * an implementation supplies only notify.
 */
package com.telnovia.desktop.core.services.events.types.product;

import com.telnovia.desktop.core.services.events.PluginEventListener;

public interface EntitlementStateEventListener extends PluginEventListener<EntitlementStateEvent, EntitlementStateEventFilter> {

    @Override
    default Class<EntitlementStateEvent> getEventType() {
        return EntitlementStateEvent.class;
    }

    @Override
    void notify(EntitlementStateEvent event);
}
