/*
 * Factory that builds a new EclipseFsCaptureProvider around the given ServiceProvider and reports
 * CaptureProvider as the interface type to the AbstractProviderFactory base.
 */
package com.telnovia.desktop.java.provider;

import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.AbstractProviderFactory;
import com.telnovia.desktop.core.services.providers.CaptureProvider;

public class EclipseFsCaptureProviderFactory extends AbstractProviderFactory<CaptureProvider, EclipseFsCaptureProvider> {

    @Override
    protected EclipseFsCaptureProvider createProvider(final ServiceProvider serviceProvider) {
        return new EclipseFsCaptureProvider(serviceProvider);
    }

    @Override
    protected Class<CaptureProvider> getInterfaceType() {
        return CaptureProvider.class;
    }
}
