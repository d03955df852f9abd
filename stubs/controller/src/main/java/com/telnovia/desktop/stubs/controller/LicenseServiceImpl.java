/*
 * Stand-in for the controller (stubs/controller): the real controller cannot be had.
 */
package com.telnovia.desktop.stubs.controller;

import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.services.CheckLicenseRequest;
import com.telnovia.sig.desktop.controller.services.CheckLicenseResponse;
import com.telnovia.sig.desktop.controller.services.EntitlementInfo;
import com.telnovia.sig.desktop.controller.services.FeatureEntitlement;
import com.telnovia.sig.desktop.controller.services.FeatureEntitlements;
import com.telnovia.sig.desktop.controller.services.GetEntitlementsRequest;
import com.telnovia.sig.desktop.controller.services.GetEntitlementsResponse;
import com.telnovia.sig.desktop.controller.services.GetRegistrationInfoRequest;
import com.telnovia.sig.desktop.controller.services.ImportCSSELicenseRequest;
import com.telnovia.sig.desktop.controller.services.ImportCSSELicenseResponse;
import com.telnovia.sig.desktop.controller.services.LicenseServiceGrpc;
import com.telnovia.sig.desktop.controller.services.ProductEntitlement;
import com.telnovia.sig.desktop.controller.services.ProductEntitlements;
import com.telnovia.sig.desktop.controller.services.RegistrationInfo;
import com.telnovia.sig.desktop.controller.services.ResendTrialEmailRequest;
import com.telnovia.sig.desktop.controller.services.ResendTrialEmailResponse;
import com.telnovia.sig.desktop.controller.services.ToolInformation;
import com.telnovia.sig.desktop.controller.services.ToolStateInfo;
import com.telnovia.sig.desktop.controller.services.TrialRequest;
import com.telnovia.sig.desktop.controller.services.TrialResponse;
import com.telnovia.sig.desktop.controller.services.tool.GetInstalledToolsResponse;

import java.nio.file.Files;
import java.nio.file.Paths;

import vendor.io.grpc.stub.StreamObserver;

/**
 * There is no licence or entitlement server: every licence is refused and nothing is entitled. The
 * registration details are kept so that they can be read back.
 */
final class LicenseServiceImpl extends LicenseServiceGrpc.LicenseServiceImplBase {
    static final String REGISTRATION = "registration.json";
    private static final String NO_LICENCE_SERVER = "The stand-in controller has no licence server: ";
    private static final CheckLicenseResponse NO_LICENSE = CheckLicenseResponse.newBuilder()
            .setState(CheckLicenseResponse.LicenseState.NoLicense).build();
    private final State state;

    LicenseServiceImpl(final State state) {
        this.state = state;
    }

    @Override
    public void checkLicense(final CheckLicenseRequest request, final StreamObserver<CheckLicenseResponse> observer) {
        Grpc.reply(observer, NO_LICENSE);
    }

    @Override
    public void requestTrial(final TrialRequest request, final StreamObserver<TrialResponse> observer) {
        state.save(REGISTRATION, request.getInfo());
        Grpc.reply(observer, TrialResponse.newBuilder().setSuccess(false)
                .setError(Grpc.error(NO_LICENCE_SERVER + "no trial can be granted to " + request.getInfo().getEmailAddress() + ".")).build());
    }

    @Override
    public void getRegistrationInfo(final GetRegistrationInfoRequest request, final StreamObserver<RegistrationInfo> observer) {
        Grpc.reply(observer, state.load(REGISTRATION, RegistrationInfo.getDefaultInstance()));
    }

    @Override
    public void resendTrialEmail(final ResendTrialEmailRequest request, final StreamObserver<ResendTrialEmailResponse> observer) {
        Grpc.reply(observer, ResendTrialEmailResponse.newBuilder().setSuccess(false)
                .setMessage(NO_LICENCE_SERVER + "no trial e-mail can be sent.").build());
    }

    @Override
    public void importCSSELicense(final ImportCSSELicenseRequest request, final StreamObserver<ImportCSSELicenseResponse> observer) {
        final String message = Files.isRegularFile(Paths.get(request.getFilepath()))
                ? NO_LICENCE_SERVER + "the licence file " + request.getFilepath() + " cannot be verified and was not imported."
                : "The licence file " + request.getFilepath() + " does not exist.";
        Grpc.reply(observer, ImportCSSELicenseResponse.newBuilder().setSuccess(false).setMessage(message).build());
    }

    /** Nothing is entitled; the tool information tells which local tools are recorded. */
    @Override
    public void getEntitlements(final GetEntitlementsRequest request, final StreamObserver<GetEntitlementsResponse> observer) {
        final ProductEntitlement notEntitled = ProductEntitlement.newBuilder()
                .setEntitlementInfo(EntitlementInfo.newBuilder().setEntitled(false).setLicense(NO_LICENSE)).build();
        final FeatureEntitlement featureNotEntitled = FeatureEntitlement.newBuilder()
                .setInfo(EntitlementInfo.newBuilder().setEntitled(false).setLicense(NO_LICENSE)).build();
        final ToolInformation.Builder tools = ToolInformation.newBuilder();
        for (final GetInstalledToolsResponse.InstalledToolInfo installed : ToolServiceImpl.installed(state, true)) {
            if (installed.getFoundTool().getVersion().isEmpty()) {
                continue;
            }
            final LicensedToolsConfig tool = LicensedToolsConfig.newBuilder()
                    .setType(installed.getFoundTool().getType())
                    .setInstallPath(installed.getFoundTool().getInstallPath())
                    .setToolDomain(Rules.domainOf(installed.getFoundTool().getType())).build();
            final ToolStateInfo info = ToolStateInfo.newBuilder().setTool(tool).build();
            switch (tool.getType()) {
                case Coverity -> tools.setCoverityInfo(info);
                case Blackduck -> tools.setBlackDuckInfo(info);
                case Sigma -> tools.setSigmaInfo(info);
                default -> { }
            }
        }
        Grpc.reply(observer, GetEntitlementsResponse.newBuilder()
                .setProducts(ProductEntitlements.newBuilder()
                        .setCodeSightStandardEditionEntitlement(notEntitled)
                        .setCoverityEntitlement(notEntitled)
                        .setBlackDuckEntitlement(notEntitled)
                        .setPolarisEntitlement(notEntitled)
                        .setSoftwareRiskManagerEntitlement(notEntitled))
                .setFeatures(FeatureEntitlements.newBuilder()
                        .setRapidScanScaEntitlement(featureNotEntitled)
                        .setRapidScanStaticEntitlement(featureNotEntitled))
                .setTools(tools).build());
    }
}
