/*
 * Presents the standard edition product tile, which shows tool status and license information. The
 * constructor pushes the model's license to the view, and initView wires each link and button to
 * the coordinator, dialog, notification or URL services and sets the analysis labels per tool
 * type. handleEntitlementEvent applies entitlement changes on the main thread, updating
 * availability, license and entitlement in the model and telling the view only what changed.
 * updateTile fetches the license on a background thread and posts the loading and final views back
 * to the main thread.
 */
package com.telnovia.desktop.core.scan.view;

import com.google.common.base.Function;
import com.telnovia.desktop.core.models.license.StandardEditionLicense;
import com.telnovia.desktop.core.models.products.strategies.ProductStrategy;
import com.telnovia.desktop.core.models.view.ProductTileModel;
import com.telnovia.desktop.core.models.view.StandardEditionProductTileView;
import com.telnovia.desktop.core.models.view.TilePresenter;
import com.telnovia.desktop.core.scan.ProductsCoordinator;
import com.telnovia.desktop.core.services.DialogService;
import com.telnovia.desktop.core.services.NotificationPopupService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.StandardEditionLicenseService;
import com.telnovia.desktop.core.services.URLService;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEvent;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

import org.jetbrains.annotations.NotNull;

/**
 * Presenter for Standard Edition Tiles -- Coverity and BlackDuck. Contains
 * Coverity and BlackDuck status + licensing information.
 */
public class StandardEditionTileViewPresenter extends AbstractTileViewPresenter<StandardEditionProductTileView>
        implements TilePresenter {

    public StandardEditionTileViewPresenter(@NotNull ServiceProvider serviceProvider,
            @NotNull StandardEditionProductTileView view, @NotNull ProductTileModel model,
            @NotNull ProductStrategy strategy) {
        super(serviceProvider, view, model, strategy);

        getView().ifPresent(notNullView -> {
            // Seeds the view with the model's current license, description and availability, so
            // the tile is filled before any entitlement event arrives.
            notNullView.onLicenseChanged(model.getLicense(), model.getProductTileEnum().getDescription(),
                    model.isAvailable());
        });
    }

    @Override
    protected void initView(ProductTileModel model) {
        super.initView(model);
        getView().ifPresent(view -> {
            view.setLaunchTrialAction(this::showStandardEditionRegistrationDialog);
            view.setOnRefreshLicenseLinkClicked(this::onRefreshLicenseLinkClicked);
            view.setOnContactSalesLinkClicked(this::onContactSalesLinkClicked);
            view.setOnIntroductionLinkClicked(this::onIntroductionLinkClicked);
            view.setOnOpenDetailsClickedNotification(this::onOpenDetailsClickedNotification);
            view.setOnOpenDetailsClickedPopover(this::onOpenDetailsClickedPopover);
            view.setOnAddLicenseLinkClicked(this::onAddLicenseLinkClicked);
            view.setOnOpenEmailVerificationPopOverClicked(this::onOpenEmailVerificationPopoverClicked);

            // Each label is the analysis-type text for that tool followed by the engine suffix,
            // for example the code analysis text for a Coverity main tool.
            view.setCodeAnalysisLabelText(
                    getAnalysisTypeMessageForTile(model.getMainToolInfo().getToolType()) + Messages
                            .getMessage("ProductTileEngineText"));
            view.setOpenSourceAnalysisLabelText(
                    getAnalysisTypeMessageForTile(model.getSecondaryToolInfo().getToolType()) + Messages
                            .getMessage("ProductTileEngineText"));
        });
    }

    @Override
    public void handleEntitlementEvent(EntitlementStateEvent entitlementStateEvent) {
        // Model and view updates from the event are run on the main thread.
        Fluent.beginOnMainThread().then(() -> {
            getModel().ifPresent(model -> {
                // The tile is available when either tool is not entitled. Example: Coverity
                // entitled and BlackDuck not entitled gives true; both entitled gives false. The
                // setter's return value signals a change.
                final boolean tileAvailabilityChanged = model.setTileAvailable(
                        !entitlementStateEvent.entitlement.isCoverityEntitled() || !entitlementStateEvent.entitlement
                                .isBlackDuckEntitled());
                if (tileAvailabilityChanged) {
                    onAvailabilityChanged(model.isAvailable());
                }
                // update tile's license information, always if availability changed
                if (model.setLicenseInfo(entitlementStateEvent.entitlement.getStandardEditionLicense())
                        || tileAvailabilityChanged) {
                    getView().ifPresent(
                            view -> view.onLicenseChanged(entitlementStateEvent.entitlement.getStandardEditionLicense(),
                                    model.getProductTileEnum().getDescription(), model.isAvailable()));
                }
                // onEntitlementChanged fires only when setEntitled returns true, so repeated
                // events with the same entitlement cause no extra work.
                if (model.setEntitled(strategy.isEntitled(entitlementStateEvent))) {
                    onEntitlementChanged(model.isEntitled());
                }
            });
        });
    }

    private void onContactSalesLinkClicked() {
        getServiceProvider().getService(URLService.class).getContactSalesAction();
    }

    private void onIntroductionLinkClicked() {
        getServiceProvider().getService(URLService.class).getIntroductionAction();
    }

    private void onOpenDetailsClickedNotification() {
        getModel().ifPresent(model -> {
            // Without a license there are no details to show, so the click does nothing.
            if (model.getLicense() != null) {
                getServiceProvider().getService(NotificationPopupService.class)
                        .licenseStatusDetails(model.getLicense());
            }
        });
    }

    private void onOpenDetailsClickedPopover() {
        getModel().ifPresent(model -> {
            if (model.getLicense() != null) {
                final ProductsCoordinator coordinator = getServiceProvider().getService(ProductsCoordinator.class);
                coordinator.showLicenseDetailsPopover(model.getLicense());
            }
        });
    }

    private void showStandardEditionRegistrationDialog() {
        getServiceProvider().getService(DialogService.class).showStandardEditionRegistrationDialog();
    }

    private void onRefreshLicenseLinkClicked() {
        final ProductsCoordinator coordinator = getServiceProvider().getService(ProductsCoordinator.class);
        coordinator.updateStandardEditionTile();
    }

    private void onAddLicenseLinkClicked() {
        final ProductsCoordinator coordinator = getServiceProvider().getService(ProductsCoordinator.class);
        coordinator.showAddLicensePopover();
    }

    private void onOpenEmailVerificationPopoverClicked() {
        final ProductsCoordinator coordinator = getServiceProvider().getService(ProductsCoordinator.class);
        coordinator.showEmailVerificationPopover();
    }

    private String getAnalysisTypeMessageForTile(LicensedToolsConfig.Type type) {
        // Coverity and Sigma count as code analysis; every other type, including null, gets the
        // open source analysis text.
        if (type == LicensedToolsConfig.Type.Coverity || type == LicensedToolsConfig.Type.Sigma) {
            return Messages.getMessage("ProductTileCodeAnalysis");
        }
        return Messages.getMessage("ProductTileOpenSourceAnalysis");
    }

    @Override
    public void updateTile() {
        // Fetching the license runs off the main thread, and every view call is posted back to the
        // main thread.
        Threading.postToBackgroundThreadAsync((Function<Void, Void>) input -> {
            getView().ifPresent(view -> {
                // The loading state is posted before the fetch starts, so the tile shows as
                // loading while the fetch runs.
                Fluent.beginOnMainThread().then(view::updateTileWhileLoading);
            });
            getModel().ifPresent(model -> {
                StandardEditionLicense standardEditionLicense = getServiceProvider()
                        .getService(StandardEditionLicenseService.class).fetchLicense();
                // A null fetch keeps the previous license, but the view is still refreshed from
                // the model below.
                if (standardEditionLicense != null) {
                    model.setLicenseInfo(standardEditionLicense);
                }
                getView().ifPresent(view -> {
                    Fluent.beginOnMainThread().then(() -> {
                        view.updateTile(model);
                    });
                });
            });
            return null;
        });
    }

}
