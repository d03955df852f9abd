/*
 * Scan configuration listener contract; the default getEventType returns
 * ScanConfigStateEvent.class, so only notify needs writing.
 */
package com.telnovia.desktop.core.services.events.types.scanConfig;

import com.telnovia.desktop.core.services.events.PluginEventListener;

public interface ScanConfigStateEventListener extends PluginEventListener<ScanConfigStateEvent, ScanConfigStateEventFilter> {

    @Override
    default Class<ScanConfigStateEvent> getEventType() {
        return ScanConfigStateEvent.class;
    }

    @Override
    void notify(ScanConfigStateEvent event);
}
