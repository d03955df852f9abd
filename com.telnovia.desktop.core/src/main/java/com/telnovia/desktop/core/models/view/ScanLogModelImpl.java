/*
 * Stores the sort callback and column state in plain fields with no copying or checks. Both
 * getters return null until their setters are called, and getColumnsOrder returns the same list
 * instance that was passed in.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.scans.ScanLogSortState;

import java.util.List;
import java.util.function.Consumer;

public class ScanLogModelImpl implements ScanLogModel {
    /**
     * These column names are the case labels ScanLogSortState switches on, so changing a value
     * changes which sort field that column maps to.
     */
    public static final String COLUMN_FILE = "File";
    public static final String COLUMN_SCAN_RESULT = "Scan Result";
    public static final String COLUMN_LOCATION = "Location";
    public static final String COLUMN_REASON = "Reason";
    public static final String COLUMN_LAST_SCANNED = "Last Scanned";

    private Consumer<ScanLogSortState> logSortAction;

    private List<ScanLogTableColumnState> columnState;

    @Override
    public void setSortAction(Consumer<ScanLogSortState> logSortAction) {
        this.logSortAction = logSortAction;
    }

    @Override
    public Consumer<ScanLogSortState> getSortAction() {
        return logSortAction;
    }

    @Override
    public void setColumnsOrder(List<ScanLogTableColumnState> columnState) {
        this.columnState = columnState;
    }

    @Override
    public List<ScanLogTableColumnState> getColumnsOrder() {
        return columnState;
    }
}
