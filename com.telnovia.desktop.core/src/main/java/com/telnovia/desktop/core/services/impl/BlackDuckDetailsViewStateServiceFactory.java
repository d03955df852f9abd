/*
 * Binds BlackDuckDetailsViewStateService to BlackDuckDetailsViewStateServiceImpl for
 * AbstractProviderFactory: getInterfaceType names the interface, and createProvider wraps the
 * given ServiceProvider.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.BlackDuckDetailsViewStateService;

/**
 * @see AbstractProviderFactory
 * This is responsible for providing BlackDuckDetailsViewStateService
 */
public class BlackDuckDetailsViewStateServiceFactory extends AbstractProviderFactory<BlackDuckDetailsViewStateService, BlackDuckDetailsViewStateServiceImpl> {

	/**
	 * @see AbstractProviderFactory#getInterfaceType()
	 */
	@Override
	protected Class<BlackDuckDetailsViewStateService> getInterfaceType () {
		return BlackDuckDetailsViewStateService.class;
	}

	/**
	 * @see AbstractProviderFactory#createProvider(ServiceProvider)
	 */
	@Override
	protected BlackDuckDetailsViewStateServiceImpl createProvider ( final ServiceProvider serviceProvider ) {
		// Each call returns a new object whose popover fields start as null.
		return new BlackDuckDetailsViewStateServiceImpl( serviceProvider );
	}
}
