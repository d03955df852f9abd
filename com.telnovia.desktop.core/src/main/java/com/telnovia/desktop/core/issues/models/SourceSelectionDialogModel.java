package com.telnovia.desktop.core.issues.models;

import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.sig.desktop.controller.RemoteReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SourceSelectionDialogModel implements Model {
    /**
     * Final but mutable: callers fill tableData and selections through the returned references,
     * since there are no setters for them.
     */
    private final Vector<SourceCollection> tableData = new Vector<>();
    private final List<Source> selections = new ArrayList<>();
    private final RemoteReference originalSource;
    /**
     * Zero until setTotalColumns is called; it is kept separately from tableData's size.
     */
    private int totalColumns;

    public SourceSelectionDialogModel(RemoteReference configuredSourceRow) {
        this.originalSource = configuredSourceRow;
    }

    public RemoteReference getOriginalSource() {
        return originalSource;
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
        this.totalColumns = size;
    }
}
