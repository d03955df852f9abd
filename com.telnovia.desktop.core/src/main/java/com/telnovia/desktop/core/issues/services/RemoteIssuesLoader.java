/*
 * Turns issue list items into team-view issues and supplies the team-view settings that
 * AbstractIssuesLoader asks for. Each item is converted through IssueFactory, using the configured
 * source and config source taken from the loader source. The sort state comes from the team-view
 * entry of IssueSortService.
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

public class RemoteIssuesLoader extends AbstractIssuesLoader {

    public RemoteIssuesLoader(ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    List<RemoteIssue> convertIssueListItemsToIssues(List<IssueListItem> issueListItems, IssuesLoaderSource issueLoaderSource) {
        List<RemoteIssue> remoteIssues = new ArrayList<>();
        for (IssueListItem item : issueListItems) {
            RemoteIssue issue = convertIssue(item, issueLoaderSource);
            remoteIssues.add(issue);
        }

        return remoteIssues;
    }

    @Override
    IssuesSortState getSortState() {
        return this.getServiceProvider().getService(IssueSortService.class).getLatestSortState(CodeSightIssuesTab.TEAM_VIEW);
    }

    @Override
    String getUserSearchString() {
        return "";
    }

    private RemoteIssue convertIssue(IssueListItem item, IssuesLoaderSource source) {
        return IssueFactory.create(item, source.getConfiguredSource(), CodeSightIssuesTab.TEAM_VIEW, source.getConfigSource());
    }

}
