/*
 * Declares the asynchronous licensing and registration calls: requesting a trial, reading
 * registration info, resending the trial email, checking the license, importing a license and
 * reading entitlements. Each returns a ListenableFuture of its response.
 */
package com.telnovia.desktop.core.controller;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.sig.desktop.controller.services.CheckLicenseRequest;
import com.telnovia.sig.desktop.controller.services.CheckLicenseResponse;
import com.telnovia.sig.desktop.controller.services.GetEntitlementsRequest;
import com.telnovia.sig.desktop.controller.services.GetEntitlementsResponse;
import com.telnovia.sig.desktop.controller.services.GetRegistrationInfoRequest;
import com.telnovia.sig.desktop.controller.services.ImportCSSELicenseRequest;
import com.telnovia.sig.desktop.controller.services.ImportCSSELicenseResponse;
import com.telnovia.sig.desktop.controller.services.RegistrationInfo;
import com.telnovia.sig.desktop.controller.services.ResendTrialEmailRequest;
import com.telnovia.sig.desktop.controller.services.ResendTrialEmailResponse;
import com.telnovia.sig.desktop.controller.services.TrialResponse;

public interface RegistrationService {

    /**
     * Unlike the other methods, this one takes the RegistrationInfo itself rather than a request
     * message, and the implementation wraps it.
     */
    ListenableFuture<TrialResponse> requestTrial(RegistrationInfo registrationInfo);

    /**
     * The future yields a RegistrationInfo, the same type that requestTrial accepts.
     */
    ListenableFuture<RegistrationInfo> getRegistrationInfo(GetRegistrationInfoRequest request);

    ListenableFuture<ResendTrialEmailResponse> resendTrialEmail(ResendTrialEmailRequest request);

    ListenableFuture<CheckLicenseResponse> checkLicense(CheckLicenseRequest request);

    ListenableFuture<ImportCSSELicenseResponse> importStandardEditionLicense(ImportCSSELicenseRequest importCSSELicenseRequest);

    ListenableFuture<GetEntitlementsResponse> getEntitlementsRequest(GetEntitlementsRequest getEntitlementsRequest);
}
