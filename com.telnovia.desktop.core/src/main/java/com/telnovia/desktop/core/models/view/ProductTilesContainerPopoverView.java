package com.telnovia.desktop.core.models.view;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * UI for the Product Selector popover that houses the Product Tiles.
 */
public interface ProductTilesContainerPopoverView extends PopoverView<ProductTilesContainerModel> {

    /**
     * Setter for the createProductTiles action.
     *
     * @param action the bi consumer that creates the product tiles
     */
    public void setDoCreateProductTilesAction(BiConsumer<ProductTileModel, List<ProductTileModel>> action);

    /**
     * Updates the layout of the plugin tile.
     *
     * @param tileView view for the plugin tile
     */
    public void doLayoutPluginTile(ProductTileView tileView);

    /**
     * Updates the layout of all the tool tiles.
     *
     * @param toolTileViews view for each tool tile
     */
    public void doLayoutToolTiles(ArrayList<ProductTileView> toolTileViews);

    /**
     * Setter for the exit button action.
     *
     * @param action consumer of the exit button
     */
    void setOnClickExitButtonAction(Consumer<Void> action);
}
