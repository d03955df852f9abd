/*
 * Factory that builds a ToolStateService when that concrete class is requested.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ToolStateServiceFactory implements ProviderFactory
{
    @Override
    @Nullable
    public <T> T create(@NotNull final Class<T> providerInterface, @NotNull final ServiceProvider serviceProvider)
    {
        // The key is the concrete class ToolStateService, not an interface. Each match builds a
        // new instance, and any other type returns null.
        if(providerInterface == ToolStateService.class)
        {
            return providerInterface.cast(new ToolStateService(serviceProvider));
        }

        return null;
    }

}
