/*
 * Returns a new EclipseOpenPreferencePageService on each request for exactly
 * OpenPreferencePageService, and null for any other interface. The serviceProvider argument is
 * ignored.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.OpenPreferencePageService;
import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EclipseOpenPreferencePageServiceFactory implements ProviderFactory {

	@Override
	@Nullable
	public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
		if (providerInterface == OpenPreferencePageService.class) {
			return providerInterface.cast(new EclipseOpenPreferencePageService());
		}
		return null;
	}

}
