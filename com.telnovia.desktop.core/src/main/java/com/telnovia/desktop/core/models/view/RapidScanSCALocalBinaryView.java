/*
 * Declares the view for picking a local zip archive for rapid SCA scans. It has a file dialog that
 * may return null, a chosen-path callback, edit and reset buttons, and status and spinner updates.
 */
package com.telnovia.desktop.core.models.view;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public interface RapidScanSCALocalBinaryView extends View<RapidScanSCAModel> {
    @Nullable
    String selectRapidSCAZipFromDialog();

    void setOnBDChosenFile(Consumer<String> chosenFileAction);

    void setOnProductAndLicensesLinkClicked(Runnable opeenProductAndLicensesLinkAction);

    void updateBDStatusMessage(boolean error, String errorMessage);

    void showBDLoadingSpinner(String status);

    void setEditButtonAction(Runnable editButtonAction);

    void setResetButtonAction(Runnable resetButtonAction);
}
