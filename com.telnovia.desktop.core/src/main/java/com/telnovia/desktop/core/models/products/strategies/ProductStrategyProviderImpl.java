/*
 * Creates one strategy per supported product when constructed and keeps them in a map keyed by
 * tile enum. Every lookup therefore returns the same strategy instance.
 */
package com.telnovia.desktop.core.models.products.strategies;

import com.telnovia.desktop.core.models.view.ProductTileEnum;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.services.impl.StandardEditionSetupServiceImpl;

import java.util.HashMap;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public class ProductStrategyProviderImpl extends ProviderBase implements ProductStrategyProvider {
    private final HashMap<ProductTileEnum, ProductStrategy> productStrategies = new HashMap<>();

    public ProductStrategyProviderImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
            productStrategies.put(ProductTileEnum.COVERITY, new CoverityProductStrategy(serviceProvider));
            productStrategies.put(ProductTileEnum.BLACKDUCK, new BlackDuckProductStrategy(serviceProvider));
            // Only StandardEditionProductStrategy gets its setup service injected here; the other
            // two build their own.
            productStrategies.put(ProductTileEnum.STANDARD_EDITION, new StandardEditionProductStrategy(serviceProvider, new StandardEditionSetupServiceImpl(serviceProvider)));
    }

    @Override
    public ProductStrategy getProductStrategy(ProductTileEnum product) {
        // Returns null for any tile enum other than the three registered above.
        return productStrategies.get(product);
    }

    @Override
    public Optional<ProductStrategy> getProductStrategyInOnboardingFlow() {
        // HashMap order is unspecified, so if several setup services report onboarding installs,
        // this code does not fix which one is returned.
        return productStrategies.values().stream()
            .filter(ProductStrategy::isProductInstallingInOnboardingFlow)
            .findFirst();
    }
}
