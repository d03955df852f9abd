package com.telnovia.desktop.core.models.view;

/**
 * An enum to distinguish the various filters.
 */
public enum IssuesViewFilterEnum {
    /**
     * Used as keys in the map returned by FiltersDialog.
     */
    ExcludeFullScanOnly, IncludeFoundBySAST, IncludeFoundBySCA;
}
