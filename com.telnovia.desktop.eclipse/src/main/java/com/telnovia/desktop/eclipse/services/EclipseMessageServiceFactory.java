/*
 * Creates a new EclipseMessageService whenever MessageService is requested and returns null for
 * any other interface; cast converts the instance to the caller's type parameter without an
 * unchecked warning.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.MessageService;
import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EclipseMessageServiceFactory implements ProviderFactory {
	@Override
	public <T> @Nullable T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
		if (providerInterface == MessageService.class) {
			return providerInterface.cast(new EclipseMessageService());
		} else {
			return null;
		}
	}
}
