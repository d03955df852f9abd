/*
 * Supplies the scan log state service: create builds a new ScanLogStateServiceImpl, bound to the
 * given service provider, only when asked for ScanLogStateService, otherwise returning null.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.ScanLogStateService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScanLogStateServiceFactory implements ProviderFactory {
    @Nullable
    @Override
    public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        if (providerInterface == ScanLogStateService.class) {
            // A new instance per matching call; the cast only satisfies the generic return type.
            return providerInterface.cast(new ScanLogStateServiceImpl(serviceProvider));
        }

        return null;
    }
}
