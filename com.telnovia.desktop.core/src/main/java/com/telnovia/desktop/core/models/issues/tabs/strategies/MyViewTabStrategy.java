/*
 * Scopes an issues tab to the SAST and SCA domains and takes its table columns from the
 * TableColumnsProvider service.
 */
package com.telnovia.desktop.core.models.issues.tabs.strategies;

import com.google.common.collect.ImmutableList;
import com.telnovia.desktop.core.models.issues.Domain;
import com.telnovia.desktop.core.models.view.ColumnModel;
import com.telnovia.desktop.core.services.ServiceProvider;

import java.util.Arrays;
import java.util.List;

public class MyViewTabStrategy implements IssuesTabStrategy {
    /**
     * Arrays.asList gives a fixed-size list that getDomains hands out directly, so callers can't
     * add or remove, but a set call would change later results.
     */
    private final List<Domain> domains = Arrays.asList(Domain.SAST, Domain.SCA);
    private final ServiceProvider serviceProvider;

    public MyViewTabStrategy(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @Override
    public List<Domain> getDomains() {
        return domains;
    }

    @Override
    public ImmutableList<ColumnModel> getIssueTableColumns() {
        // The provider is looked up on every call, so it must be registered by the first call.
        return serviceProvider.getService(TableColumnsProvider.class).getTeamViewColumns();
    }
}
