/*
 * Declares one view covering both local scan engines. It has an executable dialog and a
 * zip-archive dialog, either of which may return null, a chosen-path callback for each, and
 * separate status and spinner updates. Only the executable has a path field and a reset.
 */
package com.telnovia.desktop.core.models.view;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public interface ScanEnginesLocalBinaryView extends View<ScanEnginesLocalBinaryModel> {

    @Nullable
    String selectSigmaExecutableFromDialog();

    @Nullable
    String selectRapidSCAZipFromDialog();

    void setOnSigmaChosenFile(Consumer<String> chosenFileAction);

    void setOnBDChosenFile(Consumer<String> chosenFileAction);

    void setOnProductAndLicensesLinkClicked(Runnable opeenProductAndLicensesLinkAction);

    void updateSigmaInput(String path);

    void updateBDStatusMessage(boolean error, String errorMessage);
    void updateSigmaStatusMessage(boolean error, String errorMessage);

    void showBDLoadingSpinner(String status);
    void showSigmaLoadingSpinner(String status);

    void resetSigmaStatus();

}
