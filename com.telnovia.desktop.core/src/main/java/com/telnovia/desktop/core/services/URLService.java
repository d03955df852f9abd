/*
 * Declares action methods that return nothing, plus three getters that return quick-tour addresses
 * as strings.
 */
package com.telnovia.desktop.core.services;

public interface URLService {
    /**
     * Despite the get prefix, every action method here returns void, so its effect lies entirely
     * in the implementation.
     */
    void getContactSalesAction();

    void getContactSupportAction();

    void getDocumentationAction();

    void getIntroductionAction();

    void getRapidScanStaticDocumentAction();

    void getBlackDuckMarketplaceMigrationInstructionsAction();

    String getCoverityQuickTourAddress();

    String getBlackDuckQuickTourAddress();

    String getStandardEditionQuickTourAddress();
}
