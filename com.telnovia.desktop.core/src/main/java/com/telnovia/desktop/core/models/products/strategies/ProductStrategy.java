/*
 * Holds one product's fixed configuration for the products tab and routes its install actions to a
 * ProductSetupService. Every field is final and set once by the constructor, so a strategy's
 * tools, filters and texts do not change after creation. Callers read the configuration through
 * getters and build the tile through createProductTilePresenter. They also trigger setup, install,
 * retry and onboarding steps, which are passed straight to the setup service. Subclasses supply
 * the product-specific parts: the entitlement check, the authentication map and which tools need
 * authentication.
 */
package com.telnovia.desktop.core.models.products.strategies;

import com.telnovia.desktop.core.models.entitlement.Authentication;
import com.telnovia.desktop.core.models.entitlement.Entitlement;
import com.telnovia.desktop.core.models.tools.InstalledToolInfo;
import com.telnovia.desktop.core.models.view.ProductTileEnum;
import com.telnovia.desktop.core.models.view.ProductTileModel;
import com.telnovia.desktop.core.models.view.ProductsTabView;
import com.telnovia.desktop.core.models.view.TilePresenter;
import com.telnovia.desktop.core.scan.view.ProductTileViewPresenter;
import com.telnovia.desktop.core.services.ProductSetupService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.UiComponentFactory;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEvent;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEventFilter;
import com.telnovia.desktop.core.services.events.types.toolstate.ToolStateEventFilter;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.ServerType;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ProductStrategy extends ProviderBase {
    private final ProductSetupService productSetupService;
    private final ProductTileEnum productTileEnum;
    private final List<ServerType> serverTypes;
    private final LicensedToolsConfig.Type mainTool;
    /**
     * Set to LicensedToolsConfig.Type.Unknown when the product has only one tool; hasSecondaryTool
     * and retryDownload compare against this value.
     */
    private final LicensedToolsConfig.Type secondaryTool;
    private final String productInfoToolTip;
    private final String analysisTypeText;
    private final String productDescriptionText;
    private final String enableProductText;
    private final ToolStateEventFilter mainToolFilter;
    /**
     * May be null, as in the strategy whose secondary tool is Unknown.
     */
    private final ToolStateEventFilter secondaryToolFilter;
    /**
     * Entitlement event filters for this product; subclasses pass either a single-entry EnumSet or
     * the ALL_PRODUCTS set.
     */
    private final Set<EntitlementStateEventFilter> entitlementStateEventFilter;

    public ProductStrategy(ServiceProvider serviceProvider, ProductSetupService productSetupService,
                           ProductTileEnum productTileEnum, List<ServerType> serverTypes, LicensedToolsConfig.Type mainTool,
                           LicensedToolsConfig.Type secondaryTool, String productInfoToolTip, String analysisTypeText,
                           String productDescriptionText, String enableProductText, ToolStateEventFilter mainToolFilter,
                           ToolStateEventFilter secondaryToolFilter, Set<EntitlementStateEventFilter> entitlementStateEventFilter) {
        super(serviceProvider);

        this.productSetupService = productSetupService;
        this.productTileEnum = productTileEnum;
        this.serverTypes = serverTypes;
        this.mainTool = mainTool;
        this.secondaryTool = secondaryTool;
        this.productInfoToolTip = productInfoToolTip;
        this.analysisTypeText = analysisTypeText;
        this.productDescriptionText = productDescriptionText;
        this.enableProductText = enableProductText;
        this.mainToolFilter = mainToolFilter;
        this.secondaryToolFilter = secondaryToolFilter;
        this.entitlementStateEventFilter = entitlementStateEventFilter;
    }

    public void startSetup() {
        productSetupService.startSetup();
    }

    public ProductTileEnum getProductTileEnum() {
        return productTileEnum;
    }

    public List<ServerType> getServerTypes() {
        return serverTypes;
    }

    public LicensedToolsConfig.Type getMainTool() {
        return mainTool;
    }

    public LicensedToolsConfig.Type getSecondaryTool() {
        return secondaryTool;
    }

    public String getProductInfoToolTip() {
        return productInfoToolTip;
    }

    /**
     * Asks the UiComponentFactory service for a tile view bound to this strategy, pairs it with a
     * fresh model and hands both to a ProductTileViewPresenter. Each call builds a new model and
     * presenter.
     */
    public TilePresenter createProductTilePresenter(ProductsTabView view) {
        return new ProductTileViewPresenter(
            getServiceProvider(),
            getServiceProvider().getService(UiComponentFactory.class).getProductTile(view, this),
            createProductTileModel(),
            this
        );
    }

    protected ProductTileModel createProductTileModel() {
        // Both tool slots start as placeholders, so the secondary slot is filled even when
        // secondaryTool is Unknown.
        return new ProductTileModel(productTileEnum, createDefaultToolInfo(mainTool), createDefaultToolInfo(secondaryTool));
    }

    private InstalledToolInfo createDefaultToolInfo(LicensedToolsConfig.Type tool) {
        // Only the tool type carries information here; the three strings are empty and the flag is
        // false.
        return new InstalledToolInfo(tool, "", "", "", false);
    }

    public void updateOrInstallMainTool() {
        productSetupService.updateOrInstallMainTool();
    }

    public void updateOrInstallSecondaryTool() {
        productSetupService.updateOrInstallSecondaryTool();
    }

    public String getAnalysisLabelText() {
        return analysisTypeText;
    }

    public String getProductDescriptionText() {
        return productDescriptionText;
    }

    public String getEnableProductText() {
        return enableProductText;
    }

    /**
     * CoverityProductStrategy (secondary Sigma) gives true; BlackDuckProductStrategy (secondary
     * Unknown) gives false.
     */
    public boolean hasSecondaryTool() {
        if (secondaryTool != LicensedToolsConfig.Type.Unknown) {
            return true;
        }
        return false;
    }

    public ToolStateEventFilter getMainToolFilter() {
        return mainToolFilter;
    }

    public ToolStateEventFilter getSecondaryToolFilter() {
        return secondaryToolFilter;
    }

    /**
     * Decides from the event's entitlement whether this product is licensed; each subclass reads a
     * different flag.
     */
    public abstract boolean isEntitled(EntitlementStateEvent entitlementStateEvent);

    public Set<EntitlementStateEventFilter> getEntitlementStateFilter() {
        return entitlementStateEventFilter;
    }

    /**
     * Maps each tool that needs credentials to its Authentication taken from the Entitlement; the
     * map may be empty.
     */
    public abstract Map<LicensedToolsConfig.Type, Authentication> findAuthenticationType(Entitlement entitlement);

    public abstract boolean isRequiresAuthentication(LicensedToolsConfig.Type toolType);

    public void continueInstallingSecondTool() {
        productSetupService.continueInstallingSecondTool();
    }

    public boolean isProductInstallingInOnboardingFlow() {
        return productSetupService.isProductInstallingInOnboardingFlow();
    }

    /**
     * Defaults to false, so a main-tool retry reinstalls only that tool;
     * StandardEditionProductStrategy overrides it.
     */
    public boolean continueMultiToolDownload() {
        return false;
    }

    /**
     * Checks the main tool before the secondary one and ignores a type equal to neither. Example:
     * for StandardEditionProductStrategy, a retry for Sigma during onboarding finds
     * continueMultiToolDownload true and restarts the whole setup. Outside onboarding the same
     * call reinstalls only the main tool. A retry for Blackduck goes to
     * updateOrInstallSecondaryTool.
     */
    public void retryDownload(LicensedToolsConfig.Type toolType) {
        if (toolType == getMainTool()) {
            if (continueMultiToolDownload()) {
                startSetup();
            } else {
                updateOrInstallMainTool();
            }
        } else if (toolType == getSecondaryTool()) {
            updateOrInstallSecondaryTool();
        }
    }

    public void continueOnboardingToolInstallFlow(LicensedToolsConfig.Type tool) {
        productSetupService.continueOnboardingToolInstallFlow(tool);
    }
}
