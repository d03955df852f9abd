/*
 * Serializable holder for the scans tab's saved sort, column layout, filters and version, kept as
 * public fields of plain types. Paired doGet and set methods convert between these fields and the
 * view-side sort, column and filter objects. Each set method clears its stored list before
 * refilling it, so the list always mirrors the last one passed in.
 */
package com.telnovia.desktop.core.models.scans;

import com.telnovia.desktop.core.models.view.ScansTabColumnState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class PersistentState implements Serializable {
    private static final long serialVersionUID = 3343029894182628881L;

    /**
     * Defaults to the last-scanned column in descending order, taken from
     * ScansSortState.DEFAULT_SORT.
     */
    public String sortField = ScansSortState.DEFAULT_SORT.getSortField();
    public boolean isAscending = ScansSortState.DEFAULT_SORT.isAscending();
    public List<ColumnState> columnStates = new ArrayList<ColumnState>();
    public List<Filter> filters = new ArrayList<Filter>();
    /**
     * Starts at 0 when an instance is created.
     */
    public int version;

    public ScansSortState doGetScansSortState() {
        return new ScansSortState(sortField, isAscending);
    }

    public void setScansSortState(ScansSortState scansSortState) {
        sortField = scansSortState.getSortField();
        isAscending = scansSortState.isAscending();
    }

    /**
     * Builds new view objects on each call, so edits to the returned list do not reach the stored
     * columns.
     */
    public List<ScansTabColumnState> doGetLatestColumnsList() {
        List<ScansTabColumnState> scansTabColumnStates = new ArrayList<ScansTabColumnState>();
        for (ColumnState state : columnStates) {
            scansTabColumnStates.add(new ScansTabColumnState(state.name, state.width, state.order));
        }
        return scansTabColumnStates;
    }

    public void setLatestColumnsList(List<ScansTabColumnState> columnsList) {
        columnStates.clear();
        for (ScansTabColumnState columnState : columnsList) {
            ColumnState scansTabColumnState = new ColumnState();
            scansTabColumnState.name = columnState.getName();
            scansTabColumnState.width = columnState.getWidth();
            scansTabColumnState.order = columnState.getOrder();
            columnStates.add(scansTabColumnState);
        }
    }

    public static final class Filter implements Serializable {
        private static final long serialVersionUID = -3966371040865347355L;

        /**
         * Holds the toString form of the filter type, which doGetScansFilterState parses back
         * through ScansFilter.getFilterType.
         */
        public String filterType;
        public String filterValue;
    }

    public static final class ColumnState implements Serializable {
        private static final long serialVersionUID = 402124355338659116L;

        public String name;
        public int width;
        public int order;
    }

    public void setScansFilterState(ScansFilterState scansFilterState) {
        filters.clear();
        for (ScansFilter filter : scansFilterState.getScansFilters()) {
            Filter _filter = new Filter();
            _filter.filterType = filter.getFilterType().toString();
            _filter.filterValue = filter.getFilterValue();
            filters.add(_filter);
        }
    }

    /**
     * Starts from an empty filter state and adds one ScansFilter for each stored filter, in list
     * order.
     */
    public ScansFilterState doGetScansFilterState() {
        ScansFilterState filterState = new ScansFilterState(new ArrayList<ScansFilter>());
        for (Filter filter : filters) {
            filterState.addScansFilter(new ScansFilter(ScansFilter.getFilterType(filter.filterType), filter.filterValue));
        }
        return filterState;
    }
}
