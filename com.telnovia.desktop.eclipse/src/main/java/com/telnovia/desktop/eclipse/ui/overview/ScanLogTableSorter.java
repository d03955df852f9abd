/*
 * Converts the inherited sort column and direction into a ScanLogSortState and passes it to the
 * consumer given at construction, which does the actual reordering.
 */
package com.telnovia.desktop.eclipse.ui.overview;

import com.telnovia.desktop.core.models.scans.ScanLogSortState;
import com.telnovia.desktop.eclipse.ui.views.TableSorter;

import java.util.function.Consumer;

public class ScanLogTableSorter extends TableSorter {

	private Consumer<ScanLogSortState> sortAction;

	public ScanLogTableSorter(Consumer<ScanLogSortState> sortAction) {
		this.sortAction = sortAction;
	}
	@Override
	protected void setSortState() {
		ScanLogSortState sortState = new ScanLogSortState(sortColumn, isAscending);
		sortAction.accept(sortState);
	}

}
