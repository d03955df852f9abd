/*
 * Presents the warning dialog for an untrusted server certificate and sends the user's accept or
 * reject choice to the controller. showDialog only shows the view. The section texts and button
 * handlers come from updateUI. Each button captures the message's PEM certificate and host.
 * handleResponse sends a TrustCertificateRequest through the configuration service and blocks
 * until the reply arrives; only a failed accept opens the error dialog. A nested subclass records
 * the error instead of showing it, for tests.
 */
package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.WarnUntrustedCertificateDialog;
import com.telnovia.desktop.core.services.DialogService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.services.config.TrustCertificateRequest;
import com.telnovia.sig.desktop.controller.services.config.TrustCertificateResponse;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

public class WarnUntrustedCertificateDialogPresenter extends AbstractViewPresenter<WarnUntrustedCertificateDialog, Model> {

    private static final CSLogger logger = Logger.getLogger(WarnUntrustedCertificateDialogPresenter.class);

    public WarnUntrustedCertificateDialogPresenter(final ServiceProvider serviceProvider, final WarnUntrustedCertificateDialog dialog) {
        super(serviceProvider, dialog, null);
    }

    public void updateUI(final NotificationMessage notificationMessage) {
        this.getView().ifPresent(view -> {
            // The one title fills both the window title and the header section.
            String title = notificationMessage.getTitleFromProblemDetails();
            String cert = notificationMessage.getCertificatePEMFormat();
            String host = notificationMessage.getHost();

            view.updateDialogTitle(title);
            view.updateHeaderSection(title);
            view.updateDescriptionSection(notificationMessage.getDescription());
            view.updateErrorSection(notificationMessage.getError());
            view.updateDetailsSection(notificationMessage.getAdditionalContentList());
            view.updateLocationSection(notificationMessage.getTrustStoreLocation());

            // The handlers capture this message's certificate and host as they are when updateUI
            // runs.
            view.setOnAcceptButtonClicked(() -> {
                handleResponse(cert, host, true);
            });

            view.setOnRejectButtonClicked(() -> {
                handleResponse(cert, host, false);
            });
        });
    }

    public void showDialog() {
        getView().ifPresent(WarnUntrustedCertificateDialog::showDialog);
    }

    /**
     * Runs on whichever thread the button handler uses and blocks there on responseFuture.get()
     * until the controller answers.
     */
    private void handleResponse(final String cert, final String host, boolean trust) {
        // Lets the lambda below hand its result out, since a lambda can only capture effectively
        // final locals.
        AtomicReference<TrustCertificateResponse> trustCertResponse = new AtomicReference<>();

        TrustCertificateRequest trustCertificateRequest = TrustCertificateRequest.newBuilder()
                .setTrust(trust)
                .setCertificate(cert)
                .setHost(host)
                .build();

        this.getServiceProvider().getService(ControllerClientService.class).getConfigurationService()
                .map(configurationService -> configurationService.trustCertificate(trustCertificateRequest))
                .ifPresent(responseFuture -> {
                    try {
                        TrustCertificateResponse response = responseFuture.get();
                        trustCertResponse.set(response);
                    } catch (InterruptedException | ExecutionException e) {
                        logger.error("Exception thrown while trusting certificate: ", e);
                    }
                });

        // Stays null if no configuration service is present or the call failed or was interrupted;
        // in those cases no error dialog is shown.
        TrustCertificateResponse response = trustCertResponse.get();

        // Only an accepted certificate the controller reports as unsuccessful shows an error. For
        // example, trust=true with success=false shows the reply's message, while any reject shows
        // nothing.
        if (trust && response != null && !response.getSuccess()) {
            showErrorDialog(response.getMessage());
        }
    }

    /**
     * Protected so the test subclass can replace the real dialog.
     */
    protected void showErrorDialog(String errorMessage) {
        final DialogService dialogService = this.getServiceProvider().getService(DialogService.class);
        dialogService.showUntrustedCertificateErrorDialog(errorMessage);
    }

    /**
     * Records instead of showing: the flag stays false and the message empty until showErrorDialog
     * runs.
     */
    public static class TestWarnUntrustedCertificateDialogPresenter extends WarnUntrustedCertificateDialogPresenter {
        boolean isErrorDialogShown = false;
        String errorDialogMessage = "";

        public TestWarnUntrustedCertificateDialogPresenter(ServiceProvider serviceProvider, WarnUntrustedCertificateDialog dialog) {
            super(serviceProvider, dialog);
        }

        @Override
        protected void showErrorDialog(String errorMessage) {
            isErrorDialogShown = true;
            errorDialogMessage = errorMessage;
        }

        public boolean getIsErrorDialogShown() {
            return isErrorDialogShown;
        }

        public String getErrorDialogMessage() {
            return errorDialogMessage;
        }
    }

}
