/*
 * Connects the product tiles popover view to services. Building tool tiles and handling the exit
 * button each run on a background thread through a Fluent chain, and the view gets its model only
 * after both actions are registered.
 */
package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.models.utils.NotificationMessageUtils;
import com.telnovia.desktop.core.models.view.ProductTilesContainerModel;
import com.telnovia.desktop.core.models.view.ProductTilesContainerPopoverView;
import com.telnovia.desktop.core.scan.NotificationsCoordinator;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.UiComponentFactory;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProductTilesContainerPopoverPresenter
    extends PopoverPresenter<ProductTilesContainerPopoverView, ProductTilesContainerModel> {

    public ProductTilesContainerPopoverPresenter(@NotNull final ServiceProvider serviceProvider,
                                                 @Nullable final ProductTilesContainerPopoverView view,
                                                 final ProductTilesContainerModel model) {
        super(serviceProvider, view, model);

        getView().ifPresent(v -> {
            // Returns the Fluent chain to the view, and the tile components are set on the view
            // from the background thread.
            v.setDoCreateProductTilesAction((pluginModel, toolTileModels) -> {
                return Fluent.beginOnBackgroundThread().
                    then(() -> {
                        getServiceProvider().getService(UiComponentFactory.class).
                            setProductTilesContainerToolTiles(v, pluginModel, toolTileModels);
                    });
            });
            // The configuration message is removed before the welcome message popover is forced to
            // show.
            v.setOnClickExitButtonAction(ignored -> {
                return Fluent.beginOnBackgroundThread().
                    then(() -> {
                        NotificationsCoordinator coordinator = getServiceProvider().getService(NotificationsCoordinator.class);
                        coordinator.removeCodeSightConfigurationMessage();
                        coordinator.forceShowNotificationMessagePopover(NotificationMessageUtils.newWelcomeMessage(getServiceProvider()));
                    });
            });
            // The model is set only when a view exists, after both actions are in place.
            v.setModel(model);
        });
    }
}
