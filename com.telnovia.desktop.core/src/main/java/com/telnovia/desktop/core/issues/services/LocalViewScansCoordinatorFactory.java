/*
 * Supplies the local-view scan coordinator to the service lookup: create builds a
 * LocalViewScansCoordinatorImpl bound to the given provider only when the requested class is
 * exactly LocalViewScansCoordinator.
 */
package com.telnovia.desktop.core.issues.services;

import com.telnovia.desktop.core.issues.LocalViewScansCoordinator;
import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocalViewScansCoordinatorFactory implements ProviderFactory {

    @Nullable
    @Override
    public <T> T create(@NotNull Class<T> aClass, @NotNull ServiceProvider serviceProvider) {
        // This is an identity comparison, so a request for any other class, subtype or interface
        // yields null.
        if (aClass == LocalViewScansCoordinator.class) {
            return aClass.cast(new LocalViewScansCoordinatorImpl(serviceProvider));
        }
        return null;
    }
}
