/*
 * Declares the asynchronous telemetry calls: tracking an event with its data items and updating
 * the telemetry configuration. Both return a ListenableFuture of the response.
 */
package com.telnovia.desktop.core.controller;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.sig.desktop.controller.services.telemetry.TrackRequest;
import com.telnovia.sig.desktop.controller.services.telemetry.TrackResponse;
import com.telnovia.sig.desktop.controller.services.telemetry.UpdateTelemetryConfigRequest;
import com.telnovia.sig.desktop.controller.services.telemetry.UpdateTelemetryConfigResponse;

import java.util.List;

public interface TelemetryService {

    /**
     * Takes the event and its data list directly rather than a request message, and the
     * implementation builds the request.
     */
    ListenableFuture<TrackResponse> track(TrackRequest.Event event, List<TrackRequest.Data> data);

    ListenableFuture<UpdateTelemetryConfigResponse> updateTelemetryConfig(UpdateTelemetryConfigRequest request);
}
