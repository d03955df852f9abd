/*
 * Factory that builds a new ProductsCoordinatorImpl for ProductsCoordinator and answers
 * ProductsTabPresenterProvider by looking up the registered ProductsCoordinator service, so both
 * interfaces resolve to that object; other types yield null.
 */
package com.telnovia.desktop.core.scan;

import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.ProductsTabPresenterProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProductsCoordinatorFactory implements ProviderFactory {
    @Nullable
    @Override
    public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        if (providerInterface == ProductsCoordinator.class) {
            return providerInterface.cast(new ProductsCoordinatorImpl(serviceProvider));
        } else if (providerInterface == ProductsTabPresenterProvider.class) {
            // The cast works only if the registered ProductsCoordinator also implements
            // ProductsTabPresenterProvider, as ProductsCoordinatorImpl does; otherwise Class.cast
            // throws ClassCastException.
            return providerInterface.cast(serviceProvider.getService(ProductsCoordinator.class));
        }

        return null;
    }
}
