/*
 * Declares a popover of remediation content. It holds a header, then sections that each carry a
 * title, content and remediation actions, plus an optional line about exported logs with its
 * location. The remediation and open-folder buttons each pass a string to their callback.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.sig.desktop.controller.NotificationMessage;

import java.util.List;
import java.util.function.Consumer;

public interface RemediationView extends PopoverView<DefaultPopoverModel> {
    void setOnRemediationButtonClicked(Consumer<String> remediationButtonClickAction);

    void setOnOpenFolderButtonClicked(Consumer<String> openFolderButtonClickAction);

    void addSection(String title, String content, List<NotificationMessage.AdditionalContent.RemediationAction> remediationActions);

    void addHeader(String header);

    void setLastResponseExportLogsLabelContent(boolean visible, String text, String logLocation);

    String getUnsupportedRemediationID();

    void resetUI();
}
