/*
 * Sends telemetry events to the controller's telemetry service, adding datapoints about the
 * running environment, and lets the user's telemetry opt-in be read and changed through the user
 * configuration. A tracked event goes from either track overload to getDefaultDataToTrack, gets
 * the caller's data appended, and is forwarded only if the controller offers a telemetry service.
 * Changing enablement reads the current user configuration, copies it with the new flag and sends
 * it on a background thread. Subclasses supply the IDE name and version that every event carries.
 */
package com.telnovia.desktop.core.services.impl;

import com.google.common.collect.ImmutableList;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.services.ConfigurationService;
import com.telnovia.desktop.core.services.NotificationPopupService;
import com.telnovia.desktop.core.services.PluginStateService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.TelemetryService;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.utils.EnvironmentUtils;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.BoolValue;
import com.telnovia.sig.desktop.controller.TelemetryConfig;
import com.telnovia.sig.desktop.controller.services.telemetry.TrackRequest;
import com.telnovia.sig.desktop.controller.services.telemetry.UpdateTelemetryConfigRequest;
import com.telnovia.sig.desktop.controller.services.telemetry.UpdateTelemetryConfigResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractTelemetryService extends ProviderBase implements TelemetryService {
    private static final CSLogger logger = Logger.getLogger(AbstractTelemetryService.class.getName());

    public AbstractTelemetryService(ServiceProvider serviceProvider) {
        super(serviceProvider);
        
        // When the environment flag reports telemetry disabled, the user configuration is never
        // fetched, so the unset-enablement popup cannot appear.
        if (!EnvironmentUtils.SYNOPSYS_DESKTOP_TELEMETRY_DISABLED.isEnabled()) {
            getServiceProvider().getService(ConfigurationService.class)
                                .getUserConfigurationAndHandleResponse(userConfig -> {
                // The popup appears only when a configuration arrived and either has no telemetry
                // section or the section lacks the enabled field; a null configuration shows
                // nothing, and an explicit false counts as set, so that user is not asked again.
                if (userConfig != null
                    && (!userConfig.hasTelemetryConfig()
                        || !userConfig.getTelemetryConfig().hasTelemetryEnabled())) {
                    showTelemetryEnablementUnsetMessage();
                }
            });
        }
    }

    @Override
    public void showTelemetryEnablementUnsetMessage() {
        getServiceProvider().getService(NotificationPopupService.class).showTelemetryEnablementUnsetPopup();
    }

    @Override
    public void track(TrackRequest.Event event) {
        track(event, ImmutableList.of());
    }

    @Override
    public void track(TrackRequest.Event event, List<TrackRequest.Data> data) {
        // A fresh mutable list is built on each call so caller data can be appended; the
        // single-argument overload passes an immutable empty list, which could not itself receive
        // the defaults.
        List<TrackRequest.Data> toTrack = getDefaultDataToTrack();
        toTrack.addAll(data);
        // With no controller telemetry service the event is silently dropped, though the defaults
        // were already gathered and logged.
        getControllerTelemetryService().ifPresent(ts -> ts.track(event, toTrack));
    }

    @Override
    public void updateTelemetryEnablement(boolean enable) {
        getServiceProvider().getService(ConfigurationService.class)
                            .getUserConfigurationAndHandleResponse(userConfig -> {
            TelemetryConfig originalTelemetryConfig;
            // A missing configuration falls back to the default instance, so every telemetry field
            // other than the enabled flag takes default values in the request.
            if (userConfig != null) {
                originalTelemetryConfig = userConfig.getTelemetryConfig();
            } else {
                originalTelemetryConfig = TelemetryConfig.getDefaultInstance();
            }

            BoolValue telemetryEnabled = BoolValue.newBuilder().setValue(enable).build();
            // toBuilder keeps the existing telemetry fields and replaces only the enabled flag.
            TelemetryConfig updatedTelemetryConfig = originalTelemetryConfig.toBuilder()
                                                                            .setTelemetryEnabled(telemetryEnabled)
                                                                            .build();
            UpdateTelemetryConfigRequest request = UpdateTelemetryConfigRequest.newBuilder()
                                                                               .setTelemetryConfig(updatedTelemetryConfig)
                                                                               .build();

            // If the controller has no telemetry service, nothing is sent and nothing is logged.
            getControllerTelemetryService().ifPresent(ts -> Fluent.beginOnBackgroundThread()
                                                              .thenAsync(ignored -> ts.updateTelemetryConfig(request))
                                                              .then(result -> {
                // The chained step receives an untyped result, so it is cast to the response type
                // of updateTelemetryConfig.
                UpdateTelemetryConfigResponse response = (UpdateTelemetryConfigResponse) result;
                // A failed update is only logged; the user is not told and the request is not
                // retried.
                if (response.hasError()) {
                    logger.warn("Error updating telemetry enablement: " + response.getError().getMessage());
                }

                // Ends the chain with an already completed null future.
                return MoreFutures.immediateNull();
            }));
        });
    }

    @NotNull
    private TrackRequest.Data getPluginVersionData() {
        // Asks the plugin state service for the version on every event rather than caching it.
        return TelemetryService.newDatapoint(TrackRequest.Data.Key.PluginVersion,
                                             getServiceProvider().getService(PluginStateService.class).getCurrentPluginVersionNumber());
    }

    @NotNull
    private TrackRequest.Data getJavaVersionData() {
        // Reports the version of the JVM running the IDE, read from the standard system property.
        return TelemetryService.newDatapoint(TrackRequest.Data.Key.JavaVersion, System.getProperty("java.version"));
    }

    @NotNull
    private TrackRequest.Data getIDEData() {
        return TelemetryService.newDatapoint(TrackRequest.Data.Key.IDE, getIDEName());
    }

    @NotNull
    private TrackRequest.Data getIDEVersionData() {
        return TelemetryService.newDatapoint(TrackRequest.Data.Key.IDEVersion, getIDEVersion());
    }

    /**
     * Builds the list in a fixed order: plugin version, Java version, IDE name, IDE version.
     */
    private List<TrackRequest.Data> getDefaultDataToTrack() {
        List<TrackRequest.Data> data = new ArrayList<>();
        data.add(getPluginVersionData());
        data.add(getJavaVersionData());
        TrackRequest.Data ideData = getIDEData();
        TrackRequest.Data ideVersionData = getIDEVersionData();
        data.add(ideData);
        data.add(ideVersionData);
        // Logged at info level on every tracked event.
        logger.info("IDE: " + ideData.getValue() + ", Version: " + ideVersionData.getValue());
        return data;
    }

    /**
     * Looked up on every call, so a service that appears later is used without re-creating this
     * object.
     */
    private Optional<com.telnovia.desktop.core.controller.TelemetryService> getControllerTelemetryService() {
        return getServiceProvider().getService(ControllerClientService.class).getTelemetryService();
    }

    @Override
    public abstract String getIDEName();

    /**
     * Feeds only the IDE version datapoint added to each event.
     */
    protected abstract String getIDEVersion();
}
