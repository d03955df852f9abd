/*
 * Plugs the issues tab strategy provider into the generic provider-factory base by naming the
 * interface it is exposed as and building the implementation around the service provider passed
 * in.
 */
package com.telnovia.desktop.core.models.issues.tabs.strategies;

import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.AbstractProviderFactory;

public class IssuesTabStrategyProviderFactory
        extends AbstractProviderFactory<IssuesTabStrategyProvider, IssuesTabStrategyProviderImpl> {
    @Override
    protected IssuesTabStrategyProviderImpl createProvider(ServiceProvider serviceProvider) {
        // Each call builds a new provider, which in turn builds its own four strategies.
        return new IssuesTabStrategyProviderImpl(serviceProvider);
    }

    @Override
    protected Class<IssuesTabStrategyProvider> getInterfaceType() {
        return IssuesTabStrategyProvider.class;
    }
}
