/*
 * Declares the scan controls header for the local view. The caller sets the scan mode, the run and
 * cancel actions and the scan state, and learns of mode changes through a ScanModeV2 consumer. A
 * scan configuration dropdown built elsewhere is attached as a DropdownOrButtonComponent.
 */
package com.telnovia.desktop.core.issues.views.localView;

import com.telnovia.desktop.core.issues.models.ScanConfigDropdownModel;
import com.telnovia.desktop.core.issues.views.DropdownOrButtonComponent;
import com.telnovia.desktop.core.models.scan.ScanModeV2;
import com.telnovia.desktop.core.models.scan.ScanState;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.View;

import java.util.function.Consumer;

public interface LocalViewScanHeader extends View<Model> {
    /**
     * The caller decides the button's enabled state and tooltip and passes them in with the mode.
     */
    void updateManualScanControlsState(ScanModeV2 scanMode, boolean scanButtonEnabled, String scanButtonToolTipDescription);

    void setScanModeChangedAction(Consumer<ScanModeV2> modeChangedAction);

    void setScanActions(
        Runnable runThisScan,
        Runnable cancelThisScan);

    void setScanState(ScanState state);

    void attachScanConfigSelectionComponent(DropdownOrButtonComponent<ScanConfigDropdownModel> getScanConfigSelectionComponent);

}
