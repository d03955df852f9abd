/*
 * Stand-in for the controller (stubs/controller): the real controller cannot be had.
 */
package com.telnovia.desktop.stubs.controller;

import com.telnovia.sig.desktop.controller.v1.services.analysis.GetLogRequest;
import com.telnovia.sig.desktop.controller.v1.services.analysis.GetLogResponse;
import com.telnovia.sig.desktop.controller.v1.services.analysis.SigmaReportingServiceGrpc;

import vendor.io.grpc.stub.StreamObserver;

/** GetLogFile answers a log path, per context, under the working dir's controller/logs. */
final class SigmaReportingServiceImpl extends SigmaReportingServiceGrpc.SigmaReportingServiceImplBase {
    private final State state;

    SigmaReportingServiceImpl(final State state) {
        this.state = state;
    }

    @Override
    public void getLogFile(final GetLogRequest request, final StreamObserver<GetLogResponse> observer) {
        final String path = state.logDir.resolve("sigma-" + State.hash(request.getContextId().getValue()) + ".log").toString();
        Grpc.reply(observer, GetLogResponse.newBuilder().setPath(path).build());
    }
}
