/*
 * Creates a provider of the requested class from a service registry, and may return null.
 */
package com.telnovia.desktop.core.services;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProviderFactory {
    @Nullable
    <T> T create(@NotNull Class<T> providerClass, @NotNull ServiceProvider registry);
}
