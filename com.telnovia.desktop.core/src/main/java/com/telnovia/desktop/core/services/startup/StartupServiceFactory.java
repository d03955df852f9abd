/*
 * Supplies the startup service implementation to the provider framework: each created instance
 * receives the passed ServiceProvider, and StartupService is reported as its interface type.
 */
package com.telnovia.desktop.core.services.startup;

import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.AbstractProviderFactory;
import com.telnovia.desktop.core.services.startup.internal.StartupServiceImpl;

public class StartupServiceFactory extends AbstractProviderFactory<StartupService, StartupServiceImpl> {
    @Override
    protected StartupServiceImpl createProvider(ServiceProvider serviceProvider) {
        return new StartupServiceImpl(serviceProvider);
    }

    @Override
    protected Class<StartupService> getInterfaceType() {
        return StartupService.class;
    }
}
