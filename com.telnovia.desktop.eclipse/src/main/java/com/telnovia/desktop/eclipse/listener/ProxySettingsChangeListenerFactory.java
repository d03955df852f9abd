/*
 * Creates a new ProxySettingsChangeListener only when exactly that class is requested and returns
 * null for any other interface; the service provider argument goes unused.
 */
package com.telnovia.desktop.eclipse.listener;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Factory to create a {@link ProxySettingsChangeListener}
 */
public class ProxySettingsChangeListenerFactory implements ProviderFactory {

    @Nullable
    @Override
    public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        if (providerInterface == ProxySettingsChangeListener.class) {
            // Constructing the listener already triggers one proxy sync.
            return providerInterface.cast(new ProxySettingsChangeListener());
        }
        return null;
    }
}
