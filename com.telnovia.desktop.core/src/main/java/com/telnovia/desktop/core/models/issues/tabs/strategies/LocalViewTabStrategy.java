/*
 * Supplies the settings for the tab that covers both SAST and SCA issues: a two-domain list for
 * filtering preferences, and the local view columns, looked up from the shared column provider
 * whenever they are asked for.
 */
package com.telnovia.desktop.core.models.issues.tabs.strategies;

import com.google.common.collect.ImmutableList;
import com.telnovia.desktop.core.models.issues.Domain;
import com.telnovia.desktop.core.models.view.ColumnModel;
import com.telnovia.desktop.core.services.ServiceProvider;

import java.util.Arrays;
import java.util.List;

/**
 * 
 * Implementation of IssuesTabStrategy for the Local View tab
 *
 */
public class LocalViewTabStrategy implements IssuesTabStrategy {
    /**
     * Fixed-size list in SAST, SCA order; add or remove calls throw, and the same instance is
     * returned on every call.
     */
    private final List<Domain> domains = Arrays.asList(Domain.SAST, Domain.SCA);
    private final ServiceProvider serviceProvider;

    public LocalViewTabStrategy(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @Override
    public List<Domain> getDomains() {
        return domains;
    }

    @Override
    public ImmutableList<ColumnModel> getIssueTableColumns() {
        // Not cached: the column provider is resolved through the service provider each time this
        // is called.
        return serviceProvider.getService(TableColumnsProvider.class).getLocalViewColumns();
    }
}
