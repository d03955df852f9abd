/*
 * Stand-in for the controller (stubs/controller): the real controller cannot be had.
 */
package com.telnovia.desktop.stubs.controller;

import com.telnovia.sig.desktop.controller.ServerType;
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
import com.telnovia.sig.desktop.controller.v1.services.issues.IssuesServiceGrpc;
import com.telnovia.sig.desktop.controller.v1.services.issues.ScanInfoRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.ScanInfoResponse;
import com.telnovia.sig.desktop.controller.v1.services.issues.StoreIssueFiltersRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.StoreIssueFiltersResponse;

import vendor.io.grpc.stub.StreamObserver;

/**
 * The remote issue calls answer that no server is available; issue filters are stored per server type;
 * GetScanInfo answers the context's scan history.
 */
final class RemoteIssuesServiceImpl extends IssuesServiceGrpc.IssuesServiceImplBase {
    private final State state;

    RemoteIssuesServiceImpl(final State state) {
        this.state = state;
    }

    private static String noServer(final ServerType type) {
        return String.format(Grpc.NO_SERVER, type);
    }

    @Override
    public void getIssuesList(final GetIssuesListRequest request, final StreamObserver<GetIssuesListResponse> observer) {
        Grpc.reply(observer, GetIssuesListResponse.newBuilder().setError(Grpc.error(noServer(request.getSource().getServerType()))).build());
    }

    @Override
    public void getIssueDetails(final GetIssueDetailsRequest request, final StreamObserver<GetIssueDetailsResponse> observer) {
        Grpc.reply(observer, GetIssueDetailsResponse.newBuilder().setError(Grpc.error(noServer(request.getSource().getServerType()))).build());
    }

    @Override
    public void getIssueEventInformation(final GetIssueEventInformationRequest request, final StreamObserver<GetIssueEventInformationResponse> observer) {
        Grpc.reply(observer, GetIssueEventInformationResponse.newBuilder().setError(Grpc.error(noServer(request.getSource().getServerType()))).build());
    }

    @Override
    public void getIssueSourceStructure(final GetIssueSourceStructureRequest request, final StreamObserver<GetIssueSourceStructureResponse> observer) {
        // Without a server there is no structure of projects and streams to describe.
        Grpc.reply(observer, GetIssueSourceStructureResponse.getDefaultInstance());
    }

    @Override
    public void getIssueSource(final GetIssueSourceRequest request, final StreamObserver<GetIssueSourceResponse> observer) {
        Grpc.reply(observer, GetIssueSourceResponse.newBuilder().setError(Grpc.error(noServer(request.getServerType()))).build());
    }

    @Override
    public void getIssueFilters(final GetIssueFiltersRequest request, final StreamObserver<GetIssueFiltersResponse> observer) {
        Grpc.reply(observer, GetIssueFiltersResponse.newBuilder().setError(Grpc.error(noServer(request.getServerType()))).build());
    }

    @Override
    public void storeIssueFilters(final StoreIssueFiltersRequest request, final StreamObserver<StoreIssueFiltersResponse> observer) {
        state.save("issue-filters-" + request.getServerType() + ".json", request);
        Grpc.reply(observer, StoreIssueFiltersResponse.getDefaultInstance());
    }

    @Override
    public void getScanInfo(final ScanInfoRequest request, final StreamObserver<ScanInfoResponse> observer) {
        Grpc.reply(observer, ScanInfoResponse.newBuilder().addAllScanInfo(state.analysis.history(request.getContextId().getValue())).build());
    }
}
