/*
 * Creates the Eclipse controller-extraction service on request. create answers only when asked for
 * exactly ControllerExtractionService, returning a new EclipseControllerExtractionService bound to
 * the service provider, and returns null for any other interface.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.controller.ControllerExtractionService;
import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EclipseControllerExtractionServiceFactory implements ProviderFactory {
    @Nullable
    @Override
    public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        // This is an identity comparison, so any other class, including a subtype, falls through
        // to null.
        if(providerInterface == ControllerExtractionService.class){
            return providerInterface.cast(new EclipseControllerExtractionService(serviceProvider));
        }

        return null;
    }
}
