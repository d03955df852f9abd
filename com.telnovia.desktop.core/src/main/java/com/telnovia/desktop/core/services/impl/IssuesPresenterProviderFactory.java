/*
 * Gives the base provider factory the two things it needs: the interface it answers for, and a way
 * to build an IssuesPresenterProviderImpl for a given service provider.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.IssuesPresenterProvider;

public class IssuesPresenterProviderFactory extends AbstractProviderFactory<IssuesPresenterProvider, IssuesPresenterProviderImpl> {
    /**
     * Each call returns a new instance that holds the given service provider.
     */
    @Override
    protected IssuesPresenterProviderImpl createProvider(ServiceProvider serviceProvider) {
        return new IssuesPresenterProviderImpl(serviceProvider);
    }

    @Override
    protected Class<IssuesPresenterProvider> getInterfaceType() {
        return IssuesPresenterProvider.class;
    }
}
