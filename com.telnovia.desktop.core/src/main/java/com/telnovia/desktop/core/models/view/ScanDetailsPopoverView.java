/*
 * Declares the scan details popover, which a presenter fills for one scan's outcome. Each outcome
 * (success, failure, cancellation or in progress) gets content text and a status icon. The popover
 * also shows a log path and a description, and hosts child export-logs and remediation views.
 * Callbacks cover copying text or a command, opening the scan folder, showing old issues and
 * refreshing, and the extra details and feedback areas can be shown or hidden.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.scan.view.ScanDetailsModel;

import java.util.function.Consumer;

public interface ScanDetailsPopoverView extends PopoverView<ScanDetailsModel> {
    void setOnCopyClicked(Consumer<String> copyAction);
    void setShowOldIssuesAction(Runnable showOldIssuesAction);
    void setLogPath(String logPath);
    void onCloseButtonClicked();
    void setOnScanPathFolderClicked(Consumer<String> onScanPathFolderClicked);
    void addExportLogsView(ExportLogsView logsView);
    void setOnCommandCopyClicked(Runnable onCommandCopyClicked);
    void addRemediationView(RemediationView remediationView);
    void addDescription(String scaAtRiskMessage);
    void setSuccessContent(String successContent);
    void setFailedScanContent(String failedScanContent);
    void setScanCancelledContent(String scanCanceledContent);
    void setScanInProgressContent(String scanInProgressContent);
    void setSuccessStatusIcon();
    void setFailureStatusIcon();
    void setInProgressStatusIcon();
    void setCancelledIcon();

    void setOnRefreshUI(Runnable refreshButtonClickAction);
    void hideMoreDetails();
    void showMoreDetails();

    void hideFeedbackUI();
}
