/*
 * Creates a WorkingDirectoryPathValidatorImpl, handing it the service provider it uses to look up
 * the controller extraction service, only when the requested interface is exactly
 * WorkingDirectoryPathValidator; otherwise returns null.
 */
package com.telnovia.desktop.core.utils.validators;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorkingDirectoryPathValidatorFactory implements ProviderFactory {
    @Nullable
    @Override
    public <T> T create(
            @NotNull Class<T> providerInterface,
            @NotNull ServiceProvider serviceProvider)
    {
        return (providerInterface == WorkingDirectoryPathValidator.class)
                ? providerInterface.cast(new WorkingDirectoryPathValidatorImpl(serviceProvider))
                : null;
    }
}
