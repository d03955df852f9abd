package com.telnovia.desktop.core.services.internal.test;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An extension of the service provider that allows for overriding services during tests.
 * 
 * NOTE: This is NOT intended for production, it is only intended for test overrides!!!
 */
@VisibleForTesting
public interface TestableServiceProvider extends ServiceProvider {

	<T> void replaceService(@NotNull Class<T> type, @Nullable T service);
	<T> void replaceService(@NotNull Class<T> type, @NotNull Supplier<? extends T> supplier);
	<T> void replaceProviders(@NotNull final Class<T> type, @NotNull ImmutableList<T> providers);
	<T> void replaceProviders(@NotNull final Class<T> type, @NotNull final Supplier<? extends ImmutableList<T>> supplier);
}
