/*
 * Factory through which the core provider machinery builds the Eclipse progress notification
 * service, with each instance wired to the given service provider.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.ProgressNotificationService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.AbstractProviderFactory;

public class EclipseProgressNotificationServiceFactory extends AbstractProviderFactory<ProgressNotificationService, EclipseProgressNotificationServiceImpl> {
    @Override
    protected EclipseProgressNotificationServiceImpl createProvider(ServiceProvider serviceProvider) {
        return new EclipseProgressNotificationServiceImpl(serviceProvider);
    }

    /**
     * Names the interface this factory serves, paired with the concrete type that createProvider
     * returns.
     */
    protected Class<ProgressNotificationService> getInterfaceType() {
        return ProgressNotificationService.class;
    }
}
