/*
 * Binds the StatusViewPresenterProvider interface to its Eclipse implementation through the two
 * AbstractProviderFactory hooks: getInterfaceType names the interface served, and createProvider
 * builds a StatusViewPresenterProviderImpl around the given service provider.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.AbstractProviderFactory;
import com.telnovia.desktop.core.services.view.StatusViewPresenterProvider;

public class StatusViewPresenterProviderFactory extends AbstractProviderFactory<StatusViewPresenterProvider, StatusViewPresenterProviderImpl> {

    @Override
    protected StatusViewPresenterProviderImpl createProvider(ServiceProvider serviceProvider) {
        return new StatusViewPresenterProviderImpl(serviceProvider);
    }

    @Override
    protected Class<StatusViewPresenterProvider> getInterfaceType() {
        return StatusViewPresenterProvider.class;
    }
}
