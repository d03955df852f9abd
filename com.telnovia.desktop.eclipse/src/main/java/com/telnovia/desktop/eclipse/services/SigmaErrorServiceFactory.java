/*
 * ProviderFactory that returns a new SigmaErrorServiceImpl bound to the requesting ServiceProvider
 * when SigmaErrorService is requested. For any other interface it returns null, so the lookup
 * moves on.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.SigmaErrorService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SigmaErrorServiceFactory implements ProviderFactory {

    @Override
    public <T> @Nullable T create(@NotNull Class<T> serviceInterface, @NotNull ServiceProvider serviceProvider) {
        if (serviceInterface == SigmaErrorService.class) {
            return serviceInterface.cast(new SigmaErrorServiceImpl(serviceProvider));
        }

        return null;
    }
}
