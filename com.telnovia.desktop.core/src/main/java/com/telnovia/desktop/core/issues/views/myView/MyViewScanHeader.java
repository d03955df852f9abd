/*
 * Defines a scan header whose owner installs the actions it fires (mode change, scan, cancel) and
 * a scan config selector, then pushes the mode, an enabled flag and the scan state into it.
 */
package com.telnovia.desktop.core.issues.views.myView;

import com.telnovia.desktop.core.issues.models.ScanConfigDropdownModel;
import com.telnovia.desktop.core.issues.views.DropdownOrButtonComponent;
import com.telnovia.desktop.core.models.scan.ScanModeV2;
import com.telnovia.desktop.core.models.scan.ScanState;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.View;

import java.util.function.Consumer;

public interface MyViewScanHeader extends View<Model> {
    void updateManualScanControlsState(ScanModeV2 scanModeV2, boolean enabled);

    /**
     * The consumer receives the ScanModeV2 value the user picked.
     */
    void setScanModeChangedAction(Consumer<ScanModeV2> action);

    void attachScanConfigSelectionComponent(DropdownOrButtonComponent<ScanConfigDropdownModel> scanConfigSelectionComponent);

    void setScanActions(Runnable onScanAction, Runnable onCancelScanAction);

    void setScanState(ScanState scanState);
}
