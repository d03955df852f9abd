/*
 * Provider factory that builds a new IssueCoordinatorImpl when asked for IssueCoordinator and
 * returns null for any other interface.
 */
package com.telnovia.desktop.core.scan;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IssueCoordinatorFactory implements ProviderFactory {
    @Nullable
    @Override
    public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        // Class objects are compared by identity, so a subinterface of IssueCoordinator does not
        // match.
        if (providerInterface == IssueCoordinator.class) {
            return providerInterface.cast(new IssueCoordinatorImpl(serviceProvider));
        }
        return null;
    }
}
