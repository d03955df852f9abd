/*
 * Factory that builds a new EclipseJavaCaptureProvider around the given ServiceProvider and
 * reports CaptureProvider as the interface type to the AbstractProviderFactory base.
 */
package com.telnovia.desktop.java.provider;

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
