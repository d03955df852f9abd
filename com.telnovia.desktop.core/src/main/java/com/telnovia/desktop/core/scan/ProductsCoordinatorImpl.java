/*
 * Forwards each products-tab operation to one ProductsTabPresenter that it creates on demand and
 * keeps tied to the products tab of the current status view. All access to the presenter goes
 * through the synchronized getPresenter(view, force). Binding a status view always rebuilds the
 * presenter around that view with a new ProductsTabModel. Ordinary calls reuse it and, while it
 * has no view, try to attach the products tab of the status view held by the
 * StatusViewPresenterProvider service. resetAsync keeps the presenter.
 */
package com.telnovia.desktop.core.scan;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.license.StandardEditionLicense;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.view.ProductTileEnum;
import com.telnovia.desktop.core.models.view.ProductsTabModel;
import com.telnovia.desktop.core.models.view.ProductsTabView;
import com.telnovia.desktop.core.models.view.StatusView;
import com.telnovia.desktop.core.models.view.TilePresenter;
import com.telnovia.desktop.core.scan.view.ProductsTabPresenter;
import com.telnovia.desktop.core.services.PlugInStateProvider;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.services.view.ProductsTabPresenterProvider;
import com.telnovia.desktop.core.services.view.StatusViewPresenterProvider;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProductsCoordinatorImpl extends ProviderBase implements ProductsCoordinator, ProductsTabPresenterProvider, PlugInStateProvider {

    private ProductsTabPresenter productsTabPresenter;
    /**
     * Kept alongside the base class's provider and used only to look up
     * StatusViewPresenterProvider when the presenter lacks a view.
     */
    private ServiceProvider serviceProvider;

    ProductsCoordinatorImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
        this.serviceProvider = serviceProvider;
    }

    @NotNull
    public ProductsTabPresenter getPresenter() {
        // Never forces a rebuild and passes no view, so it reuses the presenter and only tries to
        // fill in a missing view.
        return getPresenter(null, false);
    }

    /**
     * Synchronized so concurrent callers cannot each build a presenter or race while attaching a
     * view.
     */
    private synchronized ProductsTabPresenter getPresenter(@Nullable StatusView view, boolean forceUpdateView) {
        // Rebuild on first use or when forced; a forced rebuild discards the old presenter and its
        // model. Example: binding a null view creates a presenter with no view, which the next
        // block then tries to fill from the status view service.
        if (forceUpdateView || productsTabPresenter == null) {
            ProductsTabView productsTabView = (view == null ? null : view.getProductsTabView());
            productsTabPresenter = new ProductsTabPresenter(getServiceProvider(), productsTabView, new ProductsTabModel());
        }

        // Runs even right after a rebuild, so a presenter created without a view can still pick
        // one up here. Requires a StatusViewPresenterProvider to be registered, since its result
        // is used directly.
        if (!productsTabPresenter.hasView()) {
            StatusViewPresenterProvider statusViewPresenterProvider = serviceProvider.getService(StatusViewPresenterProvider.class);
            StatusView statusView = statusViewPresenterProvider.getStatusView();
            // With no status view yet, the presenter stays without a view and this check repeats
            // on the next call.
            if (statusView != null) {
                productsTabPresenter.setView(statusView.getProductsTabView());
            }
        }

        return productsTabPresenter;
    }

    @Override
    public void bindProductsTabToStatusView(@Nullable StatusView view) {
        // Called for its side effect of rebuilding the presenter around the new view; the returned
        // presenter is not needed.
        getPresenter(view, true);
    }

    @NotNull
    @Override
    public ListenableFuture<Void> resetAsync() {
        // Unlike the notifications coordinator, the presenter survives a reset; the future is
        // already complete.
        return MoreFutures.immediateNull();
    }

    @Override
    public void forceShowProductsTab() {
        getPresenter().forceShowProductsTab();
    }

    @Override
    public void updateStandardEditionTile() {
        // Same lookup as getTilePresenter with STANDARD_EDITION, followed by updateTile.
        getPresenter().getTilePresenter(ProductTileEnum.STANDARD_EDITION).updateTile();
    }

    @Override
    public void showBeginningInstallation(ProductTileEnum tileEnum) {
        getPresenter().showBeginningInstallation(tileEnum);
    }

    @Override
    public void updateDownloadPopOver(NotificationMessage notificationMessage) {
        getPresenter().updateDownloadPopover(notificationMessage);
    }

    @Override
    public void showWelcomeMessage() {
        getPresenter().showWelcomeMessage();
    }

    @Override
    public void showCustomWorkingDirMessage(NotificationMessage customWorkingDirectorySetupAlert) {
        getPresenter().showCustomWorkingDirMessage(customWorkingDirectorySetupAlert);
    }

    @Override
    public void showSetupErrorMessage(NotificationMessage setupErrorAlert) {
        // showSetupErrorMessage maps onto the presenter's general showErrorMessage.
        getPresenter().showErrorMessage(setupErrorAlert);
    }

    @Override
    public void showLicenseDetailsPopover(StandardEditionLicense standardEditionLicense) {
        getPresenter().showLicenseDetailsPopover(standardEditionLicense);
    }

    @Override
    public void showAddLicensePopover() {
        getPresenter().showAddLicensePopOver();
    }

    @Override
    public void showEmailVerificationPopover() {
        getPresenter().showEmailVerificationPopOver();
    }

    @Override
    public void hideCurrentPopover() {
        getPresenter().hidePopover();
    }

    @Override
    public TilePresenter getTilePresenter(ProductTileEnum displayType) {
        return getPresenter().getTilePresenter(displayType);
    }

    @Override
    public void showUpdatePopover(LicensedToolsConfig.Type toolType, String productVersion, Runnable updateAction) {
        getPresenter().showUpdatePopover(toolType, productVersion, updateAction);
    }

    @Override
    public void productEntitlementCheckComplete() {
        getPresenter().productEntitlementCheckComplete();
    }

    @Override
    public void productEntitlementCheckStarting() {
        getPresenter().productEntitlementCheckStarting();
    }
}
