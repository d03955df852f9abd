package com.telnovia.desktop.core.services;

import com.telnovia.desktop.core.issues.models.SourceSelectionContextInfo;
import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.scan.configuration.ScanConfigurationsDialogResult;
import com.telnovia.sig.desktop.controller.RemoteReference;

/**
 * Opens the plugin's dialogs. Some of them return what the user chose.
 */
public interface DialogService {
    void showDismissDialog(Issue issue);

    boolean showStandardEditionRegistrationDialog();

    /**
     * Shows a dialog prompting the user to select a file.
     *
     * @param title the title of the dialog
     * @param id the ID of the file reference
     * @return information about the selected file
     */
    RemoteReference showSourceSelectionDialog(String title, RemoteReference id, SourceSelectionContextInfo sourceSelectionContextInfo);

    /**
     * The runnable is handed to the dialog along with the notification that triggered it.
     */
    void showUntrustedCertificateMessageDialog(
            NotificationMessage notification,
            Runnable onRealtimeScanCompleted
    );

    void showUntrustedCertificateErrorDialog(String message);

    /**
     * Opens the scan configurations dialog for the given working directory and returns the result.
     */
    ScanConfigurationsDialogResult showScanConfigurationsDialog(String workingDirectory);
}
