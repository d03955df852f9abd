/*
 * Turns each sort change from the base sorter into a ScansSortState built from the current column
 * and direction, and hands it to the callback given at construction.
 */
package com.telnovia.desktop.eclipse.ui.overview;

import com.telnovia.desktop.core.models.scans.ScansSortState;
import com.telnovia.desktop.eclipse.ui.views.TableSorter;

import java.util.function.Consumer;

public class ScansTabTableSorter extends TableSorter {
	
	private Consumer<ScansSortState> sortAction;

	public ScansTabTableSorter(Consumer<ScansSortState> sortAction) {
		this.sortAction = sortAction;
	}

	@Override
	protected void setSortState() {
		ScansSortState sortState = new ScansSortState(this.sortColumn, this.isAscending);
		this.sortAction.accept(sortState);
	}
}
