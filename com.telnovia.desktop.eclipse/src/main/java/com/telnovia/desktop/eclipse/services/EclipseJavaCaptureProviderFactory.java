/*
 * Lets AbstractProviderFactory create EclipseJavaCaptureProvider instances and register them under
 * the CaptureProvider interface through its two hooks, passing the service provider through
 * unchanged.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.AbstractProviderFactory;
import com.telnovia.desktop.core.services.providers.CaptureProvider;

public class EclipseJavaCaptureProviderFactory extends AbstractProviderFactory<CaptureProvider, EclipseJavaCaptureProvider> {

    @Override
    protected EclipseJavaCaptureProvider createProvider(ServiceProvider serviceProvider) {
        return new EclipseJavaCaptureProvider(serviceProvider);
    }

    @Override
    protected Class<CaptureProvider> getInterfaceType() {
        return CaptureProvider.class;
    }
}
