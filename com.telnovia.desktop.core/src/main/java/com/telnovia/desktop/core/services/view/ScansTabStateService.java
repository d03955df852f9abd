/*
 * Describes the scans tab's sort, column and filter state as three getter and setter pairs, with
 * every argument and result marked not null.
 */
package com.telnovia.desktop.core.services.view;

import com.google.common.collect.ImmutableList;
import com.telnovia.desktop.core.models.scans.ScansFilterState;
import com.telnovia.desktop.core.models.scans.ScansSortState;
import com.telnovia.desktop.core.models.view.ScansTabColumnState;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ScansTabStateService {

    @NotNull
    public ScansSortState getScansSortState();

    public void setScansSortState(@NotNull ScansSortState scansSortState);

    @NotNull
    public ImmutableList<ScansTabColumnState> getScansColumnsList();

    /**
     * This setter accepts any List, but the getter returns an ImmutableList, so callers read
     * column states as an unmodifiable list.
     */
    public void setScansColumnsList(@NotNull List<ScansTabColumnState> scansColumnsList);

    @NotNull
    public ScansFilterState getScansFilterState();

    public void setScansFilterState(@NotNull ScansFilterState scansFilterState);

}
