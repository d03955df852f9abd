/*
 * ProviderFactory that returns a new EclipseViewService when ViewService is requested and null for
 * any other interface. The ServiceProvider is not passed to the view service.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.ViewService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EclipseViewServiceFactory implements ProviderFactory {
    @Override
    public <T> @Nullable T create(@NotNull Class<T> serviceInterface, @NotNull ServiceProvider serviceProvider) {
        if (serviceInterface == ViewService.class) {
            return serviceInterface.cast(new EclipseViewService());
        }

        return null;
    }
}
