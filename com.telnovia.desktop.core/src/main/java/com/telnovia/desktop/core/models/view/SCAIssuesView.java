/*
 * Issue list view for SCA issues whose manual scan controls can be switched on or off.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.issues.SCAIssue;

public interface SCAIssuesView extends IssuesScanView<SCAIssue> {
    void enableManualScanControls(boolean isBDScanConfigured);
}
