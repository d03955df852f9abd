/*
 * Supplies the Eclipse plug-in initialization service. When asked for PluginInitializationService,
 * create builds a new EclipsePluginInitializationService around the given service provider; for
 * any other interface it returns null.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.PluginInitializationService;
import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EclipsePluginInitializationServiceFactory implements ProviderFactory {
    public EclipsePluginInitializationServiceFactory() {
    }

    @Nullable
    @Override
    public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        // The check compares class identity, so only that exact interface matches and a subtype or
        // any other interface gets null.
        if (providerInterface == PluginInitializationService.class) {
            return providerInterface.cast(new EclipsePluginInitializationService(serviceProvider));
        }
        return null;
    }
}
