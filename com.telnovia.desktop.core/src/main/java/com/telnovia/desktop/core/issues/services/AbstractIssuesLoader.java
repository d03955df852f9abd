/*
 * Loads issues page by page from the controller's issues service and keeps every loaded page in
 * one cached list that callers read by row index. A caller normally calls prepareReset first and
 * then loadNextPage repeatedly; the scan type and mode overload only converts its arguments into
 * an IssuesLoaderSource. On a background thread, loadMoreIssues first fetches the issue filters if
 * needed, then builds a request from the sort state, page selection, source, analysis context,
 * active editor file and search string, and finally converts the response and appends it to the
 * cache. Subclasses supply the item conversion, the sort state and the search string. The cache,
 * cached filters, next page flag, total count and reset flag are shared by loads, resets and
 * cancellations.
 */
package com.telnovia.desktop.core.issues.services;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.controller.IssuesService;
import com.telnovia.desktop.core.issues.models.IssuesLoaderResult;
import com.telnovia.desktop.core.issues.models.NamedFilter;
import com.telnovia.desktop.core.issues.models.RemoteFilterModel;
import com.telnovia.desktop.core.models.converters.scan.ScanModeConverter;
import com.telnovia.desktop.core.models.converters.scan.ScanTypeConverter;
import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.models.issues.tabs.strategies.TableColumnsProvider;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.desktop.core.models.scan.ScanModeV2;
import com.telnovia.desktop.core.models.scan.ScanType;
import com.telnovia.desktop.core.models.view.ColumnModel;
import com.telnovia.desktop.core.scan.IssueFilterService;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.EditorService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.UIExecutors;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.utils.TimeUtils;
import com.telnovia.desktop.core.utils.observables.CancellationObservable;
import com.telnovia.sig.desktop.controller.IssueSource;
import com.telnovia.sig.desktop.controller.ScanConfig;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;
import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo;
import com.telnovia.sig.desktop.controller.v1.services.issues.ColumnInfo;
import com.telnovia.sig.desktop.controller.v1.services.issues.ConfigSource;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssuesListRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssuesListResponse;
import com.telnovia.sig.desktop.controller.v1.services.issues.IssueListItem;
import com.telnovia.sig.desktop.controller.v1.services.issues.PageControl;
import com.telnovia.sig.desktop.controller.v1.services.issues.SortControl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Loads paged issues from Code Sight Engine. Loading is started on a background thread and the result
 * is passed to the supplied consumer.
 */
public abstract class AbstractIssuesLoader implements IssuesLoader {

    /**
     * Kept so that services are looked up each time a request is built rather than once.
     */
    private final ServiceProvider serviceProvider;
    /**
     * Resolved once in the constructor; convertColumn reads its severity, policy violations and
     * default widths.
     */
    protected final TableColumnsProvider tableColumnsProvider;

    /**
     * Holds all rows loaded since the last reset. Loads, resets and cancellations replace the list
     * with a new one instead of changing it in place, so loadMoreIssues can detect by identity
     * whether it changed while a page was in flight.
     */
    protected final AtomicReference<List<RemoteIssue>> cachedIssues;
    /**
     * Stays null until a filter lookup returns a non-empty list; prepareReset clears it so the
     * next load looks the filters up again.
     */
    protected final AtomicReference<RemoteFilterModel> cacheIssueFilters;
    /**
     * False until prepareReset; afterwards it is taken from the last applied page, and errors and
     * cancellations set it back to false.
     */
    protected boolean hasNext;
    protected int totalIssuesCount;
    /**
     * Set by prepareReset and consumed by the next request, which asks for the first page instead
     * of the following one.
     */
    protected boolean reset;

    public AbstractIssuesLoader(ServiceProvider serviceProvider) {
        this.cachedIssues = new AtomicReference<>(new ArrayList<>());
        this.cacheIssueFilters = new AtomicReference<>();
        this.hasNext = false;
        this.reset = false;
        this.serviceProvider = serviceProvider;
        this.tableColumnsProvider = serviceProvider.getService(TableColumnsProvider.class);
    }

    /**
     * Returns null for any row outside the cache; for example, with 75 issues loaded, rows -1 and
     * 75 both give null.
     */
    public RemoteIssue getIssue(Integer row) {
        if (row >= 0 && row < cachedIssues.get().size()) {
            return cachedIssues.get().get(row);
        }
        return null;
    }

    public boolean hasNextPage() {
        return hasNext;
    }

    @Override
    public int getLoadedIssuesCount() {
        return cachedIssues.get().size();
    }

    /**
     * Load the next page for the supplied source.
     *
     * @param issueLoaderSource             paged issue source to load from.
     * @param onPageLoaded                  LoadingResult consumer. This is called after the next page has loaded, if
     *                                      an error occurred or if the loading was cancelled.
     * @param cancellationObservable        Observable that receives cancellation events for the loading operation.
     */
    public void loadNextPage(IssuesLoaderSource issueLoaderSource, Consumer<IssuesLoaderResult> onPageLoaded, CancellationObservable cancellationObservable) {
        // On a cancel event the cache and counts are cleared and the consumer is told CANCELLED at
        // once; the check below keeps the later result from reaching the consumer a second time.
        cancellationObservable.addObserver((observer, arg) -> onPageLoaded.accept(cancelAndReturn()));
        // The cancellation check is passed through so a response that arrives after a cancel is
        // not appended to the cache.
        // A failed request is reported as an error result, so the consumer is always called.
        ListenableFuture<IssuesLoaderResult> loadedResultFuture = Futures.catching(
                loadMoreIssues(issueLoaderSource, cancellationObservable::cancelled),
                Exception.class,
                e -> new IssuesLoaderResult(e.toString()),
                UIExecutors.directExecutor());
        // Runs once the load has finished or failed, and passes the result on only if no
        // cancellation arrived in the meantime.
        MoreFutures.transformAsync(loadedResultFuture, loadedResult -> {
            if (cancellationObservable.cancelled()) {
                return MoreFutures.immediateNull();
            }
            onPageLoaded.accept(loadedResult);
            return MoreFutures.immediateNull();
        });
    }

    /**
     * Load the next page for the supplied scan type and scan mode.
     */
    public void loadNextPage(ScanType scanType, ScanModeV2 scanMode, Consumer<IssuesLoaderResult> onPageLoaded, CancellationObservable cancellationObservable) {
        // Both enums must map to controller values; if either does not, nothing is requested and
        // the consumer is never called.
        ScanConfig.ScanType.Type controllerScanType = new ScanTypeConverter().convertBack(scanType);
        FileScanInfo.Source controllerScanMode = new ScanModeConverter().convertBack(scanMode);
        if (controllerScanType == null || controllerScanMode == null) {
            return;
        }
        // Only a ConfigSource is set here, so no filter lookup happens, and the request's source
        // reference and server type come from the default ConfiguredSource.
        IssuesLoaderSource source = new IssuesLoaderSource(
                ConfigSource.newBuilder()
                        .setScanType(ScanConfig.ScanType.newBuilder()
                                .setType(controllerScanType)
                                .setName(scanType.toString())
                                .build())
                        .setSource(controllerScanMode)
                        .build()
        );
        loadNextPage(source, onPageLoaded, cancellationObservable);
    }

    /**
     * Prepare a load reset of the source thereby resetting all state.
     */
    public void prepareReset() {
        // A new list is set rather than the old one being cleared, so a page still in flight fails
        // its compareAndSet and is not appended.
        cachedIssues.set(new ArrayList<>());
        cacheIssueFilters.set(null);
        this.totalIssuesCount = 0;
        this.reset = true;
        // Combined with the reset flag, the next request asks the server for the first page.
        hasNext = true; // Always assume there is a next page on page 0
    }

    @Override
    public int getTotalIssuesCount() {
        return totalIssuesCount;
    }

    public Collection<RemoteIssue> getAllLoadedIssues() {
        return cachedIssues.get();
    }

    abstract List<RemoteIssue> convertIssueListItemsToIssues(List<IssueListItem> issueListItems, IssuesLoaderSource issueLoaderSource);

    abstract IssuesSortState getSortState();

    abstract String getUserSearchString();

    /**
     * Used both by the cancellation observer and by the check after the response arrives; the
     * cleared state means a new load starts again from an empty cache.
     */
    protected IssuesLoaderResult cancelAndReturn() {
        cachedIssues.set(new ArrayList<>());
        hasNext = false;
        totalIssuesCount = 0;
        return new IssuesLoaderResult(IssuesLoaderResult.LoadResultStatus.CANCELLED);
    }

    @NotNull
    private ListenableFuture<IssuesLoaderResult> loadMoreIssues(IssuesLoaderSource issueLoaderSource, Supplier<Boolean> cancelledSupplier) {
        // Taken on the calling thread before any background work, so that the compareAndSet after
        // the response can tell whether the cache was replaced while the request was running.
        final List<RemoteIssue> startCache = cachedIssues.get();
        return Fluent.beginOnBackgroundThread()
                .thenAsync(v -> {
                    // Filters are looked up only when a configured source is present and none are
                    // cached yet; otherwise the cached model, possibly null, is passed on.
                    if (issueLoaderSource.hasConfiguredSource() && cacheIssueFilters.get() == null) {
                        // Look up the filters for the source so the default filter can be applied to the request.
                        return getServiceProvider().getService(IssueFilterService.class).getIssueFiltersAsync(issueLoaderSource.getConfiguredSource());
                    }
                    return Futures.immediateFuture(cacheIssueFilters.get());
                })
                .thenAsync(filterModel -> {
                    // When no issues service is available, a null response is passed on and
                    // becomes the error result below.
                    IssuesService issueService = getServiceProvider().getService(ControllerClientService.class)
                            .getIssuesService()
                            .orElse(null);
                    if (issueService == null) {
                        return Futures.immediateFuture(null);
                    }
                    IssuesSortState sortState = getSortState();
                    SortControl.SortOrder order = sortState.isAscending() ? SortControl.SortOrder.Ascending : SortControl.SortOrder.Descending;
                    SortControl.Builder sortControlBuilder = SortControl.newBuilder()
                            .setSortField(sortState.getSortField())
                            .setSortDirection(order);
                    // The flag is cleared as soon as it is read, so only the first request after
                    // prepareReset asks for Reset and later ones ask for Next.
                    PageControl.Selection selection = reset ? PageControl.Selection.Reset : PageControl.Selection.Next;
                    reset = false;
                    // When the loader source only has a ConfigSource, the reference and server
                    // type come from an empty default ConfiguredSource.
                    IssueSource source = IssueSource.newBuilder()
                            .setReference(issueLoaderSource.getConfiguredSource().getSource().getReference())
                            .setServerType(issueLoaderSource.getConfiguredSource().getSource().getServerType())
                            .build();
                    AnalysisContext.Id contextId = getServiceProvider().getService(AnalysisContextService.class).getContextId();
                    GetIssuesListRequest.Builder requestBuilder = GetIssuesListRequest.newBuilder()
                            .setContextId(contextId)
                            .setPage(PageControl.newBuilder().setSelection(selection).build())
                            .setSortControl(sortControlBuilder.build())
                            .setSource(source)
                            .setConfigSource(issueLoaderSource.getConfigSource());

                    // If in auto mode like for on the fly then set the active file.
                    if (issueLoaderSource.getConfigSource().getSource() == FileScanInfo.Source.Auto) {
                        EditorService editorService = serviceProvider.getService(EditorService.class);
                        // The active file path is added only when an editor has a current file.
                        Resource currentResource = editorService.getCurrentEditorFileResource();
                        if (currentResource != null) {
                            requestBuilder.setActiveFilePath(currentResource.getAbsolutePath());
                        }
                    }

                    // A null or empty search string adds no search value to the request.
                    String userSearchString = getUserSearchString();
                    if (!Strings.isNullOrEmpty(userSearchString)) {
                        requestBuilder.setSearchValue(userSearchString);
                    }

                    // Only the first filter in the list is applied. The model is cached only when
                    // that list is not empty, so an empty list means the lookup is repeated on the
                    // next page.
                    if (filterModel != null && !filterModel.getFilterList().isEmpty()) {
                        NamedFilter defaultFilters = filterModel.getFilterList().get(0);
                        requestBuilder.setFilter(defaultFilters.toProto());
                        if (cacheIssueFilters.get() == null) {
                            cacheIssueFilters.set(filterModel);
                        }
                    }

                    return issueService.GetIssuesListAsync(requestBuilder.build());
                })
                .then(given -> {
                    // A null here comes from the missing issues service case above.
                    GetIssuesListResponse response = (GetIssuesListResponse) given;
                    if (response == null) {
                        // Both error paths clear the next page flag and total, but the cached rows
                        // already loaded are left in place.
                        hasNext = false;
                        totalIssuesCount = 0;
                        return new IssuesLoaderResult("Error resolving issue service");
                    } else if (response.hasError()) {
                        hasNext = false;
                        totalIssuesCount = 0;
                        return new IssuesLoaderResult(response.getError().getMessage());
                    }
                    // The items and columns are converted before the cancellation check, so a
                    // cancelled page still does this work but changes no state.
                    List<RemoteIssue> issues = convertIssueListItemsToIssues(response.getItemsList(), issueLoaderSource);
                    List<ColumnModel> columns = new ArrayList<>();
                    for (ColumnInfo columnInfo : response.getColumnsList()) {
                        ColumnModel column = convertColumn(columnInfo);
                        columns.add(column);
                    }
                    if (cancelledSupplier.get()) {
                        return cancelAndReturn();
                    }
                    // New items are appended, so row indexes from earlier pages stay the same. A
                    // page that ends after prepareReset replaced the cache is left out of it.
                    List<RemoteIssue> loadedIssues = new ArrayList<>(startCache);
                    loadedIssues.addAll(issues);
                    // For example, a cache of 50 issues plus a page of 25 becomes a new list of
                    // 75; the next page flag and the total are updated only when the swap
                    // succeeds.
                    if (cachedIssues.compareAndSet(startCache, loadedIssues)) {
                        hasNext = response.getPageInfo().getHasNextPage();
                        totalIssuesCount = response.getPageInfo().getTotalIssues();
                    }
                    // The columns and scan date are returned even when the swap failed because of
                    // a reset.
                    return new IssuesLoaderResult(columns, TimeUtils.timestampToLocalDateTime(response.getScanDate()));
                })
                .toFuture();
    }

    /**
     * The severity and policy violations columns get an empty title, the second flag set, and
     * their own provider width. Every other column uses the server's name and the default width.
     * In all cases the id and the sorting support come from the server.
     */
    private ColumnModel convertColumn(ColumnInfo columnInfo) {
        ColumnModel severityColumn = tableColumnsProvider.getSeverity();
        if (columnInfo.getId().equals(severityColumn.getIdentifier())) {
            return new ColumnModel(false, true, severityColumn.getWidth(), "", columnInfo.getId(), columnInfo.getSupportsSorting());
        }
        ColumnModel policyViolationsColumn = tableColumnsProvider.getPolicyViolations();
        if (columnInfo.getId().equals(policyViolationsColumn.getIdentifier())) {
            return new ColumnModel(false, true, policyViolationsColumn.getWidth(), "", columnInfo.getId(), columnInfo.getSupportsSorting());
        }
        return new ColumnModel(false, false, tableColumnsProvider.getDefaultWidth(), columnInfo.getName(), columnInfo.getId(), columnInfo.getSupportsSorting());
    }

    /**
     * Subclasses use this to reach the sort, view state and issue factory services.
     */
    protected ServiceProvider getServiceProvider() {
        return serviceProvider;
    }

}
