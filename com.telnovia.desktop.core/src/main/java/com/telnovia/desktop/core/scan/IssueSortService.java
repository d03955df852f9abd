/*
 * Contract for sorting a tab's issues asynchronously by a given sort state and for reading back
 * the latest sort state recorded for a tab.
 */
package com.telnovia.desktop.core.scan;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;

import org.jetbrains.annotations.NotNull;

public interface IssueSortService {

    @NotNull
    ListenableFuture<Void> sortIssuesAsync(IssuesSortState sortState, CodeSightIssuesTab tab);

    IssuesSortState getLatestSortState(CodeSightIssuesTab tab);
}
