/*
 * Holds the state for choosing sources for one configured source row. The server type and
 * configured source come from that row at construction. The table data, which holds pages of
 * sources, the user's selections and a column count are filled in afterwards.
 */
package com.telnovia.desktop.core.remote.models;

import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.sig.desktop.controller.ConfiguredSource;
import com.telnovia.sig.desktop.controller.ServerType;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SourceSelectionDialogModel implements Model {
    private final ServerType serverType;
    /**
     * The field is final, but its contents can change: callers add and remove entries through the
     * returned Vector and list.
     */
    private final Vector<SourceCollection> tableData = new Vector<>();
    private final List<Source> selections = new ArrayList<>();
    private final ConfiguredSource originalSource;
    /**
     * Zero until setTotalColumns is called.
     */
    private int totalColumns;

    public SourceSelectionDialogModel(ConfiguredSourceRow configuredSourceRow) {
        serverType = configuredSourceRow.getServerType();
        originalSource = configuredSourceRow.getConfiguredSource();
    }

    public ConfiguredSource getOriginalSource() {
        return originalSource;
    }

    public ServerType getServerType() {
        return serverType;
    }

    public Vector<SourceCollection> getTableData() {
        return tableData;
    }

    public List<Source> getSelections() {
        return selections;
    }

    public int getTotalColumns() {
        return totalColumns;
    }

    public void setTotalColumns(int size) {
        totalColumns = size;
    }
}
