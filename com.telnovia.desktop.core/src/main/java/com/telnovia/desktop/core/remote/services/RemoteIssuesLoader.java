/*
 * Implements IssuesLoader by loading pages of issues for a configured source from the controller's
 * issues service and appending them to an in-memory list that backs row lookups. Each page request
 * uses the latest team-view sort state and the first named filter of the source's filter model,
 * which is fetched once and then cached. It asks for a Reset or Next page depending on whether
 * prepareReset ran since the last request. The list is swapped with compare-and-set, so a page
 * whose starting list was replaced while it loaded is dropped instead of being appended to the new
 * list. Cancellation clears the cache and reports a CANCELLED result through the page callback.
 */
package com.telnovia.desktop.core.remote.services;

import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.controller.IssuesService;
import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.models.issues.factories.IssueFactory;
import com.telnovia.desktop.core.models.issues.tabs.IssuesTab;
import com.telnovia.desktop.core.models.issues.tabs.strategies.TableColumnsProvider;
import com.telnovia.desktop.core.models.view.ColumnModel;
import com.telnovia.desktop.core.remote.models.IssuesLoaderResult;
import com.telnovia.desktop.core.remote.models.NamedFilter;
import com.telnovia.desktop.core.remote.models.RemoteFilterModel;
import com.telnovia.desktop.core.scan.IssueFilterService;
import com.telnovia.desktop.core.scan.IssueSortService;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.UIExecutors;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.utils.TimeUtils;
import com.telnovia.desktop.core.utils.observables.CancellationObservable;
import com.telnovia.sig.desktop.controller.ConfiguredSource;
import com.telnovia.sig.desktop.controller.IssueSource;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;
import com.telnovia.sig.desktop.controller.v1.services.issues.ColumnInfo;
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

public class RemoteIssuesLoader implements IssuesLoader {
    private final ServiceProvider serviceProvider;
    private final TableColumnsProvider tableColumnsProvider;
    /**
     * Replaced as a whole each time. prepareReset and cancelAndReturn install a fresh list, and a
     * finished page installs a merged copy. This class never adds to a list after storing it,
     * which is what lets the compareAndSet identity check detect a replacement.
     */
    private final AtomicReference<List<RemoteIssue>> cachedIssues = new AtomicReference<>(new ArrayList<>());
    /**
     * Null means the filter model must be fetched on the next page request. It is only cached when
     * it has at least one filter, so an empty model is fetched again on every page.
     */
    private final AtomicReference<RemoteFilterModel> cacheIssueFilters = new AtomicReference<>();

    private boolean hasNext;
    private int totalIssuesCount;
    /**
     * Set by prepareReset and consumed by the next request, which sends Selection.Reset once and
     * then clears it.
     */
    private boolean reset;

    public RemoteIssuesLoader(final ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
        tableColumnsProvider = serviceProvider.getService(TableColumnsProvider.class);
    }

    @Override
    public RemoteIssue getIssue(final Integer row) {
        // Out-of-range rows, negative ones included, give null instead of throwing. A null row
        // throws NullPointerException when unboxed for the comparison.
        if (row >= 0 && row < cachedIssues.get().size()) {
            return cachedIssues.get().get(row);
        } else {
            return null;
        }
    }

    @Override
    public boolean hasNextPage() {
        return hasNext;
    }

    @Override
    public int getLoadedIssuesCount() {
        return cachedIssues.get().size();
    }

    /**
     * Returns nothing; results arrive only through onPageLoaded. Each call adds a new observer to
     * cancellationObservable, and an exception from the load becomes an error result through
     * Futures.catching instead of a failed future.
     */
    @Override
    public void loadNextPage(
            final ConfiguredSource configuredSource,
            final Consumer<IssuesLoaderResult> onPageLoaded,
            final CancellationObservable cancellationObservable
    ) {
        // Called when the component cancels loading. Notify callback that we've cancelled.
        cancellationObservable.addObserver((observable, arg) -> onPageLoaded.accept(cancelAndReturn()));

        MoreFutures.transformAsync(
                Futures.catching(
                        loadMoreIssues(configuredSource, cancellationObservable::cancelled),
                        Exception.class,
                        e -> new IssuesLoaderResult(e.toString()),
                        UIExecutors.directExecutor()),
                pageResult -> {
                    if (cancellationObservable.cancelled()) {
                        // Cancelled. Notification was already sent above.
                        return MoreFutures.immediateNull();
                    } else {
                        onPageLoaded.accept(pageResult);
                        return MoreFutures.immediateNull();
                    }
                });
    }

    @Override
    public void prepareReset() {
        // Installing a fresh list makes any page still loading against the old list fail its
        // compareAndSet and be dropped. hasNext is set true so callers ask for the first page
        // again, and the filters are refetched on that request.
        cachedIssues.set(new ArrayList<>());
        cacheIssueFilters.set(null);
        totalIssuesCount = 0;
        reset = true;
        hasNext = true;
    }

    @Override
    public int getTotalIssuesCount() {
        return totalIssuesCount;
    }

    @Override
    public Collection<RemoteIssue> getAllLoadedIssues() {
        return cachedIssues.get();
    }

    @NotNull
    private ListenableFuture<IssuesLoaderResult> loadMoreIssues(final ConfiguredSource configuredSource, final Supplier<Boolean> cancelledSupplier) {
        // Snapshot of the list this page extends. If it is no longer current when the response
        // arrives, the page is discarded.
        final List<RemoteIssue> startCache = cachedIssues.get();
        return Fluent.beginOnBackgroundThread()
                .thenAsync(ignored -> {
                    // The filter model is only requested when none is cached. The cast in the next
                    // step expects this future to resolve to a RemoteFilterModel or null.
                    if (cacheIssueFilters.get() == null) {
                        return serviceProvider.getService(IssueFilterService.class).getIssueFiltersAsync(configuredSource);
                    } else {
                        return Futures.immediateFuture(cacheIssueFilters.get());
                    }
                })
                .thenAsync(filterInput -> {
                    final RemoteFilterModel filterModel = (RemoteFilterModel) filterInput;
                    final IssuesService issueService = serviceProvider.getService(ControllerClientService.class).getIssuesService().orElse(null);
                    if (issueService == null) {
                        // The null response makes the mapping step report an error and stop
                        // paging.
                        return Futures.immediateFuture(null);
                    }
                    // Sort order always comes from the team view tab's latest state, for every
                    // source.
                    final IssuesSortState sortState = serviceProvider.getService(IssueSortService.class).getLatestSortState(IssuesTab.TEAM_VIEW);
                    final SortControl.SortOrder order = sortState.isAscending() ? SortControl.SortOrder.Ascending : SortControl.SortOrder.Descending;
                    final SortControl.Builder sortControlBuilder = SortControl.newBuilder().setSortField(sortState.getSortField()).setSortDirection(order);
                    // reset is cleared as soon as the request is built, not when the response
                    // arrives, so only one request after each prepareReset asks for
                    // Selection.Reset.
                    final PageControl.Selection selection = reset ? PageControl.Selection.Reset : PageControl.Selection.Next;
                    reset = false;
                    final IssueSource issueSource =
                            IssueSource.newBuilder()
                                    .setReference(configuredSource.getSource().getReference())
                                    .setServerType(configuredSource.getSource().getServerType()).build();
                    final AnalysisContext.Id contextId = serviceProvider.getService(AnalysisContextService.class).getContextId();
                    final GetIssuesListRequest.Builder requestBuilder = GetIssuesListRequest
                            .newBuilder()
                            .setContextId(contextId)
                            .setPage(PageControl.newBuilder().setSelection(selection).build()).setSortControl(sortControlBuilder.build())
                            .setSource(issueSource);

                    // Only the first named filter of the model is sent, and the model is cached
                    // the first time it is used.
                    if (filterModel != null && !filterModel.getFilterList().isEmpty()) {
                        final NamedFilter defaultFilters = filterModel.getFilterList().get(0);
                        requestBuilder.setFilter(defaultFilters.toProto());
                        if (cacheIssueFilters.get() == null) {
                            cacheIssueFilters.set(filterModel);
                        }
                    }
                    return issueService.GetIssuesListAsync(requestBuilder.build());
                })
                .then((Function<GetIssuesListResponse, IssuesLoaderResult>) rawResponse -> {
                    final IssuesLoaderResult pageLoadResult;
                    // Both failure paths stop further paging and zero the total, but keep the
                    // issues already cached.
                    if (rawResponse == null) {
                        hasNext = false;
                        totalIssuesCount = 0;
                        pageLoadResult = new IssuesLoaderResult("Error resolving issue service");
                    } else if (rawResponse.hasError()) {
                        hasNext = false;
                        totalIssuesCount = 0;
                        pageLoadResult = new IssuesLoaderResult(rawResponse.getError().getMessage());
                    } else {
                        final List<RemoteIssue> issues = new ArrayList<>();
                        for (final IssueListItem item : rawResponse.getItemsList()) {
                            final RemoteIssue issue = convertIssue(item, configuredSource);
                            issues.add(issue);
                        }

                        final List<ColumnModel> columns = new ArrayList<>();
                        for (final ColumnInfo columnInfo : rawResponse.getColumnsList()) {
                            final ColumnModel column = convertColumn(columnInfo);
                            // The severity column is moved to the front. For example, server
                            // columns [Name, Severity, File] become [Severity, Name, File].
                            if (column.getIdentifier().equals(tableColumnsProvider.getSeverity().getIdentifier())) {
                                columns.add(0, column);
                            } else {
                                columns.add(column);
                            }
                        }

                        // Checked again after conversion and before the cache is touched, so a
                        // page finishing after cancellation does not refill the list that
                        // cancelAndReturn cleared.
                        if (cancelledSupplier.get()) {
                            return cancelAndReturn();
                        } else {
                            // A new list is built instead of appending to startCache, so the
                            // identity check below can see whether another call replaced the cache
                            // meanwhile.
                            final List<RemoteIssue> merged = new ArrayList<>(startCache);
                            merged.addAll(issues);
                            if (!cachedIssues.compareAndSet(startCache, merged)) {
                                // The cache was replaced while this page was loading, so the page is dropped.
                                return new IssuesLoaderResult(IssuesLoaderResult.LoadResultStatus.CANCELLED);
                            }
                            // Paging state is only updated after the merge succeeds, so a dropped
                            // page leaves hasNext and the total as the reset or cancellation set
                            // them.
                            hasNext = rawResponse.getPageInfo().getHasNextPage();
                            totalIssuesCount = rawResponse.getPageInfo().getTotalIssues();

                            // Only the columns and scan date travel in the result; the issues
                            // themselves are read from the cache.
                            pageLoadResult = new IssuesLoaderResult(columns, TimeUtils.timestampToLocalDateTime(rawResponse.getScanDate()));
                        }
                    }

                    return pageLoadResult;
                })
                .toFuture();
    }

    /**
     * Clears the cache and stops paging. Both the cancellation observer and a page that sees the
     * cancellation call it, so it may run twice for one cancel with the same end state.
     */
    private IssuesLoaderResult cancelAndReturn() {
        cachedIssues.set(new ArrayList<>());
        hasNext = false;
        totalIssuesCount = 0;
        return new IssuesLoaderResult(IssuesLoaderResult.LoadResultStatus.CANCELLED);
    }

    /**
     * Severity and policy-violation columns get an empty title, the provider's width for that
     * column and the second flag set true. Every other column uses the server's name and the
     * default width. Sorting support is copied from the server in all cases.
     */
    private ColumnModel convertColumn(final ColumnInfo columnInfo) {
        final ColumnModel severityColumn = tableColumnsProvider.getSeverity();
        if (columnInfo.getId().equals(severityColumn.getIdentifier())) {
            return new ColumnModel(false, true, severityColumn.getWidth(), "", columnInfo.getId(), columnInfo.getSupportsSorting());
        }

        final ColumnModel policyViolationsColumn = tableColumnsProvider.getPolicyViolations();
        if (columnInfo.getId().equals(policyViolationsColumn.getIdentifier())) {
            return new ColumnModel(false, true, policyViolationsColumn.getWidth(), "", columnInfo.getId(), columnInfo.getSupportsSorting());
        } else {
            return new ColumnModel(false, false, tableColumnsProvider.getDefaultWidth(), columnInfo.getName(), columnInfo.getId(), columnInfo.getSupportsSorting());
        }
    }

    private RemoteIssue convertIssue(final IssueListItem item, final ConfiguredSource configuredSource) {
        return IssueFactory.create(item, configuredSource);
    }
}
