/*
 * Asks the registration service for the current license status and turns the response into a
 * StandardEditionLicense. fetchLicense gets the registration service through
 * ControllerClientService and sends an empty CheckLicenseRequest. It hands the response fields to
 * createLicense, which converts the protobuf expiry timestamp to a UTC LocalDateTime. A missing
 * registration service or a failed call leaves no response, and fetchLicense then returns null.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.controller.RegistrationService;
import com.telnovia.desktop.core.models.license.StandardEditionLicense;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.StandardEditionLicenseService;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.services.CheckLicenseRequest;
import com.telnovia.sig.desktop.controller.services.CheckLicenseResponse;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

import vendor.com.google.protobuf.Timestamp;

public class StandardEditionLicenseServiceImpl extends ProviderBase implements StandardEditionLicenseService {
    private final static CSLogger logger = Logger.getLogger(StandardEditionLicenseServiceImpl.class.getName());

    public StandardEditionLicenseServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public StandardEditionLicense fetchLicense() {
        Optional<RegistrationService> registrationService = getServiceProvider().getService(ControllerClientService.class).getRegistrationService();

        // The lambda cannot assign a local variable, so this holder carries the response out of
        // ifPresent. It stays empty unless the call completes without an ExecutionException.
        AtomicReference<CheckLicenseResponse> checkLicenseResponse = new AtomicReference<>();

        registrationService.ifPresent(regServ -> {
            try {
                checkLicenseResponse.set(Threading.join(regServ.checkLicense(CheckLicenseRequest.newBuilder().build())));
            } catch (ExecutionException e) {
                // Only ExecutionException is caught here; the failure is logged and the holder
                // keeps null.
                logger.warn("An Exception occurred while checking Standard Edition license.", e);
            }
        });

        StandardEditionLicense SELicense = null;
        if (checkLicenseResponse.get() != null) {
            SELicense = createLicense(checkLicenseResponse.get().getIsTrial(), checkLicenseResponse.get().getEntitledToCSSE(), checkLicenseResponse.get().getExpiry(), checkLicenseResponse.get().getState());
        }

        return SELicense;
    }

    @Override
    @NotNull
    public StandardEditionLicense createLicense(boolean trialLicense, boolean entitled, Timestamp expiryTimestamp, CheckLicenseResponse.LicenseState licenseState) {
        LocalDateTime expiryDate = null;
        // The null check serves direct callers. A protobuf message getter on the response returns
        // a default Timestamp rather than null, and that default maps to the epoch.
        if (expiryTimestamp != null) {
            // Seconds and nanos count from the epoch in UTC; for example, seconds 90 with nanos
            // 500 gives 00:01:30 plus 500 ns on the epoch day. A nanos value outside 0 to
            // 999,999,999 makes ofEpochSecond throw DateTimeException.
            expiryDate = LocalDateTime.ofEpochSecond(expiryTimestamp.getSeconds(), expiryTimestamp.getNanos(), ZoneOffset.UTC);
        }

        return new StandardEditionLicense(
            trialLicense,
            entitled,
            expiryDate,
            licenseState
        );
    }
}
