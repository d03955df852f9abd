/*
 * Contract for a log export view: callers register the export and open-folder handlers, then
 * report each export's resulting path and status, or hide the feedback.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.sig.desktop.controller.CollectLogsResponse;

import java.util.function.Consumer;

public interface ExportLogsView extends View<Model> {
    void setExportLogsClicked(Runnable handle);

    void setOpenLogsFolderClicked(Consumer<String> consumerOpenDirectoryActionInOSView);

    void handleExportLogsResponse(String absolutePath, CollectLogsResponse.Status status);

    void hideFeedbackUI();
}
