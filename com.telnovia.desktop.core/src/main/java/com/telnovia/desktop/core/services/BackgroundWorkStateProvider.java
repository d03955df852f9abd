package com.telnovia.desktop.core.services;

import com.google.common.util.concurrent.ListenableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link PlugInStateProvider} which asynchronously handles tasks which must be done in the background.
 */
public interface BackgroundWorkStateProvider extends PlugInStateProvider {
    /**
     * The future carries a boolean result once pending background operations have been joined.
     */
    @NotNull
    ListenableFuture<Boolean> joinPendingOperationsAsync();
}
