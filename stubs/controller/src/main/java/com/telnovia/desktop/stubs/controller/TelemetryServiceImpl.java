/*
 * Stand-in for the controller (stubs/controller): the real controller cannot be had.
 */
package com.telnovia.desktop.stubs.controller;

import com.telnovia.sig.desktop.controller.UserConfig;
import com.telnovia.sig.desktop.controller.services.telemetry.TelemetryGrpc;
import com.telnovia.sig.desktop.controller.services.telemetry.TrackRequest;
import com.telnovia.sig.desktop.controller.services.telemetry.TrackResponse;
import com.telnovia.sig.desktop.controller.services.telemetry.UpdateTelemetryConfigRequest;
import com.telnovia.sig.desktop.controller.services.telemetry.UpdateTelemetryConfigResponse;

import vendor.io.grpc.stub.StreamObserver;

/**
 * Telemetry is sent nowhere: tracked events are only logged while telemetry is enabled; the setting is
 * kept in the stored user configuration.
 */
final class TelemetryServiceImpl extends TelemetryGrpc.TelemetryImplBase {
    private final State state;

    TelemetryServiceImpl(final State state) {
        this.state = state;
    }

    @Override
    public void track(final TrackRequest request, final StreamObserver<TrackResponse> observer) {
        final UserConfig config = state.load(ConfigurationServiceImpl.USER_CONFIG, UserConfig.getDefaultInstance());
        if (config.getTelemetryConfig().getTelemetryEnabled().getValue()) {
            state.log("Telemetry event " + request.getEvent() + " " + request.getDataList());
        }
        Grpc.reply(observer, TrackResponse.getDefaultInstance());
    }

    @Override
    public void updateTelemetryConfig(final UpdateTelemetryConfigRequest request, final StreamObserver<UpdateTelemetryConfigResponse> observer) {
        synchronized (state) {
            final UserConfig config = state.load(ConfigurationServiceImpl.USER_CONFIG, UserConfig.getDefaultInstance());
            state.save(ConfigurationServiceImpl.USER_CONFIG, config.toBuilder().setTelemetryConfig(request.getTelemetryConfig()).build());
        }
        Grpc.reply(observer, UpdateTelemetryConfigResponse.getDefaultInstance());
    }
}
