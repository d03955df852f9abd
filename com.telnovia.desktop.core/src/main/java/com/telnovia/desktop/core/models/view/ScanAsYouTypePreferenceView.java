/*
 * Declares the scan-as-you-type control: a toggle callback, a link action, and setters for the
 * checkbox state and its enablement.
 */
package com.telnovia.desktop.core.models.view;

import java.util.function.Consumer;

public interface ScanAsYouTypePreferenceView extends View<ScanAsYouTypePreferenceModel> {

    void setScanAsYouTypeToggled(Consumer<Boolean> scanAsYouTypeToggledAction);

    void setRapidScanStaticLink(Runnable rapidScanStaticLinkAction);

    void updateScanAsYouTypeCheckbox(boolean checked);

    void updateCheckboxEnablement(boolean isSelected);
}
