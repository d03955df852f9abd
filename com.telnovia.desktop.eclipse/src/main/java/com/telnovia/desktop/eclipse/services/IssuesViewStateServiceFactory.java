/*
 * Builds the Eclipse issues view state service for a service provider: create answers only
 * requests for IssuesViewStateService and returns null for any other interface.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IssuesViewStateServiceFactory implements ProviderFactory {
    @Nullable
    @Override
    public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        // Identity comparison, so a subtype or superinterface of IssuesViewStateService gets null.
        if (providerInterface == IssuesViewStateService.class) {
            return providerInterface.cast(new IssuesViewStateServiceImpl(serviceProvider));
        }

        return null;
    }
}
