/*
 * Fetches an analysis context's log through the generated Sigma reporting future stub, returning
 * the stub's ListenableFuture so the caller never blocks.
 */
package com.telnovia.desktop.core.controller;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;
import com.telnovia.sig.desktop.controller.v1.services.analysis.GetLogRequest;
import com.telnovia.sig.desktop.controller.v1.services.analysis.GetLogResponse;
import com.telnovia.sig.desktop.controller.v1.services.analysis.SigmaReportingServiceGrpc;

import vendor.io.grpc.ManagedChannel;

public class SigmaServiceClient implements SigmaService {
    private final SigmaReportingServiceGrpc.SigmaReportingServiceFutureStub futureStub;

    SigmaServiceClient(ManagedChannel channel) {
        this.futureStub = SigmaReportingServiceGrpc.newFutureStub(channel);
    }

    @Override
    public ListenableFuture<GetLogResponse> GetLogFile(AnalysisContext.Id contextId) {
        // Callers pass only the context id, which is wrapped in a GetLogRequest here. A null id is
        // rejected by the protobuf builder before any call is sent.
        GetLogRequest request = GetLogRequest.newBuilder().setContextId(contextId).build();

        return futureStub.getLogFile(request);
    }
}
