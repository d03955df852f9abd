package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.scanning.AutomaticScanningState;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * View for the Automatic Scanning Menu
 */
public interface AutomaticScanningView extends View<AutomaticScanningState> {
    /**
     * setter for the IDE scanning state update handler
     * @param onStateUpdated update handler
     */
    void setOnIDEScanningStateUpdated(Consumer<Boolean> onStateUpdated);
    /**
     * setter for the project scanning state update handler
     * @param onStateUpdated update handler
     */
    void setOnProjectScanningStateUpdated(BiConsumer<String, Boolean> onStateUpdated);
}
