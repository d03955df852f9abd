/*
 * Registers BlackDuckComponentUpdateServiceImpl as the provider for the
 * BlackDuckComponentUpdateService interface through AbstractProviderFactory, building a new
 * implementation around the given ServiceProvider on each createProvider call.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.scan.BlackDuckComponentUpdateService;
import com.telnovia.desktop.core.services.ServiceProvider;

public class BlackDuckComponentUpdateServiceFactory extends AbstractProviderFactory<BlackDuckComponentUpdateService, BlackDuckComponentUpdateServiceImpl> {

	@Override
	protected Class<BlackDuckComponentUpdateService> getInterfaceType() {
		return BlackDuckComponentUpdateService.class;
	}

	@Override
	protected BlackDuckComponentUpdateServiceImpl createProvider ( final ServiceProvider serviceProvider ) {
		return new BlackDuckComponentUpdateServiceImpl( serviceProvider );
	}
}
