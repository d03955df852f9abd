/*
 * Looks up a service by class, annotated never to return null, and lists the providers for a class
 * as an immutable list.
 */
package com.telnovia.desktop.core.services;

import com.google.common.collect.ImmutableList;

import org.jetbrains.annotations.NotNull;

public interface ServiceProvider {
    @NotNull
    <T> T getService(@NotNull Class<T> serviceClass);

    @NotNull
    <T> ImmutableList<T> getProviders(@NotNull Class<T> providerClass);
}
