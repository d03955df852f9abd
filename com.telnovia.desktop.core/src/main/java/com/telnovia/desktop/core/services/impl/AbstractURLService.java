/*
 * Hands out fixed quick-tour addresses and opens help, support, sales and migration pages through
 * the browser service. Every page open goes through navigateTo, which turns the address into a URL
 * and browses to it on a background thread, logging the caller's message when that fails. The
 * contact-sales action first asks the registration service for the user's registration info so the
 * sales address can include the registered email.
 */
package com.telnovia.desktop.core.services.impl;

import com.google.common.base.Function;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.controller.RegistrationService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.URLService;
import com.telnovia.desktop.core.services.WebBrowserService;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.utils.LinkUtils;
import com.telnovia.desktop.core.utils.UrlUtils;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.services.GetRegistrationInfoRequest;
import com.telnovia.sig.desktop.controller.services.RegistrationInfo;

import java.util.Optional;
import java.util.concurrent.ExecutionException;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractURLService extends ProviderBase implements URLService {

    /**
     * The logger is named after the URLService interface rather than this class.
     */
    private static final CSLogger logger = Logger.getLogger(URLService.class);

    public AbstractURLService(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public String getCoverityQuickTourAddress() {
        // Returned as a string and not opened here; the caller decides what to do with it.
        return "https://www.iorad.com/player/2004892";
    }

    @Override
    public String getBlackDuckQuickTourAddress() {
        return "https://www.iorad.com/player/2007054";
    }

    @Override
    public String getStandardEditionQuickTourAddress() {
        return "https://www.iorad.com/player/2006261";
    }

    @Override
    public void getContactSalesAction() {
        // The optional registration service is resolved on the calling thread and captured by the
        // background task.
        Optional<RegistrationService> registrationService = getServiceProvider().getService(ControllerClientService.class).getRegistrationService();

        // The blocking wait for registration info runs on a background thread, keeping the calling
        // thread free.
        Threading.runOnBackgroundThreadAsync((Function<Void, Void>) ignored -> {
            RegistrationInfo registrationInfo = null;
            if (registrationService.isPresent()) {
                try {
                    // Waits for the registration reply; a failure leaves registrationInfo null and
                    // the page still opens.
                    registrationInfo = Threading.join(registrationService.get()
                                                                         .getRegistrationInfo(GetRegistrationInfoRequest.newBuilder().build()));
                } catch (ExecutionException ignore) {
                    // Without registration info the sales page is opened without an email address.
                }
            } else {
                // Only logged; the flow continues with a null email.
                logger.warn("Registration Service was unavailable when attempting to use GetRegistrationInfo API, unable to find user's current email address");
            }

            // Stays null when the service is absent or the lookup failed, and LinkUtils then
            // builds the address from null.
            String registeredEmail = null;
            if (registrationInfo != null) {
                registeredEmail = registrationInfo.getEmailAddress();
            }

            // navigateTo schedules its own background step, so the browser opens in a separate
            // task from this lookup.
            navigateTo(LinkUtils.getContactSalesAddress(registeredEmail), "The contact sales url was malformed");

            return null;
        });

    }

    @Override
    public void getContactSupportAction() {
        // Fixed address, opened without any service lookup.
        navigateTo("https://community.vendor.example/s/code-sight-hub",
                   "The contact support url was malformed");
    }

    @Override
    public void getDocumentationAction() {
        navigateTo("https://docs.vendor.example/bundle/codesight_latest",
                   "The documentation landing page url was malformed");
    }

    @Override
    public void getIntroductionAction() {
        navigateTo("https://docs.vendor.example/bundle/codesight_latest/page/topics/welcome/c_code_sight_welcome.html",
                   "The introduction url was malformed");
    }

    @Override
    public void getRapidScanStaticDocumentAction() {
        navigateTo("https://docs.vendor.example/bundle/codesight_latest/page/topics/coverity/c_code_sight_sigma_intro.html",
                   "The rapid scan static documentation url was malformed");
    }

    @Override
    public void getBlackDuckMarketplaceMigrationInstructionsAction() {
        navigateTo("https://support.vendor.example/s/article/code-sight-black-duck-migration-instructions#Instructions",
                   "The Black Duck marketplace migration documentation url was malformed");
    }

    /**
     * A false result from UrlUtils.createUrlAndRun is treated as a malformed address and logged
     * with the caller's message; nothing is reported to the user.
     */
    private void navigateTo(String address, String errorMessage) {
        Fluent.beginOnBackgroundThread()
              .thenAsync(ignored -> {
                  // The browser service is looked up inside the callback, at the moment the URL is
                  // ready.
                  boolean created = UrlUtils.createUrlAndRun(address, (u) -> getServiceProvider().getService(WebBrowserService.class)
                                                                                                 .browse(u));
                  if (!created) {
                      logger.warn(errorMessage);
                  }

                  // Nothing awaits this chain, so null just ends it.
                  return null;
              });
    }
}
