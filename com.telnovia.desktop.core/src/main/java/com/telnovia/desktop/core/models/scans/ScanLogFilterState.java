package com.telnovia.desktop.core.models.scans;

import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfoFilterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper class to hold the complete information regarding the scan log filters
 */
public class ScanLogFilterState {
    /**
     * An empty or null list is replaced by a fresh ArrayList. A non-empty list is kept as the same
     * instance, so addScanLogFilter changes the caller's list.
     */
    private List<ScanLogFilter> scanLogFilters;

    /**
     * This shared default is mutable, so adding a filter to it would affect every user of
     * DEFAULT_FILTER.
     */
    public static final ScanLogFilterState DEFAULT_FILTER = new ScanLogFilterState(new ArrayList<>());

    public ScanLogFilterState(List<ScanLogFilter> filters) {
        if (filters == null || filters.isEmpty()) {
            scanLogFilters = new ArrayList<>();
        } else {
            scanLogFilters = filters;
        }
    }

    public List<ScanLogFilter> getScanLogFilters() {
        return scanLogFilters;
    }

    void addScanLogFilter(ScanLogFilter filter) {
        scanLogFilters.add(filter);
    }

    public FileScanInfoFilterInfo toFilterInfo() {
        FileScanInfoFilterInfo.Builder filterInfo = FileScanInfoFilterInfo.newBuilder();
        // iterate through the list and add everything to the FileScanInfoFilterInfo
        for (ScanLogFilter filter : scanLogFilters) {
            // Items are added in list order.
            filterInfo.addFilterItems(filter.toFilterItem());
        }
        return filterInfo.build();
    }
}
