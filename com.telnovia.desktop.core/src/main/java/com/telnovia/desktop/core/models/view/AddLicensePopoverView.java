/*
 * Declares the contract for a license popover over AddLicenseModel, in which callers register
 * string and Runnable callbacks, push status results, and get back a license string chosen through
 * a dialog.
 */
package com.telnovia.desktop.core.models.view;

import java.util.function.Consumer;

public interface AddLicensePopoverView extends PopoverView<AddLicenseModel> {

    void onCloseButtonClicked();

    void setOnLicenseSelected(Consumer<String> action);

    void setOnContinueClicked(Consumer<String> action);

    void setOnContactSupportClicked(Runnable onClicked);

    void setOnContactSalesClicked(Runnable onClicked);

    void updateLicenseStatusUI(boolean isSuccess, String statusText);

    void onBrowseButtonClicked();

    void onContinueButtonClicked();

    String selectLicenseFromDialog();

}
