/*
 * Factory that pairs the AnalysisContextObservationService interface with its implementation,
 * building each instance from the service provider it is given.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.services.AnalysisContextObservationService;
import com.telnovia.desktop.core.services.ServiceProvider;

public class AnalysisContextObservationServiceFactory
    extends AbstractProviderFactory<AnalysisContextObservationService, AnalysisContextObservationServiceImpl> {

    /**
     * Hands the implementation the service provider and does no other setup here.
     */
    @Override
    protected AnalysisContextObservationServiceImpl createProvider(ServiceProvider serviceProvider) {
        return new AnalysisContextObservationServiceImpl(serviceProvider);
    }

    @Override
    protected Class<AnalysisContextObservationService> getInterfaceType() {
        return AnalysisContextObservationService.class;
    }
}
