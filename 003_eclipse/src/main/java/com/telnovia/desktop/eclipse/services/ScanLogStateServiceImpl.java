package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.models.scans.ScanLogSortState;
import com.telnovia.desktop.core.models.view.ScanLogTableColumnState;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.services.view.ScanLogStateService;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the scan log table's sort and column state in memory only; nothing is persisted.
 */
public class ScanLogStateServiceImpl extends ProviderBase implements ScanLogStateService {

    /**
     * The sort state starts at the default and is held atomically so reads and writes from
     * different threads need no locking.
     */
    private AtomicReference<ScanLogSortState> latestSortState = new AtomicReference<>(ScanLogSortState.DEFAULT_SORT);
    private List<ScanLogTableColumnState> columnList;

    public ScanLogStateServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    @NotNull
    public ScanLogSortState getSortState() {
        return latestSortState.get();
    }

    @Override
    public void setSortState(@NotNull ScanLogSortState sortState) {
       this.latestSortState.set(sortState);
    }

    @Override
    @NotNull
    public List<ScanLogTableColumnState> getColumnsList() {
        return this.columnList;
    }

    @Override
    public void setColumnsList (List<ScanLogTableColumnState> issuesColumnStates){
        this.columnList = issuesColumnStates;

    }
}
