/*
 * Factory through which AbstractProviderFactory builds IssueSelectionServiceImpl providers and
 * names the interface they serve.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.scan.IssueSelectionService;
import com.telnovia.desktop.core.services.ServiceProvider;

/**
 * Creates IssueSelectionService providers
 */
public class IssueSelectionServiceFactory extends AbstractProviderFactory<IssueSelectionService, IssueSelectionServiceImpl> {

    /**
     * Each call creates a new instance bound to the given service provider; nothing is cached
     * here.
     */
    @Override
    protected IssueSelectionServiceImpl createProvider(final ServiceProvider serviceProvider) {
        return new IssueSelectionServiceImpl(serviceProvider);
    }

    @Override
    protected Class<IssueSelectionService> getInterfaceType() {
        return IssueSelectionService.class;
    }

}
