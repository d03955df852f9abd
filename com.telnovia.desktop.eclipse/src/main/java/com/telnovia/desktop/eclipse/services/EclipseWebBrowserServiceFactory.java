/*
 * ProviderFactory that returns a new EclipseWebBrowserService when WebBrowserService is requested
 * and null otherwise, so other lookups skip it. The ServiceProvider argument is ignored.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.WebBrowserService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EclipseWebBrowserServiceFactory implements ProviderFactory {

	@Override
	public <T> @Nullable T create(@NotNull Class<T> serviceInterface, @NotNull ServiceProvider serviceProvider) {
		if (serviceInterface == WebBrowserService.class) {
			return serviceInterface.cast(new EclipseWebBrowserService());
		}

        return null;
	}
}
