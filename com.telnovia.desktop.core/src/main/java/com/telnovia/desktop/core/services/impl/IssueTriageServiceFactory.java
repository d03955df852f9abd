/*
 * Factory through which AbstractProviderFactory builds IssueTriageServiceImpl providers and names
 * the interface they serve.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.scan.IssueTriageService;
import com.telnovia.desktop.core.services.ServiceProvider;

/**
 * Creates IssueTriageService providers
 */
public class IssueTriageServiceFactory extends AbstractProviderFactory<IssueTriageService, IssueTriageServiceImpl> {

    /**
     * Each call creates a new instance bound to the given service provider.
     */
    @Override
    protected IssueTriageServiceImpl createProvider(final ServiceProvider serviceProvider) {
        return new IssueTriageServiceImpl(serviceProvider);
    }

    @Override
    protected Class<IssueTriageService> getInterfaceType() {
        return IssueTriageService.class;
    }

}
