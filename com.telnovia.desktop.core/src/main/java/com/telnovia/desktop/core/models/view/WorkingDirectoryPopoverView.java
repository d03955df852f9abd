/*
 * Popover for a working directory model, with a continue-button handler.
 */
package com.telnovia.desktop.core.models.view;

public interface WorkingDirectoryPopoverView extends PopoverView<WorkingDirectoryModel> {
    void onContinueButtonClicked();
}
