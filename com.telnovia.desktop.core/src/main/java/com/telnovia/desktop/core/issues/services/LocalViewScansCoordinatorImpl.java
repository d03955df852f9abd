/*
 * Starts a local-view scan on request, first resetting the local view so that issues from an
 * earlier run are not shown alongside the new scan. The coordinator holds a scan-in-progress flag
 * and the tool type of the running scan, and startScan reads both to decide whether to refuse a
 * request and what to log. The three services it calls are fetched from the service provider on
 * each call rather than kept in fields.
 */
package com.telnovia.desktop.core.issues.services;

import com.google.common.collect.ImmutableSet;
import com.telnovia.desktop.core.issues.LocalViewScansCoordinator;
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

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

@Deprecated
public class LocalViewScansCoordinatorImpl extends ProviderBase implements LocalViewScansCoordinator {
    private static final CSLogger logger = Logger.getLogger(LocalViewScansCoordinatorImpl.class.getName());

    /**
     * Checked at the start of startScan; when it is true the request is dropped and only a warning
     * is logged.
     */
    private AtomicBoolean scanInProgress = new AtomicBoolean();
    /**
     * Starts as Unknown and, in this class, is read only to name the running tool in the refusal
     * message.
     */
    private LicensedToolsConfig.Type toolForRunningScan = LicensedToolsConfig.Type.Unknown;

    public LocalViewScansCoordinatorImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public void startScan(@NotNull String scanConfigId, @NotNull ImmutableSet<Resource> resources, @NotNull RefreshResultsRequest.Tier tier, @NotNull RefreshResultsRequest.Trigger trigger, @NotNull LicensedToolsConfig.Type toolType) {
        if (this.scanInProgress.get()) {
            logger.warn(MessageFormat.format("A {0} scan is already in progress.. Cannot start {1} scan for Scan Config: {2}", this.toolForRunningScan.toString(), toolType.toString(), scanConfigId));
        } else {
            // The hard selection is cleared before the list is emptied so the local view is not
            // left pointing at an issue it no longer shows; the scan request is issued last, after
            // the view has been reset.
            this.getServiceProvider().getService(IssueSelectionService.class).setSelectedIssue(null, CodeSightIssuesTab.LOCAL_VIEW, SelectionType.HARD);
            this.getServiceProvider().getService(IssueCoordinator.class).setIssuesAsync(new ArrayList<>(), CodeSightIssuesTab.LOCAL_VIEW);
            this.getServiceProvider().getService(ScanService.class).requestScanForConfigAsync(scanConfigId, resources, tier, trigger, toolType);
        }
    }

}
