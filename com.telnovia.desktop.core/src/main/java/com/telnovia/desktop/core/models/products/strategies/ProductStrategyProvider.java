/*
 * Looks up the strategy for a product tile, and the strategy, if any, currently installing during
 * onboarding.
 */
package com.telnovia.desktop.core.models.products.strategies;

import com.telnovia.desktop.core.models.view.ProductTileEnum;

import java.util.Optional;

public interface ProductStrategyProvider {
    ProductStrategy getProductStrategy(ProductTileEnum product);

    Optional<ProductStrategy> getProductStrategyInOnboardingFlow();
}
