/*
 * Binds the BuildToolConfigurationService interface to BuildToolConfigurationServiceImpl for
 * AbstractProviderFactory; createProvider builds a new implementation around the ServiceProvider
 * it receives on each call.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.services.BuildToolConfigurationService;
import com.telnovia.desktop.core.services.ServiceProvider;

public class BuildToolConfigurationServiceFactory extends AbstractProviderFactory<BuildToolConfigurationService, BuildToolConfigurationServiceImpl> {
	/**
	 * @see AbstractProviderFactory#getInterfaceType()
	 */
	@Override
	protected Class<BuildToolConfigurationService> getInterfaceType () {
		return BuildToolConfigurationService.class;
	}

	/**
	 * @see AbstractProviderFactory#createProvider(ServiceProvider)
	 */
	@Override
	protected BuildToolConfigurationServiceImpl createProvider ( final ServiceProvider serviceProvider ) {
		return new BuildToolConfigurationServiceImpl( serviceProvider );
	}
}
