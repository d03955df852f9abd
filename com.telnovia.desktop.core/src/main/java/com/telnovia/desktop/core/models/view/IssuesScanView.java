/*
 * Adds scan control to the issues view. Callers register run and cancel callbacks, keyed by scan
 * type and by job ID. The view is fed the last scan result and its fuzzy time, the running state
 * and the job to cancel. It also has hooks for the in-progress and error states of the issue
 * table, and for the scan-details and older-issues actions.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.scan.ManualScanType;
import com.telnovia.desktop.core.models.scan.ScanResult;

import java.util.function.Consumer;

/*
 * Manual Scan related methods are here
 */
public interface IssuesScanView<TIssue extends Issue> extends IssuesView<TIssue> {
    void setRunScanAction(Consumer<ManualScanType> runScanAction);

    void setCancelScanAction(Consumer<String> cancelScanAction);

    void updateLastManualScanResult(ScanResult lastScanResult, String lastScanFuzzyTime, String projectPath, String projectName);

    void updateLastScanFuzzyTime(String lastScanFuzzyTime);

    void updateJobIdToCancel(String jobId);

    void setScanRunning(boolean isScanRunning);

    String getSelectedScanTypeName();

    void hideIssueTableScanInProgress(String jobId);

    void hideIssueTableScanError(boolean isDisabled);

    void setOpenScanDetailsPopoverAction(Runnable setOpenScanDetailsAction);

    void setShowOldIssuesAction(Runnable showOldIssues);
}
