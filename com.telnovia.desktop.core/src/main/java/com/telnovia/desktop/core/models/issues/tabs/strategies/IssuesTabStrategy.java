package com.telnovia.desktop.core.models.issues.tabs.strategies;

import com.google.common.collect.ImmutableList;
import com.telnovia.desktop.core.models.issues.Domain;
import com.telnovia.desktop.core.models.view.ColumnModel;

import java.util.List;

/**
 * Interfaces to consolidate the differences between Code Sight issues tabs into the strategy pattern.
 *
 */
public interface IssuesTabStrategy {
    /**
     * Returns a list of the scanner domains that are associated with the Code Sight issues tab, used to look up issues
     * filtering preferences.
     *
     * @return list of domains
     */
    List<Domain> getDomains();

    /**
     * Returns a list of issue table columns that should be shown for the Code Sight issues tab
     *
     * @return list of ColumnModels representing columns in the Code Sight issues table
     */
    ImmutableList<ColumnModel> getIssueTableColumns();
}
