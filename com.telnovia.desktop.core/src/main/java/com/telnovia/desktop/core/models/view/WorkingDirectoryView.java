/*
 * Declares the working directory chooser. It has a dialog that may return null, path callbacks for
 * selection, a successful change and continue, a status update, and hooks for browse clicks and
 * controller start.
 */
package com.telnovia.desktop.core.models.view;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public interface WorkingDirectoryView extends View<WorkingDirectoryModel> {
    void setOnDirectorySuccessfullyChanged(Consumer<String> directoryAction);
    void setOnDirectorySelected(Consumer<String> directoryAction);
    void setOnContinueClicked(Consumer<String> directoryAction);
    void updateDirectoryStatusUI(boolean error, String statusMessage);
    void onBrowseButtonClicked();
    void onControllerStarted();
    @Nullable String selectDirectoryFromDialog();
}
