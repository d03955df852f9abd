/*
 * Supplies the proxy service. When asked for ProxyService, create returns a new
 * EclipseProxyService bound to the given service provider; for any other interface it returns
 * null.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ProxyService;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides the proxy service.
 */
public class EclipseProxyServiceFactory implements ProviderFactory {
    @Nullable
    @Override
    public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        if (providerInterface == ProxyService.class) {
            // Creates a fresh instance on each call, and the service provider is handed to the
            // base proxy service.
            return providerInterface.cast(new EclipseProxyService(serviceProvider));
        }
        return null;
    }
}
