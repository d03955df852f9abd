/*
 * Extends a product tile with license handling. It takes callbacks for the refresh, sales,
 * introduction, add-license, trial, email-verification and details links, and sets labels for two
 * product versions. Its content is updated in three ways: a loading state, a redraw from a
 * ProductTileModel, and onLicenseChanged, which receives the updated license, a cache directory
 * and an error flag.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.license.StandardEditionLicense;

public interface StandardEditionProductTileView extends ProductTileView {
    void setOnRefreshLicenseLinkClicked(Runnable refreshLicenseLinkClickedAction);

    void setOnContactSalesLinkClicked(Runnable contactSalesLinkClickedAction);

    void setOnIntroductionLinkClicked(Runnable introductionLinkClickedAction);

    void setOnAddLicenseLinkClicked(Runnable addLicenseLinkClickedAction);

    void setCodeAnalysisLabelText(String productVersion);

    void setOpenSourceAnalysisLabelText(String productVersion);

    void setLaunchTrialAction(Runnable launchTrialAction);

    void setOnOpenEmailVerificationPopOverClicked(Runnable openEmailVerificationPopOverClickedAction);

    void setOnOpenDetailsClickedNotification(Runnable openDetailsClickedNotificationAction);

    void updateTileWhileLoading();

    void updateTile(ProductTileModel productTileModel);

    void onLicenseChanged(StandardEditionLicense licenseThatUpdated, String cacheFileDirectory, boolean inError);

    void setOnOpenDetailsClickedPopover(Runnable openDetailsClickedMoreInfoAction);
}
