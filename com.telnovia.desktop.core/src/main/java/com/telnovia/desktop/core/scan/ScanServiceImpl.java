/*
 * Sends scan requests for a set of resources to the controller's analysis service and returns its
 * RefreshResultsResponse. requestScan first puts the tool's issues tab into a running-scan state:
 * it hides the issue table, empties the tab's issues and denies manual reload. It then builds a
 * RefreshResultsRequest from the tier, trigger, tool, each resource's absolute path and the
 * current context reference. requestScanForConfig builds the same request with a scan config id
 * added, but leaves the tab alone. Both record the last requested tool type and tier in atomic
 * fields, and both retry once after syncing the analysis context when the controller answers with
 * context.sync.required. The async variants run these blocking calls through Threading's
 * background helper, and requestScanAsync accepts only user-requested triggers.
 */
package com.telnovia.desktop.core.scan;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.AnalysisService;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.models.issues.Domain;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.scan.view.AbstractIssuesScanViewPresenter;
import com.telnovia.desktop.core.services.AnalysisContextObservationService;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.PlugInStateProvider;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.services.view.IssuesPresenterProvider;
import com.telnovia.desktop.core.utils.ConversionUtils;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.PathOrContent;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsRequest;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsResponse;
import com.telnovia.sig.desktop.controller.services.analysis.SyncAnalysisContextRequest;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

/**
 * Every collaborator is looked up through getServiceProvider().getService on each call rather than
 * kept in fields, so each scan uses whatever services the provider returns at that moment.
 */
public class ScanServiceImpl extends ProviderBase implements ScanService, PlugInStateProvider {

    private static final CSLogger logger = Logger.getLogger(ScanServiceImpl.class.getName());

    /**
     * Set just before refreshResults in both scan paths, so it reflects the latest request sent
     * even if that request failed; it stays Unknown until the first scan and is not updated when
     * no analysis service is available.
     */
    private final AtomicReference<LicensedToolsConfig.Type> lastRequestedScanToolType = new AtomicReference<>(LicensedToolsConfig.Type.Unknown);
    /**
     * Follows the same rules as the tool type field: starts as UnknownTier and is written before
     * each refreshResults call.
     */
    private final AtomicReference<RefreshResultsRequest.Tier> lastRequestedScanTier = new AtomicReference<>(RefreshResultsRequest.Tier.UnknownTier);

    public ScanServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @NotNull
    @Override
    public RefreshResultsResponse requestScan(@NotNull ImmutableSet<Resource> resources,
                                              @NotNull RefreshResultsRequest.Tier tier,
                                              @NotNull RefreshResultsRequest.Trigger trigger,
                                              @NotNull LicensedToolsConfig.Type toolType) {
        // Without an analysis service the method returns the default RefreshResultsResponse at
        // once, before any tab state is changed or the last-requested fields are written.
        AnalysisService analysisService = getServiceProvider().getService(ControllerClientService.class).getAnalysisService().orElse(null);
        if (analysisService == null) {
            return RefreshResultsResponse.getDefaultInstance();
        }

        // The tool type selects the domain, which selects the issues tab whose presenter and
        // coordinator state are changed below.
        Domain domain = Domain.fromToolType(toolType);
        CodeSightIssuesTab tab = ConversionUtils.domainToTab(domain);
        IssuesPresenterProvider presenterProvider = getServiceProvider().getService(IssuesPresenterProvider.class);

        AbstractIssuesScanViewPresenter issuesViewPresenter = presenterProvider.getIssuesScanViewPresenterForTool(tab);
        IssueCoordinator issueCoordinator = getServiceProvider().getService(IssueCoordinator.class);
        // The second argument is true only for the Fast tier; for example, a Fast request passes
        // true and every other tier passes false.
        issuesViewPresenter.hideIssueTableForRunningScanAsync(toolType, tier == RefreshResultsRequest.Tier.Fast);
        // Reset the coordinator's issues for this tab to an empty list while the new scan runs
        issueCoordinator.setIssuesAsync(new ArrayList<>(), tab);
        logger.debug(MessageFormat.format("Preventing manual scan issue reload for domain {0} because a manual scan for that domain is running: {1}.",
                domain,
                IssueCoordinator.IssueReloadState.DENY_SCAN_RUNNING));
        // Manual-mode issue reloads for this tab are blocked with DENY_SCAN_RUNNING, and nothing
        // in this class sets the state back.
        issueCoordinator.setAllowManualModeIssueReload(IssueCoordinator.IssueReloadState.DENY_SCAN_RUNNING, tab);

        getServiceProvider().
                getService(AnalysisContextObservationService.class).
                observeCurrentContext();

        RefreshResultsRequest.Builder scanRequestBuilder = RefreshResultsRequest.newBuilder().
                setTier(tier).
                setTriggerAction(trigger).
                addTools(toolType);

        StringJoiner joiner = new StringJoiner(", ");
        // Each resource adds its absolute path both as a file entry in the request and to the
        // comma-separated log string; an empty set yields a request with no files and an empty
        // path list in the log.
        for (Resource resource : resources) {
            String absolutePath = resource.getAbsolutePath();
            PathOrContent file = PathOrContent.newBuilder().setPath(absolutePath).build();
            scanRequestBuilder.addFiles(file);
            joiner.add(absolutePath);
        }

        AnalysisContextService analysisContextService = getServiceProvider().getService(AnalysisContextService.class);
        // The request carries only the context reference; the full AnalysisContext is sent only in
        // the sync request below, when the controller reports context.sync.required.
        scanRequestBuilder.setContextRef(analysisContextService.getContextRef());

        RefreshResultsRequest scanRequest = scanRequestBuilder.build();

        String filePaths = joiner.toString();
        logger.info("Initiating async analysis for resources: " + filePaths);
        // Recorded before the call, so the getters report this request even if refreshResults
        // fails or throws.
        lastRequestedScanToolType.set(toolType);
        lastRequestedScanTier.set(tier);
        RefreshResultsResponse response = analysisService.refreshResults(scanRequest);
        logResponse(response);
        // Retries exactly once: the same built request is resent after syncAnalysisContext, and
        // whatever the second call returns, including another failure, is returned unchanged.
        if (response.getResult() == RefreshResultsResponse.Result.Failed &&
                "context.sync.required".equals(response.getErrorCode())) {
            // Context is out of sync, we have to re-sync and re-request
            AnalysisContext analysisContext = getServiceProvider().getService(AnalysisContextService.class).getAnalysisContext();
            SyncAnalysisContextRequest request = SyncAnalysisContextRequest.newBuilder().setContext(analysisContext).build();
            analysisService.syncAnalysisContext(request);

            logger.info("Repeating async analysis after sync for resources: " + filePaths);
            response = analysisService.refreshResults(scanRequest);
            logResponse(response);
        }

        return response;
    }

    @NotNull
    @Override
    public ListenableFuture<RefreshResultsResponse> requestScanAsync(@NotNull ImmutableSet<Resource> resources,
                                                                     @NotNull RefreshResultsRequest.Tier tier,
                                                                     @NotNull RefreshResultsRequest.Trigger trigger,
                                                                     @NotNull LicensedToolsConfig.Type toolType) {
        // Only UserRequested triggers start a background scan; any other trigger gets
        // MoreFutures.immediateNull() and sends no request, with no presenter or coordinator
        // change.
        if (checkScanAllowed(trigger)) {
            // requestScan blocks on the analysis service, so it runs inside the background helper,
            // and its result is wrapped with Futures.immediateFuture to fit the AsyncFunction
            // signature.
            return Threading.runOnBackgroundThreadAsync((AsyncFunction<Void, RefreshResultsResponse>) input -> {
                RefreshResultsResponse response = requestScan(resources, tier, trigger, toolType);
                return Futures.immediateFuture(response);
            });
        }

        return MoreFutures.immediateNull();
    }

    @NotNull
    @Override
    public LicensedToolsConfig.Type getLastRequestedScanToolType() {
        return lastRequestedScanToolType.get();
    }

    @NotNull
    @Override
    public RefreshResultsRequest.Tier getLastRequestedScanTier() {
        return lastRequestedScanTier.get();
    }

    @NotNull
    @Override
    public ListenableFuture<RefreshResultsResponse> requestScanForConfigAsync(@NotNull String scanConfigId, @NotNull ImmutableSet<Resource> resources, @NotNull RefreshResultsRequest.Tier tier, @NotNull RefreshResultsRequest.Trigger trigger, @NotNull LicensedToolsConfig.Type toolType) {
        // Unlike requestScanAsync, this path applies no trigger check, so the request is sent
        // whatever the trigger value.
        return Threading.runOnBackgroundThreadAsync((AsyncFunction<Void, RefreshResultsResponse>) input -> {
            RefreshResultsResponse response = requestScanForConfig(scanConfigId, resources, tier, trigger, toolType);
            return Futures.immediateFuture(response);
        });
    }

    /**
     * Follows the same flow as requestScan, but adds the scan config id to the request and leaves
     * the issues tab, its presenter and the coordinator's reload state untouched.
     */
    private RefreshResultsResponse requestScanForConfig(String scanConfigId, ImmutableSet<Resource> resources, RefreshResultsRequest.Tier tier, RefreshResultsRequest.Trigger trigger, LicensedToolsConfig.Type toolType) {
        AnalysisService analysisService = getServiceProvider().getService(ControllerClientService.class).getAnalysisService().orElse(null);
        if (analysisService == null) {
            return RefreshResultsResponse.getDefaultInstance();
        }

        getServiceProvider().
                getService(AnalysisContextObservationService.class).
                observeCurrentContext();

        RefreshResultsRequest.Builder scanRequestBuilder = RefreshResultsRequest.newBuilder().
                setTier(tier).
                setTriggerAction(trigger).
                setScanConfigId(scanConfigId).
                addTools(toolType);

        StringJoiner joiner = new StringJoiner(", ");
        for (Resource resource : resources) {
            String absolutePath = resource.getAbsolutePath();
            PathOrContent file = PathOrContent.newBuilder().setPath(absolutePath).build();
            scanRequestBuilder.addFiles(file);
            joiner.add(absolutePath);
        }

        AnalysisContextService analysisContextService = getServiceProvider().getService(AnalysisContextService.class);
        scanRequestBuilder.setContextRef(analysisContextService.getContextRef());

        RefreshResultsRequest scanRequest = scanRequestBuilder.build();

        String filePaths = joiner.toString();
        logger.info("Initiating async analysis for resources: " + filePaths);
        lastRequestedScanToolType.set(toolType);
        lastRequestedScanTier.set(tier);
        RefreshResultsResponse response = analysisService.refreshResults(scanRequest);
        logResponse(response);
        // Applies the same single re-sync and retry as requestScan, resending the identical built
        // request.
        if (response.getResult() == RefreshResultsResponse.Result.Failed &&
                "context.sync.required".equals(response.getErrorCode())) {
            // Context is out of sync, we have to re-sync and re-request
            AnalysisContext analysisContext = getServiceProvider().getService(AnalysisContextService.class).getAnalysisContext();
            SyncAnalysisContextRequest request = SyncAnalysisContextRequest.newBuilder().setContext(analysisContext).build();
            analysisService.syncAnalysisContext(request);

            logger.info("Repeating async analysis after sync for resources: " + filePaths);
            response = analysisService.refreshResults(scanRequest);
            logResponse(response);
        }

        return response;
    }

    /**
     * Called after every refreshResults call, so a retried scan logs both the first and the second
     * response at debug level.
     */
    private void logResponse(RefreshResultsResponse response) {
        logger.debug(MessageFormat.format(
                "RefreshResultsResponse:\tResult: {0}\t| Error Code: {1}",
                response.getResult(),
                response.getErrorCode()
        ));
    }

    /**
     * Returns true only for UserRequested; for example, any other Trigger value yields false and
     * blocks requestScanAsync.
     */
    private boolean checkScanAllowed(RefreshResultsRequest.Trigger trigger) {
        if (trigger == RefreshResultsRequest.Trigger.UserRequested) {
            return true;
        }

        return false;
    }

    /**
     * No state is cleared here, so the last-requested tool type and tier keep their values after a
     * reset.
     */
    @NotNull
    @Override
    public ListenableFuture<Void> resetAsync() {
        //right now there is nothing that we really need to do here
        return MoreFutures.immediateNull();
    }
}
