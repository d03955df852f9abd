/*
 * Eclipse UI service factory that builds a new EclipseServiceProvider each time ServiceProvider is
 * requested, and returns null for any other interface without using either locator.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.ServiceProvider;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

public class EclipseServiceProviderServiceFactory extends AbstractServiceFactory {
    public EclipseServiceProviderServiceFactory() {
    }

    public Object create(Class serviceInterface, IServiceLocator parentLocator, IServiceLocator locator) {
        if (serviceInterface == ServiceProvider.class) {
            return new EclipseServiceProvider();
        }

        return null;
    }
}
