/*
 * Shows a row of equal-width, single-column tables and reports row selections and page requests to
 * callbacks that the owner sets. createTable must run first. It builds one TableViewer per header
 * and keys it by column index in columns, which every other public method looks up. Paging is
 * driven by the scroll bar and the mouse wheel. Reaching the bottom adds a spinner row, sets the
 * shared isLoading flag and calls onNextPageNeeded. The owner answers with updateColumnData, which
 * removes the spinner row and clears the flag, or with showColumnError, which clears the flag and
 * turns the spinner row's widget into an error message.
 */
package com.telnovia.desktop.eclipse.ui.components;

import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyBiConsumer;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.eclipse.ui.util.ImageKey;
import com.telnovia.desktop.eclipse.ui.util.ImageUtils;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * A collection of single-column tables laid out side by side as Miller columns.
 */
public class MillerTable extends Composite {
    /**
     * Pixels subtracted from the composite width before resizeTables splits it among the tables.
     */
    public static final int COMPOSITE_BORDER = 10;

    /**
     * One flag for all columns: while any column is loading, reaching the bottom in any column
     * starts no fetch. showColumnLoading sets it; showColumnError clears it, and so does
     * updateColumnData when it removes a spinner row.
     */
    private boolean isLoading = false;
    /**
     * Status widget inside the most recently added spinner row. Only addSpinnerItem assigns it, so
     * showColumnLoading must have run before showColumnError.
     */
    private StatusComposite spinnerComposite;
    /**
     * Tables keyed by column index, from 0 to the header count minus 1.
     */
    private Map<Integer, TableViewer> columns = new HashMap<>();
    /**
     * Last hasNextPage value per column. A column with no entry yet counts as having more pages;
     * only an explicit false stops fetchMoreData.
     */
    private Map<Integer, Boolean> hasNextPages = new HashMap<>();
    /**
     * No-op defaults let the listeners call these without null checks. The selection callback
     * receives (column index, row index).
     */
    private BiConsumer<Integer, Integer> onTableSelectionChanged = new EmptyBiConsumer();
    private Consumer<Integer> onNextPageNeeded = new EmptyConsumer();


    public MillerTable(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * 	Creates one table per column header
     */
    public void createTable(Composite parent, String[] columnHeaders) {
        // Equal-width grid with one cell per header and no side margins or gaps, so the tables sit
        // flush against each other.
        GridLayout millerGridLayout = new GridLayout(columnHeaders.length, true);
        millerGridLayout.marginWidth = 0;
        millerGridLayout.horizontalSpacing = 0;
        setLayout(millerGridLayout);

        GridData millerGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        millerGridData.heightHint = 200;
        setLayoutData(millerGridData);

        for (int index = 0; index < columnHeaders.length; ++index) {
            // createTableViewer also stores the viewer in columns under the same index, so this
            // put still leaves one entry per index.
            TableViewer tableViewer = createTableViewer(this, columnHeaders[index], index);
            columns.put(index, tableViewer);

            GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
            tableViewer.getTable().setLayoutData(tableData);
        }

        // The shell gets 200 pixels of width per column and 350 of height (3 headers give 600 by
        // 350) before resizeTables sets each table's width.
        getShell().setSize(columnHeaders.length * 200, 350);
        resizeTables();
        getShell().layout();
    }

    /**
     * 	Updates a single table, removing the spinner row if a load was in progress
     */
    public void updateColumnData(int columnIndex, String[] rows, boolean replace, boolean hasNextPage) {
        // columnIndex must be one that createTable made; an unknown index yields null and the next
        // line fails.
        TableViewer tableViewer = columns.get(columnIndex);

        Table table = tableViewer.getTable();
        // The spinner row is removed before new rows are added, otherwise appended rows would land
        // below it. The result tells whether this column had a load pending.
        boolean hadSpinner = removeSpinnerItem(table);
        hasNextPages.put(columnIndex, hasNextPage);

        // When replace is false the rows are appended to the current ones, which suits paging.
        // When it is true the content is swapped for the new array. hasNextPage decides whether
        // scrolling to the bottom asks for more.
        if (!replace) {
            for (String row : rows) {
                tableViewer.add(row);
            }
        } else {
            tableViewer.setInput(rows);
        }

        // isLoading is cleared only when a spinner row was found here, so a plain refresh of one
        // column does not end a load shown in another.
        if (hadSpinner) {
            isLoading = false;
        }
    }

    public void resizeTables() {
        // account for borders
        if (columns.size() > 0) {
            // Example: a composite 610 pixels wide with 3 columns gives (610 - 10) / 3 = 200
            // pixels per table; integer division drops any remainder.
            int newWidth = (this.getSize().x - COMPOSITE_BORDER) / columns.size();

            for (TableViewer viewer : columns.values()) {
                resizeTable(viewer, newWidth);
            }
        }
    }

    public void setOnTableSelectionChanged(BiConsumer<Integer, Integer> tableSelectionAction) {
        this.onTableSelectionChanged = tableSelectionAction;
    }

    public void setOnNextPageNeeded(Consumer<Integer> onNextPageNeeded) {
        this.onNextPageNeeded = onNextPageNeeded;
    }

    /**
     * 	Deletes all rows of a single table
     */
    public void clearRows(Integer tableToClear) {
        // Removes the items directly from the Table, including any spinner row, without changing
        // the viewer's input.
        columns.get(tableToClear).getTable().removeAll();
    }

    /**
     * 	Adds a row with a rotating spinner at the bottom of the specified table
     */
    public void showColumnLoading(int columnIndex) {
        isLoading = true;
        Table table = columns.get(columnIndex).getTable();
        // Any existing spinner row is dropped first so the column never shows two. addSpinnerItem
        // then points spinnerComposite at the new row's widget, which the next line puts into the
        // in-progress state.
        removeSpinnerItem(table);
        addSpinnerItem(table);
        spinnerComposite.setInProgressState(Messages.getMessage("SourceSelectionLoading"));
    }

    public void showColumnError(int columnIndex, String errorMessage) {
        // Reuses the current spinner row's widget to show the failure, with the message also as
        // its tooltip. The row stays until the next updateColumnData or showColumnLoading removes
        // it, and clearing isLoading lets the next scroll to the bottom retry.
        spinnerComposite.getStatusText().setToolTipText(errorMessage);
        spinnerComposite.setCompletedState(ImageUtils.getImage(ImageKey.SCAN_RESULT_FAILED_ICON), errorMessage);
        isLoading = false;
    }

    /**
     * 	Args:
     * 		shell - composite (Miller container) to which we're going to add the new table
     * 		tableName - displayed header of this table
     */
    private TableViewer createTableViewer(Composite shell, String tableName, int tableIndex) {
        // Vertical scrolling only; addScrollListener watches this vertical bar.
        TableViewer tableViewer = new TableViewer(shell, SWT.BORDER | SWT.V_SCROLL);
        Table table = tableViewer.getTable();
        ThemeUtils.setCssClass(table, "preferences__background");
        table.setHeaderVisible(true);
        table.setLinesVisible(false);

        TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
        TableColumn tblclmnNewColumn = tableViewerColumn.getColumn();
        tblclmnNewColumn.setText(tableName);

        columns.put(tableIndex, tableViewer);
        // Input is an array of strings; the label provider shows each element's toString.
        tableViewer.setContentProvider(ArrayContentProvider.getInstance());
        tableViewerColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return element.toString();
            }
        });

        addSelectionListener(tableViewer.getTable(), tableIndex);
        addScrollListener(tableViewer.getTable(), tableIndex);
        addPaintListener(tableViewer.getTable());
        return tableViewer;
    }

    private void addSelectionListener(Table table, int columnIndex) {
        table.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                TableItem selected = (TableItem) event.item;
                // indexOf gives the row's position in this table, or -1 if the item is not in it.
                int tableSelection = table.indexOf(selected);
                onTableSelectionChanged.accept(columnIndex, tableSelection);
            }
        });
    }

    /**
     * 	Adds handlers that load the next page of data when the table is scrolled to the bottom
     * @param table	Table to which we're adding this listener
     */
    private void addScrollListener(Table table, int columnIndex) {
        final ScrollBar scrollBar = table.getVerticalBar();
        scrollBar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // At the bottom when selection plus thumb equals the maximum: with maximum 100 and
                // thumb 20, that means selection 80. This check needs an exact match, while the
                // wheel check below accepts greater or equal.
                if (!isLoading && (scrollBar.getSelection() + scrollBar.getThumb() == scrollBar.getMaximum())) {
                    fetchMoreData(columnIndex);
                }
            }
        });

        // Wheel events are handled too, so wheeling further once the table is at the bottom can
        // still ask for the next page.
        table.addMouseWheelListener(e -> {
            if (isScrollAtBottom(scrollBar) && !isLoading) {
                fetchMoreData(columnIndex);
            }
        });
    }

    private void addPaintListener(Table table) {
        PaintListener myPaintListener = new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                // Draws a centered placeholder only while the table has no rows. For example, a
                // client area 200 wide with text 80 wide gives x = 60. The last argument draws the
                // text with a transparent background.
                if (table.getItemCount() == 0) {
                    String text = Messages.getMessage("SourceSelectionMillerTableNoItems");
                    Point size = e.gc.textExtent(text);
                    Rectangle area = table.getClientArea();
                    int x = (area.width - size.x) / 2;
                    int y = (area.height - size.y) / 2;
                    e.gc.drawText(text, x, y, true);
                }
            }
        };

        table.addPaintListener(myPaintListener);
    }

    /**
     * 	Adds a row to the bottom of the table that shows a loading spinner
     */
    private void addSpinnerItem(Table table) {
        // Created on the Table directly, not through the viewer, at index itemCount so that it is
        // the last row, where removeSpinnerItem looks for it.
        TableItem spinnerItem = new TableItem(table, SWT.WRAP, table.getItemCount());

        TableEditor spinnerEditor = new TableEditor(table);
        GridData statusCompositeGridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);

        spinnerComposite = new StatusComposite(table, "preferences__background", 20, false);
        spinnerComposite.setLayoutData(statusCompositeGridData);
        spinnerEditor.grabHorizontal = true;
        // The status widget covers column 0 of the row and stretches to its width.
        spinnerEditor.setEditor(spinnerComposite, spinnerItem, 0);

        // The editor stored under this key is the only marker removeSpinnerItem uses to tell the
        // spinner row from data rows.
        spinnerItem.setData("spinnerEditor", spinnerEditor);
    }

    /**
     * 	Removes the spinner row from the bottom of the table, if there is one
     */
    /**
     * Returns whether a spinner row was removed.
     */
    private boolean removeSpinnerItem(Table table) {
        TableItem[] items = table.getItems();

        if (items.length > 0) {
            // Only the last row is checked, so a spinner row that is no longer last would not be
            // found.
            TableItem editorItem = items[items.length - 1];
            TableEditor spinnerItem = (TableEditor) editorItem.getData("spinnerEditor");

            if (spinnerItem != null) {
                // The status widget is a child of the table, not of the row, so it is disposed
                // explicitly, followed by the editor and then the row.
                spinnerItem.getEditor().dispose();
                spinnerItem.dispose();
                editorItem.dispose();
                return true;
            }
        }
        return false;
    }

    /**
     * 	Sets size of a single table
     */
    private void resizeTable(TableViewer viewer, int newColumnWidth) {
        if (viewer != null) {
            Table table = viewer.getTable();

            // Expects the GridData set in createTable. widthHint makes the grid use the computed
            // width, and the single column is set to the same width so it fills the table.
            GridData gridData = (GridData) table.getLayoutData();
            gridData.widthHint = newColumnWidth;
            table.setLayoutData(gridData);

            for (TableColumn column : table.getColumns()) {
                column.setWidth(newColumnWidth);
            }

            table.getParent().layout();
            table.layout();
        }
    }

    private void fetchMoreData(int columnIndex) {
        // Boolean.FALSE.equals treats a missing entry as "more pages" without unboxing null.
        if (Boolean.FALSE.equals(hasNextPages.get(columnIndex))) {
            return;
        }
        // The spinner and isLoading are set before the callback. A callback that answers
        // synchronously with updateColumnData therefore removes this same spinner and clears the
        // flag.
        showColumnLoading(columnIndex);
        this.onNextPageNeeded.accept(columnIndex);
    }

    private boolean isScrollAtBottom(ScrollBar scrollBar) {
        if (scrollBar.getSelection() + scrollBar.getThumb() >= scrollBar.getMaximum()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each call builds a new accessor over the live fields; getColumns returns the map itself.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {

        public boolean isLoading() {
            return isLoading;
        }

        public Map<Integer, TableViewer> getColumns() {
            return columns;
        }

        /**
         * Fires a Selection event on the table, so the listener from addSelectionListener calls
         * onTableSelectionChanged as a click would. rowIndex must exist in that table.
         */
        public void selectColumnValue(int columnIndex, int rowIndex) {
            Event event = new Event();
            Table table = getColumns().get(columnIndex).getTable();
            event.item = table.getItem(rowIndex);
            table.notifyListeners(SWT.Selection, event);
        }
    }

}
