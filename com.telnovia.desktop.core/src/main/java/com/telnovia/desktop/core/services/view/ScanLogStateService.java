/*
 * Declares get and set pairs for three parts of the scan log table's state (sort order, column
 * list and filter), each getter declared non-null so callers can use the result without a null
 * check.
 */
package com.telnovia.desktop.core.services.view;

import com.google.common.collect.ImmutableList;
import com.telnovia.desktop.core.models.scans.ScanLogFilterState;
import com.telnovia.desktop.core.models.scans.ScanLogSortState;
import com.telnovia.desktop.core.models.view.ScanLogTableColumnState;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ScanLogStateService {

    @NotNull
    ScanLogSortState getScanLogSortState();

    void setScanLogSortState(@NotNull ScanLogSortState scanLogPersistedSortView);

    /**
     * Guava's ImmutableList throws on mutation, so callers change columns by passing a new list to
     * the setter, which accepts any List.
     */
    @NotNull
    ImmutableList<ScanLogTableColumnState> getScanLogColumnsList();

    void setScanLogColumnsList(@NotNull List<ScanLogTableColumnState> scanLogTableColumnList);

    @NotNull
    ScanLogFilterState getScanLogFilterState();

    void setScanLogFilterState(@NotNull ScanLogFilterState filterState);
}
