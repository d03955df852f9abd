package com.telnovia.desktop.eclipse.ui.views;

import org.eclipse.swt.SWT;

/**
 * Utility class that can be used to perform sorting of a table on a column-by-column basis.
 *
 */
public abstract class TableSorter {

    /**
     * Stays null until setSortOrder is called.
     */
    protected String sortColumn = null;
    protected boolean isAscending = true;

    /**
     * Toggles the sort order of the sort column. If user clicks the same column for a second time, then descending sort order is applied.
     * 
     * @param columnClicked
     *            Name of column user clicked
     */
    public void toggleSortOrder(String columnClicked) {
        // Throws NullPointerException if called before setSortOrder has set a column. A click on a
        // new column always starts in ascending order.
        if (sortColumn.equals(columnClicked)) {
            setSortOrder(columnClicked, !isAscending);
        } else {
            setSortOrder(columnClicked, true);
        }
    }

    /**
     * Sets sort column and orders
     * 
     * @param defaultSortColumn
     *            Name of Column
     * @param isAscending
     *            boolean
     */
    public void setSortOrder(String defaultSortColumn, boolean isAscending) {
        this.sortColumn = defaultSortColumn;
        this.isAscending = isAscending;
        // Subclasses apply the new column and direction here, after both fields have been updated.
        setSortState();
    }

    /**
     * To be implemented by sub-class
     */
    abstract protected void setSortState();

    /**
     * Returns the current sort order SWT code
     * 
     * @return SWT.UP or SWT.DOWN
     */
    public int getDirection() {
        return this.isAscending ? SWT.UP : SWT.DOWN;
    }

    /**
     * Gets the name of the column that sorting is based on, or null if no sorting is in place.
     * 
     * @return String
     */
    public String getSortColumn() {
        return this.sortColumn;
    }

}
