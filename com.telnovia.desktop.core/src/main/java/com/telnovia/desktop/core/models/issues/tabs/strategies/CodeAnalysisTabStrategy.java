/*
 * Supplies the settings for the tab that shows only SAST-domain issues: a one-element domain list
 * used to look up filtering preferences, and the code analysis column set, fetched from the shared
 * column provider on each call.
 */
package com.telnovia.desktop.core.models.issues.tabs.strategies;

import com.google.common.collect.ImmutableList;
import com.telnovia.desktop.core.models.issues.Domain;
import com.telnovia.desktop.core.models.view.ColumnModel;
import com.telnovia.desktop.core.services.ServiceProvider;

import java.util.Collections;
import java.util.List;

/**
 * 
 * Implementation of IssuesTabStrategy for the Code Analysis tab
 *
 */
public class CodeAnalysisTabStrategy implements IssuesTabStrategy {
    /**
     * Immutable single-element list, and the same instance is handed to every caller; any attempt
     * to add or remove throws UnsupportedOperationException.
     */
    private final List<Domain> domains = Collections.singletonList(Domain.SAST);
    private final ServiceProvider serviceProvider;

    public CodeAnalysisTabStrategy(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @Override
    public List<Domain> getDomains() {
        return domains;
    }

    @Override
    public ImmutableList<ColumnModel> getIssueTableColumns() {
        // Not cached: the column provider is resolved through the service provider each time, so
        // the result reflects whatever that lookup returns at the moment of the call.
        return serviceProvider.getService(TableColumnsProvider.class).getCodeAnalysisColumns();
    }
}
