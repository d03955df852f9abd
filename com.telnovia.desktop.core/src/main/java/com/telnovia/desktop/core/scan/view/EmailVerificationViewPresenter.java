/*
 * Drives the email verification popover by wiring the view's buttons to handlers. Three of those
 * handlers ask the registration service to resend the trial email, check the license state or
 * fetch the registered email address, then push the reply back into the view. Each remote call is
 * started through Fluent on a background thread, and its reply is handled in a following step that
 * ignores a null reply. When the registration service is absent, the handler logs a warning; for
 * resend and refresh it also shows a failure or an Unknown state. Closing refreshes the standard
 * edition tile before hiding the popover.
 */
package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.controller.RegistrationService;
import com.telnovia.desktop.core.models.view.EmailVerificationModel;
import com.telnovia.desktop.core.models.view.EmailVerificationPopoverView;
import com.telnovia.desktop.core.scan.ProductsCoordinator;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.URLService;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.services.CheckLicenseRequest;
import com.telnovia.sig.desktop.controller.services.CheckLicenseResponse;
import com.telnovia.sig.desktop.controller.services.GetRegistrationInfoRequest;
import com.telnovia.sig.desktop.controller.services.RegistrationInfo;
import com.telnovia.sig.desktop.controller.services.ResendTrialEmailRequest;
import com.telnovia.sig.desktop.controller.services.ResendTrialEmailResponse;

import java.text.MessageFormat;
import java.util.Optional;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Presenter for the Email Verification Popover view.
 */
public class EmailVerificationViewPresenter extends AbstractViewPresenter<EmailVerificationPopoverView, EmailVerificationModel> {

    @NonNls
    private static final CSLogger logger = Logger.getLogger(EmailVerificationViewPresenter.class.getName());

    /**
     * Creates a new instance of a {@link EmailVerificationViewPresenter}.
     *
     * @param serviceProvider   The {@link ServiceProvider} for the plugin.
     * @param registrationView The view associated with this presenter.
     * @param emailVerificationModel The model for the email verification view.
     */
    public EmailVerificationViewPresenter(@NotNull ServiceProvider serviceProvider, @Nullable EmailVerificationPopoverView registrationView, @Nullable EmailVerificationModel emailVerificationModel) {
        // The view and the model may be null, so every view access in this class goes through
        // getView().ifPresent.
        super(serviceProvider, registrationView, emailVerificationModel);
    }

    /**
     * Attaches all five handlers to the view in one pass; with no view present nothing is
     * attached, so until this runs the view's actions are not tied to this presenter.
     */
    void bindListeners() {
        getView().ifPresent(view -> {
            view.setOnCloseAction(this::onCloseAction);
            view.setOnResendTrialEmailAction(this::onResendTrialEmailAction);
            view.setOnContactSupportClicked(this::onContactSupportClicked);
            view.setOnRefreshLicenseStatusAction(this::onRefreshLicenseStatusAction);
            view.setOnRetrieveEmailAction(this::onRetrieveEmailAction);
        });
    }

    /**
     * Asks the URL service for its contact-support action.
     */
    private void onContactSupportClicked() {
        URLService urlService = getServiceProvider().getService(URLService.class);
        urlService.getContactSupportAction();
    }

    /**
     * Sends an empty ResendTrialEmailRequest and turns the reply into a validity flag plus a
     * message for the view's resend status area.
     */
    private void onResendTrialEmailAction() {
        Optional<RegistrationService> registrationService = getServiceProvider().getService(ControllerClientService.class).getRegistrationService();

        // The Optional is tested here on the calling thread, so the get() inside the background
        // step never meets an empty value.
        if (registrationService.isPresent()) {
            Fluent.beginOnBackgroundThread()
                .<ResendTrialEmailResponse>thenAsync(ignored -> {
                    ResendTrialEmailRequest request = ResendTrialEmailRequest.newBuilder().build();
                    return registrationService.get().resendTrialEmail(request);
                })
                .then(res -> {
                    // A null reply leaves the resend status untouched.
                    if (res != null) {
                        String resultMessage;
                        boolean isValid;
                        if (res.getSuccess()) {
                            resultMessage = res.getMessage();
                            isValid = res.getSuccess();
                        } else if (res.getState() == ResendTrialEmailResponse.TrialState.TooManyRequests) {
                            resultMessage = Messages.getMessage("EmailVerificationTooManyResends");
                            isValid = true;
                        } else {
                            // Any other failure puts the numeric state code into argument {0} of
                            // the error pattern; a state whose number is 3 would show 3 in that
                            // text.
                            resultMessage = MessageFormat.format(Messages.getMessage("EmailVerificationResendError"), res.getState().getNumber());
                            isValid = res.getSuccess();
                        }
                        getView().ifPresent(view -> view.updateResendTrialEmailStatusUI(isValid, resultMessage));
                    }
                });
        } else {
            logger.warn("Registration Service was unavailable when attempting to use ResendTrialEmail API, unable to resend email");
            // Without the service the view still gets feedback: false with a generic request error
            // message.
            getView().ifPresent(view -> view.updateResendTrialEmailStatusUI(false, Messages.getMessage("EmailVerificationRequestError")));
        }
    }

    /**
     * Sends an empty CheckLicenseRequest and hands the returned license state straight to the
     * view, which decides how to show it.
     */
    private void onRefreshLicenseStatusAction() {
        Optional<RegistrationService> registrationService = getServiceProvider().getService(ControllerClientService.class).getRegistrationService();

        if (registrationService.isPresent()) {
            Fluent.beginOnBackgroundThread()
                .<CheckLicenseResponse>thenAsync(ignored -> {
                    CheckLicenseRequest request = CheckLicenseRequest.newBuilder().build();
                    return registrationService.get().checkLicense(request);
                })
                .then(res -> {
                    if (res != null) {
                        getView().ifPresent(view -> view.updateVerificationStatusUI(res.getState()));
                    }
                });
        } else {
            logger.warn("Registration Service was unavailable when attempting to use CheckLicense API, unable to refresh license status");
            // Falls back to LicenseState.Unknown so the view always receives a state, even when no
            // request could be sent.
            getView().ifPresent(view -> view.updateVerificationStatusUI(CheckLicenseResponse.LicenseState.Unknown));
        }
    }

    /**
     * Fetches the registration info and shows its email address; unlike the other handlers this
     * one is public, so it can also be called from outside the view's action.
     */
    public void onRetrieveEmailAction() {
        Optional<RegistrationService> registrationService = getServiceProvider().getService(ControllerClientService.class).getRegistrationService();

        if (registrationService.isPresent()) {
            Fluent.beginOnBackgroundThread()
                .<RegistrationInfo>thenAsync(ignored -> {
                    GetRegistrationInfoRequest request = GetRegistrationInfoRequest.newBuilder().build();
                    return registrationService.get().getRegistrationInfo(request);
                })
                .then(res -> {
                    if (res != null) {
                        getView().ifPresent(view -> view.updateEmail(res.getEmailAddress()));
                    }
                });
        } else {
            // Only a warning here: the view's email field is left as it was.
            logger.warn("Registration Service was unavailable when attempting to use GetRegistrationInfo API, unable to determine users email address");
        }
    }

    /**
     * The standard edition tile is updated before the popover is hidden, so the tile reflects any
     * license change made while the popover was open.
     */
    private void onCloseAction() {
        ProductsCoordinator productsCoordinator = getServiceProvider().getService(ProductsCoordinator.class);
        productsCoordinator.updateStandardEditionTile();
        productsCoordinator.hideCurrentPopover();
    }
}
