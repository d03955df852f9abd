/*
 * Product tile view exposing main and secondary tool details, with a settable tooltip.
 */
package com.telnovia.desktop.core.models.view;

public interface ProductTileView extends View<ProductTileModel> {

    ToolDetailsView getMainToolDetails();

    ToolDetailsView getSecondaryToolDetails();

    void hideSecondaryToolDetails();

    void setProductInfoToolTip(String toolTipText);
}
