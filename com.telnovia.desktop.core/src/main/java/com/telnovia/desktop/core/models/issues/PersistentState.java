package com.telnovia.desktop.core.models.issues;

import com.telnovia.desktop.core.models.scan.ManualScanType;
import com.telnovia.desktop.core.models.scan.ScanMode;
import com.telnovia.sig.desktop.controller.services.analysis.FilterItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The serialized form of the issues views' state (scan mode, scopes, sort, columns and search of
 * the Code Analysis and Open Source Analysis tabs). Its public fields are read and written
 * directly, and written and read back with XMLEncoder/XMLDecoder.
 */
public final class PersistentState implements Serializable {
    /**
     * Keep this value and the nested one as they are, or saved states will no longer load.
     */
    private static final long serialVersionUID = 2148921397165346811L;

    /**
     * Field names form the saved format. Renaming a field stops values saved under the old name
     * from loading into it. Initial values are the defaults for a new state and for any field a
     * saved state does not set.
     */
    public ScanMode SASTCurrentScanningMode = ScanMode.AUTO;
    public FilterItem.FilterType SASTIssuesViewAutoScope = FilterItem.FilterType.FileScope;
    public FilterItem.FilterType SASTIssuesViewManualScope = FilterItem.FilterType.UnspecifiedFilterType;
    public FilterItem.FilterType SASTIssuesViewRemoteScope = FilterItem.FilterType.UnspecifiedFilterType;
    /**
     * Read from DEFAULT_SORT each time an instance is created.
     */
    public String SASTSortField = IssuesSortState.DEFAULT_SORT.getSortField();
    public boolean SASTIsSortAscending = IssuesSortState.DEFAULT_SORT.isAscending();
    public List<ColumnState> SASTColumnStates = new ArrayList<ColumnState>();
    public String SASTUserSearchString = "";
    public ManualScanType SASTLastManualScanType = ManualScanType.SIGMA_FULL_SCAN;

    public String SCASortField = IssuesSortState.DEFAULT_SORT.getSortField();
    public boolean SCAIsSortAscending = IssuesSortState.DEFAULT_SORT.isAscending();
    public List<ColumnState> SCAColumnStates = new ArrayList<ColumnState>();
    public String SCAUserSearchString = "";

    /**
     * Starts at 0 when it is never set; StateUpdateService upgrades older states.
     */
    public int version;

    /**
     * Keep the implicit public no-argument constructor and public fields; decoding creates
     * instances through it and sets the fields.
     */
    public static final class ColumnState implements Serializable {
        private static final long serialVersionUID = 6230581829311146745L;

        public String name;
        public int width;
        public int order;
    }
}
