/*
 * Declares the client-side contract for the configuration service. It covers authentication,
 * server connection and proxy settings, general configuration, certificate trust, and storing,
 * fetching, creating and deleting scan configurations and scan forms. Every method returns a
 * ListenableFuture, whether or not its name ends in Async. Callers therefore attach a callback or
 * block on get to see the outcome or a failure. ConfigurationServiceClient implements the contract
 * with a single future stub.
 */
package com.telnovia.desktop.core.controller;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.sig.desktop.controller.services.config.AuthenticationMethodRequest;
import com.telnovia.sig.desktop.controller.services.config.AuthenticationMethodResponse;
import com.telnovia.sig.desktop.controller.services.config.AuthenticationRequest;
import com.telnovia.sig.desktop.controller.services.config.AuthenticationResponse;
import com.telnovia.sig.desktop.controller.services.config.DeleteScanConfigRequest;
import com.telnovia.sig.desktop.controller.services.config.DeleteScanConfigResponse;
import com.telnovia.sig.desktop.controller.services.config.GetActiveServerInfoRequest;
import com.telnovia.sig.desktop.controller.services.config.GetActiveServerInfoResponse;
import com.telnovia.sig.desktop.controller.services.config.GetConfigurationRequest;
import com.telnovia.sig.desktop.controller.services.config.GetConfigurationResponse;
import com.telnovia.sig.desktop.controller.services.config.GetScanConfigListRequest;
import com.telnovia.sig.desktop.controller.services.config.GetScanConfigListResponse;
import com.telnovia.sig.desktop.controller.services.config.GetScanConfigRequest;
import com.telnovia.sig.desktop.controller.services.config.GetScanConfigResponse;
import com.telnovia.sig.desktop.controller.services.config.GetScanFormResponse;
import com.telnovia.sig.desktop.controller.services.config.GetScanTypesRequest;
import com.telnovia.sig.desktop.controller.services.config.GetScanTypesResponse;
import com.telnovia.sig.desktop.controller.services.config.NewScanConfigRequest;
import com.telnovia.sig.desktop.controller.services.config.SetProxyRequest;
import com.telnovia.sig.desktop.controller.services.config.SetProxyResponse;
import com.telnovia.sig.desktop.controller.services.config.StoreScanConfigRequest;
import com.telnovia.sig.desktop.controller.services.config.StoreScanConfigResponse;
import com.telnovia.sig.desktop.controller.services.config.StoreScanFormRequest;
import com.telnovia.sig.desktop.controller.services.config.StoreScanFormResponse;
import com.telnovia.sig.desktop.controller.services.config.TestServerConnectionRequest;
import com.telnovia.sig.desktop.controller.services.config.TestServerConnectionResponse;
import com.telnovia.sig.desktop.controller.services.config.TrustCertificateRequest;
import com.telnovia.sig.desktop.controller.services.config.TrustCertificateResponse;
import com.telnovia.sig.desktop.controller.services.config.UpdateConfigurationRequest;
import com.telnovia.sig.desktop.controller.services.config.UpdateConfigurationResponse;
import com.telnovia.sig.desktop.controller.services.config.UseBdSaasForContextRequest;
import com.telnovia.sig.desktop.controller.services.config.UseBdSaasForContextResponse;

public interface ConfigurationService {
    /**
     * Only this method, queryAuthenticationMethodAsync and getActiveServerInfoAsync carry the
     * Async suffix, though every other method is just as asynchronous.
     */
    ListenableFuture<AuthenticationResponse> authenticateAsync(AuthenticationRequest authenticationRequest);

    ListenableFuture<AuthenticationMethodResponse> queryAuthenticationMethodAsync(AuthenticationMethodRequest request);

    ListenableFuture<GetActiveServerInfoResponse> getActiveServerInfoAsync(GetActiveServerInfoRequest serverInfoRequest);

    /**
     * Despite the get prefix, this runs the server connection test and yields its response
     * asynchronously.
     */
    ListenableFuture<TestServerConnectionResponse> getTestServerConnectionResponse(TestServerConnectionRequest connectionRequest);

    ListenableFuture<SetProxyResponse> setProxy(SetProxyRequest setProxyRequest);

    ListenableFuture<GetConfigurationResponse> getConfiguration(GetConfigurationRequest getConfigurationRequest);

    ListenableFuture<UpdateConfigurationResponse> updateConfiguration(UpdateConfigurationRequest request);

    ListenableFuture<UseBdSaasForContextResponse> useBdSaasForContext(UseBdSaasForContextRequest request);

    /**
     * The call returns a future at once; any failure surfaces when the future completes, not when
     * this method returns.
     */
    ListenableFuture<TrustCertificateResponse> trustCertificate(TrustCertificateRequest request);

    ListenableFuture<StoreScanConfigResponse> storeScanConfig(StoreScanConfigRequest storeScanConfigRequest);

    ListenableFuture<GetScanConfigResponse> getScanConfig(GetScanConfigRequest getScanConfigRequest);

    /**
     * Returns the same GetScanConfigResponse type as getScanConfig, so code handling a fetched
     * configuration also handles a newly created one.
     */
    ListenableFuture<GetScanConfigResponse> newScanConfig(NewScanConfigRequest request);

    ListenableFuture<DeleteScanConfigResponse> deleteScanConfig(DeleteScanConfigRequest deleteScanConfigRequest);

    /**
     * Listing calls such as getScanTypes and getScanConfigList still take a request object,
     * keeping the one-request, one-response shape that every method here has.
     */
    ListenableFuture<GetScanTypesResponse> getScanTypes(GetScanTypesRequest scanTypesRequest);

    ListenableFuture<GetScanConfigListResponse> getScanConfigList(GetScanConfigListRequest scanConfigListRequest);

    /**
     * Takes the same GetScanConfigRequest as getScanConfig but answers with a GetScanFormResponse.
     */
    ListenableFuture<GetScanFormResponse> getScanForm(GetScanConfigRequest request);

    ListenableFuture<StoreScanFormResponse> storeScanForm(StoreScanFormRequest request);

    /**
     * Shares NewScanConfigRequest with newScanConfig; in signature the two differ only in
     * returning GetScanFormResponse instead of GetScanConfigResponse.
     */
    ListenableFuture<GetScanFormResponse> newScanForm(NewScanConfigRequest newScanConfigRequest);
}
