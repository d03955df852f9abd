/*
 * Binds license listeners to LicenseStateEvent through the default getEventType, leaving notify as
 * the only method to implement.
 */
package com.telnovia.desktop.core.services.events.types.license;

import com.telnovia.desktop.core.services.events.PluginEventListener;

public interface LicenseStateEventListener extends PluginEventListener<LicenseStateEvent, LicenseStateEventFilter> {

    @Override
    default Class<LicenseStateEvent> getEventType() {
        return LicenseStateEvent.class;
    }

    @Override
    void notify(LicenseStateEvent event);
}
