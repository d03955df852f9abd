/*
 * Applies a new sort to a tab's issues and remembers it. sortIssuesAsync asks the IssueCoordinator
 * to reload the tab's issues with the given sort, then stores that sort in IssuesViewStateService.
 * getLatestSortState reads that same store, which filterIssuesAsync also reads.
 */
package com.telnovia.desktop.core.services.impl;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.scan.IssueCoordinator;
import com.telnovia.desktop.core.scan.IssueSortService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("rawtypes")
public class IssueSortServiceImpl extends ProviderBase implements IssueSortService {

    public IssueSortServiceImpl(@NotNull final ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    @NotNull
    public ListenableFuture<Void> sortIssuesAsync(
            final IssuesSortState sortState,
            @NotNull final CodeSightIssuesTab tab
    ) {
        // requestReloadIssuesAsync runs right away on the calling thread, as the argument to
        // begin. The sort is stored only in the step after that reload future, so
        // getLatestSortState keeps returning the previous sort until then.
        final IssueCoordinator coordinator = getServiceProvider().getService(IssueCoordinator.class);
        return Fluent
                .begin(coordinator.requestReloadIssuesAsync(sortState, tab))
                .then(() -> setLatestSort(sortState, tab))
                .toFuture();
    }

    @Override
    public IssuesSortState getLatestSortState(@NotNull final CodeSightIssuesTab tab) {
        return getServiceProvider().getService(IssuesViewStateService.class).getIssuesSortState(tab);
    }

    @SuppressWarnings("unchecked")
    private void setLatestSort(final IssuesSortState sortState, @NotNull final CodeSightIssuesTab tab) {
        getServiceProvider().getService(IssuesViewStateService.class).setIssuesSortState(sortState, tab);
    }

}
