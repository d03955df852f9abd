/*
 * Holds a fixed column name and sort direction for the scan log table, and converts them into a
 * FileScanInfoSortInfo built with its builder. toSortInfo turns the boolean into Ascending or
 * Descending, and uses getSortInfoField to turn the column name into a sort field enum. A name
 * that matches none of the ScanLogModelImpl column constants becomes UnspecifiedSort.
 */
package com.telnovia.desktop.core.models.scans;

import com.telnovia.desktop.core.models.view.ScanLogModelImpl;
import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfoSortInfo;

/**
 * A wrapper class used to hold the current sort state information of the scan log and has some helper methods for
 * converting it to a {@link FileScanInfoSortInfo}
 */
public class ScanLogSortState {
    /**
     * The default sorts by the Last Scanned column with false for isAscending, so toSortInfo gives
     * LastScanned with Descending.
     */
    public static final ScanLogSortState DEFAULT_SORT = new ScanLogSortState(ScanLogModelImpl.COLUMN_LAST_SCANNED, false);

    private final String sortField;
    private final boolean isAscending;

    public ScanLogSortState(String sortField, boolean isAscending) {
        this.sortField = sortField;
        this.isAscending = isAscending;
    }

    public String getSortField() {
        return sortField;
    }

    public boolean isAscending() {
        return isAscending;
    }

    public FileScanInfoSortInfo toSortInfo() {
        FileScanInfoSortInfo.Builder builder = FileScanInfoSortInfo.newBuilder();
        builder.setSortField(getSortInfoField());
        // Example: isAscending false gives Descending, true gives Ascending; there is no
        // unspecified order.
        builder.setSortOrder(isAscending ? FileScanInfoSortInfo.FileScanInfoSortOrder.Ascending : FileScanInfoSortInfo.FileScanInfoSortOrder.Descending);
        return builder.build();
    }

    private FileScanInfoSortInfo.FileScanInfoSortField getSortInfoField() {
        // A string switch compares with equals, so matching is exact and case-sensitive: "file"
        // maps to UnspecifiedSort, not File. A null sortField throws NullPointerException here.
        switch (sortField) {
            case ScanLogModelImpl.COLUMN_FILE: {
                return FileScanInfoSortInfo.FileScanInfoSortField.File;
            }
            case ScanLogModelImpl.COLUMN_SCAN_RESULT: {
                return FileScanInfoSortInfo.FileScanInfoSortField.ScanResult;
            }
            case ScanLogModelImpl.COLUMN_LOCATION: {
                return FileScanInfoSortInfo.FileScanInfoSortField.Location;
            }
            case ScanLogModelImpl.COLUMN_REASON: {
                return FileScanInfoSortInfo.FileScanInfoSortField.Reason;
            }
            case ScanLogModelImpl.COLUMN_LAST_SCANNED: {
                return FileScanInfoSortInfo.FileScanInfoSortField.LastScanned;
            }
            default: {
                return FileScanInfoSortInfo.FileScanInfoSortField.UnspecifiedSort;
            }
        }
    }
}
