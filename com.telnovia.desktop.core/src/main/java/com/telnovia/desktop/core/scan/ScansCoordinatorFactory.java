/*
 * Builds the ScansCoordinator for a service provider, returning a new ScansCoordinatorImpl bound
 * to that provider when asked for ScansCoordinator, and null for any other interface.
 */
package com.telnovia.desktop.core.scan;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScansCoordinatorFactory implements ProviderFactory {

    @Override
    public @Nullable
    <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        if (providerInterface == ScansCoordinator.class) {
            return providerInterface.cast(new ScansCoordinatorImpl(serviceProvider));
        }

        return null;
    }
}
