/*
 * Supplies table columns for issue tabs: a request for TableColumnsProvider gets a fresh
 * TableColumnsProviderImpl on each call, any other interface gets null, and the service provider
 * argument is not used.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.models.issues.tabs.strategies.TableColumnsProvider;
import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TableColumnProviderFactory implements ProviderFactory {

    @Override
    @Nullable
    public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        if (providerInterface == TableColumnsProvider.class) {
            return providerInterface.cast(new TableColumnsProviderImpl());
        }
        return null;
    }
}
