/*
 * Supplies the settings for the team view tab, which covers the same SAST and SCA domains as the
 * local view but takes the team view column set, looked up from the shared column provider
 * whenever asked.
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
 * Implementation of IssuesTabStrategy for the Team View tab
 *
 */
public class TeamViewTabStrategy implements IssuesTabStrategy {
    /**
     * Fixed-size list in SAST, SCA order, returned as the same instance each time; add or remove
     * calls throw.
     */
    private final List<Domain> domains = Arrays.asList(Domain.SAST, Domain.SCA);
    private final ServiceProvider serviceProvider;

    public TeamViewTabStrategy(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @Override
    public List<Domain> getDomains() {
        return domains;
    }

    @Override
    public ImmutableList<ColumnModel> getIssueTableColumns() {
        // Not cached: the column provider is looked up through the service provider on each call.
        return serviceProvider.getService(TableColumnsProvider.class).getTeamViewColumns();
    }
}
