/*
 * Registers ProductStrategyProviderImpl as the implementation of ProductStrategyProvider with the
 * shared provider factory base.
 */
package com.telnovia.desktop.core.models.products.strategies;

import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.AbstractProviderFactory;

public class ProductStrategyProviderFactory extends AbstractProviderFactory<ProductStrategyProvider, ProductStrategyProviderImpl> {
    @Override
    protected ProductStrategyProviderImpl createProvider(ServiceProvider serviceProvider) {
        // Each call builds a new provider, which in turn creates a fresh strategy for every
        // product.
        return new ProductStrategyProviderImpl(serviceProvider);
    }

    @Override
    protected Class<ProductStrategyProvider> getInterfaceType() {
        return ProductStrategyProvider.class;
    }
}
