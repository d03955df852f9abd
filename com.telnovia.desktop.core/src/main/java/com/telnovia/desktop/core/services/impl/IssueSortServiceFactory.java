/*
 * Factory through which AbstractProviderFactory builds IssueSortServiceImpl providers and names
 * the interface they serve.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.scan.IssueSortService;
import com.telnovia.desktop.core.services.ServiceProvider;

/**
 * Creates IssueSortService providers
 */
public class IssueSortServiceFactory extends AbstractProviderFactory<IssueSortService, IssueSortServiceImpl> {

    /**
     * Each call creates a new instance bound to the given service provider; nothing is cached
     * here.
     */
    @Override
    protected IssueSortServiceImpl createProvider(final ServiceProvider serviceProvider) {
        return new IssueSortServiceImpl(serviceProvider);
    }

    @Override
    protected Class<IssueSortService> getInterfaceType() {
        return IssueSortService.class;
    }

}
