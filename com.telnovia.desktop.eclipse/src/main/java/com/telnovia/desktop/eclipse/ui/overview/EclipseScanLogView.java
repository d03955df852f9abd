/*
 * Shows a table of per-file scan records in an SWT view with a search box above it, and reports
 * double-clicks, clicks on a Reason cell, typed search text, header clicks and column moves to
 * consumers that callers set. The table shares one stack layout with a warning panel, and that
 * search-and-table view shares a second stack with a popover panel, so the popover replaces the
 * whole view while the warning replaces only the table. Rows arrive through updateScanLogTable,
 * which hops to the main thread and feeds a JFace TableViewer whose five columns are described by
 * the ColumnInfo objects from createColumns. setModel must run before a header click or
 * setSortState, because it creates the sorter they use and applies the saved column order and
 * widths. Column layout is reported out and read back as ScanLogTableColumnState lists that are
 * matched by header text.
 */
package com.telnovia.desktop.eclipse.ui.overview;

import com.google.common.base.Function;
import com.telnovia.desktop.core.annotations.CovIgnoreTa;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.scans.FileScanInfo;
import com.telnovia.desktop.core.models.scans.ScanLogFilter;
import com.telnovia.desktop.core.models.scans.ScanLogFilterState;
import com.telnovia.desktop.core.models.scans.ScanLogSortState;
import com.telnovia.desktop.core.models.utils.ViewUtils;
import com.telnovia.desktop.core.models.view.ScanLogModel;
import com.telnovia.desktop.core.models.view.ScanLogTableColumnState;
import com.telnovia.desktop.core.models.view.ScanLogView;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.DesktopIOUtils;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.ui.EclipsePopoverDisplayingView;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;
import com.telnovia.desktop.eclipse.ui.views.ColumnInfo;
import com.telnovia.desktop.eclipse.ui.views.ColumnInfoViewLabelProvider;
import com.telnovia.sig.desktop.controller.Message;
import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfoFilterItem;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.Nullable;

public class EclipseScanLogView extends EclipsePopoverDisplayingView<ScanLogModel> implements ScanLogView {
    private static com.telnovia.desktop.core.utils.log.CSLogger logger = Logger.getLogger(EclipseScanLogView.class.getName());

    /**
     * Private copy of the last rows pushed in; it is set to an empty list when null arrives.
     */
    private List<FileScanInfo> fileScanInfoItems;

    private TableViewer scanLogTableViewer;
    private Table scanLogTable;
    private Composite scanLogView;
    private Supplier<Instant> currentTimeProvider;
    /**
     * Created only in setModel, so header clicks and setSortState depend on setModel having run
     * first.
     */
    private ScanLogTableSorter tableSorter;
    private Composite tablePopoverStack;
    private Composite popoverComposite;
    private StackLayout stackLayout;
    private Text searchBox;
    private Composite warningMessageComposite;
    private Composite warningOrTableComposite;
    private StackLayout warningOrTableLayout;

    private Consumer<String> fileDbClickAction = new EmptyConsumer();
    private Consumer<NotificationMessage> reasonClickAction = new EmptyConsumer();
    /**
     * Has no initialiser, so the no-op that doCreateContent assigns is not overwritten once
     * construction finishes.
     */
    private Consumer<List<ScanLogTableColumnState>> onColumnsChange;
    private Consumer<String> updateFilterStringAction = new EmptyConsumer();

    public EclipseScanLogView(Composite parent) {
        super(parent, SWT.NONE);
    }

    @Override
    public void doCreateContent(Composite parent) {
        // Runs from the super constructor, before field initialisers: the column listener fires while packing.
        onColumnsChange = new EmptyConsumer();
        this.setLayout(new GridLayout(1, false));
        this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite baseComposite = new Composite(this, SWT.NONE);
        baseComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        baseComposite.setLayout(createMarginlessLayout());

        tablePopoverStack = new Composite(baseComposite, SWT.NONE);
        tablePopoverStack.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        stackLayout = new StackLayout();
        stackLayout.marginHeight = 0;
        stackLayout.marginWidth = 0;
        tablePopoverStack.setLayout(stackLayout);

        currentTimeProvider = () -> Instant.now();

        // The order matters: createControl builds warningOrTableComposite and the table, which
        // setupTableColumns and createWarningMessageComposite both need as parents.
        createControl();
        setupTableColumns();
        createPopoverComposite();
        createWarningMessageComposite();

        // The inner stack starts on the table and the outer stack starts on the search-and-table
        // view; the warning and the popover stay hidden until a caller switches.
        warningOrTableLayout.topControl = scanLogTable;
        warningOrTableComposite.layout();

        stackLayout.topControl = scanLogView;
        tablePopoverStack.layout();
    }

    private void createPopoverComposite() {
        popoverComposite = new Composite(tablePopoverStack, SWT.BORDER);
        popoverComposite.setLayout(createMarginlessLayout());
        popoverComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        popoverComposite.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
    }

    /**
     * Stacked with the table inside warningOrTableComposite; callers fill it through
     * getWarningMessageComposite and show it by changing the layout from
     * getWarningOrScanLogViewLayout.
     */
    private void createWarningMessageComposite() {
        warningMessageComposite = new Composite(warningOrTableComposite, SWT.BORDER);
        warningMessageComposite.setLayout(createMarginlessLayout());
        warningMessageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        warningMessageComposite.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
    }

    private GridLayout createMarginlessLayout() {
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        return gridLayout;
    }

    private void createControl() {
        scanLogView = new Composite(tablePopoverStack, SWT.NONE);
        scanLogView.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        scanLogView.setLayout(createMarginlessLayout());

        Composite searchBoxComposite = new Composite(scanLogView, SWT.BORDER);
        GridData gd_searchBoxComposite = new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1);
        // Keeps the search field at a fixed 180-pixel width rather than stretching across the
        // view.
        gd_searchBoxComposite.widthHint = 180;
        searchBoxComposite.setLayoutData(gd_searchBoxComposite);
        searchBoxComposite.setLayout(new GridLayout(2, false));

        Label searchBoxIcon = new Label(searchBoxComposite, SWT.NONE);
        searchBoxIcon.setImage(UIUtils.getSearchIcon());

        searchBox = new Text(searchBoxComposite, SWT.NONE);
        searchBox.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        searchBox.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Sends the full current text on every key release, including keys that do not
                // change the text, so the consumer must cope with repeated values.
                updateFilterStringAction.accept(searchBox.getText());
            }
        });

        // Inner stack that holds the table and the warning panel; hideWarningMessage switches it
        // back to the table.
        warningOrTableComposite = new Composite(scanLogView, SWT.NONE);
        warningOrTableLayout = new StackLayout();
        warningOrTableComposite.setLayout(warningOrTableLayout);
        warningOrTableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        scanLogTable = new Table(warningOrTableComposite, 268503938);
        scanLogTable.setHeaderVisible(true);
        scanLogTable.setLinesVisible(true);
        scanLogTable.setLayoutData(new GridData(GridData.FILL_BOTH));

        scanLogTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDoubleClick(final MouseEvent event) {
                // Acts only when exactly one row is selected; with several rows selected a
                // double-click does nothing.
                if (scanLogTable.getSelectionCount() != 1) {
                    return;
                }

                TableItem selectedRow = scanLogTable.getSelection()[0];
                // TableItem.getText(int) uses creation index, so index 2 is always Location and
                // the plain getText() is File, even after the columns are moved. For example
                // "/work/src/" + "Main.java" gives "/work/src/Main.java".
                fileDbClickAction.accept(selectedRow.getText(2) + selectedRow.getText());
            }

            @Override
            @CovIgnoreTa(author = "dev1", reason = "Don't know what pixels are within the scan log reason column during test", cimpop = 366468)
            public void mouseUp(final MouseEvent event) {
                Point pt = new Point(event.x, event.y);

                // Hit-tests the row under the pointer, then checks each cell's bounds to find
                // which column was clicked.
                TableItem item = scanLogTable.getItem(pt);
                int len = scanLogTable.getColumnCount();

                if (item == null) {
                    return;
                }

                for (int i = 0; i < len; i++) {
                    Rectangle rect = item.getBounds(i);
                    if (rect.contains(pt)) {
                        String title = scanLogTable.getColumn(i).getText();
                        Object element = item.getData();
                        // Matching is done on the header text, so renaming the "Reason" header in
                        // createColumns would silently stop this handler.
                        if (title.equals("Reason") && element instanceof FileScanInfo) {
                            NotificationMessage alert = new NotificationMessage(((FileScanInfo) element).getNotificationMessage());
                            // The consumer is called only when the wrapped message has a non-empty
                            // id; a click on any other Reason cell is swallowed by the return
                            // below.
                            if (StringUtils.isNotEmpty(alert.getId())) {
                                reasonClickAction.accept(alert);
                            }
                            return;
                        }
                    }
                }
            }
        });

        // Fixed 12pt table font
        FontData fontData = scanLogTable.getFont().getFontData()[0];
        Font tableFont = new Font(getDisplay(), new FontData(fontData.getName(), 12, SWT.NORMAL));
        scanLogTable.setFont(tableFont);

        // The copy shortcut on the table runs copyRow, which puts all selected rows on the
        // clipboard.
        UIUtils.addCopyListenerToControl(scanLogTable, () -> copyRow(null));

        scanLogTableViewer = new TableViewer(scanLogTable);
        // Hash lookup speeds up mapping elements to table items, and it relies on FileScanInfo
        // having consistent equals and hashCode.
        scanLogTableViewer.setUseHashlookup(true);
        scanLogTableViewer.setContentProvider(new ArrayContentProvider());
    }

    public void setOnFileDoubleClickAction(Consumer<String> fileDbClickAction) {
        this.fileDbClickAction = fileDbClickAction;
    }

    private void setupTableColumns() {
        if (scanLogTable.isDisposed()) {
            return;
        }

        List<ColumnInfo> columns = null;
        columns = createColumns();

        // Loop index i is also the column's creation index, which copyRow, the double-click
        // handler and TestAccessor all use.
        ColumnInfo[] columnInfo = columns.toArray(new ColumnInfo[columns.size()]);

        for (int i = 0; i < columnInfo.length; i++) {
            ColumnInfo col = columnInfo[i];
            TableColumn column = new TableColumn(scanLogTable, SWT.LEFT);
            column.setText(col.getName());
            // Only index 1, Scan Result, has a fixed width, since that cell holds just an icon and
            // a short word.
            column.setResizable(i != 1);
            column.setMoveable(true);
            column.setWidth(col.getWidth());
            // Every header gets a sort listener and a Move listener, so a click toggles sorting
            // and a move reports the whole column layout.
            column.addSelectionListener(getSelectionAdapter(column));
            column.addListener(SWT.Move, getColumnsOrderChangeListener());

            TableViewerColumn tcol = new TableViewerColumn(scanLogTableViewer, column);
            tcol.setLabelProvider(new ColumnInfoViewLabelProvider(col));
        }

        // Without this call the getToolTipText overrides in createColumns would never show.
        ColumnViewerToolTipSupport.enableFor(scanLogTableViewer);
        scanLogTable.layout();
        scanLogTable.pack();
    }

    /**
     * Header names here are the keys used by the Reason click check, getColumn for sorting, and
     * the saved column states, so they must stay unique and stable.
     */
    private List<ColumnInfo> createColumns() {
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();

        columns.add(new ColumnInfo("File", 150) {
            @Override
            public String getColumnText(Object element) {
                if (element instanceof FileScanInfo) {
                    String filePath = ((FileScanInfo) element).getFilePath();
                    // Shows only the name part of the path, for example "Main.java" from
                    // "/work/src/Main.java"; the directory goes to Location.
                    return FilenameUtils.getName(filePath);
                }
                return null;
            }

            @Override
            @CovIgnoreTa(author = "dev2", reason = "cannot test tooltip", cimpop = {})
            public String getToolTipText(Object element) {
                return getColumnText(element);
            }
        });

        columns.add(new ColumnInfo("Scan Result", 110) {
            @Override
            public String getColumnText(Object element) {
                if (element instanceof FileScanInfo) {
                    // Anything other than Succeeded, including a null result, is shown as failed.
                    boolean success = ((FileScanInfo) element).getLastResult() == com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.Result.Succeeded;
                    return success ? Messages.getMessage("ScanLogResultSucceeded") : Messages.getMessage("ScanLogResultFailed");
                }
                return null;
            }

            @Override
            @CovIgnoreTa(author = "dev2", reason = "cannot test tooltip", cimpop = {})
            public String getToolTipText(Object element) {
                return getColumnText(element);
            }

            @Override
            public Image getImage(Object element) {
                if (element instanceof FileScanInfo) {
                    boolean success = ((FileScanInfo) element).getLastResult() == com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.Result.Succeeded;
                    return success ? UIUtils.getThumbsUpIcon() : UIUtils.getAlertSeverityIcon(Message.Severity.Error);
                }
                return null;
            }
        });

        columns.add(new ColumnInfo("Location", 250) {
            @Override
            public String getColumnText(Object element) {
                if (element instanceof FileScanInfo) {
                    String filePath = ((FileScanInfo) element).getFilePath();
                    // FilenameUtils.getFullPath keeps the trailing separator, for example
                    // "/work/src/", which lets the double-click handler join it directly with the
                    // file name.
                    return FilenameUtils.getFullPath(filePath);
                }
                return null;
            }

            @Override
            @CovIgnoreTa(author = "dev2", reason = "cannot test tooltip", cimpop = {})
            public String getToolTipText(Object element) {
                return getColumnText(element);
            }
        });

        columns.add(new ColumnInfo("Reason", 150) {
            @Override
            public String getColumnText(Object element) {
                if (element instanceof FileScanInfo) {
                    // The cell shows the short form of the error, and the tool tip below shows the
                    // full error text.
                    String error = ((FileScanInfo) element).getMostConciseError();
                    return error;
                }
                return null;
            }

            @Override
            @CovIgnoreTa(author = "dev2", reason = "cannot test tooltip", cimpop = {})
            public String getToolTipText(Object element) {
                if (element instanceof FileScanInfo) {
                    String error = ((FileScanInfo) element).getError();
                    return error;
                }
                return null;
            }
        });

        columns.add(new ColumnInfo("Last Scanned", 120) {
            @Override
            public String getColumnText(Object element) {
                if (element instanceof FileScanInfo) {
                    Instant lastScanned = ((FileScanInfo) element).getAnalysisTimeInstant();

                    // The current time is read on each render, so the relative text only changes
                    // when the viewer refreshes. For example, a scan 90 seconds earlier passes a 1
                    // min 30 s Duration to ViewUtils.
                    Instant now = currentTimeProvider.get();
                    Duration duration = Duration.between(lastScanned, now);
                    return ViewUtils.getElapsedTimeUntilNow(duration);
                }
                return null;
            }

            @Override
            @CovIgnoreTa(author = "dev2", reason = "cannot test tooltip", cimpop = {})
            public String getToolTipText(Object element) {
                if (element instanceof FileScanInfo) {
                    Instant lastScanned = ((FileScanInfo) element).getAnalysisTimeInstant();
                    // Unlike the cell, which is relative, the tool tip gives the absolute analysis
                    // time.
                    return ViewUtils.DATETIME_FORMATTER.format(lastScanned);
                }
                return null;
            }
        });

        return columns;
    }

    @Override
    public void setModel(final ScanLogModel model) {
        // Reuses the cached rows so that a model swap keeps what is already shown.
        scanLogTableViewer.setInput(fileScanInfoItems);
        // Reapplies the saved order and widths; an empty list keeps the default layout.
        updateColumns(model.getColumnsOrder());
        tableSorter = new ScanLogTableSorter(model.getSortAction());
    }

    public void setSortState(ScanLogSortState sortState) {
        if (sortState != null) {
            try {
                Threading.runOnMainThread(aVoid -> {
                    // Runs on the main thread because it touches table widgets; the field name is
                    // turned back into a header column to draw the sort arrow.
                    tableSorter.setSortOrder(sortState.getSortField(), sortState.isAscending());
                    updateSortUI(getColumn(tableSorter.getSortColumn()), tableSorter.getDirection());
                    return null;
                });
            } catch (ExecutionException e) {
                logger.warn("Error setting scan log view sort", e);
            }
        }
    }

    /**
     * Looks the column up by header text and returns the first match, or null when no header has
     * that text.
     */
    private TableColumn getColumn(String sortField) {
        for (TableColumn column : scanLogTable.getColumns()) {
            if (column.getText().equals(sortField)) {
                return column;
            }
        }
        return null;
    }

    /**
     * Safe to call from any thread because the table update is handed to
     * Threading.runOnMainThread; a failure is only logged.
     */
    public void updateScanLogTable(final Collection<FileScanInfo> fileScanInfoItems) {
        try {
            Threading.runOnMainThread(new Function<Void, Void>() {
                @Override
                public Void apply(@Nullable Void aVoid) {
                    setScanLogTable(fileScanInfoItems);
                    return null;
                }
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred during updating scan logs");
        }
    }

    private void setScanLogTable(final Collection<FileScanInfo> fileScanInfoItems) {
        // Guards against updates that arrive after the view is disposed or before the viewer
        // exists.
        if (isDisposed() || scanLogTableViewer == null) {
            return;
        }

        if (fileScanInfoItems == null) {
            this.fileScanInfoItems = new ArrayList<FileScanInfo>();
            // A null input clears the table and leaves an empty cached list, rather than keeping
            // the old rows.
            scanLogTableViewer.setInput(null);
            return;
        }

        this.fileScanInfoItems = new ArrayList<FileScanInfo>(fileScanInfoItems);
        try {
            // Redraw is turned off while the input is replaced, and the finally block turns it
            // back on even if setInput or refresh throws.
            scanLogTable.setRedraw(false);
            scanLogTableViewer.setInput(fileScanInfoItems);
            scanLogTableViewer.refresh();
        } finally {
            scanLogTable.setRedraw(true);
        }
    }

    private SelectionAdapter getSelectionAdapter(final TableColumn column) {
        SelectionAdapter selectionAdapter = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Each click on a header toggles the sorter for that header's text; the sorter
                // then reports the direction to draw.
                tableSorter.toggleSortOrder(column.getText());
                updateSortUI(column, tableSorter.getDirection());
            }
        };
        return selectionAdapter;
    }

    private void updateSortUI(TableColumn column, int direction) {
        // Sets the header arrow and column, then refreshes the viewer so the labels are read
        // again.
        scanLogTable.setSortDirection(direction);
        scanLogTable.setSortColumn(column);
        scanLogTableViewer.refresh();
    }

    public void hideWarningMessage() {
        try {
            // Puts the table back on top of the inner stack, which hides any warning that a caller
            // showed.
            Threading.runOnMainThread(aVoid -> {
                warningOrTableLayout.topControl = scanLogTable;
                warningOrTableComposite.layout();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error while hiding warning message", e);
        }
    }

    /**
     * The parameter is unused; it matches the copy-listener call shape.
     */
    private void copyRow(Void aVoid) {
        try {
            Threading.runOnMainThread(new Function<Void, Void>() {
                @Override
                public Void apply(@Nullable Void aVoid) {
                    // Each selected row becomes five tab-separated cells taken in creation order,
                    // whatever the displayed order, and rows are joined by newlines with no
                    // trailing newline. Two rows give "a\tb\tc\td\te\nf\tg\th\ti\tj".
                    StringBuilder stringBuilder = new StringBuilder();

                    for (int i = 0; i < scanLogTable.getSelection().length; i++) {
                        TableItem selectedRow = scanLogTable.getSelection()[i];

                        stringBuilder.append(selectedRow.getText(0));
                        stringBuilder.append("\t");
                        stringBuilder.append(selectedRow.getText(1));
                        stringBuilder.append("\t");
                        stringBuilder.append(selectedRow.getText(2));
                        stringBuilder.append("\t");
                        stringBuilder.append(selectedRow.getText(3));
                        stringBuilder.append("\t");
                        stringBuilder.append(selectedRow.getText(4));

                        if (i < scanLogTable.getSelection().length - 1) {
                            stringBuilder.append("\n");
                        }
                    }
                    DesktopIOUtils.copyToClipboard(stringBuilder.toString());
                    return null;
                }
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred while copying row", e);
        }
    }

    @Override
    public Composite getPopoverContainer() {
        return popoverComposite;
    }

    public void setOnReasonClickAction(Consumer<NotificationMessage> reasonClickAction) {
        this.reasonClickAction = reasonClickAction;
    }

    public void showPopover() {
        try {
            Threading.runOnMainThread(aVoid -> {
                // Replaces the whole search-and-table view with the popover panel that
                // getPopoverContainer returns.
                stackLayout.topControl = popoverComposite;
                tablePopoverStack.layout();
                return null;
            });
        } catch (ExecutionException e) {
            logger.error("Failed to show popover", e);
        }
    }

    public void hidePopover() {
        try {
            Threading.runOnMainThread(aVoid -> {
                // Restores the search-and-table view on top of the outer stack.
                stackLayout.topControl = scanLogView;
                tablePopoverStack.layout();
                return null;
            });
        } catch (ExecutionException e) {
            logger.error("Failed to hide popover", e);
        }
    }

    /**
     * Reads the stack state directly with no main-thread hop; it is true only while the popover is
     * the top control.
     */
    public boolean isPopoverVisible() {
        if (stackLayout.topControl == popoverComposite) {
            return true;
        }
        return false;
    }

    public void setCurrentFilterAction(Consumer<String> updateFilterStringAction) {
        this.updateFilterStringAction = updateFilterStringAction;
    }

    public void setFilterState(ScanLogFilterState filterState) {
        if (filterState != null) {
            try {
                Threading.runOnMainThread(aVoid -> {
                    // With filters present, each SearchFilterType filter writes the box, so the
                    // last one wins, and if there is none the box is left unchanged. An empty
                    // filter list clears the box. setText does not fire keyReleased, so this never
                    // calls updateFilterStringAction.
                    if (filterState.getScanLogFilters().size() > 0) {
                        for (ScanLogFilter filter : filterState.getScanLogFilters()) {
                            if (filter.getFilterType() == FileScanInfoFilterItem.FileScanInfoFilterType.SearchFilterType) {
                                searchBox.setText(filter.getFilterValue());
                            }
                        }
                    } else {
                        searchBox.setText("");
                    }
                    return null;
                });
            } catch (ExecutionException e) {
                logger.warn("Error setting scan log filter", e);
            }
        }
    }

    /**
     * One shared shape for every column, so moving any column reports the full layout.
     */
    private Listener getColumnsOrderChangeListener() {
        return new Listener() {
            @Override
            public void handleEvent(Event event) {
                List<ScanLogTableColumnState> scanLogColumnStates = new ArrayList<>();
                TableColumn[] columns = scanLogTable.getColumns();
                int[] order = scanLogTable.getColumnOrder();
                for (int i = 0; i < order.length; ++i) {
                    // order[i] is the creation index shown at display position i, so the states
                    // come out in display order. For example, order {2,0,1,3,4} gives Location at
                    // 0, File at 1 and Scan Result at 2.
                    ScanLogTableColumnState columnState = new ScanLogTableColumnState(columns[order[i]].getText(), columns[order[i]].getWidth(), i);
                    scanLogColumnStates.add(columnState);
                }
                onColumnsChange.accept(scanLogColumnStates);
            }
        };
    }

    public void setOnColumnsChanged(Consumer<List<ScanLogTableColumnState>> onColumnsChange) {
        this.onColumnsChange = onColumnsChange;
    }

    /**
     * Inverse of the Move listener: it rebuilds the display order and widths from saved states.
     */
    private void updateColumns(List<ScanLogTableColumnState> scanLogColumnStates) {
        if (scanLogColumnStates.isEmpty()) {
            return;
        }

        TableColumn[] columns = scanLogTable.getColumns();
        int[] order = scanLogTable.getColumnOrder();

        for (int i = 0; i < columns.length; ++i) {
            for (int index = 0; index < scanLogColumnStates.size(); index++) {
                if (StringUtils.equals(columns[i].getText(), scanLogColumnStates.get(index).getName())) {
                    // Each saved order value must lie between zero and the column count minus one.
                    // A state {Location, order 0} sets order[0] = 2, so Location displays first.
                    order[scanLogColumnStates.get(index).getOrder()] = i;
                    // Width is restored along with position; states whose name matches no header
                    // are ignored.
                    columns[i].setWidth(scanLogColumnStates.get(index).getWidth());
                    break;
                }
            }
        }
        // Columns with no saved state keep whatever slot the current order array gave them.
        scanLogTable.setColumnOrder(order);

    }

    public Composite getWarningMessageComposite() {
        return warningMessageComposite;
    }

    public StackLayout getWarningOrScanLogViewLayout() {
        return warningOrTableLayout;
    }

    /**
     * A new accessor is made on each call; it reads this view's widgets directly.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {

        public TableItem getRow(int index) {
            return scanLogTable.getItem(index);
        }

        public int getRowCount() {
            return scanLogTable.getItemCount();
        }

        public void sort(int column) {
            // Index is the creation index; firing Selection runs the header listener, which
            // toggles the sort.
            scanLogTable.getColumns()[column].notifyListeners(SWT.Selection, new Event());
        }

        public void selectRow(int row, boolean doubleClick) {
            scanLogTable.setSelection(row);
            // The synthetic event has zero coordinates, so the Reason hit-test looks at the
            // top-left point and not at the selected row.
            scanLogTable.notifyListeners(SWT.MouseUp, new Event());
            if (doubleClick) {
                // The double-click action still requires exactly one selected row.
                scanLogTable.notifyListeners(SWT.MouseDoubleClick, new Event());
            }
        }

        public void selectRows(int[] rows, boolean doubleClick) {
            scanLogTable.setSelection(rows);
            scanLogTable.notifyListeners(SWT.MouseUp, new Event());
            if (doubleClick) {
                scanLogTable.notifyListeners(SWT.MouseDoubleClick, new Event());
            }
        }

        public void selectAllRows() {
            scanLogTable.setSelection(0, scanLogTable.getItemCount() - 1);
        }

        public void copySelectedRows() {
            copyRow(null);
        }

        public void simulateClickingReasonLink(NotificationMessage alert) {
            reasonClickAction.accept(alert);
        }

        public void addSearchText(String text) {
            searchBox.setText(text);
            // The KeyUp event drives the keyReleased handler, which forwards the text to the
            // filter consumer.
            searchBox.notifyListeners(SWT.KeyUp, new Event());
        }

        public String getSearchText() {
            return searchBox.getText();
        }

        public ScanLogSortState getSortState() {
            boolean isAscending = scanLogTable.getSortDirection() == SWT.UP;
            // This needs a sort column to be set, through a header click or setSortState, before
            // it is called.
            return new ScanLogSortState(scanLogTable.getSortColumn().getText(), isAscending);
        }

        public void setColumnOrder(int[] order) {
            scanLogTable.setColumnOrder(order);
            // Fires Move on the first column so the column-state listener reports the new order.
            scanLogTable.getColumn(0).notifyListeners(SWT.Move, new Event());
        }

        public int[] getColumnOrder() {
            return scanLogTable.getColumnOrder();
        }

        public void resizeColumn(int index, int width) {
            scanLogTable.getColumn(index).setWidth(width);
            // Resizing is reported through the Move listener, since that is the only layout
            // listener the columns have.
            scanLogTable.getColumn(index).notifyListeners(SWT.Move, new Event());
        }

        public int getColumnSize(int index) {
            return scanLogTable.getColumn(index).getWidth();
        }
    }
}
