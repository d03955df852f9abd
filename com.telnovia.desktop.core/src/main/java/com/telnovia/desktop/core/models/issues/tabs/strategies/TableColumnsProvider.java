/*
 * Declares where the issues tabs get their table columns: one ordered list per tab, plus a default
 * column width and separate getters for the severity and policy violations columns.
 */
package com.telnovia.desktop.core.models.issues.tabs.strategies;

import com.google.common.collect.ImmutableList;
import com.telnovia.desktop.core.models.view.ColumnModel;

public interface TableColumnsProvider {
    /**
     * Interface fields are implicitly public static final, so these ids are shared constants that
     * every implementation and caller can match columns against.
     */
    String SEVERITY_COLUMN_ID = "severity";
    String TYPE_COLUMN_ID = "type";
    String LOCATION_COLUMN_ID = "location";
    String DOMAIN_COLUMN_ID = "domain";
    String POLICY_VIOLATIONS_ID = "policyViolations";

    ImmutableList<ColumnModel> getCodeAnalysisColumns();

    ImmutableList<ColumnModel> getOpenSourceAnalysisColumns();

    ImmutableList<ColumnModel> getTeamViewColumns();

    ImmutableList<ColumnModel> getLocalViewColumns();

    int getDefaultWidth();

    ColumnModel getSeverity();

    ColumnModel getPolicyViolations();
}
