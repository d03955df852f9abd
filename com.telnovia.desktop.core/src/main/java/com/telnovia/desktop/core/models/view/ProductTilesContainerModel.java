package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.tools.InstalledToolInfo;

import java.util.HashMap;

/**
 * {@link Model} implementation for the Product Selector information.
 *
 * Stores the metadata for each product tile in the Product Selector UI.
 *
 */
public class ProductTilesContainerModel implements Model {

    // This is the plugin model associated with the Product Selector.
    ProductTileModel pluginModel;
    // This is the tool models associated with the Product Selector.
    // They store the metadata for each product tile in the Product Selector.
    HashMap<ProductTileEnum, ProductTileModel> toolsMap = new HashMap<ProductTileEnum, ProductTileModel>();

    /**
     * Adds a new tool model to the Product Selector
     *
     * @param productTileEnum enum specifying which tile the tool model maps to
     * @param uToolInfo InstalledToolInfo object for the tool
     */
    public void createAndAddFoundToolToMap(ProductTileEnum productTileEnum, InstalledToolInfo uToolInfo) {
        // Replaces any model already stored for this tile.
        toolsMap.put(productTileEnum, new ProductTileModel(productTileEnum, uToolInfo, null));
    }

    /**
     * Gets the tool model stored in a tool tile card.
     *
     * @param productTileEnum enum specifying which tile to get the tool model from
     * @return the tool model object contained in the appropriate tile
     */
    public ProductTileModel getFoundToolFromMap(ProductTileEnum productTileEnum) {
        // A missing tile yields a fresh placeholder with empty version fields that is not stored
        // in the map.
        ProductTileModel model = toolsMap.get(productTileEnum);

        if (model == null) {
            return new ProductTileModel(productTileEnum, new InstalledToolInfo(productTileEnum.getToolType()), null);
        } else {
            return model;
        }
    }

    /**
     * Tells us whether a product is already installed on the system
     *
     * @return true if product is already installed
     */
    public boolean isToolInstalled(ProductTileEnum tool) {
        // False when no model is registered for the tool, so a tool without an entry counts as not
        // installed.
        if (toolsMap.containsKey(tool) && toolsMap.get(tool).getMainToolInfo().isInstalled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Create a model for the plugin tile.
     *
     * @param version version of the plugin
     * @return model for the plugin tile
     */
    public ProductTileModel createAndTrackPlugin(String version) {
        // Replaces any earlier plugin model; the same instance is returned and kept.
        pluginModel = new ProductTileModel(ProductTileEnum.CODESIGHT, new InstalledToolInfo(null, version, ""), null);
        return pluginModel;
    }

    /**
     * Getter for the plugin model.
     *
     * @return plugin model
     */
    public ProductTileModel getPluginModel() {
        // Null until createAndTrackPlugin is called.
        return pluginModel;
    }

}
