/*
 * Returns a new EclipseNotificationPopupService on each request for exactly
 * NotificationPopupService, and null for any other interface. The serviceProvider argument is not
 * used.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.NotificationPopupService;
import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EclipseNotificationPopupServiceFactory implements ProviderFactory {

	@Override
	@Nullable
	public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
		 if (providerInterface == NotificationPopupService.class) {
			 return providerInterface.cast(new EclipseNotificationPopupService());
		 } else {
			return null;
		}
	}

}
