/*
 * Configures the strategy for ProductTileEnum.BLACKDUCK. It has a single main tool, a single
 * server type and its own display texts, and it answers entitlement and authentication questions
 * from an Entitlement. Its secondaryTool is Unknown, so the base class reports no secondary tool.
 * Tool-state filtering and entitlement filtering each rest on one filter.
 */
package com.telnovia.desktop.core.models.products.strategies;

import com.telnovia.desktop.core.models.entitlement.Authentication;
import com.telnovia.desktop.core.models.entitlement.Entitlement;
import com.telnovia.desktop.core.models.view.ProductTileEnum;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEvent;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEventFilter;
import com.telnovia.desktop.core.services.events.types.toolstate.ToolStateEventFilter;
import com.telnovia.desktop.core.services.impl.BlackDuckSetupServiceImpl;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.ServerType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;

public class BlackDuckProductStrategy extends ProductStrategy {
    public BlackDuckProductStrategy(ServiceProvider serviceProvider) {
        // Builds its own BlackDuckSetupServiceImpl from the shared provider. The secondary tool
        // filter is null, paired with the Unknown secondary tool, and hasSecondaryTool returns
        // false for this strategy.
        super(serviceProvider, new BlackDuckSetupServiceImpl(serviceProvider),
            ProductTileEnum.BLACKDUCK, Collections.singletonList(ServerType.BlackDuckHub),
            LicensedToolsConfig.Type.Blackduck, LicensedToolsConfig.Type.Unknown, Messages.getMessage("ProductTile_BlackDuckTooltip"),
            Messages.getMessage("ProductTileOpenSourceAnalysis"), Messages.getMessage("ProductTileEnum_BlackDuckDescriptionCSSE"),
            Messages.getMessage("ProductTileEnableBlackDuck"), ToolStateEventFilter.BLACK_DUCK,
            null, EnumSet.of(EntitlementStateEventFilter.BLACK_DUCK));
    }

    @Override
    public boolean isEntitled(EntitlementStateEvent entitlementStateEvent) {
        return entitlementStateEvent.entitlement.isBlackDuckEntitled();
    }

    @Override
    public Map<LicensedToolsConfig.Type, Authentication> findAuthenticationType(Entitlement entitlement) {
        // The map holds one entry, keyed by the main tool, whose value is read from the
        // entitlement.
        return Collections.singletonMap(LicensedToolsConfig.Type.Blackduck, entitlement.getBlackDuckAuthentication());
    }

    @Override
    public boolean isRequiresAuthentication(LicensedToolsConfig.Type toolType) {
        // Returns true for every tool type, including types this product does not use, such as
        // Unknown.
        return true;
    }
}
