/*
 * Declares the contract for a trial email-verification popover: a caller registers Runnable
 * callbacks for contacting support, resending the trial email, refreshing license status and
 * retrieving the email, then pushes resend status, license state and the email address back into
 * the view.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.sig.desktop.controller.services.CheckLicenseResponse;

public interface EmailVerificationPopoverView extends PopoverView<EmailVerificationModel> {
    void setOnContactSupportClicked(Runnable runnable);

    void setOnResendTrialEmailAction(Runnable action);

    void setOnRefreshLicenseStatusAction(Runnable action);

    void setOnRetrieveEmailAction(Runnable action);

    void updateResendTrialEmailStatusUI(boolean enable, String message);

    void updateVerificationStatusUI(CheckLicenseResponse.LicenseState licenseState);

    void updateEmail(String email);

    void onCloseButtonClicked();

    void onResendTrialEmailButtonClicked();

    void onRefreshLicenseStatusButtonClicked();

    void onRetrieveEmailAction();
}
