/*
 * Stand-in for the controller (stubs/controller): the real controller cannot be had.
 */
package com.telnovia.desktop.stubs.controller;

import com.telnovia.sig.desktop.controller.NotificationMessage;
import com.telnovia.sig.desktop.controller.services.analysis.CancelRequest;
import com.telnovia.sig.desktop.controller.services.analysis.CancelResponse;
import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo;
import com.telnovia.sig.desktop.controller.services.analysis.GetFileScanInfoRequest;
import com.telnovia.sig.desktop.controller.services.analysis.GetResultsRequest;
import com.telnovia.sig.desktop.controller.services.analysis.MonitorEventNotificationRequest;
import com.telnovia.sig.desktop.controller.services.analysis.MonitorResultsNotification;
import com.telnovia.sig.desktop.controller.services.analysis.MonitorResultsRequest;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsRequest;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsResponse;
import com.telnovia.sig.desktop.controller.services.analysis.SyncAnalysisContextRequest;
import com.telnovia.sig.desktop.controller.services.analysis.SyncAnalysisContextResponse;
import com.telnovia.sig.desktop.controller.v1.services.analysis.AnalysisServiceGrpc;
import com.telnovia.sig.desktop.controller.v1.services.analysis.GetResultsResponse;
import com.telnovia.sig.desktop.controller.v1.services.analysis.Issue;

import java.util.List;

import vendor.io.grpc.stub.StreamObserver;

/** Analysis: contexts, scans with the rules of {@link Rules}, their results, history and progress streams. */
final class AnalysisServiceImpl extends AnalysisServiceGrpc.AnalysisServiceImplBase {
    private static final int ISSUES_PER_MESSAGE = 200;
    private final State state;

    AnalysisServiceImpl(final State state) {
        this.state = state;
    }

    @Override
    public void syncAnalysisContext(final SyncAnalysisContextRequest request, final StreamObserver<SyncAnalysisContextResponse> observer) {
        state.analysis.sync(request.getContext());
        Grpc.reply(observer, SyncAnalysisContextResponse.getDefaultInstance());
    }

    @Override
    public void refreshResults(final RefreshResultsRequest request, final StreamObserver<RefreshResultsResponse> observer) {
        final RefreshResultsResponse response = state.analysis.refresh(request);
        state.log("RefreshResults " + request.getToolsList() + " " + request.getFilesCount() + " file(s): " + response.getResult() + " " + response.getDescription());
        Grpc.reply(observer, response);
    }

    @Override
    public void cancel(final CancelRequest request, final StreamObserver<CancelResponse> observer) {
        state.analysis.cancel(request.getJobsList());
        Grpc.reply(observer, CancelResponse.getDefaultInstance());
    }

    @Override
    public void getResults(final GetResultsRequest request, final StreamObserver<GetResultsResponse> observer) {
        final List<Issue> issues = state.analysis.results(request);
        for (int i = 0; i < issues.size(); i += ISSUES_PER_MESSAGE) {
            observer.onNext(GetResultsResponse.newBuilder()
                    .addAllIssues(issues.subList(i, Math.min(issues.size(), i + ISSUES_PER_MESSAGE))).build());
        }
        observer.onCompleted();
    }

    @Override
    public void getFileScanInfo(final GetFileScanInfoRequest request, final StreamObserver<FileScanInfo> observer) {
        state.analysis.fileScanInfo(request).forEach(observer::onNext);
        observer.onCompleted();
    }

    @Override
    public void monitorResults(final MonitorResultsRequest request, final StreamObserver<MonitorResultsNotification> observer) {
        state.results.open(request.getContextId().getValue(), observer);
    }

    @Override
    public void monitorEventNotifications(final MonitorEventNotificationRequest request, final StreamObserver<NotificationMessage> observer) {
        state.notifications.open(request.getContextId().getValue(), observer);
    }
}
