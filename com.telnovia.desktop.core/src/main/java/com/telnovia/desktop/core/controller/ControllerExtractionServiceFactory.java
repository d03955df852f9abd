/*
 * Provider factory that builds a ControllerExtractionServiceImpl only when
 * ControllerExtractionService is requested. For any other interface it returns null.
 */
package com.telnovia.desktop.core.controller;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ControllerExtractionServiceFactory implements ProviderFactory {
    @Nullable
    @Override
    public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        if (providerInterface == ControllerExtractionService.class) {
            return providerInterface.cast(new ControllerExtractionServiceImpl(serviceProvider));
        }
        return null;
    }
}
