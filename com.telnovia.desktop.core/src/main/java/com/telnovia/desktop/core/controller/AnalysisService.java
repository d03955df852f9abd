/*
 * Declares the client-side contract for the analysis service, offering most unary calls twice: a
 * blocking form that returns the response, and an Async form that returns a ListenableFuture.
 * Server-streaming calls come in two shapes. One is an Iterator the caller pulls from on its own
 * thread. The other pushes messages to a CancellingStreamObserver, which lets the receiver stop
 * the stream. AnalysisServiceClient implements the contract over one gRPC channel.
 */
package com.telnovia.desktop.core.controller;

import com.google.common.util.concurrent.ListenableFuture;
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
import com.telnovia.sig.desktop.controller.services.analysis.StatusRequest;
import com.telnovia.sig.desktop.controller.services.analysis.StatusResponse;
import com.telnovia.sig.desktop.controller.services.analysis.SyncAnalysisContextRequest;
import com.telnovia.sig.desktop.controller.services.analysis.SyncAnalysisContextResponse;
import com.telnovia.sig.desktop.controller.v1.services.analysis.GetResultsResponse;

import java.util.Iterator;

public interface AnalysisService {

    SyncAnalysisContextResponse syncAnalysisContext(SyncAnalysisContextRequest request);

    ListenableFuture<SyncAnalysisContextResponse> syncAnalysisContextAsync(SyncAnalysisContextRequest request);

    RefreshResultsResponse refreshResults(RefreshResultsRequest request);

    ListenableFuture<RefreshResultsResponse> refreshResultsAsync(RefreshResultsRequest request);

    StatusResponse getStatus(StatusRequest request);

    ListenableFuture<StatusResponse> getStatusAsync(StatusRequest request);

    CancelResponse cancelJobs(CancelRequest request);

    ListenableFuture<CancelResponse> cancelJobsAsync(CancelRequest request);

    /**
     * Pull form of the results stream; the overload below takes the same request but delivers
     * messages to an observer that can cancel the call.
     */
    Iterator<GetResultsResponse> getResults(GetResultsRequest request);

    void getResults(GetResultsRequest request, CancellingStreamObserver<GetResultsResponse> responseObserver);

    /**
     * File scan info has only the pull form; there is no observer overload for it.
     */
    Iterator<FileScanInfo> getFileScanInfo(GetFileScanInfoRequest request);

    Iterator<MonitorResultsNotification> monitorResults(MonitorResultsRequest request);

    void monitorResults(MonitorResultsRequest request,
            CancellingStreamObserver<MonitorResultsNotification> responseObserver);

    /**
     * Event notifications have only the push form, so a caller must keep the observer to end the
     * stream through its cancel method.
     */
    void monitorEventNotifications(MonitorEventNotificationRequest request,
            CancellingStreamObserver<NotificationMessage> responseObserver);
}
