/*
 * Supplies the Local View parts that AbstractIssuesLoader leaves abstract. Each IssueListItem
 * becomes a RemoteIssue through IssueFactory, tagged with the LOCAL_VIEW tab and both parts of the
 * loader source. The sort state and the search string are read from their services each time a
 * request is built, so changes made between pages apply to the next page.
 */
package com.telnovia.desktop.core.issues.services;

import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.models.issues.factories.IssueFactory;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.scan.IssueSortService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;
import com.telnovia.sig.desktop.controller.v1.services.issues.IssueListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Code Sight Local View specific issues loader.
 */
public class LocalViewIssueLoader extends AbstractIssuesLoader {

    public LocalViewIssueLoader(ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    List<RemoteIssue> convertIssueListItemsToIssues(List<IssueListItem> issueListItems, IssuesLoaderSource issueLoaderSource) {
        List<RemoteIssue> issues = new ArrayList<>();
        for (IssueListItem item : issueListItems) {
            issues.add(convertIssue(item, issueLoaderSource));
        }
        return issues;
    }

    @Override
    IssuesSortState getSortState() {
        return getServiceProvider().getService(IssueSortService.class).getLatestSortState(CodeSightIssuesTab.LOCAL_VIEW);
    }

    @Override
    String getUserSearchString() {
        IssuesViewStateService issuesViewStateService = getServiceProvider().getService(IssuesViewStateService.class);
        return issuesViewStateService.getLocalViewUserSearchString();
    }

    private RemoteIssue convertIssue(IssueListItem item, IssuesLoaderSource source) {
        // getConfiguredSource and getConfigSource return default instances for unset parts, so the
        // factory never receives null for either.
        return IssueFactory.create(item, source.getConfiguredSource(), CodeSightIssuesTab.LOCAL_VIEW, source.getConfigSource());
    }
}
