/*
 * Implements the issue calls by forwarding each request unchanged to a generated gRPC future stub
 * and returning that stub's ListenableFuture, so nothing runs on the calling thread beyond
 * starting the RPC. Two stubs are built over the same channel because the calls are split across
 * two generated services with the same simple name, one in services.issues and one in
 * v1.services.issues. Dismiss and component update use the first stub, and everything else uses
 * the second. The client never closes the channel, so whoever passes it in must keep it open while
 * calls are made and shut it down afterwards.
 */
package com.telnovia.desktop.core.controller;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.sig.desktop.controller.services.issues.DismissIssuesRequest;
import com.telnovia.sig.desktop.controller.services.issues.DismissIssuesResponse;
import com.telnovia.sig.desktop.controller.services.issues.IssuesServiceGrpc;
import com.telnovia.sig.desktop.controller.services.issues.UpdateComponentRequest;
import com.telnovia.sig.desktop.controller.services.issues.UpdateComponentResponse;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueDetailsRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueDetailsResponse;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueEventInformationRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueEventInformationResponse;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueFiltersRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueFiltersResponse;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueSourceRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueSourceResponse;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueSourceStructureRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueSourceStructureResponse;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssuesListRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssuesListResponse;
import com.telnovia.sig.desktop.controller.v1.services.issues.ScanInfoRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.ScanInfoResponse;
import com.telnovia.sig.desktop.controller.v1.services.issues.StoreIssueFiltersRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.StoreIssueFiltersResponse;

import vendor.io.grpc.ManagedChannel;

public class IssuesServiceClient implements IssuesService {
    /**
     * Stub for the unversioned issues service, used only by DismissIssueAsync and
     * UpdateComponentAsync.
     */
    private final IssuesServiceGrpc.IssuesServiceFutureStub futureStub;
    /**
     * Written fully qualified because its simple name clashes with the imported IssuesServiceGrpc;
     * it serves the other eight calls.
     */
    private final com.telnovia.sig.desktop.controller.v1.services.issues.IssuesServiceGrpc.IssuesServiceFutureStub v1FutureStub;

    /**
     * The constructor is package-private, so only code in this package creates clients. Creating
     * the stubs sends nothing by itself.
     */
    IssuesServiceClient(ManagedChannel channel) {
        this.futureStub = IssuesServiceGrpc.newFutureStub(channel);
        this.v1FutureStub = com.telnovia.sig.desktop.controller.v1.services.issues.IssuesServiceGrpc.newFutureStub(channel);
    }

    public ListenableFuture<DismissIssuesResponse> DismissIssueAsync(DismissIssuesRequest request) {
        // The method name is singular but the RPC is dismissIssues, which receives the
        // DismissIssuesRequest as is.
        return this.futureStub.dismissIssues(request);
    }

    public ListenableFuture<UpdateComponentResponse> UpdateComponentAsync(UpdateComponentRequest request) {
        return this.futureStub.updateComponent(request);
    }

    public ListenableFuture<GetIssuesListResponse> GetIssuesListAsync(GetIssuesListRequest request) {
        // A failed RPC shows up as a failed future rather than as an exception thrown from this
        // method; the same holds for every call here.
        return this.v1FutureStub.getIssuesList(request);
    }

    @Override
    public ListenableFuture<GetIssueDetailsResponse> GetIssueDetailsAsync(GetIssueDetailsRequest request) {
        return this.v1FutureStub.getIssueDetails(request);
    }

    @Override
    public ListenableFuture<GetIssueEventInformationResponse> GetIssueEventInformation(GetIssueEventInformationRequest request) {
        return this.v1FutureStub.getIssueEventInformation(request);
    }

    @Override
    public ListenableFuture<GetIssueSourceStructureResponse> GetIssueSourceStructure(GetIssueSourceStructureRequest request) {
        return this.v1FutureStub.getIssueSourceStructure(request);
    }

    @Override
    public ListenableFuture<GetIssueSourceResponse> GetIssueSource(GetIssueSourceRequest request) {
        return this.v1FutureStub.getIssueSource(request);
    }

    @Override
    public ListenableFuture<GetIssueFiltersResponse> GetIssueFilters(GetIssueFiltersRequest request) {
        return this.v1FutureStub.getIssueFilters(request);
    }

    @Override
    public ListenableFuture<StoreIssueFiltersResponse> StoreIssueFilters(StoreIssueFiltersRequest request) {
        return this.v1FutureStub.storeIssueFilters(request);
    }

    @Override
    public ListenableFuture<ScanInfoResponse> GetHistoricalScanInfoAsync(ScanInfoRequest request) {
        // Maps the historical scan info call onto the v1 getScanInfo RPC, passing the request
        // through unchanged.
        return v1FutureStub.getScanInfo(request);
    }
}
