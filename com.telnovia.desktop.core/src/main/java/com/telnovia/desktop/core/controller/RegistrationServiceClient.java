/*
 * Implements the registration calls on top of the generated license service future stub, so each
 * method returns that stub's ListenableFuture without blocking. Five methods pass their request
 * straight through, while requestTrial first builds the TrialRequest that the RPC expects. Some
 * method names on this side differ from the RPC names, as noted at each call.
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
import com.telnovia.sig.desktop.controller.services.LicenseServiceGrpc;
import com.telnovia.sig.desktop.controller.services.RegistrationInfo;
import com.telnovia.sig.desktop.controller.services.ResendTrialEmailRequest;
import com.telnovia.sig.desktop.controller.services.ResendTrialEmailResponse;
import com.telnovia.sig.desktop.controller.services.TrialRequest;
import com.telnovia.sig.desktop.controller.services.TrialResponse;

import vendor.io.grpc.ManagedChannel;

public class RegistrationServiceClient implements RegistrationService {

    /**
     * A single stub serves all six calls and is bound to the channel given to the constructor;
     * this client never shuts that channel down.
     */
    private final LicenseServiceGrpc.LicenseServiceFutureStub futureStub;

    RegistrationServiceClient(ManagedChannel channel) {
        this.futureStub = LicenseServiceGrpc.newFutureStub(channel);
    }

    public ListenableFuture<TrialResponse> requestTrial(RegistrationInfo registrationInfo) {
        // Wraps the info in a new TrialRequest. Protobuf builders reject a null message, so a null
        // registrationInfo throws here before any call is sent.
        TrialRequest request = TrialRequest.newBuilder().setInfo(registrationInfo).build();
        return this.futureStub.requestTrial(request);
    }

    @Override
    public ListenableFuture<RegistrationInfo> getRegistrationInfo(GetRegistrationInfoRequest request) {
        return this.futureStub.getRegistrationInfo(request);
    }

    @Override
    public ListenableFuture<ResendTrialEmailResponse> resendTrialEmail(ResendTrialEmailRequest request) {
        return this.futureStub.resendTrialEmail(request);
    }

    @Override
    public ListenableFuture<CheckLicenseResponse> checkLicense(CheckLicenseRequest request) {
        return this.futureStub.checkLicense(request);
    }

    @Override
    public ListenableFuture<ImportCSSELicenseResponse> importStandardEditionLicense(ImportCSSELicenseRequest importCSSELicenseRequest) {
        // The standard edition import goes to the importCSSELicense RPC.
        return futureStub.importCSSELicense(importCSSELicenseRequest);
    }

    @Override
    public ListenableFuture<GetEntitlementsResponse> getEntitlementsRequest(GetEntitlementsRequest getEntitlementsRequest) {
        // Maps to the getEntitlements RPC, despite the Request suffix on this method's name.
        return futureStub.getEntitlements(getEntitlementsRequest);
    }
}
