/*
 * Provider factory that builds a new MyViewScansCoordinatorImpl when asked for
 * MyViewScansCoordinator and returns null for any other interface.
 */
package com.telnovia.desktop.core.issues.services;

import com.telnovia.desktop.core.issues.MyViewScansCoordinator;
import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MyViewScansCoordinatorFactory implements ProviderFactory {

    @Nullable
    @Override
    public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        // Identity comparison, so only the exact interface class matches; subtypes or other
        // interfaces fall through to null.
        if (providerInterface == MyViewScansCoordinator.class) {
            return providerInterface.cast(new MyViewScansCoordinatorImpl(serviceProvider));
        }
        return null;
    }
}
