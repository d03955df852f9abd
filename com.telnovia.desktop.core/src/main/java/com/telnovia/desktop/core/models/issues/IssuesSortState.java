/*
 * Holds an immutable sort column name and direction and converts them to the controller's SortInfo
 * message.
 */
package com.telnovia.desktop.core.models.issues;

import com.telnovia.desktop.core.models.view.IssuesModelImpl;
import com.telnovia.sig.desktop.controller.services.analysis.SortInfo;

@Deprecated
public class IssuesSortState {
	/**
	 * Empty field and false give a descending sort by impact.
	 */
	public static final IssuesSortState DEFAULT_SORT = new IssuesSortState("", false);

	private final String sortField;
	private final boolean isAscending;

	public IssuesSortState(String sortField, boolean isAscending) {
		this.sortField = sortField;
		this.isAscending = isAscending;
	}

	public String getSortField() {
		return sortField;
	}

	public boolean isAscending() {
		return isAscending;
	}

	public SortInfo toSortInfo() {
		SortInfo.Builder builder = SortInfo.newBuilder();
		builder.setSortField(getSortInfoField());
		builder.setSortOrder(isAscending ? SortInfo.SortOrder.Ascending : SortInfo.SortOrder.Descending);
		return builder.build();
	}

	/**
	 * The column name is matched against the IssuesModelImpl column constants. An empty name sorts
	 * by impact, and an unrecognised name gives UnspecifiedSort. Both the ordinary and the SCA
	 * type columns map to Type.
	 */
	private SortInfo.SortField getSortInfoField() {
		if ("".equals(sortField)) {
			return SortInfo.SortField.Impact;
		} else if (IssuesModelImpl.COLUMN_TYPE.equals(sortField) || IssuesModelImpl.SCA_COLUMN_TYPE.equals(sortField)) {
			return SortInfo.SortField.Type;
		} else if (IssuesModelImpl.COLUMN_LOCATION.equals(sortField)) {
			return SortInfo.SortField.FilePath;
		} else if (IssuesModelImpl.COLUMN_FIRST_DETECTED.equals(sortField)) {
			return SortInfo.SortField.FirstDetected;
		} else if (IssuesModelImpl.COLUMN_DISMISSED_ON.equals(sortField)) {
			return SortInfo.SortField.DismissedOn;
		} else {
			return SortInfo.SortField.UnspecifiedSort;
		}
	}
}
