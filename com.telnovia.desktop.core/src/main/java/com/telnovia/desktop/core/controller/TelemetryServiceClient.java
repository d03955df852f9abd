/*
 * Sends telemetry through the generated telemetry future stub and returns its ListenableFuture
 * from each call. The track method builds its request from the event and data, while
 * updateTelemetryConfig passes its request through unchanged.
 */
package com.telnovia.desktop.core.controller;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.sig.desktop.controller.services.telemetry.TelemetryGrpc;
import com.telnovia.sig.desktop.controller.services.telemetry.TrackRequest;
import com.telnovia.sig.desktop.controller.services.telemetry.TrackResponse;
import com.telnovia.sig.desktop.controller.services.telemetry.UpdateTelemetryConfigRequest;
import com.telnovia.sig.desktop.controller.services.telemetry.UpdateTelemetryConfigResponse;

import java.util.List;

import vendor.io.grpc.ManagedChannel;

public class TelemetryServiceClient implements TelemetryService {
    private final TelemetryGrpc.TelemetryFutureStub asyncStub;

    TelemetryServiceClient(final ManagedChannel channel) {
        this.asyncStub = TelemetryGrpc.newFutureStub(channel);
    }

    @Override
    public ListenableFuture<TrackResponse> track(TrackRequest.Event event, List<TrackRequest.Data> data) {
        // addAllData adds the list's items to the request in order. An empty list sends the event
        // with no data, and a null list or null item throws before anything is sent.
        return this.asyncStub.track(TrackRequest.newBuilder().setEvent(event).addAllData(data).build());
    }

    @Override
    public ListenableFuture<UpdateTelemetryConfigResponse> updateTelemetryConfig(UpdateTelemetryConfigRequest request) {
        return this.asyncStub.updateTelemetryConfig(request);
    }
}
