/*
 * Factory that builds a ToolSetupEventServiceImpl when ToolSetupEventService is requested.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.ToolSetupEventService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ToolSetupEventServiceFactory implements ProviderFactory
{
    @Override
    @Nullable
    public <T> T create(@NotNull final Class<T> providerInterface, @NotNull final ServiceProvider serviceProvider)
    {
        // The request must be exactly ToolSetupEventService.class. Any other type returns null so
        // another factory can be tried.
        if(providerInterface == ToolSetupEventService.class)
        {
            return providerInterface.cast(new ToolSetupEventServiceImpl(serviceProvider));
        }

        return null;
    }
}
