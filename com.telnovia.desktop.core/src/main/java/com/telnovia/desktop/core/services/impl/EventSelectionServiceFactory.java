/*
 * Factory that builds an EventSelectionServiceImpl for a given service provider and reports
 * EventSelectionService as the interface it is provided under.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.scan.EventSelectionService;
import com.telnovia.desktop.core.services.ServiceProvider;

public class EventSelectionServiceFactory extends AbstractProviderFactory<EventSelectionService, EventSelectionServiceImpl> {
    @Override
    protected EventSelectionServiceImpl createProvider(ServiceProvider serviceProvider) {
        return new EventSelectionServiceImpl(serviceProvider);
    }

    @Override
    protected Class<EventSelectionService> getInterfaceType() {
        return EventSelectionService.class;
    }
}
