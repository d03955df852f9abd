/*
 * Base presenter for a product tile that builds one ToolDetailsPresenter per tool of its
 * ProductStrategy and passes entitlement, authentication and availability changes on to them. When
 * a view exists, the constructor creates the main tool's presenter and, if the strategy has a
 * secondary tool, that tool's presenter as well; otherwise it hides the secondary details area.
 * Each child gets its own ToolDetailsModel built from the tile model's flags, along with the
 * strategy's update-or-install action for its tool. Entitlement changes come in through
 * handleEntitlementEvent, which is registered with PluginEventService under the strategy's
 * entitlement filter.
 */
package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.models.products.strategies.ProductStrategy;
import com.telnovia.desktop.core.models.tools.InstalledToolInfo;
import com.telnovia.desktop.core.models.tools.ToolDetailsModel;
import com.telnovia.desktop.core.models.view.ProductTileModel;
import com.telnovia.desktop.core.models.view.ProductTileView;
import com.telnovia.desktop.core.models.view.TilePresenter;
import com.telnovia.desktop.core.models.view.ToolDetailsView;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.events.PluginEventService;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEventListener;
import com.telnovia.desktop.core.services.events.types.toolstate.ToolStateEventFilter;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractTileViewPresenter<TView extends ProductTileView> extends AbstractViewPresenter<TView, ProductTileModel> implements TilePresenter {

    protected final ProductStrategy strategy;
    /**
     * Keyed by tool type; LinkedHashMap keeps insertion order, so broadcasts reach the main tool's
     * presenter before the secondary one's.
     */
    private final Map<LicensedToolsConfig.Type, ToolDetailsPresenter> toolDetailsPresenters;

    protected AbstractTileViewPresenter(@NotNull ServiceProvider serviceProvider, @NotNull TView view, @NotNull ProductTileModel model, ProductStrategy strategy) {
        super(serviceProvider, view, model);
        this.strategy = strategy;
        this.toolDetailsPresenters = new LinkedHashMap<>();
        getView().ifPresent(notNullView -> {
            // The authenticated flag is the inverse of whether the strategy requires
            // authentication for that tool, so a tool that needs none starts out as authenticated.
            toolDetailsPresenters.put(strategy.getMainTool(),
                    createToolDetailPresenter(
                            strategy.getMainToolFilter(),
                            notNullView.getMainToolDetails(),
                            model.getMainToolInfo(),
                            model.isEntitled(),
                            !strategy.isRequiresAuthentication(strategy.getMainTool()),
                            model.isAvailable(),
                            strategy::updateOrInstallMainTool));
            if (strategy.hasSecondaryTool()) {
                toolDetailsPresenters.put(strategy.getSecondaryTool(),
                        createToolDetailPresenter(
                                strategy.getSecondaryToolFilter(),
                                notNullView.getSecondaryToolDetails(),
                                model.getSecondaryToolInfo(),
                                model.isEntitled(),
                                !strategy.isRequiresAuthentication(strategy.getSecondaryTool()),
                                model.isAvailable(),
                                strategy::updateOrInstallSecondaryTool));

            } else {
                notNullView.hideSecondaryToolDetails();
            }
            getServiceProvider().getService(PluginEventService.class).addPluginEventListener((EntitlementStateEventListener) this::handleEntitlementEvent, strategy.getEntitlementStateFilter());
        });
    }

    @Override
    public TView getTile() {
        // Requires a view: with none, Optional.get throws NoSuchElementException.
        return getView().get();
    }

    private ToolDetailsPresenter createToolDetailPresenter(ToolStateEventFilter filter, ToolDetailsView view, InstalledToolInfo toolInfo, boolean entitled, boolean authenticated, boolean available, Runnable updateOrInstallAction) {
        // The child presenter gets this fresh model, the tool's state-event filter and the action
        // it runs to update or install the tool.
        ToolDetailsModel toolDetailsModel = new ToolDetailsModel(toolInfo, entitled, authenticated, available);
        return new ToolDetailsPresenter(getServiceProvider(), view, toolDetailsModel, filter, updateOrInstallAction);
    }

    /**
     * Entitlement applies to the whole product, so every tool presenter on the tile receives the
     * change.
     */
    protected void onEntitlementChanged(boolean isEntitled) {
        for (ToolDetailsPresenter toolDetailsPresenter : toolDetailsPresenters.values()) {
            toolDetailsPresenter.onEntitlementChanged(isEntitled);
        }
    }

    /**
     * Only the matching tool is told; a type with no presenter, such as a secondary tool on a
     * single-tool tile, is ignored.
     */
    protected void onAuthenticationStateChanged(LicensedToolsConfig.Type toolType, boolean isAuthenticated) {
        Optional.ofNullable(toolDetailsPresenters.get(toolType))
                .ifPresent(presenter -> presenter.onAuthenticationChanged(isAuthenticated));
    }

    /**
     * Like entitlement, availability goes to every tool presenter.
     */
    protected void onAvailabilityChanged(boolean available) {
        for (ToolDetailsPresenter toolDetailsPresenter : toolDetailsPresenters.values()) {
            toolDetailsPresenter.onAvailabilityChanged(available);
        }
    }
}
