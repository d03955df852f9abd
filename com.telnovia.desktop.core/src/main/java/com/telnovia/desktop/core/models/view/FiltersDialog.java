/*
 * Contract for the filters dialog: callers set which filter options and checkboxes apply, then
 * read back each filter's state.
 */
package com.telnovia.desktop.core.models.view;

import java.util.Map;

/**
 * The Filters dialog component
 */
public interface FiltersDialog extends View<Model> {
    void setShowFilterOptions(boolean showNewFilterOptions, boolean isRemediationEnabled);
    void setIncludeFoundByToolCheckbox(boolean isProductEnabled, boolean enable);
    void setExcludeFullScanOnlyIssuesCheckBox(boolean excludeFullScanOnly);
    /**
     * Returns one Boolean per IssuesViewFilterEnum key, telling which filters are enabled.
     */
    Map<IssuesViewFilterEnum, Boolean> showAndGetFilterEnablementStates();
}
