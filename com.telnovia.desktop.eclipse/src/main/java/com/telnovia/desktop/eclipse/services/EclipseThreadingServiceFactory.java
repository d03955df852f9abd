/*
 * ProviderFactory that returns a new EclipseThreadingService when ThreadingService is requested
 * and null otherwise. The ServiceProvider argument is not used.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.ThreadingService;

public class EclipseThreadingServiceFactory implements ProviderFactory {

    @Override
    public <T> T create(Class<T> serviceInterface, ServiceProvider serviceProvider) {
        if (serviceInterface == ThreadingService.class) {
            return serviceInterface.cast(new EclipseThreadingService());
        }

        return null;
    }

}
