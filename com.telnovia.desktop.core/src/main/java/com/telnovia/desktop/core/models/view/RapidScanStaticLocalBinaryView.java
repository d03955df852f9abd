/*
 * Declares the picker for a local static-scan executable. It has a dialog that may return null, a
 * chosen-path callback, and updates for the path field, status, spinner and reset.
 */
package com.telnovia.desktop.core.models.view;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public interface RapidScanStaticLocalBinaryView extends View<RapidScanStaticLocalBinaryModel> {

    @Nullable
    String selectSigmaExecutableFromDialog();

    void setOnSigmaChosenFile(Consumer<String> chosenFileAction);

    void updateSigmaInput(String path);

    void updateSigmaStatusMessage(boolean error, String statusMessage);

    void showSigmaLoadingSpinner(String status);

    void resetSigmaStatus();

}
