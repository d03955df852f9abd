/*
 * Exposes a product tile and forwards entitlement events to it; updateTile does nothing unless
 * overridden.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEvent;

public interface TilePresenter {
    ProductTileView getTile();

    void handleEntitlementEvent(EntitlementStateEvent entitlementStateEvent);

    default void updateTile() {
    }
}
