/*
 * Tracks scan activity for the SAST and SCA domains. It keeps a running flag for each domain and a
 * cached most recent manual scan, and it pushes both to the domain tab's issues scan view
 * presenter. The two update...StateAsync methods go through updateScanState, which notifies the
 * presenter before it sets the flag. reloadLastCompletedManualScanInfoAsync queries the analysis
 * service and replaces the cache that getMostRecentScanOfType returns. loadHistoricalScansAsync
 * turns the issues service response from getScanInfoAsync into a Result of HistoricalScan models
 * or an error message. Every domain other than SAST uses the SCA fields.
 */
package com.telnovia.desktop.core.scan;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.AnalysisService;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.controller.IssuesService;
import com.telnovia.desktop.core.models.Result;
import com.telnovia.desktop.core.models.converters.scan.FileScanInfoResultToScanResultConverter;
import com.telnovia.desktop.core.models.converters.scan.ScanTypeConverter;
import com.telnovia.desktop.core.models.issues.Domain;
import com.telnovia.desktop.core.models.scan.FileScanInfo;
import com.telnovia.desktop.core.models.scan.HistoricalScan;
import com.telnovia.desktop.core.models.scan.ScanMode;
import com.telnovia.desktop.core.models.scan.ScanResult;
import com.telnovia.desktop.core.models.scan.ScanType;
import com.telnovia.desktop.core.scan.view.AbstractIssuesScanViewPresenter;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.PlugInStateProvider;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.services.view.IssuesPresenterProvider;
import com.telnovia.desktop.core.utils.ConversionUtils;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.TimeUtils;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;
import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfoFilterInfo;
import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfoFilterItem;
import com.telnovia.sig.desktop.controller.services.analysis.GetFileScanInfoRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.ScanInfoRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.ScanInfoResponse;

import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScansCoordinatorImpl extends ProviderBase implements ScansCoordinator, PlugInStateProvider {
    private static final CSLogger logger = Logger.getLogger(ScansCoordinatorImpl.class.getName());

    /**
     * Written only by setScanRunning and read by getIsScanRunning. Both start false, so a domain
     * reports not running until updateRunningScanStateAsync has run for it.
     */
    private boolean sastScanRunning = false;
    private boolean scaScanRunning = false;

    //Cached values
    private FileScanInfo mostRecentSastScan;
    /**
     * Both caches are written only by updateScanStatus. Each stays null until a reload runs for
     * its domain, and a reload that finds no matching manual scan sets it back to null.
     */
    private FileScanInfo mostRecentScaScan;

    protected ScansCoordinatorImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    /**
     * Asks the analysis service for the current context's scans, filtered by domain and by manual
     * source. It keeps the last entry of the domain's scan type, caches it and pushes it to the
     * domain's presenter. It returns null when the service is missing, when nothing comes back or
     * when nothing matches. Only the missing-service case leaves the cache as it was.
     */
    @Nullable
    private FileScanInfo updateScanStatus(Domain scanDomain) {
        // orElse(null) turns an absent service into null for the check below. The context id is
        // read first so that the error log can include it.
        AnalysisService analysisService = getServiceProvider().getService(ControllerClientService.class).getAnalysisService().orElse(null);
        AnalysisContext.Id observedContextId = getServiceProvider().getService(AnalysisContextService.class).getContextId();

        //check if we can get our hands on the service or not
        if (analysisService == null) {
            logger.error(MessageFormat.format("Unable to load scan info for context id: {0} - AnalysisService is unavailable.", observedContextId.getValue()));
            return null;
        }

        //Time to create our filter
        FileScanInfoFilterInfo.Builder fullScanFilterBuilder = FileScanInfoFilterInfo.newBuilder();

        //Always filter by domain
        fullScanFilterBuilder.addFilterItems(FileScanInfoFilterItem.newBuilder()
                .setType(FileScanInfoFilterItem.FileScanInfoFilterType.DomainFilterType)
                .setFilterValue(scanDomain.getDomainType().toString()));

        fullScanFilterBuilder.addFilterItems(FileScanInfoFilterItem.newBuilder()
                .setType(FileScanInfoFilterItem.FileScanInfoFilterType.ScanSource)
                .setFilterValue(ScanMode.MANUAL.mode));

        // The request carries the context id read above, and the returned iterator is drained into
        // an immutable list right away.
        Iterator<com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo> fullScanInfoResponseIterator = analysisService.getFileScanInfo(GetFileScanInfoRequest.newBuilder()
                .setContextId(observedContextId)
                .setFilter(fullScanFilterBuilder)
                .build());

        ImmutableList<FileScanInfo> manualScanInfoList = getFileScanInfoAsList(fullScanInfoResponseIterator);

        String scanCriteria = "Scan Domain: " + scanDomain + " && Scan Mode: " + ScanMode.MANUAL.mode;

        // On an empty result the cached scan is cleared, so callers no longer see the earlier
        // value.
        if (manualScanInfoList.isEmpty()) {
            logger.debug("Scan status update aborted. No scans meeting the following criteria were found: " + scanCriteria);
            if (scanDomain == Domain.SAST) {
                mostRecentSastScan = null;
            } else {
                mostRecentScaScan = null;
            }
            return null;
        } else {
            logger.debug("Found " + manualScanInfoList.size() + " scans matching the following criteria: " + scanCriteria);
        }

        //Locate the most recent
        FileScanInfo mostRecentScan = Iterables.getLast(manualScanInfoList.stream()
                .filter(scanDomain == Domain.SAST
                        ? FileScanInfo::isSASTScan
                        : FileScanInfo::isBlackDuckScan
                )
                .collect(Collectors.toList()), null);

        // As in the empty-list case, a non-empty list with no matching scan overwrites the cache
        // with null.
        if (scanDomain == Domain.SAST) {
            mostRecentSastScan = mostRecentScan;
        } else {
            mostRecentScaScan = mostRecentScan;
        }

        // mostRecentScan came from Iterables.getLast over the domain-filtered list, so it is the
        // last match in the order the service returned. It is null when nothing matched, and the
        // presenter is only told about a non-null scan.
        if (mostRecentScan != null) {
            logger.debug("Received scan status update: " + mostRecentScan);
            IssuesPresenterProvider presenterProvider = getServiceProvider().getService(IssuesPresenterProvider.class);
            // The cast assumes the presenter for every domain's tab extends
            // AbstractIssuesScanViewPresenter. As in updateScanState, a null presenter is
            // skipped here.
            AbstractIssuesScanViewPresenter scanViewPresenter = (AbstractIssuesScanViewPresenter) presenterProvider.getIssuesScanViewPresenterForTool(ConversionUtils.domainToTab(scanDomain));
            if (scanViewPresenter != null) {
                scanViewPresenter.updateManualScanStatus(mostRecentScan);
            }
        }

        // This is the same instance just cached, so the reload future and getMostRecentScanOfType
        // see one object.
        return mostRecentScan;
    }

    /**
     * Runs updateScanState with running set to true and the job id. The returned future completes
     * with null after both the presenter and the flag are updated.
     */
    @Override
    public ListenableFuture<Void> updateRunningScanStateAsync(@NotNull Domain scanDomain, @NotNull String jobId) {
        return Fluent.beginOnBackgroundThread()
                .thenAsync((any -> {
                    updateScanState(scanDomain, true, jobId);
                    return MoreFutures.<Void>immediateNull();
                }))
                .toFuture();
    }

    /**
     * The counterpart for a finished scan: it clears the flag and passes a null job id to the
     * presenter.
     */
    @Override
    public ListenableFuture<Void> updateCompleteScanStateAsync(@NotNull Domain scanDomain) {
        return Fluent.beginOnBackgroundThread()
                .thenAsync((any -> {
                    updateScanState(scanDomain, false,null);
                    return MoreFutures.<Void>immediateNull();
                }))
                .toFuture();
    }

    /**
     * The presenter is notified first and the flag is set afterwards. When the tab has no
     * presenter, the flag is still recorded, so getIsScanRunning stays accurate without a view.
     */
    private void updateScanState(@NotNull Domain scanDomain, boolean running, @Nullable String jobId) {
        IssuesPresenterProvider presenterProvider = getServiceProvider().getService(IssuesPresenterProvider.class);
        AbstractIssuesScanViewPresenter issuesViewPresenter = (AbstractIssuesScanViewPresenter) presenterProvider.getIssuesScanViewPresenterForTool(ConversionUtils.domainToTab(scanDomain));
        if (issuesViewPresenter != null) {
            issuesViewPresenter.updateScanState(running, jobId);
        }

        setScanRunning(scanDomain, running);
    }

    /**
     * Completes with whatever updateScanStatus returns. That is null when the analysis service is
     * missing or when no manual scan of the domain is found.
     */
    @Override
    public ListenableFuture<FileScanInfo> reloadLastCompletedManualScanInfoAsync(@NotNull Domain scanDomain) {
        return Fluent.beginOnBackgroundThread()
                .thenAsync(any -> Futures.immediateFuture(updateScanStatus(scanDomain)))
                .toFuture();
    }

    /**
     * When the issues service is absent, this completes with null instead of failing, and
     * loadHistoricalScansAsync turns that null into a localized error. Otherwise it returns the
     * service's own future for a request that carries only the context id.
     */
    @Override
    public ListenableFuture<ScanInfoResponse> getScanInfoAsync() {
        return Fluent.beginOnBackgroundThread()
                .thenAsync(any -> {
                    IssuesService issueService = getServiceProvider().getService(ControllerClientService.class).getIssuesService().orElse(null);
                    if (issueService == null) {
                        logger.error("Unable to retrieve issues service while attempting to load historical scan info.");
                        return MoreFutures.immediateNull();
                    }

                    AnalysisContext.Id contextId = getServiceProvider().getService(AnalysisContextService.class).getContextId();
                    ScanInfoRequest request = ScanInfoRequest.newBuilder().setContextId(contextId).build();
                    return issueService.GetHistoricalScanInfoAsync(request);
                }).toFuture();
    }

    /**
     * Always completes with a Result. It holds an error message for a null response or a response
     * that carries an error. Otherwise it holds one HistoricalScan per entry of the scan info
     * list, in the same order.
     */
    @Override
    public ListenableFuture<Result<List<HistoricalScan>>> loadHistoricalScansAsync() {
        return Fluent.begin(getScanInfoAsync())
                .<Result<List<HistoricalScan>>>thenAsync(scanInfoResponse -> {
                    if (scanInfoResponse == null) {
                        logger.error("Error encountered while loading historical scan info; 'scanInfoResponse' was null.");
                        return Futures.immediateFuture(new Result<>(Messages.getMessage("LocalView_ErrorLoadingHistoricalScans")));
                    }
                    if (scanInfoResponse.hasError()) {
                        // The service's error text fills the localized message's placeholder, and
                        // that same string is both logged and returned.
                        String error = MessageFormat.format(Messages.getMessage("LocalView_ErrorLoadingHistoricalScans_ExtraInfo"), scanInfoResponse.getError());
                        logger.error(error);
                        return Futures.immediateFuture(new Result<>(error));
                    }
                    List<HistoricalScan> historicalScans = new ArrayList<>();
                    for (com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo info : scanInfoResponse.getScanInfoList()) {
                        String name = info.getScanConfig().getConfigId().getName();
                        // The config id's name serves as both name and id, so two scans of the
                        // same config share an id.
                        String id = name;
                        ScanType type = new ScanTypeConverter().convert(info.getScanConfig().getScanType().getType());
                        ScanResult result = new FileScanInfoResultToScanResultConverter().convert(info.getLastResult());
                        LocalDateTime dateTime = TimeUtils.timestampToLocalDateTime(info.getAnalysisTime());
                        // The raw entry is also wrapped as a desktop FileScanInfo, so the
                        // historical scan carries the full record.
                        historicalScans.add(new HistoricalScan(name, id, type, result, dateTime, info.getError(), new com.telnovia.desktop.core.models.scan.FileScanInfo(info)));
                    }
                    return Futures.immediateFuture(new Result<>(historicalScans));
                })
                .toFuture();
    }

    /**
     * Any domain other than SAST reads the SCA flag.
     */
    @Override
    public boolean getIsScanRunning(@NotNull Domain scanDomain) {
        if (scanDomain == Domain.SAST) {
            return sastScanRunning;
        } else {
            return scaScanRunning;
        }
    }

    private void setScanRunning(Domain scanDomain, boolean running) {
        if (scanDomain == Domain.SAST) {
            sastScanRunning = running;
        } else {
            scaScanRunning = running;
        }
    }

    /**
     * Reads the cache without querying. It is null before the first reload for the domain and
     * after a reload that found no match.
     */
    @Override
    public FileScanInfo getMostRecentScanOfType(Domain scanDomain) {
        if (scanDomain == Domain.SAST) {
            return mostRecentSastScan;
        } else {
            return mostRecentScaScan;
        }
    }

    //Called by us when we need to consume the iterator into a list immediately
    private ImmutableList<FileScanInfo> getFileScanInfoAsList(Iterator<com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo> fileScanInfoResponseIterator) {
        ImmutableList.Builder<FileScanInfo> builder = ImmutableList.builder();
        // Each raw entry is wrapped as a desktop FileScanInfo in arrival order, and the iterator
        // is consumed only once.
        while (fileScanInfoResponseIterator.hasNext()) {
            builder.add(new FileScanInfo(fileScanInfoResponseIterator.next()));
        }
        return builder.build();
    }

    /**
     * Completes at once with null. The running flags and cached scans are left unchanged.
     */
    @NotNull
    @Override
    public ListenableFuture<Void> resetAsync() {
        return MoreFutures.immediateNull();
    }
}
