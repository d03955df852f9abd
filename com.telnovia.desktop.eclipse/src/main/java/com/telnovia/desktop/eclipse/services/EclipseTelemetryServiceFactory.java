/*
 * Supplies AbstractProviderFactory with the TelemetryService interface type and a way to build an
 * EclipseTelemetryService for the requesting ServiceProvider.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.TelemetryService;
import com.telnovia.desktop.core.services.impl.AbstractProviderFactory;

public class EclipseTelemetryServiceFactory extends AbstractProviderFactory<TelemetryService, EclipseTelemetryService> {
    @Override
    protected EclipseTelemetryService createProvider(ServiceProvider serviceProvider) {
        // Each call builds a new instance tied to the given provider.
        return new EclipseTelemetryService(serviceProvider);
    }

    @Override
    protected Class<TelemetryService> getInterfaceType() {
        return TelemetryService.class;
    }
}
