package com.telnovia.desktop.core.services;

import com.telnovia.sig.desktop.controller.services.telemetry.TrackRequest;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public interface TelemetryService {

    /**
     * Prepares a telemetry object to be sent for analysis.
     *
     * @param event that can be used for tracking certain things in telemetry infrastructure.
     */
    void track(TrackRequest.Event event);

    /**
     * Prepares a telemetry object to be sent for analysis.
     *
     * @param event that can be used for tracking certain things in telemetry infrastructure.
     * @param data additional information
     */
    void track(TrackRequest.Event event, List<TrackRequest.Data> data);

    void showTelemetryEnablementUnsetMessage();

    /**
     * Records whether telemetry is enabled; the value given replaces the current setting.
     */
    void updateTelemetryEnablement(boolean value);

    String getIDEName();

    /**
     * Builds one telemetry key/value pair. A null or empty value is sent as "Undefined", so the
     * datapoint always carries a non-empty value.
     */
    static TrackRequest.Data newDatapoint(TrackRequest.Data.Key key, String value) {
        if (StringUtils.isEmpty(value)) {
            value = "Undefined";
        }

        return TrackRequest.Data.newBuilder()
                .setKey(key)
                .setValue(value)
                .build();
    }
}
