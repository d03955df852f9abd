/*
 * Extends the issue list view for static analysis issues with scan-mode and scope controls. A
 * presenter pushes the available scan types, the current mode, and a filter scope for each of the
 * auto, manual and remote modes. It also registers callbacks for mode changes and scope changes,
 * and for the preference on warning before auto mode cancels a manual scan.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.issues.SASTIssue;
import com.telnovia.desktop.core.models.scan.ManualScanType;
import com.telnovia.desktop.core.models.scan.ScanMode;
import com.telnovia.sig.desktop.controller.services.analysis.FilterItem;

import java.util.function.Consumer;

public interface SASTIssuesView extends IssuesScanView<SASTIssue> {

    void updateAvailableScanTypes(boolean localManualScansPreferred, boolean localManualScansDetected, ManualScanType manualScanType);

    void setUpdateAutoModeCancelsManualScanPreferenceAction(Consumer<Boolean> updateAutoModeCancelsManualScanPreferenceAction);

    void setScanModeChangedAction(Consumer<ScanMode> scanModeChangedAction);

    void setWarnBeforeAutoModeCancelsManualScanPreference(boolean warnBeforeAutoModeCancelsManualScanPreference);

    void setAutoScope(FilterItem.FilterType filterType);

    void setManualScope(FilterItem.FilterType filterType);

    void setRemoteScope(FilterItem.FilterType filterType);

    void setScanningMode(ScanMode mode);

    void setCurrentScopeAction(Consumer<FilterItem.FilterType> currentScope);
}
