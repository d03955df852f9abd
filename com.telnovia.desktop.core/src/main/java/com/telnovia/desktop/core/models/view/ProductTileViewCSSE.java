package com.telnovia.desktop.core.models.view;

/**
 * View for one product tile, showing a main tool and an optional secondary tool.
 */
public interface ProductTileViewCSSE extends View<ProductTileModelCSSE> {

    /**
     * @return details view of the main tool
     */
    public ToolDetailsView getMainToolDetails();

    /**
     * @return details view of the secondary tool
     */
    public ToolDetailsView getSecondaryToolDetails();

    /**
     * Hides the secondary tool details.
     */
    public void hideSecondaryToolDetails();

    public void setProductInfoToolTip(String message);

}
