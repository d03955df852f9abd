/*
 * ProviderFactory that returns a new EclipseURLService bound to the given ServiceProvider when
 * URLService is requested. A null result makes EclipseServiceProvider skip this factory for other
 * interfaces.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.URLService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EclipseURLServiceFactory implements ProviderFactory {

    @Override
    public <T> @Nullable T create(@NotNull Class<T> serviceInterface, @NotNull ServiceProvider serviceProvider) {
        if (serviceInterface == URLService.class) {
            // The cast is checked at runtime against the requested interface, which here is
            // URLService itself.
            return serviceInterface.cast(new EclipseURLService(serviceProvider));
        }

        return null;
    }

}
