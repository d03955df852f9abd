/*
 * Extends the product tile view with callbacks for an enable button and a pencil icon, and with
 * updates for the server URL, entitlement, and tile availability with its authentication.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.entitlement.Authentication;

public interface EnterpriseProductTileView extends ProductTileView {

    void setEnableButtonAction(Runnable dialogAction);

    void setOnPencilIconClicked(Runnable pencilAction);

    void setServerURL(String url);

    void onEntitlementChanged(boolean entitled);

    void onServerInformationChanged(boolean isTileAvailable, Authentication authentication);

}
