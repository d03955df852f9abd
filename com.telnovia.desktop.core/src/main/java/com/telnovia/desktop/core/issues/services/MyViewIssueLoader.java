/*
 * Turns issue list items into RemoteIssue objects tagged for the MY_VIEW tab and supplies the sort
 * state last recorded for that tab, both as overrides of hooks in AbstractIssuesLoader.
 */
package com.telnovia.desktop.core.issues.services;

import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.models.issues.factories.IssueFactory;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.scan.IssueSortService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.sig.desktop.controller.v1.services.issues.IssueListItem;

import java.util.ArrayList;
import java.util.List;

public class MyViewIssueLoader extends AbstractIssuesLoader {

    public MyViewIssueLoader(final ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    List<RemoteIssue> convertIssueListItemsToIssues(List<IssueListItem> issueListItems, IssuesLoaderSource issueLoaderSource) {
        // Builds one issue per item, in input order; an empty input gives an empty list.
        List<RemoteIssue> issues = new ArrayList<>();
        for (IssueListItem item : issueListItems) {
            issues.add(convertIssue(item, issueLoaderSource));
        }

        return issues;
    }

    @Override
    IssuesSortState getSortState() {
        // Reads the sort state that IssueSortService last recorded for MY_VIEW.
        return getServiceProvider().getService(IssueSortService.class).getLatestSortState(CodeSightIssuesTab.MY_VIEW);
    }

    private RemoteIssue convertIssue(IssueListItem item, IssuesLoaderSource source) {
        // The loader source supplies both the configured source and the config source stored on
        // each issue.
        return IssueFactory.create(item, source.getConfiguredSource(), CodeSightIssuesTab.MY_VIEW, source.getConfigSource());
    }
}
