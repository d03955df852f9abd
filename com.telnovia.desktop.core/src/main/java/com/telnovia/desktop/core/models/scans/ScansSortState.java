/*
 * Immutable sort choice for the scans tab, made of a column name and a direction. toSortInfo turns
 * it into a FileScanInfoSortInfo message, mapping the column name to a sort field through a chain
 * of name checks.
 */
package com.telnovia.desktop.core.models.scans;

import com.telnovia.desktop.core.models.view.ScansTabModelImpl;
import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfoSortInfo;

public class ScansSortState {
    /**
     * Last-scanned column, in descending order.
     */
    public static final ScansSortState DEFAULT_SORT = new ScansSortState(ScansTabModelImpl.COLUMN_LAST_SCANNED, false);
    private final String sortField;
    private final boolean isAscending;

    public ScansSortState(String sortField, boolean isAscending) {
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
        builder.setSortOrder(isAscending
            ? FileScanInfoSortInfo.FileScanInfoSortOrder.Ascending
            : FileScanInfoSortInfo.FileScanInfoSortOrder.Descending);
        return builder.build();
    }

    /**
     * The checks run in order and the first match wins; sortField must not be null, because the
     * first check calls equals on it. An empty name maps to Action.
     */
    private FileScanInfoSortInfo.FileScanInfoSortField getSortInfoField() { 
        if (sortField.equals(ScansTabModelImpl.COLUMN_CURRENT_STATUS)) {
            return FileScanInfoSortInfo.FileScanInfoSortField.State;
        } else if (sortField.isEmpty()) {
            return FileScanInfoSortInfo.FileScanInfoSortField.Action;
        } else if (sortField.equals(ScansTabModelImpl.COLUMN_FILE)) {
            return FileScanInfoSortInfo.FileScanInfoSortField.File;
        } else if (sortField.equals(ScansTabModelImpl.COLUMN_LOCATION)) {
            return FileScanInfoSortInfo.FileScanInfoSortField.Location;
        } else if (sortField.equals(ScansTabModelImpl.COLUMN_LAST_RESULT)) {
            return FileScanInfoSortInfo.FileScanInfoSortField.ScanResult;
        } else if (sortField.equalsIgnoreCase(ScansTabModelImpl.COLUMN_REASON)) {
            return FileScanInfoSortInfo.FileScanInfoSortField.Reason;
        } else if (sortField.equals(ScansTabModelImpl.COLUMN_LAST_SCANNED)) {
            return FileScanInfoSortInfo.FileScanInfoSortField.LastScanned;
        } else {
            return FileScanInfoSortInfo.FileScanInfoSortField.UnspecifiedSort;
        }
    }
}
