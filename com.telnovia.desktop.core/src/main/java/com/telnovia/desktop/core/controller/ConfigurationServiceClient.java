/*
 * Implements the configuration service contract by forwarding each call unchanged to a gRPC future
 * stub built once from the supplied channel. No method adds compression, deadlines, size limits or
 * error handling. Every result, including a failure, therefore arrives through the returned
 * ListenableFuture as the stub delivers it. The client holds no state besides that stub.
 */
package com.telnovia.desktop.core.controller;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.sig.desktop.controller.services.config.AuthenticationMethodRequest;
import com.telnovia.sig.desktop.controller.services.config.AuthenticationMethodResponse;
import com.telnovia.sig.desktop.controller.services.config.AuthenticationRequest;
import com.telnovia.sig.desktop.controller.services.config.AuthenticationResponse;
import com.telnovia.sig.desktop.controller.services.config.ConfigurationServiceGrpc;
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

import vendor.io.grpc.ManagedChannel;

public class ConfigurationServiceClient implements ConfigurationService {

    /**
     * The stub's default call options apply to every request sent through this client.
     */
    private final ConfigurationServiceGrpc.ConfigurationServiceFutureStub futureStub;

    /**
     * Package-private; the channel is borrowed and not shut down here, and it must stay open for
     * as long as this client is used.
     */
    ConfigurationServiceClient(ManagedChannel channel) {
        this.futureStub = ConfigurationServiceGrpc.newFutureStub(channel);
    }

    @Override
    public ListenableFuture<AuthenticationMethodResponse> queryAuthenticationMethodAsync(AuthenticationMethodRequest request) {
        // Each method below maps one interface method to exactly one RPC, though the interface
        // names differ from the RPC names in places.
        return futureStub.queryAuthenticationMethod(request);
    }

    @Override
    public ListenableFuture<AuthenticationResponse> authenticateAsync(AuthenticationRequest authenticationRequest) {
        // Forwards the request without altering or inspecting it; the authentication outcome comes
        // only through the future.
        return futureStub.authenticate(authenticationRequest);
    }

    @Override
    public ListenableFuture<GetActiveServerInfoResponse> getActiveServerInfoAsync(GetActiveServerInfoRequest serverInfoRequest) {
        return futureStub.getActiveServerInfo(serverInfoRequest);
    }

    @Override
    public ListenableFuture<TestServerConnectionResponse> getTestServerConnectionResponse(TestServerConnectionRequest connectionRequest) {
        // Maps getTestServerConnectionResponse onto the testServerConnection RPC; the future
        // completes with the server's test result.
        return futureStub.testServerConnection(connectionRequest);
    }

    @Override
    public ListenableFuture<GetConfigurationResponse> getConfiguration(GetConfigurationRequest getConfigurationRequest) {
        return futureStub.getConfiguration(getConfigurationRequest);
    }

    @Override
    public ListenableFuture<UpdateConfigurationResponse> updateConfiguration(UpdateConfigurationRequest request) {
        return futureStub.updateConfiguration(request);
    }

    @Override
    public ListenableFuture<SetProxyResponse> setProxy(SetProxyRequest setProxyRequest) {
        // Forwards the proxy settings to the service; this client stores nothing from the request.
        return futureStub.setProxy(setProxyRequest);
    }

    @Override
    public ListenableFuture<UseBdSaasForContextResponse> useBdSaasForContext(UseBdSaasForContextRequest request) {
        return futureStub.useBdSaasForContext(request);
    }

    @Override
    public ListenableFuture<TrustCertificateResponse> trustCertificate(TrustCertificateRequest request) {
        // Returns at once; whether the certificate was accepted is known only from the completed
        // future's response or failure.
        return futureStub.trustCertificate(request);
    }

    @Override
    public ListenableFuture<StoreScanConfigResponse> storeScanConfig(StoreScanConfigRequest storeScanConfigRequest) {
        return futureStub.storeScanConfig(storeScanConfigRequest);
    }

    @Override
    public ListenableFuture<GetScanConfigResponse> getScanConfig(GetScanConfigRequest getScanConfigRequest) {
        return futureStub.getScanConfig(getScanConfigRequest);
    }

    @Override
    public ListenableFuture<GetScanConfigResponse> newScanConfig(NewScanConfigRequest request) {
        // Returns the same response type as getScanConfig, but it comes from the newScanConfig RPC
        // instead of a fetch.
        return futureStub.newScanConfig(request);
    }

    @Override
    public ListenableFuture<DeleteScanConfigResponse> deleteScanConfig(DeleteScanConfigRequest deleteScanConfigRequest) {
        // Deletion is asynchronous as well: the future may fail after this returns, and nothing
        // here retries or waits.
        return futureStub.deleteScanConfig(deleteScanConfigRequest);
    }

    @Override
    public ListenableFuture<GetScanTypesResponse> getScanTypes(GetScanTypesRequest scanTypesRequest) {
        return futureStub.getScanTypes(scanTypesRequest);
    }

    @Override
    public ListenableFuture<GetScanConfigListResponse> getScanConfigList(GetScanConfigListRequest scanConfigListRequest) {
        return futureStub.getScanConfigList(scanConfigListRequest);
    }

    @Override
    public ListenableFuture<GetScanFormResponse> getScanForm(GetScanConfigRequest request) {
        // Sends a GetScanConfigRequest to the getScanForm RPC, so one request type serves both the
        // config RPC and the form RPC.
        return futureStub.getScanForm(request);
    }

    @Override
    public ListenableFuture<StoreScanFormResponse> storeScanForm(StoreScanFormRequest request) {
        return futureStub.storeScanForm(request);
    }

    @Override
    public ListenableFuture<GetScanFormResponse> newScanForm(NewScanConfigRequest newScanConfigRequest) {
        // Uses the same request type as newScanConfig, sent to the newScanForm RPC, which answers
        // with GetScanFormResponse.
        return futureStub.newScanForm(newScanConfigRequest);
    }
}
