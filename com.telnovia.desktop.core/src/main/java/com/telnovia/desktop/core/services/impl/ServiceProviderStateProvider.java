/*
 * Adapts a ServiceProvider to three state interfaces, forwarding each call when the provider
 * implements the matching interface. When it does not, each method falls back to a neutral answer:
 * a future completed with FALSE, the future from MoreFutures.immediateNull, or no action. The
 * three checks are independent, so a provider may support any mix of them.
 */
package com.telnovia.desktop.core.services.impl;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.services.BackgroundWorkStateProvider;
import com.telnovia.desktop.core.services.DelayedPlugInStateProvider;
import com.telnovia.desktop.core.services.PlugInStateProvider;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;

import org.jetbrains.annotations.NotNull;

public class ServiceProviderStateProvider implements BackgroundWorkStateProvider, PlugInStateProvider, DelayedPlugInStateProvider {
    @NotNull
    private final ServiceProvider serviceProvider;

    public ServiceProviderStateProvider(@NotNull ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @Override
    @NotNull
    public ListenableFuture<Boolean> joinPendingOperationsAsync() {
        if (!(serviceProvider instanceof BackgroundWorkStateProvider)) {
            return Futures.immediateFuture(Boolean.FALSE);
        }
        BackgroundWorkStateProvider stateProvider = (BackgroundWorkStateProvider) serviceProvider;
        return stateProvider.joinPendingOperationsAsync();
    }

    @Override
    @NotNull
    public ListenableFuture<Void> resetAsync() {
        // Both branches return a future, so callers can chain on the result without knowing which
        // case applied.
        if (!(serviceProvider instanceof PlugInStateProvider)) {
            return MoreFutures.immediateNull();
        }
        PlugInStateProvider stateProvider = (PlugInStateProvider) serviceProvider;
        return stateProvider.resetAsync();
    }

    @Override
    public void reset() {
        // There is no result to return, so an unsupported provider makes this call a no-op.
        if (!(serviceProvider instanceof DelayedPlugInStateProvider)) {
            return;
        }
        DelayedPlugInStateProvider stateProvider = (DelayedPlugInStateProvider) serviceProvider;
        stateProvider.reset();
    }
}
