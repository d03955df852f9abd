/*
 * Coordinates My View scans through two entry points. startScan refuses while the in-progress flag
 * is set; otherwise it clears the hard issue selection and the displayed issues for MY_VIEW, then
 * asks ScanService for a scan. notifyAboutScan resets the flag and the recorded tool type when a
 * refresh status marks a scan as finished, cancelled or failed.
 */
package com.telnovia.desktop.core.issues.services;

import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.issues.MyViewScansCoordinator;
import com.telnovia.desktop.core.models.issues.SelectionType;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.scan.IssueCoordinator;
import com.telnovia.desktop.core.scan.IssueSelectionService;
import com.telnovia.desktop.core.scan.ScanService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsRequest;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshStatus;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

@Deprecated
public class MyViewScansCoordinatorImpl extends ProviderBase implements MyViewScansCoordinator {
    private static final CSLogger logger = Logger.getLogger(MyViewScansCoordinatorImpl.class.getName());

    /**
     * Guard checked by startScan; it is cleared when notifyAboutScan sees a terminal status.
     */
    private AtomicBoolean scanInProgress = new AtomicBoolean();
    /**
     * Used only in the warning text about a running scan; it resets to Unknown together with the
     * flag.
     */
    private LicensedToolsConfig.Type toolForRunningScan = LicensedToolsConfig.Type.Unknown;

    public MyViewScansCoordinatorImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public ListenableFuture<Void> notifyAboutScan(@NotNull RefreshStatus refreshStatus) {
        logger.debug("RefreshResultsNotification received: " + refreshStatus);
        // Both branches reset the state; any other status, such as a failure for a reason other
        // than GenerateSummaries, leaves it untouched.
        if (isScanSuccessful(refreshStatus)) {
            resetScanState();
        } else if (isScanCancelledOrFailed(refreshStatus)) {
            resetScanState();
        }
        // All work is synchronous, so an already completed future is returned.
        return Futures.immediateVoidFuture();
    }


    @Override
    public void startScan(@NotNull String scanConfigId,
                          @NotNull ImmutableSet<Resource> resources,
                          @NotNull RefreshResultsRequest.Tier tier,
                          @NotNull RefreshResultsRequest.Trigger trigger,
                          @NotNull LicensedToolsConfig.Type toolType) {
        // A second request while the flag is set is only logged and dropped, not queued.
        if (this.scanInProgress.get()) {
            logger.warn(MessageFormat.format("A {0} scan is already in progress.. Cannot start {1} scan for Scan Config: {2}",
                this.toolForRunningScan.toString(),
                toolType.toString(), scanConfigId));
            return;
        }

        // Clears the MY_VIEW selection before emptying the issue list, so no selection points at
        // an issue that is no longer shown.
        getServiceProvider()
            .getService(IssueSelectionService.class)
            .setSelectedIssue(null, CodeSightIssuesTab.MY_VIEW, SelectionType.HARD);
        getServiceProvider() // Immediate clean up of currently displayed of tool at hand of MyView.
            .getService(IssueCoordinator.class)
            .setIssuesAsync(new ArrayList<>(), CodeSightIssuesTab.MY_VIEW);
        // The request is fired asynchronously and not awaited; progress comes back through
        // notifyAboutScan.
        getServiceProvider().getService(ScanService.class)
            .requestScanForConfigAsync(
                scanConfigId,
                resources,
                tier,
                trigger,
                toolType);
    }


    private void resetScanState() {
        this.scanInProgress.set(false);
        this.toolForRunningScan = LicensedToolsConfig.Type.Unknown;
    }

    private boolean isScanCancelledOrFailed(RefreshStatus refreshStatus) {
        RefreshStatus.Status status = refreshStatus.getStatus();
        // Cancelled counts for any reason, but Failed counts only for the GenerateSummaries
        // reason.
        return (refreshStatus.getReason() == RefreshStatus.Reason.GenerateSummaries &&status == RefreshStatus.Status.Failed) ||
            status == RefreshStatus.Status.Cancelled;
    }

    private boolean isScanSuccessful(RefreshStatus refreshStatus) {
        RefreshStatus.Status status = refreshStatus.getStatus();
        // Success counts only for the GenerateSummaries reason; a Success for any other reason
        // does not end the scan.
        return refreshStatus.getReason() == RefreshStatus.Reason.GenerateSummaries && status == RefreshStatus.Status.Success;
    }
}
