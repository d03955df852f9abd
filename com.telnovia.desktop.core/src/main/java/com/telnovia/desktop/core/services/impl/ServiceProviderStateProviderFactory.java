/*
 * Builds a ServiceProviderStateProvider around the given service provider when asked for
 * PlugInStateProvider, and returns null for any other interface.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.services.PlugInStateProvider;
import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;

public class ServiceProviderStateProviderFactory implements ProviderFactory {
    @Override
    public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        // The check compares classes by identity, so a request for BackgroundWorkStateProvider or
        // DelayedPlugInStateProvider gets null even though the built object implements them.
        if (providerInterface == PlugInStateProvider.class) {
            return providerInterface.cast(new ServiceProviderStateProvider(serviceProvider));
        }
        return null;
    }
}
