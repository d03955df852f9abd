/*
 * Lets the provider framework create EclipseCppCaptureProvider instances, registered under the
 * CaptureProvider interface type.
 */
package com.telnovia.desktop.cpp.provider;

import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.AbstractProviderFactory;
import com.telnovia.desktop.core.services.providers.CaptureProvider;

public class EclipseCppCaptureProviderFactory extends AbstractProviderFactory<CaptureProvider, EclipseCppCaptureProvider> {
    @Override
    protected EclipseCppCaptureProvider createProvider(ServiceProvider serviceProvider) {
        // Each call constructs a new provider bound to the given service provider.
        return new EclipseCppCaptureProvider(serviceProvider);
    }

    @Override
    protected Class<CaptureProvider> getInterfaceType() {
        return CaptureProvider.class;
    }
}
