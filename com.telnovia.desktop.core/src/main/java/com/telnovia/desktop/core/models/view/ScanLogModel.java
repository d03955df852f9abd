/*
 * Model contract for the scan log view: a setter and getter pair for a ScanLogSortState callback,
 * and another for the ordered table column states.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.scans.ScanLogSortState;

import java.util.List;
import java.util.function.Consumer;

public interface ScanLogModel extends Model {
    void setSortAction(Consumer<ScanLogSortState> logSortAction);
    Consumer<ScanLogSortState> getSortAction();

    void setColumnsOrder(List<ScanLogTableColumnState> columnState);
    List<ScanLogTableColumnState> getColumnsOrder();
}
