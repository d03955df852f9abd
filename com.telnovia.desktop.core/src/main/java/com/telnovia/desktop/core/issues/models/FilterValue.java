/*
 * Option within a filter. The id, count, error and child options are fixed, while the value,
 * display text and selection state can change after construction. Children may nest further
 * options, forming a tree.
 */
package com.telnovia.desktop.core.issues.models;

import java.util.ArrayList;
import java.util.List;

public class FilterValue {
	public enum SelectionState {
		Selected,
		Unselected
	}

	private final String id;
	private String value;
	private String displayValue;
	private final int count;
	private SelectionState selectionState;
	private final com.telnovia.sig.desktop.controller.services.tool.Error error;
	private final List<FilterValue> children;

	/**
	 * Placeholder for a bare id: null value and display text, a count of 1, unselected, no error
	 * and an empty child list.
	 */
	public FilterValue(String id) {
		this(id, null, null, 1, SelectionState.Unselected, null, new ArrayList<>());
	}

	public FilterValue(String id, String value, String displayValue, int count, SelectionState selectionState, com.telnovia.sig.desktop.controller.services.tool.Error error, List<FilterValue> children) {
		this.id = id;
		this.value = value;
		this.displayValue = displayValue;
		this.count = count;
		this.selectionState = selectionState;
		this.error = error;
		this.children = children;
	}

	/**
	 * Plain concatenation of id and value: id sev with value high gives sevhigh, and a null value
	 * gives sevnull.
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

	public void setValues(String newValue, String newDisplayValue) {
		value = newValue;
		displayValue = newDisplayValue;
	}

	public com.telnovia.sig.desktop.controller.services.tool.Error getError() {
		return error;
	}

	public List<FilterValue> getChildren() {
		return children;
	}
}
