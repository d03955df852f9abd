/*
 * Contract for the products tab. It forces the tab visible, refreshes the standard-edition tile,
 * and shows installation, download, license, email-verification, welcome, working-directory,
 * setup-error and update popovers or messages. It also hides the current popover, gives out tile
 * presenters, and marks the start and end of a product entitlement check.
 */
package com.telnovia.desktop.core.scan;

import com.telnovia.desktop.core.models.license.StandardEditionLicense;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.view.ProductTileEnum;
import com.telnovia.desktop.core.models.view.TilePresenter;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

public interface ProductsCoordinator {

    void forceShowProductsTab();

    void updateStandardEditionTile();

    void showBeginningInstallation(ProductTileEnum tileEnum);

    void updateDownloadPopOver(NotificationMessage notificationMessage);

    void showAddLicensePopover();

    void showEmailVerificationPopover();

    void hideCurrentPopover();

    void showWelcomeMessage();

    void showCustomWorkingDirMessage(NotificationMessage customWorkingDirectorySetupAlert);

    void showSetupErrorMessage(NotificationMessage setupErrorAlert);

    void showLicenseDetailsPopover(StandardEditionLicense standardEditionLicense);

    TilePresenter getTilePresenter(ProductTileEnum displayType);

    /**
     * The Runnable is handed on with the tool type and product version to the presenter's update
     * popover.
     */
    void showUpdatePopover(LicensedToolsConfig.Type toolType, String productVersion, Runnable updateAction);

    void productEntitlementCheckComplete();

    void productEntitlementCheckStarting();
}
