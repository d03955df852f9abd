/*
 * Supplies OverviewPresenterProviderImpl as the implementation of OverviewTabPresenterProvider
 * through AbstractProviderFactory's createProvider and getInterfaceType hooks.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.annotations.CovIgnoreTa;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.AbstractProviderFactory;
import com.telnovia.desktop.core.services.view.OverviewTabPresenterProvider;

public class OverviewTabPresenterProviderFactory extends AbstractProviderFactory<OverviewTabPresenterProvider, OverviewPresenterProviderImpl> {

    @CovIgnoreTa(author = "dev-b", cimpop = 360390, reason = "Cannot test")
    @Override
    protected OverviewPresenterProviderImpl createProvider(ServiceProvider serviceProvider) {
        // Each call builds a new provider around the given service provider.
        return new OverviewPresenterProviderImpl(serviceProvider);
    }

    @CovIgnoreTa(author = "dev-b", cimpop = 360391, reason = "Cannot test")
    @Override
    protected Class<OverviewTabPresenterProvider> getInterfaceType() {
        // Declares the interface that the created provider is provided as.
        return OverviewTabPresenterProvider.class;
    }
}
