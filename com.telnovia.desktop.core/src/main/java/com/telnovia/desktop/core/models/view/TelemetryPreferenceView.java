/*
 * Telemetry toggle: the presenter sets the shown state and receives each change as a Boolean.
 */
package com.telnovia.desktop.core.models.view;

import java.util.function.Consumer;

public interface TelemetryPreferenceView extends View<Model> {
    void doUpdateTelemetryEnablementUI(boolean isEnabled);

    void setOnTelemetryEnablementToggled(Consumer<Boolean> telemetryEnablementToggledAction);
}
