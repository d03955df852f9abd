/*
 * Plugs ScanServiceImpl into the generic provider factory by supplying how to construct it and
 * which interface it serves.
 */
package com.telnovia.desktop.core.scan;

import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.AbstractProviderFactory;

public class ScanServiceFactory extends AbstractProviderFactory<ScanService, ScanServiceImpl> {
    @Override
    protected ScanServiceImpl createProvider(ServiceProvider serviceProvider) {
        return new ScanServiceImpl(serviceProvider);
    }

    @Override
    protected Class<ScanService> getInterfaceType() {
        // Tells the generic factory which requested interface this factory answers.
        return ScanService.class;
    }
}
