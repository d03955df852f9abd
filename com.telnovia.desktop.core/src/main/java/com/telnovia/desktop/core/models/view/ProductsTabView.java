/*
 * Declares the products tab that a presenter drives. It registers callbacks for the support,
 * documentation and proxy links, lays out product tiles, shows or hides the products and alert
 * panels, and shows a spinner.
 */
package com.telnovia.desktop.core.models.view;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public interface ProductsTabView extends PopoverDisplayingView<ProductsTabModel> {

    void setOnContactSupportLinkClickedAction(@NotNull Runnable contactSupportLinkClickedAction);

    void setOnDocumentationLinkClickedAction(@NotNull Runnable documentationLinkClickedAction);

    void setOnConfigureProxyLinkClickedAction(@NotNull Runnable configureProxyLinkClickedAction);

    void layoutProductTiles(ArrayList<ProductTileView> views);

    void displayProductsPanel(boolean display);

    void updateVisibilityOfProductAlertPanel(boolean isVisible);

    void displaySpinner();
}
