/*
 * Supplies the Eclipse analysis-context service through the shared provider-factory base.
 * getInterfaceType names AnalysisContextService as the interface served, and createProvider builds
 * an EclipseAnalysisContextService bound to the given service provider.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.AbstractProviderFactory;

public class EclipseAnalysisContextServiceFactory extends AbstractProviderFactory<AnalysisContextService, EclipseAnalysisContextService> {

    @Override
    protected EclipseAnalysisContextService createProvider(ServiceProvider serviceProvider) {
        return new EclipseAnalysisContextService(serviceProvider);
    }

    @Override
    protected Class<AnalysisContextService> getInterfaceType() {
        return AnalysisContextService.class;
    }
}
