/*
 * Builds the scan configuration service for a ServiceProvider: createProvider makes a
 * ScanConfigurationServiceImpl bound to that provider, and getInterfaceType names
 * ScanConfigurationService as the interface type supplied.
 */
package com.telnovia.desktop.core.services.scan;

import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.AbstractProviderFactory;

public class ScanConfigurationServiceFactory extends AbstractProviderFactory<ScanConfigurationService, ScanConfigurationServiceImpl> {

    @Override
    protected ScanConfigurationServiceImpl createProvider(ServiceProvider serviceProvider) {
        return new ScanConfigurationServiceImpl(serviceProvider);
    }

    @Override
    protected Class<ScanConfigurationService> getInterfaceType() {
        return ScanConfigurationService.class;
    }

}
