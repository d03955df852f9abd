/*
 * Table sorter that does not sort the rows itself: on each sort change it packs the inherited sort
 * column and direction into an IssuesSortState and passes that to the action given at
 * construction.
 */
package com.telnovia.desktop.eclipse.ui.views;

import com.telnovia.desktop.core.models.issues.IssuesSortState;

import java.util.function.Consumer;

public class IssuesTableSorter extends TableSorter{
    private Consumer<IssuesSortState> sortAction;

    public IssuesTableSorter(Consumer<IssuesSortState> sortAction) {
        super();
        this.sortAction = sortAction;
    }

    @Override
    public void setSortState(){
        IssuesSortState newState = new IssuesSortState(sortColumn, isAscending);
        sortAction.accept(newState);
    }
}
