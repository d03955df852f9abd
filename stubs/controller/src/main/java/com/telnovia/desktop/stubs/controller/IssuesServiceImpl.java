/*
 * Stand-in for the controller (stubs/controller): the real controller cannot be had.
 */
package com.telnovia.desktop.stubs.controller;

import com.telnovia.sig.desktop.controller.services.issues.DismissIssuesRequest;
import com.telnovia.sig.desktop.controller.services.issues.DismissIssuesResponse;
import com.telnovia.sig.desktop.controller.services.issues.IssuesServiceGrpc;
import com.telnovia.sig.desktop.controller.services.issues.UpdateComponentRequest;
import com.telnovia.sig.desktop.controller.services.issues.UpdateComponentResponse;

import vendor.io.grpc.stub.StreamObserver;

/** Dismissing changes the stored state of local issues; components cannot be upgraded (no upgrade data). */
final class IssuesServiceImpl extends IssuesServiceGrpc.IssuesServiceImplBase {
    private final State state;

    IssuesServiceImpl(final State state) {
        this.state = state;
    }

    @Override
    public void dismissIssues(final DismissIssuesRequest request, final StreamObserver<DismissIssuesResponse> observer) {
        Grpc.reply(observer, DismissIssuesResponse.newBuilder().addAllFailedIssueIds(state.analysis.dismiss(request)).build());
    }

    @Override
    public void updateComponent(final UpdateComponentRequest request, final StreamObserver<UpdateComponentResponse> observer) {
        Grpc.reply(observer, UpdateComponentResponse.newBuilder().setUpgradeSuccessful(false)
                .setCannotUpdateMessage("The stand-in controller has no component upgrade data: " + request.getIssueId()
                        + " cannot be updated to " + request.getTargetVersion() + ".").build());
    }
}
