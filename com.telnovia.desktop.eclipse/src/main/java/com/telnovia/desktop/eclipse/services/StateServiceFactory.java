/*
 * Supplies the Eclipse issues view state service: a request for exactly IssuesViewStateService
 * gets a new StateServiceImpl bound to the given service provider, and any other interface gets
 * null.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StateServiceFactory implements ProviderFactory {

    @Override
    public <T> @Nullable T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        if (providerInterface == IssuesViewStateService.class) {
            return providerInterface.cast(new StateServiceImpl(serviceProvider));
        }
        return null;
    }

}
