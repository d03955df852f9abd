/*
 * Creates a new EclipseMarkerService for MarkerService requests only and returns null for any
 * other interface; the == test matches that interface exactly.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EclipseMarkerServiceFactory implements ProviderFactory {
	@Override
	public <T> @Nullable T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
		if (providerInterface == MarkerService.class) {
			return providerInterface.cast(new EclipseMarkerService());
		} else {
			return null;
		}
	}
}
