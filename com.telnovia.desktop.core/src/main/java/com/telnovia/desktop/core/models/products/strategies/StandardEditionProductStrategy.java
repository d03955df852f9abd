/*
 * Configures a bundle strategy whose main tool is Sigma and secondary tool is Blackduck, with no
 * server types, empty display texts and entitlement filtering on all products. It builds its own
 * tile presenter type and is entitled through isStandardEditionEntitled. It needs no
 * authentication for any tool. During onboarding it turns a main-tool retry into a full setup
 * restart.
 */
package com.telnovia.desktop.core.models.products.strategies;

import com.telnovia.desktop.core.models.entitlement.Authentication;
import com.telnovia.desktop.core.models.entitlement.Entitlement;
import com.telnovia.desktop.core.models.view.ProductTileEnum;
import com.telnovia.desktop.core.models.view.ProductsTabView;
import com.telnovia.desktop.core.models.view.TilePresenter;
import com.telnovia.desktop.core.scan.view.StandardEditionTileViewPresenter;
import com.telnovia.desktop.core.services.ProductSetupService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.UiComponentFactory;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEvent;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEventFilter;
import com.telnovia.desktop.core.services.events.types.toolstate.ToolStateEventFilter;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class StandardEditionProductStrategy extends ProductStrategy {
    /**
     * The setup service comes from the caller instead of being built here;
     * ProductStrategyProviderImpl passes a StandardEditionSetupServiceImpl.
     */
    public StandardEditionProductStrategy(ServiceProvider serviceProvider, ProductSetupService productSetupService) {
        super(serviceProvider, productSetupService,
            ProductTileEnum.STANDARD_EDITION, new ArrayList<>(),
            LicensedToolsConfig.Type.Sigma, LicensedToolsConfig.Type.Blackduck, "",
            "", "", "", ToolStateEventFilter.SIGMA,
            ToolStateEventFilter.BLACK_DUCK, EntitlementStateEventFilter.ALL_PRODUCTS);
    }

    @Override
    public TilePresenter createProductTilePresenter(ProductsTabView view) {
        // The tile comes from getStandardEditionTile, which receives the tile enum instead of this
        // strategy; the presenter still gets this strategy.
        return new StandardEditionTileViewPresenter(
            getServiceProvider(),
            getServiceProvider().getService(UiComponentFactory.class).getStandardEditionTile(view, getProductTileEnum()),
            createProductTileModel(),
            this
        );
    }

    @Override
    public boolean isEntitled(EntitlementStateEvent entitlementStateEvent) {
        return entitlementStateEvent.entitlement.isStandardEditionEntitled();
    }

    @Override
    public Map<LicensedToolsConfig.Type, Authentication> findAuthenticationType(Entitlement entitlement) {
        // An empty map means no tool is looked up for credentials, matching
        // isRequiresAuthentication below.
        return Collections.emptyMap();
    }

    @Override
    public boolean isRequiresAuthentication(LicensedToolsConfig.Type toolType) {
        return false;
    }

    @Override
    public boolean continueMultiToolDownload() {
        // Ties retry behaviour to onboarding: while onboarding is installing this product,
        // retryDownload for Sigma calls startSetup instead of reinstalling only Sigma.
        return isProductInstallingInOnboardingFlow();
    }
}
