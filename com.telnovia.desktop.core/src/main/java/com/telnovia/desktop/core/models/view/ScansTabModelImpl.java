/*
 * Plain holder for ScansTabModel: setters store the given references as they are and getters
 * return them, so both are null until set. It also defines column-name constants, most read
 * through Messages when the class loads, which the version-1 upgrade step compares with stored
 * column and sort names.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.scans.ScansSortState;
import com.telnovia.desktop.core.utils.Messages;

import java.util.List;
import java.util.function.Consumer;

public class ScansTabModelImpl implements ScansTabModel {
    public static final String COLUMN_CURRENT_STATUS = Messages.getMessage("ScansTabComponent_ColumnCurrentStatus");
    /**
     * A literal rather than a Messages lookup, so its value never depends on message resources.
     */
    public static final String COLUMN_RETRY = "retryColumn";
    public static final String COLUMN_FILE = Messages.getMessage("ScansTabComponent_ColumnFile");
    public static final String COLUMN_LOCATION = Messages.getMessage("ScansTabComponent_ColumnLocation");
    public static final String COLUMN_LAST_RESULT = Messages.getMessage("ScansTabComponent_ColumnLastResult");
    /**
     * Old name that the upgrade step renames to COLUMN_LAST_RESULT.
     */
    public static final String COLUMN_SCAN_RESULT__DEPRECATED = Messages.getMessage("ScansTabComponent_ColumnScanResult_deprecated");
    public static final String COLUMN_REASON = Messages.getMessage("ScansTabComponent_ColumnReason");
    public static final String COLUMN_REASON_DEPRECATED = Messages.getMessage("ScansTabComponent_ColumnReason_deprecated");
    public static final String COLUMN_LAST_SCANNED = Messages.getMessage("ScansTabComponent_ColumnLastScanned");

    private Consumer<ScansSortState> sortAction;
    private List<ScansTabColumnState> columnsOrder;

    @Override
    public void setSortAction(Consumer<ScansSortState> sortAction) {
        this.sortAction = sortAction;
    }

    @Override
    public Consumer<ScansSortState> getSortAction() {
        return sortAction;
    }

    @Override
    public void setColumnsOrder(List<ScansTabColumnState> columnsOrder) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show through
        // getColumnsOrder.
        this.columnsOrder = columnsOrder;
    }

    @Override
    public List<ScansTabColumnState> getColumnsOrder() {
        return columnsOrder;
    }
}
