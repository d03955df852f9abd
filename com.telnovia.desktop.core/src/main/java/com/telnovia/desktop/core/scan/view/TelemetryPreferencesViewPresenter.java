package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.TelemetryPreferenceView;
import com.telnovia.desktop.core.services.ConfigurationService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.TelemetryService;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Binds the telemetry preference toggle. The constructor wires the toggle to
 * handleEnablementToggled and sets the toggle's initial state from the user configuration.
 * handleEnablementToggled passes each change to the telemetry service.
 */
public class TelemetryPreferencesViewPresenter
        extends AbstractViewPresenter<TelemetryPreferenceView, Model> {

    public TelemetryPreferencesViewPresenter(@NotNull ServiceProvider serviceProvider,
            @Nullable TelemetryPreferenceView view, @Nullable Model model) {
        super(serviceProvider, view, model);

        // With a null view, neither the handler nor the configuration request is set up.
        getView().ifPresent(v -> {
            v.setOnTelemetryEnablementToggled(this::handleEnablementToggled);
            getServiceProvider().getService(ConfigurationService.class)
                    .getUserConfigurationAndHandleResponse(userConfig -> {
                        // A null configuration leaves the toggle as the view set it.
                        if (userConfig != null) {
                            boolean isTelemetryEnabled = userConfig.getTelemetryConfig().getTelemetryEnabled()
                                    .getValue();
                            v.doUpdateTelemetryEnablementUI(isTelemetryEnabled);
                        }
                    });
        });
    }

    /**
     * The new setting goes straight to the telemetry service; this presenter does not change the
     * toggle's UI itself.
     */
    private void handleEnablementToggled(boolean enable) {
        getServiceProvider().getService(TelemetryService.class).updateTelemetryEnablement(enable);
    }
}
