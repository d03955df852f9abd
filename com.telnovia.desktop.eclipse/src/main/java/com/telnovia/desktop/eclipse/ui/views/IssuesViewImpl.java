/*
 * Builds and drives an SWT issues panel. Its header holds three clickable scope labels, a search
 * box and a filter button. Below that, a stacked area shows either a warning composite or a
 * virtual issues table, with a details container on the other side of a sash. The IssuesModel
 * supplies the rows, saved column states, the selected index and the sort action, and user actions
 * leave the view only through Consumer callbacks installed by the setter methods. The constructor
 * builds the widgets before the columns, setModel must run before anything that reads the model or
 * the sorter, and most public entry points hand their widget work to Threading so it runs on the
 * UI thread.
 */
package com.telnovia.desktop.eclipse.ui.views;

import static com.telnovia.desktop.core.utils.Messages.getMessage;

import com.google.common.base.Function;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.annotations.CovIgnoreTa;
import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.issues.IssueFilter;
import com.telnovia.desktop.core.models.issues.IssuesFilterState;
import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.models.utils.ViewUtils;
import com.telnovia.desktop.core.models.view.IssuesColumnState;
import com.telnovia.desktop.core.models.view.IssuesModel;
import com.telnovia.desktop.core.models.view.IssuesModelImpl;
import com.telnovia.desktop.core.models.view.IssuesView;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.utils.DesktopIOUtils;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;
import com.telnovia.sig.desktop.controller.services.analysis.FilterItem.FilterType;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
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

public class IssuesViewImpl extends Composite implements IssuesView {
    private static final CSLogger logger = Logger.getLogger(IssuesViewImpl.class.getName());

    private TableViewer issuesTableViewer;
    private Table issuesTable;
    private IssuesModel model;
    private IssuesTableSorter tableSorter;

    private Composite issueDetailsContainer;

    /**
     * Each callback starts as an EmptyConsumer, so an event that arrives before its setter runs is
     * dropped instead of hitting null. Each setter replaces the previous consumer, so only the
     * latest one receives events.
     */
    private Consumer<FilterType> updateScopeAction = new EmptyConsumer<>();
    private Consumer<String> updateFilterAction = new EmptyConsumer<>();
    private Consumer<Object> openFilterDialog = new EmptyConsumer<>();
    private Consumer<Integer> onIssueCountChange = new EmptyConsumer<>();
    private CLabel currentFileLabel;
    private CLabel allScannedFilesLabel;
    private CLabel dismissedLabel;
    private Text searchBox;
    private Label filtersLabel;
    /**
     * Starts false, so the disabled filter icon shows and both the hover highlight and the click
     * handler do nothing until updateFilterEnablement(true) has run on the UI thread.
     */
    boolean isFilterEnabled;
    private Composite filterComposite;
    private Composite warningOrTableComposite;
    private StackLayout warningOrTableLayout;
    private Composite warningMessageComposite;
    private Consumer<List<IssuesColumnState>> onColumnsChange = new EmptyConsumer<>();

    /**
     * Built by a field initializer, before the constructor body runs. Each entry sits at its
     * IssuesViewColumnsEnum ordinal, which is also the creation index of its TableColumn, so code
     * here can address a column by ordinal however the user has reordered the display.
     */
    private final ColumnInfo[] columnInfoList = createColumns();
    private ArrayList<CLabel> labels = new ArrayList<>();
    /**
     * Keys for widget data on each scope label: FILTER_STRING holds the label's FilterType, and
     * SELECTED_STRING holds a Boolean selection flag read by the exit listener and the test
     * accessor.
     */
    private final static String FILTER_STRING = "filter";
    private final static String SELECTED_STRING = "selected";
    private Color selectedColor;
    /**
     * The system colour and hand cursor belong to the display and are not disposed here, unlike
     * selectedColor and boldFont, which this view allocates itself.
     */
    private final Color deselectedColor = getDisplay().getSystemColor(SWT.COLOR_WHITE);
    private final Cursor handCursor = getDisplay().getSystemCursor(SWT.CURSOR_HAND);

    private Font boldFont;

    /**
     * Stays zero until the first MeasureItem event with a positive height; after that it holds
     * that height plus TABLE_ROW_VERTICAL_PADDING and is applied to every row.
     */
    private int tableRowHeight = 0;
    private static final int TABLE_ROW_VERTICAL_PADDING = 4;

    public IssuesViewImpl(Composite parent) {
        super(parent, SWT.NONE);

        // selectedColor and boldFont are allocated here and freed by the dispose listener below.
        // The bold font copies the name and height of the first FontData of this composite's own
        // font.
        selectedColor = new Color(getDisplay(), 215, 245, 255);
        FontData fontData = getFont().getFontData()[0];
        boldFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));

        addDisposeListener(e -> {
            selectedColor.dispose();
            boldFont.dispose();
        });

        // Order matters: setupIssuesColumns adds a TableColumn to issuesTable and a
        // TableViewerColumn to issuesTableViewer for each column, and both of those widgets are
        // created by createControl.
        createControl();
        setupIssuesColumns();
    }

    private void createControl() {
        /* layout :
         * +--------------------------------------------+
         * |                   header                   |
         * +--------------------------------------------+
         * |              table or warning              |
         * +--------------------------------------------+
         */

        // big-vertical layout
        GridLayout gdView = new GridLayout(1, false);
        gdView.verticalSpacing = 0;
        this.setLayout(gdView);

        // Horizontal sash whose first child is the list pane (header plus table) and whose second
        // is issueDetailsContainer, so the two sit side by side.
        SashForm sashForm = new SashForm(this, SWT.HORIZONTAL);
        GridLayout gdForm = new GridLayout(1, false);
        sashForm.setLayout(gdForm);
        sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // condensed vertical layout
        Composite viewBody = new Composite(sashForm, SWT.NONE);
        GridLayout gdBody = new GridLayout(1, false);
        viewBody.setLayout(gdBody);
        GridData gdMaster = new GridData(SWT.FILL, SWT.FILL, true, true);
        viewBody.setLayoutData(gdMaster);

        // header
        Composite headerComposite = new Composite(viewBody, SWT.NONE);
        GridLayout layoutHeader = new GridLayout(2, false);
        layoutHeader.marginWidth = 0;
        layoutHeader.marginHeight = 0;
        layoutHeader.horizontalSpacing = 15;
        headerComposite.setLayout(layoutHeader);

        GridData headerGD = new GridData(SWT.FILL, SWT.FILL, true, false);
        headerGD.heightHint = 30;
        headerComposite.setLayoutData(headerGD);

        // scope
        Composite scopeComposite = new Composite(headerComposite, SWT.NONE);
        GridData gdScope = new GridData(SWT.LEFT, SWT.FILL, false, true);
        scopeComposite.setLayoutData(gdScope);
        GridLayout xBarLayout = new GridLayout(2, false);
        xBarLayout.marginHeight = 0;
        xBarLayout.marginWidth = 0;
        xBarLayout.horizontalSpacing = 4;
        scopeComposite.setLayout(xBarLayout);

        Label scopeLabel = new Label(scopeComposite, SWT.NONE);
        scopeLabel.setText(getMessage("IssuesViewScopeLabel"));
        GridData gdLabel = new GridData(SWT.LEFT, SWT.TOP, false, true);
        gdLabel.verticalIndent = 6;
        scopeLabel.setLayoutData(gdLabel);

        // buttons
        Composite buttonBar = new Composite(scopeComposite, SWT.BORDER);
        GridData gdButton = new GridData(SWT.LEFT, SWT.CENTER, false, true);
        gdButton.heightHint = 30;
        buttonBar.setLayoutData(gdButton);
        // The bar is grey with 1-pixel horizontal spacing and no margins, while each label inside
        // is white, so the grey shows only as thin lines between the three scope labels.
        GridLayout gl = new GridLayout(3, false);
        gl.horizontalSpacing = 1;
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        buttonBar.setLayout(gl);
        buttonBar.setBackground(getDisplay().getSystemColor(SWT.COLOR_GRAY));

        // Each scope label stores its FilterType. The all-scanned-files label uses
        // UnspecifiedFilterType, which setFilterState also falls back to for filter types other
        // than Dismissed, FileScope and AnyFilter.
        currentFileLabel = createScopeLabel(buttonBar, getMessage("IssuesViewCurrentFileButtonText"), FilterType.FileScope);
        allScannedFilesLabel = createScopeLabel(buttonBar, getMessage("IssuesViewAllScannedFilesButtonText"),
                FilterType.UnspecifiedFilterType);
        dismissedLabel = createScopeLabel(buttonBar, getMessage("IssuesViewDismissedButtonText"), FilterType.Dismissed);

        // labels is the list that setScope walks, so a scope label not added here would never be
        // highlighted or reported through updateScopeAction.
        labels.add(currentFileLabel);
        labels.add(allScannedFilesLabel);
        labels.add(dismissedLabel);

        // search and filters
        Composite searchAndFilterComposite = new Composite(headerComposite, SWT.NONE);
        GridData gdSearchAndFilterBar = new GridData(SWT.FILL, SWT.FILL, true, true);
        searchAndFilterComposite.setLayoutData(gdSearchAndFilterBar);

        GridLayout layoutSearchAndFilter = new GridLayout(2, false);
        layoutSearchAndFilter.marginHeight = 0;
        layoutSearchAndFilter.marginWidth = 0;
        layoutSearchAndFilter.horizontalSpacing = 5;
        searchAndFilterComposite.setLayout(layoutSearchAndFilter);

        // search
        Composite searchBoxComposite = new Composite(searchAndFilterComposite, SWT.BORDER);
        GridData gdSearchBox = new GridData(SWT.FILL, SWT.FILL, true, true);
        gdSearchBox.heightHint = 30;
        searchBoxComposite.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        searchBoxComposite.setLayoutData(gdSearchBox);

        GridLayout searchBoxLayout = new GridLayout(2, false);
        searchBoxComposite.setLayout(searchBoxLayout);

        Label searchBoxIcon = new Label(searchBoxComposite, SWT.NONE);
        searchBoxIcon.setImage(UIUtils.getSearchIcon());

        searchBox = new Text(searchBoxComposite, SWT.NONE);
        searchBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // Fires on every key release, including keys such as arrows that leave the text unchanged,
        // and passes the whole current text to updateFilterAction. Setting the text in code, as
        // setFilterState does, raises no key event, so the action is not called for it.
        searchBox.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                invokeFilterAction();
            }
        });

        // filter

        filterComposite = new Composite(searchAndFilterComposite, SWT.BORDER);
        GridData gdFilter = new GridData(SWT.LEFT, SWT.CENTER, false, true);
        gdFilter.heightHint = 30;
        filterComposite.setLayoutData(gdFilter);

        GridLayout filterCompositeLayout = new GridLayout(1, false);
        filterCompositeLayout.marginHeight = 5;
        filterCompositeLayout.marginWidth = 6;
        filterComposite.setLayout(filterCompositeLayout);

        filterComposite.setCursor(handCursor);
        // The hover highlight applies only while filtering is enabled, but the exit handler
        // restores white in every case. The label fills most of the composite, so it carries the
        // same pair of listeners and re-highlights when the pointer moves from the composite onto
        // it.
        filterComposite.addListener(SWT.MouseEnter, event -> {
            if (isFilterEnabled) {
                filterComposite.setBackground(selectedColor);
            }
        });

        filterComposite.addListener(SWT.MouseExit, event -> {
            filterComposite.setBackground(deselectedColor);
        });

        filtersLabel = new Label(filterComposite, SWT.NONE);

        GridData filterGD = new GridData(SWT.FILL, SWT.FILL, true, true);
        filtersLabel.setLayoutData(filterGD);

        filtersLabel.setImage(getFilterImageIcon());

        filtersLabel.addListener(SWT.MouseEnter, event -> {
            if (isFilterEnabled) {
                filterComposite.setBackground(selectedColor);
            }
        });
        filtersLabel.addListener(SWT.MouseExit, event -> {
            filterComposite.setBackground(deselectedColor);
        });

        // Shared by the label and its composite so that a click on either opens the dialog. The
        // consumer receives null, and clicks are ignored while isFilterEnabled is false.
        MouseAdapter filterAdapter = new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                if (isFilterEnabled) {
                    openFilterDialog.accept(null);
                }
            }

        };
        filtersLabel.addMouseListener(filterAdapter);
        filterComposite.addMouseListener(filterAdapter);

        // warningOrTableComposite

        warningOrTableComposite = new Composite(viewBody, SWT.NONE);
        warningOrTableLayout = new StackLayout();
        warningOrTableLayout.marginWidth = 0;
        warningOrTableComposite.setLayout(warningOrTableLayout);
        warningOrTableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // warning message

        warningMessageComposite = new Composite(warningOrTableComposite, SWT.BORDER);
        warningMessageComposite.setLayout(new GridLayout(1, false));
        warningMessageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // issues table
        issuesTable = new Table(warningOrTableComposite,
                SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.MULTI | SWT.VIRTUAL | SWT.UP);
        issuesTable.setHeaderVisible(true);
        issuesTable.setLinesVisible(true);
        issuesTable.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Forces a uniform row height. The first positive measured height plus 4 pixels is cached,
        // so a measured 18 becomes 22 for that row and every later one. An event that arrives
        // before any positive height is seen gets 0 written back unchanged.
        issuesTable.addListener(SWT.MeasureItem, event -> {
            if (tableRowHeight == 0 && event.height > 0) {
                tableRowHeight = event.height + TABLE_ROW_VERTICAL_PADDING;
            }
            event.height = tableRowHeight;
        });

        // Registers copyRow through UIUtils as the table's copy handler, so copied rows go to the
        // clipboard as tab-separated text.
        UIUtils.addCopyListenerToControl(issuesTable, this::copyRow);

        issuesTableViewer = new TableViewer(issuesTable);
        // Hash lookup speeds up mapping each element to its table item. This relies on each Issue
        // keeping a stable equals and hashCode while it is shown.
        issuesTableViewer.setUseHashlookup(true);
        // ArrayContentProvider lets setIssues pass a List straight in as the viewer input.
        issuesTableViewer.setContentProvider(new ArrayContentProvider());

        // details

        issueDetailsContainer = new Composite(sashForm, SWT.None);
        issueDetailsContainer.setLayout(new GridLayout(1, false));
        issueDetailsContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Equal weights start the list pane and the details pane at the same width.
        sashForm.setWeights(new int[] { 1, 1 });

    }

    private CLabel createScopeLabel(Composite parent, String text, FilterType scope) {
        CLabel label = new CLabel(parent, SWT.CENTER);
        GridData gdBtn = new GridData(SWT.FILL, SWT.FILL, true, true);
        gdBtn.heightHint = 30;
        FontData fontData = getFont().getFontData()[0];
        // Fixed widths apply only to fonts under 12 points: 130 pixels on Linux and 120 elsewhere.
        // With larger fonts no width hint is set, and the label sizes itself to its text.
        if (fontData.getHeight() < 12) {
            if (SystemUtils.IS_OS_LINUX) {
                gdBtn.widthHint = 130;
            } else {
                gdBtn.widthHint = 120;
            }
        }

        label.setLayoutData(gdBtn);
        label.setText(text);
        // New labels start unselected. setScope later flips SELECTED_STRING and the font, and the
        // mouse-exit listener reads the flag back to choose a colour.
        label.setData(FILTER_STRING, scope);
        label.setData(SELECTED_STRING, false);
        label.setBackground(deselectedColor);
        label.setCursor(handCursor);

        // These listener fields are declared near the end of the class, but instance field
        // initializers run before the constructor body calls createControl, so they are already
        // set here.
        label.addMouseListener(scopeLabelSelectionAdaptor);
        label.addListener(SWT.MouseEnter, scopeLabelMouseEnterListener);
        label.addListener(SWT.MouseExit, scopeLabelMouseExitListener);
        return label;
    }

    /**
     * Declaration order fixes each column's ordinal, which is its index in columnInfoList and its
     * creation index in the table. Reordering the constants would change the table's columns and
     * the indices used by copyRow, setColumnVisible and the test accessor. Each value is the
     * default width in pixels.
     */
    protected enum IssuesViewColumnsEnum {
        COLUMN_IMPACT(31),
        COLUMN_TYPE(200),
        COLUMN_DOMAIN(80),
        COLUMN_LOCATION(200),
        COLUMN_SCAN_SOURCE(60),
        COLUMN_FIRST_DETECTED(180),
        COLUMN_DISMISSED_ON(180);

        private int defaultWidth;

        IssuesViewColumnsEnum(int defaultWidth) {
            this.defaultWidth = defaultWidth;
        }

        public int getDefaultWidth() {
            return defaultWidth;
        }
    }

    private void setupIssuesColumns() {
        if (issuesTable.isDisposed()) {
            return;
        }

        // Columns are created in ordinal order, so getColumns()[i] is the column for ordinal i.
        // Impact and scan source are centred and fixed in width, every other column is
        // left-aligned and resizable, and every column can be moved.
        for (int i = 0; i < columnInfoList.length; i++) {
            ColumnInfo col = columnInfoList[i];
            TableColumn column = new TableColumn(issuesTable, i != IssuesViewColumnsEnum.COLUMN_IMPACT.ordinal()
                    && i != IssuesViewColumnsEnum.COLUMN_SCAN_SOURCE.ordinal() ? SWT.LEFT : SWT.CENTER);
            column.setText(col.getName());

            column.setAlignment(i != IssuesViewColumnsEnum.COLUMN_IMPACT.ordinal()
                    && i != IssuesViewColumnsEnum.COLUMN_SCAN_SOURCE.ordinal() ? SWT.LEFT : SWT.CENTER);
            boolean canResize = (i != IssuesViewColumnsEnum.COLUMN_IMPACT.ordinal()
                    && i != IssuesViewColumnsEnum.COLUMN_SCAN_SOURCE.ordinal())
                    || i == IssuesViewColumnsEnum.COLUMN_DISMISSED_ON.ordinal();
            column.setResizable(canResize);
            column.setMoveable(true);
            // The dismissed-on column starts hidden at width 0, while its ColumnInfo keeps the 180
            // default that setColumnVisible restores when the column is shown.
            boolean hideColumn = i == IssuesViewColumnsEnum.COLUMN_DISMISSED_ON.ordinal();
            column.setWidth(hideColumn ? 0 : col.getWidth());
            // A header click toggles sorting on that column. SWT.Move, raised when a column
            // changes place, reports the full column layout through onColumnsChange.
            column.addSelectionListener(getSelectionAdapter(column));
            column.addListener(SWT.Move, getColumnsOrderChangeListener());
            TableViewerColumn tcol = new TableViewerColumn(issuesTableViewer, column);
            tcol.setLabelProvider(new ColumnInfoViewLabelProvider(col));

        }

        // Turns on viewer tooltips so that the per-cell getToolTipText overrides of the ColumnInfo
        // objects can appear.
        ColumnViewerToolTipSupport.enableFor(issuesTableViewer);
        issuesTable.layout();
        issuesTable.pack();
    }

    /**
     * Each anonymous ColumnInfo supplies one column's cell text, optional image and tooltip, and
     * returns null for elements that are not an Issue. Header names come from IssuesModelImpl
     * constants, except for the impact column, whose header is empty; that is why
     * getIssuesViewColumnsEnum maps "" to COLUMN_IMPACT.
     */
    private ColumnInfo[] createColumns() {
        ColumnInfo[] columns = new ColumnInfo[IssuesViewColumnsEnum.values().length];

        columns[IssuesViewColumnsEnum.COLUMN_IMPACT.ordinal()] = new ColumnInfo("",
                IssuesViewColumnsEnum.COLUMN_IMPACT.getDefaultWidth()) /* 31 */ {
            @Override
            public String getColumnText(Object element) {
                return null;
            }

            @Override
            public Image getImage(Object element) {
                if (element instanceof Issue) {
                    return UIUtils.getImpactIcon(((Issue) element).getImpact());
                }
                return null;
            }

            @Override
            @CovIgnoreTa(author = "jdoe",
                    reason = "cannot test tooltip", cimpop = {})
            public String getToolTipText(Object element) {
                if (element instanceof Issue) {
                    return ((Issue) element).getImpact();
                }

                return null;
            }
        };
        columns[IssuesViewColumnsEnum.COLUMN_TYPE.ordinal()] = new ColumnInfo(IssuesModelImpl.COLUMN_TYPE,
                IssuesViewColumnsEnum.COLUMN_TYPE.getDefaultWidth()) /* 200 */ {
            @Override
            public String getColumnText(Object element) {
                if (element instanceof Issue) {
                    Issue issue = (Issue) element;
                    return issue.getTypeDisplayText();
                }
                return null;
            }

            // The tooltip repeats the type text so that a value cut off by the 200-pixel column
            // can still be read in full.
            @Override
            @CovIgnoreTa(author = "jdoe",
                    reason = "cannot test tooltip", cimpop = {})
            public String getToolTipText(Object element) {
                return getColumnText(element);
            }
        };
        columns[IssuesViewColumnsEnum.COLUMN_DOMAIN.ordinal()] = new ColumnInfo(IssuesModelImpl.COLUMN_DOMAIN,
                IssuesViewColumnsEnum.COLUMN_DOMAIN.getDefaultWidth()) /* 80 */ {
            @Override
            public String getColumnText(Object element) {
                if (element instanceof Issue) {
                    return ((Issue) element).getDomainDisplayText();
                }

                return null;
            }

            @Override
            @CovIgnoreTa(author = "jdoe",
                    reason = "cannot test tooltip", cimpop = {})
            public String getToolTipText(Object element) {
                return ((Issue) element).getDomainDisplayToolTip();
            }
        };
        // Location uses PathColumnInfo. The cell shows the short display location, while the
        // tooltip gives the file path with its line number.
        columns[IssuesViewColumnsEnum.COLUMN_LOCATION.ordinal()] = new PathColumnInfo(IssuesModelImpl.COLUMN_LOCATION,
                IssuesViewColumnsEnum.COLUMN_LOCATION.getDefaultWidth()) {

            @Override
            public String getColumnText(Object element) {
                if (element instanceof Issue) {
                    return ((Issue) element).getLocationDisplayText();
                }
                return null;
            }

            @Override
            @CovIgnoreTa(author = "jdoe",
                    reason = "cannot test tooltip", cimpop = {})
            public String getToolTipText(Object element) {
                if (element instanceof Issue) {
                    return ((Issue) element).getIssueFilePathWithLineNo();
                }
                return null;
            }
        };
        columns[IssuesViewColumnsEnum.COLUMN_SCAN_SOURCE.ordinal()] =
                new ColumnInfo(IssuesModelImpl.COLUMN_SCAN_SOURCE,
                        IssuesViewColumnsEnum.COLUMN_SCAN_SOURCE.getDefaultWidth()) /* 60 */ {

                    // Scan source is also image-only, using the padded icon; the tooltip names the
                    // type of scan.
                    @Override
                    public String getColumnText(Object element) {
                        return null;
                    }

                    @Override
                    public Image getImage(Object element) {
                        if (element instanceof Issue) {
                            return UIUtils.getScanSourceIconPadded(((Issue) element).getSource());
                        }
                        return null;
                    }

                    @Override
                    @CovIgnoreTa(author = "asmith",
                            reason = "cannot test tooltip", cimpop = 358915)
                    public String getToolTipText(Object element) {
                        if (element instanceof Issue) {
                            return ((Issue) element).getTypeOfScan();
                        }
                        return null;
                    }
                };
        columns[IssuesViewColumnsEnum.COLUMN_FIRST_DETECTED.ordinal()] =
                new ColumnInfo(IssuesModelImpl.COLUMN_FIRST_DETECTED,
                        IssuesViewColumnsEnum.COLUMN_FIRST_DETECTED.getDefaultWidth()) /* 180 */ {

                    @Override
                    public String getColumnText(Object element) {
                        if (element instanceof Issue) {
                            // The cell shows a relative age that ViewUtils derives from the
                            // issue's time delta, while the tooltip shows the absolute instant
                            // through DATETIME_FORMATTER.
                            Duration duration = ((Issue) element).getCurrentFirstDetectedTimeDelta();
                            return ViewUtils.getElapsedTimeUntilNow(duration);
                        }
                        return null;
                    }

                    @Override
                    @CovIgnoreTa(author = "jdoe",
                            reason = "cannot test tooltip", cimpop = {})
                    public String getToolTipText(Object element) {
                        if (element instanceof Issue) {
                            Instant firstDetected = ((Issue) element).getFirstDetectedInstant();
                            return ViewUtils.DATETIME_FORMATTER.format(firstDetected);
                        }
                        return null;
                    }
                };
        columns[IssuesViewColumnsEnum.COLUMN_DISMISSED_ON.ordinal()] =
                new ColumnInfo(IssuesModelImpl.COLUMN_DISMISSED_ON,
                        IssuesViewColumnsEnum.COLUMN_DISMISSED_ON.getDefaultWidth()) /* 180 */ {

                    @Override
                    public String getColumnText(Object element) {
                        // Text appears only when this column's ColumnInfo reports a positive width
                        // and the issue has a dismissal delta; otherwise the cell is blank. It
                        // reads the outer columnInfoList at render time, after createColumns has
                        // returned and the field is set.
                        if (element instanceof Issue
                                && IssuesViewImpl.this.columnInfoList[IssuesViewColumnsEnum.COLUMN_DISMISSED_ON.ordinal()]
                                        .getWidth() > 0) {
                            Duration duration = ((Issue) element).getCurrentDismissedOnTimeDelta();
                            if (duration != null) {
                                return ViewUtils.getElapsedTimeUntilNow(duration);
                            }
                        }
                        return null;
                    }

                    @Override
                    @CovIgnoreTa(author = "jdoe",
                            reason = "cannot test tooltip", cimpop = {})
                    public String getToolTipText(Object element) {
                        if (element instanceof Issue) {
                            Instant dateDismissed = ((Issue) element).getDismissedOnInstant();
                            return ViewUtils.DATETIME_FORMATTER.format(dateDismissed);
                        }
                        return null;
                    }
                };
        return columns;
    }

    @Override
    public void setModel(IssuesModel model) {
        // model must be assigned before updateIssues, which reads it on the UI thread. The saved
        // column states are then applied, the model's selected index is shown, and the sorter is
        // built from the model's sort action. Header-click sorting and setSortState both use
        // tableSorter, so they depend on this call.
        this.model = model;
        updateIssues();
        updateColumns(model.getColumnsOrder());

        issuesTable.setSelection(this.model.getSelectedIssueIndex());
        tableSorter = new IssuesTableSorter(this.model.getSortAction());
    }

    @Override
    public void hideWarningMessage() {
        try {
            Threading.runOnMainThread(aVoid -> {
                // Puts the table on top of the stack, then lays the parent out again, which a
                // StackLayout needs before it shows a different child.
                warningOrTableLayout.topControl = issuesTable;
                warningOrTableComposite.layout();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred while hiding warning message");
        }
    }

    @Override
    public void setCurrentFilterAction(Consumer<String> updateFilterStringAction) {
        updateFilterAction = updateFilterStringAction;
    }

    @Override
    public void setCurrentScopeAction(Consumer<FilterType> updateScopeAction) {
        this.updateScopeAction = updateScopeAction;
    }

    /**
     * A null state does nothing. Filters are applied in list order: an AnyFilter sets the search
     * text, Dismissed and FileScope select their own scope, and any other type selects all scanned
     * files. A later scope filter overrides an earlier one, and each setScope call reports its
     * scope through updateScopeAction. An empty filter list selects all scanned files and clears
     * the search box.
     */
    @Override
    public void setFilterState(IssuesFilterState filterState) {
        if (filterState != null) {
            try {
                Threading.runOnMainThread(aVoid -> {
                    if (filterState.getIssueFilters()
                            .size() > 0) {
                        for (IssueFilter filter : filterState.getIssueFilters()) {
                            if (filter.getFilterType() != FilterType.AnyFilter) {
                                if (filter.getFilterType() == FilterType.Dismissed ||
                                        filter.getFilterType() == FilterType.FileScope) {
                                    setScope(filter.getFilterType());
                                } else {
                                    setScope(FilterType.UnspecifiedFilterType);
                                }
                            } else {
                                searchBox.setText(filter.getFilterValue());
                            }
                        }
                    } else {
                        setScope(FilterType.UnspecifiedFilterType);
                        searchBox.setText(StringUtils.EMPTY);
                    }
                    return null;
                });
            } catch (ExecutionException e) {
                logger.warn("Error setting issues view filter", e);
            }
        }
    }

    @Override
    public void updateIssuesCount() {
        // Reports the size of the model's issue collection, not the table's item count, so
        // setModel must have run first.
        onIssueCountChange.accept(model.getIssues()
                .size());
    }

    @Override
    public void setOnIssueCountChanged(Consumer<Integer> onIssueCountChange) {
        this.onIssueCountChange = onIssueCountChange;
    }

    /**
     * Each call adds another pair of mouse and key listeners instead of replacing the earlier
     * ones, so callbacks from earlier calls keep firing. Mouse-up reads the selection the table
     * has already applied. Key press runs before the table moves its own selection, so the handler
     * predicts the target: with 5 rows and row 4 selected, Down stays at 4, and with row 0
     * selected, Up stays at 0.
     */
    @Override
    public void setOnIssueSelectionAction(Consumer<Issue> onIssueSelection) {
        issuesTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent event) {
                int index = issuesTable.getSelectionIndex();
                invokeIssueSelection(index, onIssueSelection);
            }
        });

        issuesTable.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                // With nothing selected the index starts at -1. Down then picks 0 when rows exist,
                // while Up leaves -1, which is passed on to model.getIssue.
                if (event.keyCode == SWT.ARROW_DOWN) {
                    int index = issuesTable.getSelectionIndex();
                    if (index < IssuesViewImpl.this.issuesTable.getItems().length - 1) {
                        index++;
                    }
                    invokeIssueSelection(index, onIssueSelection);
                } else if (event.keyCode == SWT.ARROW_UP) {
                    int index = issuesTable.getSelectionIndex();
                    if (index > 0) {
                        index--;
                    }
                    invokeIssueSelection(index, onIssueSelection);
                } else if (event.keyCode == SWT.END) {
                    int length = issuesTable.getItems().length;
                    // End picks the last row, or 0 on an empty table; in either case
                    // model.getIssue decides whether anything gets selected.
                    invokeIssueSelection(length > 0 ? length - 1 : 0, onIssueSelection);
                } else if (event.keyCode == SWT.HOME) {
                    invokeIssueSelection(0, onIssueSelection);
                }
            }
        });

    }

    /**
     * Also adds listeners on each call. A double click and the Enter key (CR or LF) both call the
     * consumer with null, so it receives no issue argument.
     */
    @Override
    public void setOnIssueDoubleClickAction(Consumer<Void> onIssueDoubleClick) {
        issuesTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent event) {
                onIssueDoubleClick.accept(null);
            }
        });

        issuesTable.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if (event.keyCode == SWT.CR || event.keyCode == SWT.LF) {
                    onIssueDoubleClick.accept(null);
                }
            }
        });
    }

    /**
     * An index of -1 means no selection, so the method returns an already-completed future without
     * touching the UI. Otherwise the selection is applied on the UI thread, and the returned
     * future tracks that work. The index is read again inside the task, so it reflects the model
     * at the time the task runs.
     */
    @Override
    public ListenableFuture<Void> setSelectedIssueAsync() {
        if (model.getSelectedIssueIndex() == -1) {
            return MoreFutures.immediateNull();
        }

        return Threading.runOnMainThreadAsync((Function<Void, Void>) input -> {
            if (issuesTable.getVerticalBar() != null) {
                issuesTable.setSelection(model.getSelectedIssueIndex());
            }
            return null;
        });
    }

    // method checks each "scope label" to check which one has been selected. The scope is the current selected filter type
    @Override
    public void setScope(FilterType selectedFilterType) {
        // A type that matches no label, such as AnyFilter, leaves every label deselected and calls
        // no action. A matching label also triggers updateScopeAction, so clicking the scope that
        // is already selected reports it again.
        for (CLabel label : labels) {
            FilterType filterType = (FilterType) label.getData(FILTER_STRING);
            if (filterType != null) {
                if (filterType == selectedFilterType) {
                    label.setBackground(selectedColor);
                    label.setFont(boldFont);
                    label.setData(SELECTED_STRING, true);
                    updateScopeAction.accept(filterType);
                    selectedFilterType = filterType;
                } else {
                    label.setBackground(deselectedColor);
                    label.setFont(getFont());
                    label.setData(SELECTED_STRING, false);
                }
                // The layout request is needed because switching between the bold and normal fonts
                // changes the label's preferred size.
                label.requestLayout();
            } else {
                logger.warn("Found scope label without stored filter type!");
            }
        }
    }

    /**
     * A null state does nothing. The sorter is updated first and then asked for its resolved
     * column name and direction, which drive the header arrow through getColumn's text lookup. If
     * no header matches, updateSortUI is passed a null column.
     */
    @Override
    public void setSortState(IssuesSortState sortState) {
        if (sortState != null) {
            try {
                Threading.runOnMainThread(aVoid -> {
                    tableSorter.setSortOrder(sortState.getSortField(), sortState.isAscending());
                    updateSortUI(getColumn(tableSorter.getSortColumn()), tableSorter.getDirection());
                    return null;
                });
            } catch (ExecutionException e) {
                logger.warn("Error setting issues view sort", e);
            }
        }
    }

    /**
     * Matches by header text, so sort column names must equal the headers taken from the
     * ColumnInfo names. The first match wins, and null means no column matched.
     */
    private TableColumn getColumn(String columnName) {
        for (TableColumn column : issuesTable.getColumns()) {
            if (column.getText()
                    .equals(columnName)) {
                return column;
            }
        }

        return null;
    }

    /**
     * Maps a column identifier, meaning an IssuesModelImpl header name or "" for the impact
     * column, back to its enum constant. An unknown name logs a warning and yields null, which
     * setColumnVisible treats as nothing to do. A null name throws at the first compareTo.
     */
    private IssuesViewColumnsEnum getIssuesViewColumnsEnum(String columnName) {
        if (columnName.compareTo(IssuesModelImpl.COLUMN_DISMISSED_ON) == 0) {
            return IssuesViewColumnsEnum.COLUMN_DISMISSED_ON;
        } else if (columnName.compareTo(IssuesModelImpl.COLUMN_DOMAIN) == 0) {
            return IssuesViewColumnsEnum.COLUMN_DOMAIN;
        } else if (columnName.compareTo(IssuesModelImpl.COLUMN_FIRST_DETECTED) == 0) {
            return IssuesViewColumnsEnum.COLUMN_FIRST_DETECTED;
        } else if (columnName.compareTo("") == 0) {
            return IssuesViewColumnsEnum.COLUMN_IMPACT;
        } else if (columnName.compareTo(IssuesModelImpl.COLUMN_LOCATION) == 0) {
            return IssuesViewColumnsEnum.COLUMN_LOCATION;
        } else if (columnName.compareTo(IssuesModelImpl.COLUMN_SCAN_SOURCE) == 0) {
            return IssuesViewColumnsEnum.COLUMN_SCAN_SOURCE;
        } else if (columnName.compareTo(IssuesModelImpl.COLUMN_TYPE) == 0) {
            return IssuesViewColumnsEnum.COLUMN_TYPE;
        }
        logger.warn(String.format("columnName: \"%s\", has no IssuesViewColumnsEnum conversion", columnName));
        return null;
    }

    /**
     * The model decides whether the index is valid: only a non-null issue updates the model's
     * selected index and reaches the consumer, so an index the model rejects changes nothing.
     */
    private void invokeIssueSelection(int index, Consumer<Issue> onIssueSelection) {
        Issue modelIssue = model.getIssue(index);
        if (modelIssue != null) {
            model.setSelectedIssueIndex(index);
            onIssueSelection.accept(modelIssue);
        }
    }

    /**
     * Uses the enum ordinal as the index into getColumns(), which lists columns in creation order
     * whatever the display order. Showing a column restores its ColumnInfo width and hiding it
     * sets 0. For example, showing dismissed-on from width 0 sets 180 and makes the column
     * resizable.
     */
    @Override
    public void setColumnVisible(String identifier, boolean visible) {
        try {
            Threading.runOnMainThread(aVoid -> {
                IssuesViewColumnsEnum column = getIssuesViewColumnsEnum(identifier);
                if (column != null) {
                    int index = column.ordinal();
                    TableColumn tableColumn = issuesTable.getColumns()[index];
                    int width = visible ? columnInfoList[index].getWidth() : 0;

                    // Already hidden, so there is nothing to do.
                    if (width == 0 && tableColumn.getWidth() == 0) {
                        return null;
                    }
                    // Already visible, so the current width is kept; a column the user dragged to
                    // 250 stays at 250 instead of falling back to its default.
                    if (width > 0 && tableColumn.getWidth() > 0) {
                        return null;
                    }

                    tableColumn.setWidth(width);
                    // Hidden columns become non-resizable, so they can't be dragged open by hand.
                    // Shown columns become resizable, including scan source, which
                    // setupIssuesColumns had fixed.
                    tableColumn.setResizable(visible);
                }
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred during updating issues");
        }
    }

    /**
     * Runs asynchronously and returns at once; the flag, icon and cursor change together on the UI
     * thread. The returned future is not kept, so a failure there does not reach the caller.
     */
    @Override
    public void updateFilterEnablement(boolean enableFilter) {
        Threading.runOnMainThreadAsync((Function<Void, Void>) input -> {
            isFilterEnabled = enableFilter;
            filtersLabel.setImage(getFilterImageIcon());
            if (isFilterEnabled) {
                filterComposite.setCursor(handCursor);
            } else {
                filterComposite.setCursor(null);
            }
            return null;
        });

    }

    private Image getFilterImageIcon() {
        return isFilterEnabled ? UIUtils.FILTER_ICON : UIUtils.FILTER_ICON_DISABLED;
    }

    @Override
    public void updateIssues() {
        // Reloads every row from the model on the UI thread and then packs the table. An
        // ExecutionException is only logged.
        try {
            Threading.runOnMainThread(aVoid -> {
                setIssues(model.getIssues());
                issuesTable.layout();
                issuesTable.pack();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred during updating issues");
        }
    }

    /**
     * Not supported by this view: every call throws UnsupportedOperationException.
     */
    @Override
    public void updateIssueLineNumber(List<Issue> issues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOnColumnsChanged(Consumer<List<IssuesColumnState>> onColumnsChange) {
        this.onColumnsChange = onColumnsChange;
    }

    @Override
    public boolean isIssuesTableEmpty() {
        // The AtomicBoolean carries the answer out of the lambda. It is read after runOnMainThread
        // returns and stays false if that call throws. A missing table counts as empty.
        AtomicBoolean isEmpty = new AtomicBoolean(false);

        try {
            Threading.runOnMainThread(input -> {
                isEmpty.set(issuesTable == null || issuesTable.getItemCount() == 0);
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred while checking for issues table contents", e);
        }

        return isEmpty.get();
    }

    /**
     * Applies saved column states by setting widths and moving columns to their saved display
     * positions. Every saved order must be in range and distinct, because Table.setColumnOrder
     * rejects an array that does not name each column exactly once. An empty list leaves the
     * layout untouched.
     */
    private void updateColumns(List<IssuesColumnState> issuesColumnStates) {
        if (issuesColumnStates.isEmpty()) {
            return;
        }

        TableColumn[] columns = issuesTable.getColumns();

        // find scan source index, so that its width can be handled separately
        String scansColHeader = getMessage("IssuesViewColumnScanSource");
        // Stays -1 when no header matches this text, in which case no column gets the special
        // scan-source width handling.
        int scansColInd = -1;

        for (int i = 0; i < columns.length; i++) {
            if (scansColHeader.equals(columns[i].getText())) {
                scansColInd = i;
                break;
            }
        }

        // keep moving columns to their saved indices 1 by 1, and update widths
        int[] updatedColumnOrder = issuesTable.getColumnOrder();
        // currentOrder keeps the display order from before any edits, for the fill pass below,
        // while updatedColumnOrder is overwritten in place.
        int[] currentOrder = updatedColumnOrder.clone();
        boolean[] placedColumns = new boolean[columns.length];
        boolean[] filledSlots = new boolean[columns.length];

        for (int i = 0; i < columns.length; i++) {
            for (IssuesColumnState state : issuesColumnStates) {
                // Only the first state whose name matches is applied to a column, because of the
                // break below.
                if (StringUtils.equals(columns[i].getText(), state.getName())) {
                    int order = state.getOrder();
                    // updatedColumnOrder maps display position to creation index; e.g. a state
                    // with order 0 for column 3 puts column 3 first. Columns with no saved state
                    // fill the remaining slots in their current relative order.
                    updatedColumnOrder[order] = i;
                    placedColumns[i] = true;
                    filledSlots[order] = true;

                    // set scan source col to be resizable, use the default width when the saved width is 0
                    if (i == scansColInd) {
                        columns[i].setWidth(state.getWidth() == 0 ? IssuesViewColumnsEnum.COLUMN_SCAN_SOURCE.getDefaultWidth()
                                : state.getWidth());
                        columns[i].setResizable(true);
                    } else {
                        // A saved width of 0 is applied as it is, which hides the column.
                        columns[i].setWidth(state.getWidth());
                    }

                    break;
                }
            }
        }

        // Example with four columns shown as [0,1,2,3] and saved states placing column 3 at 0 and
        // column 1 at 2: placement gives [3,1,1,3], then columns 0 and 2, which have no state,
        // take the free slots 1 and 3 in their old order, giving [3,0,1,2].
        int slot = 0;
        for (int col : currentOrder) {
            if (!placedColumns[col]) {
                while (filledSlots[slot]) {
                    slot++;
                }
                updatedColumnOrder[slot++] = col;
            }
        }

        issuesTable.setColumnOrder(updatedColumnOrder);
    }

    private void invokeFilterAction() {
        // Sends the raw text of the box, untrimmed, on every call.
        updateFilterAction.accept(searchBox.getText());
    }

    /**
     * Does nothing once the view is disposed. A null collection clears the viewer; otherwise a new
     * ArrayList copy becomes the input, so later changes to the model's collection reach the table
     * only on the next call. Redraw is turned off during the swap and back on in finally, even if
     * refresh throws.
     */
    private void setIssues(Collection<Issue> issues) {
        if (isDisposed() || issuesTableViewer == null) {
            return;
        }

        if (issues == null) {
            issuesTableViewer.setInput(null);
        } else {
            try {
                issuesTable.setRedraw(false);
                issuesTableViewer.setInput(new ArrayList<>(issues));
                issuesTableViewer.refresh();
            } finally {
                issuesTable.setRedraw(true);
            }
        }
    }

    /**
     * Returns the second pane of the sash, which this class leaves empty for issue details to be
     * placed in.
     */
    public Composite getDetailsParent() {
        return issueDetailsContainer;
    }

    /**
     * Returns the bordered warning composite in the stack; this class adds no content to it.
     */
    public Composite getWarningMessageComposite() {
        return warningMessageComposite;
    }

    public StackLayout getWarningOrTableLayout() {
        return warningOrTableLayout;
    }

    /**
     * Each call builds a new listener. On a column move it reports every column in display order
     * as its name, current width and position: a display order of [2,0,1] yields column 2 at
     * position 0, column 0 at 1 and column 1 at 2. updateColumns matches states by the same header
     * names.
     */
    private Listener getColumnsOrderChangeListener() {
        return event -> {
            List<IssuesColumnState> issuesColumnStates = new ArrayList<>();
            TableColumn[] columns = issuesTable.getColumns();

            int[] order = issuesTable.getColumnOrder();

            for (int i = 0; i < order.length; i++) {
                IssuesColumnState columnState = new IssuesColumnState(columns[order[i]].getText(), columns[order[i]].getWidth(), i);
                issuesColumnStates.add(columnState);
            }
            onColumnsChange.accept(issuesColumnStates);
        };
    }

    /**
     * Toggling uses the header text as the sort key, and the sorter then supplies the direction
     * that updateSortUI shows. This needs tableSorter, which setModel creates.
     */
    private SelectionAdapter getSelectionAdapter(TableColumn column) {
        return new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                tableSorter.toggleSortOrder(column.getText());
                updateSortUI(column, tableSorter.getDirection());
            }

        };
    }

    /**
     * Sets the header sort column and direction arrow, then refreshes the viewer so the rows are
     * redrawn.
     */
    private void updateSortUI(TableColumn column, int direction) {
        issuesTable.setSortDirection(direction);
        issuesTable.setSortColumn(column);
        issuesTableViewer.refresh();
    }

    /**
     * Writes one line per selected row, tab-separated, with lines joined by \n and none after the
     * last. Each line holds impact, type cell text, domain when its ColumnInfo width is positive,
     * location cell text, scan type, the formatted first-detected instant, and dismissed-on cell
     * text when that ColumnInfo width is positive. The argument is ignored.
     */
    private void copyRow(Void ignored) {
        try {
            Threading.runOnMainThread(aVoid -> {
                StringBuilder stringBuilder = new StringBuilder();
                final TableItem[] selection = issuesTable.getSelection();

                for (int i = 0; i < selection.length; i++) {
                    final TableItem row = selection[i];

                    if (row == null) {
                        logger.warn(new StringBuilder().append("Error occurred while copying row ")
                                .append(i + 1)
                                .append(" of ")
                                .append(selection.length)
                                .append(" - selected row is null")
                                .toString());
                        continue;
                    }

                    // Row data is the Issue the viewer bound to the item. If it is missing, the
                    // model's issue at selection position i is used instead, and a row with
                    // neither is skipped with a warning.
                    Issue selectedIssue = (Issue) row.getData();

                    if (selectedIssue == null) {
                        selectedIssue = model.getIssue(i);

                        if (selectedIssue == null) {
                            logger.warn(new StringBuilder().append("Error occurred while copying row ")
                                    .append(i + 1)
                                    .append(" of ")
                                    .append(selection.length)
                                    .append(" - selected issue is null and could not be acquired from model.")
                                    .toString());
                            continue;
                        }
                    }

                    stringBuilder.append(selectedIssue.getImpact())
                            .append("\t")
                            .append(row.getText(IssuesViewColumnsEnum.COLUMN_TYPE.ordinal()))
                            .append("\t");

                    // Domain and dismissed-on output depend on their ColumnInfo width, not on the
                    // live width of the table column.
                    if (this.columnInfoList[IssuesViewColumnsEnum.COLUMN_DOMAIN.ordinal()].getWidth() > 0) {
                        stringBuilder.append(selectedIssue.getDomainDisplayText())
                                .append("\t");
                    }

                    stringBuilder.append(row.getText(IssuesViewColumnsEnum.COLUMN_LOCATION.ordinal()))
                            .append("\t")
                            .append(selectedIssue.getTypeOfScan())
                            .append("\t")
                            .append(ViewUtils.DATETIME_FORMATTER.format(selectedIssue.getFirstDetectedInstant()));

                    if (this.columnInfoList[IssuesViewColumnsEnum.COLUMN_DISMISSED_ON.ordinal()].getWidth() > 0) {
                        stringBuilder.append("\t")
                                .append(row.getText(IssuesViewColumnsEnum.COLUMN_DISMISSED_ON.ordinal()));
                    }
                    if (i < selection.length - 1) {
                        stringBuilder.append("\n");
                    }
                }

                // The text is copied even when no row contributed to it.
                DesktopIOUtils.copyToClipboard(stringBuilder.toString());
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred while copying row", e);
        }
    }

    @Override
    public void setOpenFilterDialog(Consumer<Object> openFilterDialog) {
        this.openFilterDialog = openFilterDialog;
    }

    // selecting a scope label applies its stored filter type as the current scope.
    private final MouseAdapter scopeLabelSelectionAdaptor = new MouseAdapter() {
        @Override
        public void mouseUp(MouseEvent e) {
            // Reads the FilterType stored by createScopeLabel. setScope then highlights that label
            // and reports the type through updateScopeAction.
            CLabel selectedLabel = (CLabel) e.getSource();
            FilterType filterType = (FilterType) selectedLabel.getData(FILTER_STRING);
            if (filterType != null) {
                setScope(filterType);
            } else {
                logger.warn("Scope Label selected without stored FilterType");
            }
        }

    };

    /**
     * Highlights any label under the pointer, selected or not. The exit listener below restores
     * the colour from the SELECTED_STRING flag, so a selected label stays highlighted after the
     * pointer leaves.
     */
    private final Listener scopeLabelMouseEnterListener = new Listener() {
        @Override
        public void handleEvent(Event e) {
            CLabel label = (CLabel) e.widget;
            if (label != null) {
                label.setBackground(selectedColor);
            }
        }
    };

    private final Listener scopeLabelMouseExitListener = new Listener() {
        @Override
        public void handleEvent(Event e) {
            CLabel label = (CLabel) e.widget;
            if (label != null) {
                // A label without the flag only logs, and keeps the colour the enter listener gave
                // it.
                Boolean isSelected = (Boolean) label.getData(SELECTED_STRING);
                if (isSelected != null) {
                    if (isSelected) {
                        label.setBackground(selectedColor);
                    } else {
                        label.setBackground(deselectedColor);
                    }
                } else {
                    logger.warn("Scope Label exited without stored selection Boolean");
                }
            }

        }
    };

    /**
     * Each call returns a new accessor bound to this view. It exposes widgets and raises synthetic
     * events, so tests drive the same listeners that real input does.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {

        public TableItem getRow(int index) {
            return issuesTable.getItem(index);
        }

        public int getRowCount() {
            return issuesTable.getItemCount();
        }

        /**
         * The index is the creation index, and the Selection event reaches that column's sort
         * adapter.
         */
        public void sort(int column) {
            TableColumn tableColumn = issuesTable.getColumns()[column];
            tableColumn.notifyListeners(SWT.Selection, new Event());
        }

        /**
         * A MouseUp event on a label runs scopeLabelSelectionAdaptor just as a click would.
         */
        public void selectCurrentFile() {
            currentFileLabel.notifyListeners(SWT.MouseUp, new Event());
        }

        public void selectAllFiles() {
            allScannedFilesLabel.notifyListeners(SWT.MouseUp, new Event());
        }

        public void selectDismissed() {
            dismissedLabel.notifyListeners(SWT.MouseUp, new Event());
        }

        public void selectFiltersDialog() {
            filtersLabel.notifyListeners(SWT.MouseUp, new Event());

        }

        /**
         * The KeyUp event is needed because setText alone triggers no key listener, so this is
         * what reaches updateFilterAction.
         */
        public void addSearchText(String text) {
            searchBox.setText(text);
            searchBox.notifyListeners(SWT.KeyUp, new Event());
        }

        /**
         * The selection is set first so that the mouse-up handler reads the new index; the
         * optional double click then runs the double-click listeners.
         */
        public void selectRow(int row, boolean doubleClick) {
            issuesTable.setSelection(row);
            issuesTable.notifyListeners(SWT.MouseUp, new Event());

            if (doubleClick) {
                issuesTable.notifyListeners(SWT.MouseDoubleClick, new Event());
            }
        }

        public void selectAllRows() {
            // On an empty table the range runs from 0 to -1, and nothing is selected.
            issuesTable.setSelection(0, issuesTable.getItemCount() - 1);
        }

        /**
         * KeyDown reaches the keyPressed handlers, so the model selection moves by the same rules
         * as a real Up key, while the table's own selection does not move.
         */
        public void navigateUp() {
            Event event = new Event();
            event.keyCode = SWT.ARROW_UP;
            issuesTable.notifyListeners(SWT.KeyDown, event);
        }

        public void navigateDown() {
            Event event = new Event();
            event.keyCode = SWT.ARROW_DOWN;
            issuesTable.notifyListeners(SWT.KeyDown, event);
        }

        /**
         * Calls each KeyDown listener directly with an event whose type and widget are filled in,
         * rather than going through notifyListeners.
         */
        public void navigateHome() {
            Event event = new Event();
            event.keyCode = SWT.HOME;
            event.type = SWT.KeyDown;
            event.widget = issuesTable;
            for (Listener listener : issuesTable.getListeners(SWT.KeyDown)) {
                listener.handleEvent(event);
            }
        }

        public void navigateEnd() {
            Event event = new Event();
            event.keyCode = SWT.END;
            event.type = SWT.KeyDown;
            event.widget = issuesTable;
            for (Listener listener : issuesTable.getListeners(SWT.KeyDown)) {
                listener.handleEvent(event);
            }
        }

        /**
         * CR reaches the double-click key handler, which treats Enter like a double click.
         */
        public void pressEnter() {
            Event event = new Event();
            event.keyCode = SWT.CR;
            issuesTable.notifyListeners(SWT.KeyDown, event);
        }

        /**
         * Reads the live width of the dismissed-on column by its creation index; the result is 0
         * while the column is hidden.
         */
        public int getDismissedColumnWidth() {
            return issuesTable.getColumns()[IssuesViewColumnsEnum.COLUMN_DISMISSED_ON.ordinal()].getWidth();
        }

        public void copySelectedRows() {
            copyRow(null);
        }

        public boolean isCurrentFileButtonSelected() {
            Boolean isSelected = (Boolean) currentFileLabel.getData(SELECTED_STRING);
            if (isSelected != null && isSelected) {
                return true;
            }
            return false;
        }

        public boolean isAllScannedFilesButtonSelected() {
            Boolean isSelected = (Boolean) allScannedFilesLabel.getData(SELECTED_STRING);
            if (isSelected != null && isSelected) {
                return true;
            }
            return false;
        }

        public boolean isDismissedButtonSelected() {
            Boolean isSelected = (Boolean) dismissedLabel.getData(SELECTED_STRING);
            if (isSelected != null && isSelected) {
                return true;
            }
            return false;
        }

        public String getSearchText() {
            return searchBox.getText();
        }

        /**
         * Expects a sort column to have been set. SWT.UP counts as ascending and any other
         * direction as descending.
         */
        public IssuesSortState getSortState() {
            final boolean isAscending = issuesTable.getSortDirection() == SWT.UP;
            return new IssuesSortState(issuesTable.getSortColumn()
                    .getText(), isAscending);
        }

        /**
         * Raises SWT.Move after resizing so that the column-order listener reports the new width
         * through onColumnsChange.
         */
        public void resizeColumn(int index, int width) {
            issuesTable.getColumn(index)
                    .setWidth(width);
            issuesTable.getColumn(index)
                    .notifyListeners(SWT.Move, new Event());
        }

        public int getColumnSize(int index) {
            return issuesTable.getColumn(index)
                    .getWidth();
        }

        /**
         * Notifying the Move listener of one column is enough, because each listener reports the
         * order of the whole table.
         */
        public void setColumnOrder(final int[] order) {
            issuesTable.setColumnOrder(order);
            issuesTable.getColumn(0)
                    .notifyListeners(SWT.Move, new Event());
        }

        public TableColumn[] getColumns() {
            return issuesTable.getColumns();
        }

        public int[] getColumnOrder() {
            return issuesTable.getColumnOrder();
        }

        /**
         * Exposes the widget data keys so tests can read a scope label's stored state directly.
         */
        public String getFilterString() {
            return FILTER_STRING;
        }

        public String getSelectedString() {
            return SELECTED_STRING;
        }

        public Color getSelectedColor() {
            return selectedColor;
        }

        public Color getDeselectedColor() {
            return deselectedColor;
        }

        public Cursor getHandCursor() {
            return handCursor;
        }

        public CLabel getCurrentFileLabel() {
            return currentFileLabel;
        }

        public CLabel getAllScannedFilesLabel() {
            return allScannedFilesLabel;
        }

        public CLabel getDismissedLabel() {
            return dismissedLabel;
        }

        /**
         * The normal font is this composite's own font, which setScope puts back on deselected
         * labels.
         */
        public Font getNormalFont() {
            return getFont();
        }

        public Font getBoldFont() {
            return boldFont;
        }

        public Composite getFilterComposite() {
            return filterComposite;
        }

        public Label getFiltersLabel() {
            return filtersLabel;
        }

    }

}
