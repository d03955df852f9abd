/*
 * Creates a new StateResetServiceImpl bound to the given service provider when asked for
 * StateResetService, and returns null for every other interface.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.StateResetService;

import org.jetbrains.annotations.NotNull;

public class StateResetServiceFactory implements ProviderFactory {
    @Override
    public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        // Matches by class identity only, so subtypes or supertypes of StateResetService are not
        // served.
        if (providerInterface == StateResetService.class) {
            return providerInterface.cast(new StateResetServiceImpl(serviceProvider));
        }
        return null;
    }
}
