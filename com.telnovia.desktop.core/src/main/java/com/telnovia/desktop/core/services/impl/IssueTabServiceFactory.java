/*
 * Factory through which AbstractProviderFactory builds IssueTabServiceImpl providers and names the
 * interface they serve.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.scan.IssueTabService;
import com.telnovia.desktop.core.services.ServiceProvider;

/**
 * Creates IssueTabService providers
 */
public class IssueTabServiceFactory extends AbstractProviderFactory<IssueTabService, IssueTabServiceImpl> {

    /**
     * Each call creates a new instance bound to the given service provider.
     */
    @Override
    protected IssueTabServiceImpl createProvider(final ServiceProvider serviceProvider) {
        return new IssueTabServiceImpl(serviceProvider);
    }

    @Override
    protected Class<IssueTabService> getInterfaceType() {
        return IssueTabService.class;
    }

}
