/*
 * Model contract for the scans tab: a sort-state callback and the column state list, each with a
 * setter and a getter.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.scans.ScansSortState;

import java.util.List;
import java.util.function.Consumer;

public interface ScansTabModel extends Model {
    void setSortAction(Consumer<ScansSortState> sortAction);

    Consumer<ScansSortState> getSortAction();

    void setColumnsOrder(List<ScansTabColumnState> columnsOrder);

    List<ScansTabColumnState> getColumnsOrder();
}
