/*
 * Configures the strategy for ProductTileEnum.COVERITY with two tools: Coverity is the main tool
 * and Sigma the secondary one, each with its own tool-state filter. It accepts two server types.
 * Entitlement comes from isCoverityEntitled. Only the main tool needs authentication, and that is
 * looked up from the Entitlement.
 */
package com.telnovia.desktop.core.models.products.strategies;

import com.telnovia.desktop.core.models.entitlement.Authentication;
import com.telnovia.desktop.core.models.entitlement.Entitlement;
import com.telnovia.desktop.core.models.view.ProductTileEnum;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEvent;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEventFilter;
import com.telnovia.desktop.core.services.events.types.toolstate.ToolStateEventFilter;
import com.telnovia.desktop.core.services.impl.CoveritySetupServiceImpl;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.ServerType;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;

public class CoverityProductStrategy extends ProductStrategy {
    public CoverityProductStrategy(ServiceProvider serviceProvider) {
        // Both tools share one CoveritySetupServiceImpl, so main and secondary install requests go
        // through the same service. hasSecondaryTool gives true here because Sigma is not Unknown.
        super(serviceProvider, new CoveritySetupServiceImpl(serviceProvider),
            ProductTileEnum.COVERITY, Arrays.asList(ServerType.CoverityConnect, ServerType.SynopsysPlatform),
            LicensedToolsConfig.Type.Coverity, LicensedToolsConfig.Type.Sigma, Messages.getMessage("ProductTile_CoverityToolTip"),
            Messages.getMessage("ProductTileCodeAnalysis"), Messages.getMessage("ProductTileEnum_CoverityDescriptionCSSE"),
            Messages.getMessage("ProductTileEnableCoverity"), ToolStateEventFilter.COVERITY,
            ToolStateEventFilter.SIGMA, EnumSet.of(EntitlementStateEventFilter.COVERITY));
    }

    @Override
    public boolean isEntitled(EntitlementStateEvent entitlementStateEvent) {
        return entitlementStateEvent.entitlement.isCoverityEntitled();
    }

    @Override
    public Map<LicensedToolsConfig.Type, Authentication> findAuthenticationType(Entitlement entitlement) {
        // The map has only the Coverity key, so no authentication entry is returned for the Sigma
        // secondary tool.
        return Collections.singletonMap(LicensedToolsConfig.Type.Coverity, entitlement.getCoverityAuthentication());
    }

    @Override
    public boolean isRequiresAuthentication(LicensedToolsConfig.Type toolType) {
        // Sigma, Unknown or any other type gives false.
        if (LicensedToolsConfig.Type.Coverity == toolType) {
            return true;
        }
        return false;
    }
}
