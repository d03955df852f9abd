package com.telnovia.desktop.core.models.scans;

import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfoFilterItem;

/**
 * This class serves to describe a single item in the filter model
 */
public class ScanLogFilter {
    /**
     * A value holder that is converted into the service's FileScanInfoFilterItem when filters are
     * sent.
     */
    private FileScanInfoFilterItem.FileScanInfoFilterType filterType;
    private String filterValue;

    public ScanLogFilter(FileScanInfoFilterItem.FileScanInfoFilterType filterType, String filterValue) {
        this.filterType = filterType;
        this.filterValue = filterValue;
    }

    public FileScanInfoFilterItem.FileScanInfoFilterType getFilterType() {
        return filterType;
    }

    public String getFilterValue() {
        return filterValue;
    }

    // convert this class to a FileScanInfoFilterItem
    FileScanInfoFilterItem toFilterItem() {
        FileScanInfoFilterItem.Builder filterItem = FileScanInfoFilterItem.newBuilder();
        filterItem.setType(filterType);
        filterItem.setFilterValue(filterValue);
        return filterItem.build();
    }

    // only the search filter type is mapped; anything else is unspecified
    public static FileScanInfoFilterItem.FileScanInfoFilterType getFilterType(String filterTypeString) {
        // The match is exact and case-sensitive. A null argument throws NullPointerException, as
        // with any switch on a String.
        switch (filterTypeString) {
            case "SearchFilterType": {
                return FileScanInfoFilterItem.FileScanInfoFilterType.SearchFilterType;
            }
            default: {
                return FileScanInfoFilterItem.FileScanInfoFilterType.UnspecifiedFilterType;
            }
        }
    }
}
