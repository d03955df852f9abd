/*
 * Represents one value of a filter, with a count, a selection state, an optional error and child
 * values that form a tree. Value text and selection state can be changed after construction; id,
 * count, error and the children list reference are fixed.
 */
package com.telnovia.desktop.core.remote.models;

import com.telnovia.sig.desktop.controller.services.tool.Error;

import java.util.ArrayList;
import java.util.List;

public class FilterValue {

    private final String id;
    private String value;
    private String displayValue;
    private final int count;
    private SelectionState selectionState;
    private final Error error;
    private final List<FilterValue> children;

    public FilterValue(String id) {
        // Id-only form: no value text, count 1, unselected, no error and an empty child list.
        this(id, null, null, 1, SelectionState.Unselected, null, new ArrayList<>());
    }

    public FilterValue(String id, String value, String displayValue, int count, SelectionState selectionState, Error error, List<FilterValue> children) {
        this.id = id;
        this.value = value;
        this.displayValue = displayValue;
        this.count = count;
        this.selectionState = selectionState;
        this.error = error;
        this.children = children;
    }

    /**
     * Plain concatenation: id "sev" with value "High" gives "sevHigh", and a null value gives
     * "sevnull".
     */
    public String getUniqueId() {
        return id + value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
       return value;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public int getCount() {
        return count;
    }

    public SelectionState getSelectionState() {
        return selectionState;
    }

    public void setSelectionState(SelectionState selectionState) {
        this.selectionState = selectionState;
    }

    /**
     * Replaces the stored value and its display text together.
     */
    public void setValues(String value, String displayValue) {
        this.value = value;
        this.displayValue = displayValue;
    }

    public Error getError() {
        return error;
    }

    public List<FilterValue> getChildren() {
        return children;
    }

    public enum SelectionState {
        Selected,
        Unselected
    }

}
