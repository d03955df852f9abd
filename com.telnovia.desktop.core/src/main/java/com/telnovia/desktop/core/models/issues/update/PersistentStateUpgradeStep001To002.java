/*
 * Upgrades the saved issue-table column layout to version 2 by inserting the Domain column at
 * order 2 and the scan source column at order 4 whenever no column with that name exists. Before
 * each insertion, the order of every column already at or past the target slot goes up by one, so
 * the orders stay distinct.
 */
package com.telnovia.desktop.core.models.issues.update;

import com.telnovia.desktop.core.models.issues.PersistentState;
import com.telnovia.desktop.core.models.view.IssuesModelImpl;
import com.telnovia.desktop.core.services.ServiceProvider;

import java.util.List;

/**
 * This update step is for version 001 of the persistent state.
 * It adds the Domain column and the scan source column when they are missing.
 */
public class PersistentStateUpgradeStep001To002 implements PersistentStateUpgradeStep {
    @Override
    public void run(PersistentState issueState, ServiceProvider serviceProvider) {
        // The version is raised whether or not any column is added.
        issueState.version = getTargetVersion();

        List<PersistentState.ColumnState> columns = issueState.columnStates;
        boolean hasDomainState = false;
        boolean hasScanColumnState = false;
        for (PersistentState.ColumnState column : columns) {
            if (column.name.contentEquals(IssuesModelImpl.COLUMN_DOMAIN)) {
                hasDomainState = true;
            }
            if (column.name.contentEquals(IssuesModelImpl.COLUMN_SCAN_SOURCE)) {
                hasScanColumnState = true;
            }
        }

        // Example: orders 0, 1, 2, 3 become 0, 1, 3, 4, and Domain takes 2.
        if(!hasDomainState) {
            for (PersistentState.ColumnState column : columns) {
                if (column.order >= 2) {
                    column.order++;
                }
            }
            PersistentState.ColumnState domainColumn = new PersistentState.ColumnState();
            domainColumn.order = 2;
            domainColumn.width = 100;
            domainColumn.name = IssuesModelImpl.COLUMN_DOMAIN;
            columns.add(domainColumn);
            issueState.columnStates = columns;
        }

        // Runs after the Domain insertion, so the shift already counts Domain at 2; continuing the
        // example, 4 becomes 5 and the scan source column takes 4.
        if(!hasScanColumnState) {
            for (PersistentState.ColumnState column : columns) {
                if (column.order >= 4) {
                    column.order++;
                }
            }
            PersistentState.ColumnState scanColumnState = new PersistentState.ColumnState();
            scanColumnState.order = 4;
            scanColumnState.width = 60;
            scanColumnState.name = IssuesModelImpl.COLUMN_SCAN_SOURCE;
            columns.add(scanColumnState);
            issueState.columnStates = columns;
        }
    }

    @Override
    public int getTargetVersion() {
        return 2;
    }
}
