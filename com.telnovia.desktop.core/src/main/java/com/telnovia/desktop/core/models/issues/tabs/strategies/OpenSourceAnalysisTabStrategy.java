/*
 * Supplies the settings for the tab that shows only SCA-domain issues: a one-element domain list
 * used for filtering preferences, and the open source analysis column set, obtained from the
 * shared column provider on each call.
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
 * Implementation of IssuesTabStrategy for the Open Source Analysis tab
 *
 */
public class OpenSourceAnalysisTabStrategy implements IssuesTabStrategy {
    /**
     * Immutable single-element list shared by every caller; adding to it or removing from it
     * throws UnsupportedOperationException.
     */
    private final List<Domain> domains = Collections.singletonList(Domain.SCA);
    private final ServiceProvider serviceProvider;

    public OpenSourceAnalysisTabStrategy(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @Override
    public List<Domain> getDomains() {
        return domains;
    }

    @Override
    public ImmutableList<ColumnModel> getIssueTableColumns() {
        // Resolves the column provider anew on every call instead of keeping a reference, so it
        // follows whatever the service provider returns at that time.
        return serviceProvider.getService(TableColumnsProvider.class).getOpenSourceAnalysisColumns();
    }
}
