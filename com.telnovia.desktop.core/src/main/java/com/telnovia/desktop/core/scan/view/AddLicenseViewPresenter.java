/*
 * Handles the add-license form: a chosen license file is sent to the controller's registration
 * service on a background thread, and the outcome is shown in the view. After a successful import,
 * a timer clicks Continue automatically once the delay has passed. The Continue handler broadcasts
 * a standard-edition-license-imported event through PluginEventService and cancels any pending
 * timer. The view's callbacks reach these handlers only after bindListeners has been called.
 */
package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.models.view.AddLicenseModel;
import com.telnovia.desktop.core.models.view.AddLicensePopoverView;
import com.telnovia.desktop.core.scan.ProductsCoordinator;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.URLService;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.events.PluginEventService;
import com.telnovia.desktop.core.services.events.types.license.LicenseStateEvent;
import com.telnovia.desktop.core.services.events.types.license.LicenseStateEventFilter;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.services.ImportCSSELicenseRequest;
import com.telnovia.sig.desktop.controller.services.ImportCSSELicenseResponse;

import java.util.EnumSet;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AddLicenseViewPresenter extends AbstractViewPresenter<AddLicensePopoverView, AddLicenseModel> {

    private static final CSLogger logger = Logger.getLogger(AddLicenseViewPresenter.class.getName());
    /**
     * Holds the most recent auto-continue timer; each successful import replaces it with a new
     * one.
     */
    private Timer continueTimer;
    /**
     * In milliseconds, so the default of 1000 is one second; a negative value turns auto-continue
     * off.
     */
    private int autoContinueDelay = 1000;

    public AddLicenseViewPresenter(@NotNull ServiceProvider serviceProvider, @Nullable AddLicensePopoverView view, @Nullable AddLicenseModel model) {
        super(serviceProvider, view, model);
    }

    void bindListeners() {
        getView().ifPresent(view -> {
            view.setOnLicenseSelected(this::onLicenseSelected);
            // Closing asks ProductsCoordinator to hide the current popover.
            view.setOnCloseAction(this::onPreviousClicked);
            view.setOnContinueClicked(this::onContinueClicked);
            view.setOnContactSupportClicked(this::onContactSupportClicked);
            view.setOnContactSalesClicked(this::onContactSalesClicked);
        });
    }

    private void onPreviousClicked() {
        getServiceProvider().getService(ProductsCoordinator.class).hideCurrentPopover();
    }

    private void onContinueClicked(String licensePath) {
        getServiceProvider().getService(PluginEventService.class).notifyPluginEventListenersAsync(
                new LicenseStateEvent(),
                EnumSet.of(LicenseStateEventFilter.VALID_STANDARD_EDITION_LICENSE_IMPORTED));
        // Cancelling stops a timer that is still waiting to click Continue, so it cannot fire
        // after Continue has been handled.
        if (continueTimer != null) {
            continueTimer.cancel();
        }
    }

    private void onContactSupportClicked() {
        getServiceProvider().getService(URLService.class).getContactSupportAction();
    }

    private void onContactSalesClicked() {
        getServiceProvider().getService(URLService.class).getContactSalesAction();
    }

    protected void onLicenseSelected(String licenseFilePath) {
        var registrationServiceOptional = getServiceProvider().getService(ControllerClientService.class).getRegistrationService();
        // The import needs both a registration service and a view; if either is missing, the
        // warning branch runs, and it updates the view only when one exists.
        if (registrationServiceOptional.isPresent() && getView().isPresent()) {
            Fluent.beginOnBackgroundThread().thenAsync(unused -> registrationServiceOptional.get().importStandardEditionLicense(
                    ImportCSSELicenseRequest.newBuilder()
                            .setFilepath(licenseFilePath)
                            .build()))
                    .then((ImportCSSELicenseResponse licenseResponse) -> {
                        // A null response leaves the status UI unchanged.
                        if (licenseResponse != null) {
                            getView().get().updateLicenseStatusUI(licenseResponse.getSuccess(), licenseResponse.getMessage());
                            // Example: after setAutoContinueDelay(2) the delay is 2000, so a
                            // successful import clicks Continue two seconds later; a failed import
                            // or a negative delay schedules nothing. The TimerTask runs on the
                            // Timer's own thread, not on the main thread.
                            if (autoContinueDelay >= 0 && licenseResponse.getSuccess()) {
                                this.continueTimer = new Timer();
                                continueTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        getView().ifPresent(AddLicensePopoverView::onContinueButtonClicked);
                                    }
                                }, autoContinueDelay);
                            }
                        }
                    });
        } else {
            logger.warn("Registration Service was unavailable when attempting to use ImportCSSELicense API, unable to validate at this time");
            if (getView().isPresent()) {
                getView().get().updateLicenseStatusUI(false, Messages.getMessage("AddLicenseControllerUnavailable"));
            }
        }
    }

    /**
     * Takes seconds and stores milliseconds: 3 becomes 3000, 0 clicks Continue as soon as the
     * timer thread runs, and -1 becomes -1000, which turns auto-continue off.
     */
    public void setAutoContinueDelay(int delay) {
        this.autoContinueDelay = delay * 1000;
    }
}
