/*
 * Implements DiagnosticService by forwarding each log-collection request to a gRPC future stub
 * bound to the channel passed in, as ControllerGrpcClient does.
 */
package com.telnovia.desktop.core.controller;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.sig.desktop.controller.CollectLogsRequest;
import com.telnovia.sig.desktop.controller.CollectLogsResponse;
import com.telnovia.sig.desktop.controller.DiagnosticServiceGrpc;

import vendor.io.grpc.ManagedChannel;

public class DiagnosticServiceClient implements DiagnosticService {

    private final DiagnosticServiceGrpc.DiagnosticServiceFutureStub asyncStub;

    DiagnosticServiceClient(final ManagedChannel channel) {
        asyncStub = DiagnosticServiceGrpc.newFutureStub(channel);
    }

    @Override
    public ListenableFuture<CollectLogsResponse> collectLogs(final CollectLogsRequest request) {
        // Returns at once; the future completes with the response or fails with the gRPC status
        // once the controller answers.
        return asyncStub.collectLogs(request);
    }
}
