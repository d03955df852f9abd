/*
 * Supplies the plug-in state service. Each request for PluginStateService creates a fresh
 * EclipsePluginStateService, and any other interface gets null.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.PluginStateService;
import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EclipsePluginStateServiceFactory implements ProviderFactory {
    public EclipsePluginStateServiceFactory() {
    }

    @Nullable
    @Override
    public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        if (providerInterface == PluginStateService.class) {
            // Construction reads and may write preferences, because the state service constructor
            // runs its version check.
            return providerInterface.cast(new EclipsePluginStateService());
        }
        return null;
    }
}
