/*
 * Factory that builds an IssueFilterServiceImpl for a given service provider and reports
 * IssueFilterService as the interface it is provided under.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.scan.IssueFilterService;
import com.telnovia.desktop.core.services.ServiceProvider;

public class IssueFilterServiceFactory extends AbstractProviderFactory<IssueFilterService, IssueFilterServiceImpl> {
    @Override
    protected IssueFilterServiceImpl createProvider(ServiceProvider serviceProvider) {
        return new IssueFilterServiceImpl(serviceProvider);
    }

    @Override
    protected Class<IssueFilterService> getInterfaceType() {
        return IssueFilterService.class;
    }
}
