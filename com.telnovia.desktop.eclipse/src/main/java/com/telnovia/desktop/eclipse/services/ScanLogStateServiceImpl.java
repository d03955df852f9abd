/*
 * Keeps the scan log table's sort, filter and column state for the life of the service; sort and
 * filter sit in atomic references starting at their defaults, while the column list is a plain
 * field starting empty and handed out as copies.
 */
package com.telnovia.desktop.eclipse.services;

import com.google.common.collect.ImmutableList;
import com.telnovia.desktop.core.models.scans.ScanLogFilterState;
import com.telnovia.desktop.core.models.scans.ScanLogSortState;
import com.telnovia.desktop.core.models.view.ScanLogTableColumnState;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.services.view.ScanLogStateService;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the scan log table's sort, column and filter state in memory only; nothing is persisted.
 */
public class ScanLogStateServiceImpl extends ProviderBase implements ScanLogStateService {

    private AtomicReference<ScanLogSortState> latestSortState = new AtomicReference<>(ScanLogSortState.DEFAULT_SORT);
    /**
     * Plain field, not atomic; the setter replaces it with the caller's list, uncopied, so later
     * changes to that list show in the next getter call.
     */
    private List<ScanLogTableColumnState> columnList = ImmutableList.of();
    private AtomicReference<ScanLogFilterState> latestFilterState = new AtomicReference<>(ScanLogFilterState.DEFAULT_FILTER);

    public ScanLogStateServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    @NotNull
    public ScanLogSortState getScanLogSortState() {
        return latestSortState.get();
    }

    @Override
    public void setScanLogSortState(@NotNull ScanLogSortState sortState) {
       this.latestSortState.set(sortState);
    }

    @Override
    @NotNull
    public ImmutableList<ScanLogTableColumnState> getScanLogColumnsList() {
        // Each call copies into a new ImmutableList, so callers cannot change the stored list;
        // Guava's copyOf rejects null elements with a NullPointerException.
        return ImmutableList.copyOf(this.columnList);
    }

    @Override
    public void setScanLogColumnsList (List<ScanLogTableColumnState> issuesColumnStates){
        this.columnList = issuesColumnStates;

    }

    @Override
    @NotNull
    public ScanLogFilterState getScanLogFilterState() {
        return latestFilterState.get();
    }

    @Override
    public void setScanLogFilterState(@NotNull ScanLogFilterState filterState) {
        this.latestFilterState.set(filterState);
    }
}
