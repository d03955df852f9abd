package com.telnovia.desktop.core.services;

import com.google.common.util.concurrent.ListenableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link PlugInStateProvider} encapsulates plug-in state which can asynchronously be reset and returned to an initial state.
 * <p>
 * In the use case of state providers such as the view and it's models, their state is initialized first.
 * In cases when they are reset/cleared due to state changes, they are reset and re-initialized seamlessly.
 */
public interface PlugInStateProvider {
    /**
     * Must never return null. Callers wait on the future until the reset is finished.
     */
    @NotNull
    ListenableFuture<Void> resetAsync();
}
