/*
 * Factory that builds a StateUpdateServiceImpl when StateUpdateService is requested.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.StateUpdateService;

import org.jetbrains.annotations.NotNull;

public class StateUpdateServiceFactory implements ProviderFactory
{
	@Override
	public <T> T create(@NotNull final Class<T> providerInterface, @NotNull final ServiceProvider serviceProvider)
	{
		// Matching is by exact class identity, so subtypes or other interfaces fall through to
		// null and the next factory can handle them.
		if(providerInterface == StateUpdateService.class)
		{
			return providerInterface.cast(new StateUpdateServiceImpl(serviceProvider));
		}
		return null;
	}
}
