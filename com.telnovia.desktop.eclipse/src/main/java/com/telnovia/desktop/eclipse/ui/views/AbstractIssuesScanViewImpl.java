/*
 * Abstract SWT/JFace issues panel that builds a horizontal sash holding an issues table area and
 * an issue-details container, defines the five table columns and their labels, and keeps a
 * last-scan status line that subclasses place in their header. Controllers feed it through
 * setModel and through setter-installed callbacks for run, cancel, filter, selection, column
 * changes and popovers; these start as EmptyConsumer or EmptyRunnable instances. A StackLayout
 * inside warningOrTableComposite switches among the table, the scan cover, the warning composite
 * and the startup-error composite, and the scan progress and result methods move that top control
 * and rewrite the cover and status text. Column indices throughout equal IssuesViewColumnsEnum
 * ordinals, because columns are created in that order. Several public entry points hand their work
 * to the main thread through Threading, and the TestAccessor inner class drives the widgets
 * directly.
 */
package com.telnovia.desktop.eclipse.ui.views;

import com.google.common.base.Function;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.issues.Domain;
import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.models.scan.ManualScanType;
import com.telnovia.desktop.core.models.scan.ScanMode;
import com.telnovia.desktop.core.models.scan.ScanResult;
import com.telnovia.desktop.core.models.utils.ViewUtils;
import com.telnovia.desktop.core.models.view.DetailViewComponent;
import com.telnovia.desktop.core.models.view.IssuesColumnState;
import com.telnovia.desktop.core.models.view.IssuesModel;
import com.telnovia.desktop.core.models.view.IssuesModelImpl;
import com.telnovia.desktop.core.models.view.IssuesScanView;
import com.telnovia.desktop.core.models.view.WarningMessageView;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.utils.DesktopIOUtils;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.services.EclipseOpenPreferencePageService;
import com.telnovia.desktop.eclipse.ui.EclipsePopoverDisplayingView;
import com.telnovia.desktop.eclipse.ui.components.RunCancelButton;
import com.telnovia.desktop.eclipse.ui.components.StatusComposite;
import com.telnovia.desktop.eclipse.ui.util.ImageKey;
import com.telnovia.desktop.eclipse.ui.util.ImageUtils;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil.StyledTextContentBuilder;
import com.telnovia.desktop.eclipse.ui.util.TextUtils;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;
import com.telnovia.sig.desktop.controller.services.analysis.FilterItem.FilterType;

import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractIssuesScanViewImpl<TIssue extends Issue> extends EclipsePopoverDisplayingView<IssuesModel<TIssue>> implements IssuesScanView<TIssue> {

    private static final CSLogger logger = Logger.getLogger(AbstractIssuesScanViewImpl.class.getName());

    /**
     * Created in createIssuesViewComposite; setupIssuesColumns, setIssues and the sort code all
     * read it, so it must exist before any of them run.
     */
    private TableViewer issuesTableViewer;
    private Table issuesTable;
    /**
     * Null until setModel is called; updateIssues, invokeIssueSelection, copyRow and
     * setSelectedIssueAsync all dereference it, so they need setModel to have run first.
     */
    private IssuesModel<TIssue> model;

    /**
     * Set by startScan and setScanRunning and cleared by cancelScan; updateLastScanMessage reads
     * it to choose the in-progress wording and to decide whether a finished result is shown as a
     * link.
     */
    protected boolean manualScanRunning = false;
    /**
     * Stays null until updateLastManualScanResult, and updateLastScanMessage treats null as "no
     * scan yet"; hideWarningMessage keeps the cover in place while this is CANCELLED.
     */
    private ScanResult lastScanResult = null;
    private String lastScanMessage;
    private String lastScanDetailedMessage;
    private String lastScanFuzzyTime;

    protected Label lastScannedLabel;
    /**
     * Holds the last id passed to updateJobIdToCancel; the same id is also pushed into
     * manualScanButton.
     */
    protected String jobIdToCancel;
    protected Label lastScanStatusIcon;
    protected Label searchBoxIcon;
    protected Label filterIcon;
    protected StyledText lastScanText;

    protected final Supplier<Instant> currentTimeProvider;

    protected Consumer<String> updateUserSearchFilterAction = new EmptyConsumer();
    protected Consumer<ManualScanType> runScanAction = new EmptyConsumer();
    protected Consumer<String> cancelScanAction = new EmptyConsumer();
    /**
     * The icon suppliers are swapped by updateLastManualScanResult and the theme listener, then
     * read lazily through updateLastScanStatusIcon, so a theme change can yield a freshly loaded
     * image without rebuilding the widgets.
     */
    protected Supplier<Image> lastScanIconSupplier = () -> UIUtils.INFO_ALERT_ICON;
    /**
     * Overlay image for the table cover after a failed or cancelled scan; a SUCCEEDED result does
     * not replace it, so it keeps whatever the previous failure or cancellation set.
     */
    protected Supplier<Image> lastScanOverlaySupplier = () -> ImageUtils.getImage(ImageKey.SCAN_STATUS_CANCELLED_ICON);
    protected Supplier<Image> coverIssueTableStatusIconSupplier = () -> ImageUtils.getImage(ImageKey.EMPTY_ICON);
    protected Supplier<Image> lastScanAutoModeIconSupplier = () -> ImageUtils.getImage(ImageKey.SCAN_STATUS_AUTO_ICON);
    private Runnable showOldIssuesAction = new EmptyRunnable();
    private Runnable viewScanDetailsAction = new EmptyRunnable();
    /**
     * Created in setModel from the model's sort action; column header clicks and setSortState
     * dereference it, so sorting before setModel has run would fail.
     */
    private IssuesTableSorter tableSorter;

    private Composite issueDetailsContainer;
    private StatusComposite coverIssuesTableComposite;
    /**
     * Error panel with a link to the troubleshooting preference page; it becomes the stack's top
     * control only through setSigmaWarningTop.
     */
    private Composite sigmaStartupWarning;

    protected Consumer<FilterType> updateScopeAction = new EmptyConsumer();
    private Consumer<Integer> onIssueCountChange = new EmptyConsumer();

    protected Label singleFileLabel;
    protected Label allScannedFilesLabel;
    protected Label dismissedLabel;
    protected Text searchBox;
    /**
     * Package-visible flag written on the main thread by updateFilterEnablement;
     * getFilterImageIcon and the filter cursor both follow it.
     */
    boolean isFilterEnabled;

    private Composite issuesViewComposite;
    protected Composite filterComposite;
    private Composite warningOrTableComposite;
    /**
     * The stack that chooses what covers the table area; after setting topControl, a layout of
     * warningOrTableComposite is needed before SWT shows the change.
     */
    private StackLayout warningOrTableLayout;
    private Composite warningMessageComposite;
    private Composite lastScannedComposite;

    private Consumer<List<IssuesColumnState>> onColumnsChange = new EmptyConsumer();
    /**
     * Indexed by IssuesViewColumnsEnum ordinal, exactly like the table's columns; several methods
     * read the DISMISSED_ON entry's width to decide whether that column counts as shown.
     */
    private final ColumnInfo[] columnInfoList;

    protected Composite headerComposite;

    protected final static String FILTER_STRING = "filter";
    /**
     * Marker stored as label data on the scope labels; TestAccessor compares it by identity, so
     * only this exact constant counts as selected.
     */
    protected final static String SELECTED_STRING = "selected";
    protected Color selectedButtonColor;
    protected Color selectedColor;
    /**
     * System colors and cursors belong to the Display, which is why the dispose listener below
     * releases only the colors and fonts created in this class.
     */
    protected final Color deselectedColor = getDisplay().getSystemColor( SWT.COLOR_WHITE );
    protected final Cursor handCursor = getDisplay().getSystemCursor( SWT.CURSOR_HAND );

    protected Font boldFont;
    protected Font largeBoldFont;

    /**
     * Row height is fixed on the first MeasureItem event with a positive height and is reused for
     * every row after that; zero means not yet measured.
     */
    private int tableRowHeight = 0;
    private static final int TABLE_ROW_VERTICAL_PADDING = 4;
    /**
     * Client width of lastScanText in pixels, updated on each resize; every truncation in
     * updateLastScanMessage fits text into this width.
     */
    private int lastScanTextWidth;
    protected RunCancelButton manualScanButton;
    protected Composite manualScansComposite;
    protected GridData manualScansControlData;

    private Domain domain;

    /**
     * The domain must be assigned before createColumns runs, because the type column's header is
     * chosen from getDomain(). Fonts and colors built here are released by the dispose listener.
     * That listener also disposes largeBoldFont and the spinner of manualScanButton, so both must
     * have been created by the time the view is disposed. setupIssuesColumns reads issuesTable
     * without a null check, so the table must already exist when the constructor reaches that
     * call.
     */
    public AbstractIssuesScanViewImpl( final Composite parent, final Domain domain, final Supplier<Instant> currentTimeProvider ) {
        super( parent, SWT.NONE );
        this.currentTimeProvider = currentTimeProvider;
        this.domain = domain;
        selectedColor = new Color( getDisplay(), 215, 245, 255 );
        selectedButtonColor = new Color( getDisplay(), 32, 137, 248 );

        // The bold font copies the name and height of the control's current font, so it matches
        // the platform's default size.
        FontData fontData = getFont().getFontData()[0];
        boldFont = new Font( getDisplay(), new FontData( fontData.getName(), fontData.getHeight(), SWT.BOLD ) );

        addDisposeListener( e -> {
            selectedColor.dispose();
            selectedButtonColor.dispose();
            boldFont.dispose();
            largeBoldFont.dispose();
            manualScanButton.getSpinner().dispose();
        } );

        // columnInfoList has to be filled before setupIssuesColumns, which walks it to create one
        // TableColumn per entry.
        columnInfoList = createColumns();
        setupIssuesColumns();

        // On a theme change the search icon and the auto-mode supplier are reloaded, and the
        // status icon is redrawn so the current scan mode picks up the new image.
        ThemeUtils.addListenerForControl( this, new ThemeUtils.IThemeChangeListener() {
            @Override
            public void onThemeChange() {
                searchBoxIcon.setImage( ImageUtils.getImage( ImageKey.SEARCH_ICON ) );

                lastScanAutoModeIconSupplier = () -> ImageUtils.getImage( ImageKey.SCAN_STATUS_AUTO_ICON );

                updateLastScanStatusIcon();
            }
        } );
    }

    /**
     * Lays out a two-column grid, builds the issues view and the popover composite on the popover
     * stack, and starts with the issues view on top. createTablePopoverStack must run first
     * because both builders take getTablePopoverStack() as their parent.
     */
    @Override
    public void doCreateContent( final Composite parent ) {

        ThemeUtils.setCssClass( this, "org.eclipse.e4.ui.css.id" );

        GridLayout gdView = new GridLayout( 2, false );
        gdView.verticalSpacing = 0;
        this.setLayout( gdView );

        Composite baseComposite = new Composite( this, SWT.NONE );
        baseComposite.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
        baseComposite.setLayout( createMarginlessLayout( 1, false ) );

        createTablePopoverStack( baseComposite );

        createIssuesViewComposite( getTablePopoverStack() );
        createPopoverComposite( getTablePopoverStack() );
        setTopControl( issuesViewComposite );
    }

    /**
     * Builds the sash: on the left a body holding the subclass header and the stacked table area,
     * on the right the details container, split 3:2 by weight. The stacked area holds four
     * children, the warning composite, the virtual table, the startup-error panel and the cover,
     * and warningOrTableLayout.topControl picks the visible one. This method also creates
     * largeBoldFont, which the constructor's dispose listener relies on.
     */
    private void createIssuesViewComposite( final Composite parent ) {
        issuesViewComposite = new Composite( parent, SWT.NONE );
        issuesViewComposite.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
        issuesViewComposite.setLayout( createMarginlessLayout( 1, false ) );

        SashForm sashForm = new SashForm( issuesViewComposite, SWT.HORIZONTAL );
        sashForm.setLayout( new GridLayout( 1, false ) );
        sashForm.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

        final Composite viewBody = new Composite( sashForm, SWT.NONE );
        viewBody.setLayout( new GridLayout( 1, false ) );
        viewBody.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

        headerComposite = new Composite( viewBody, SWT.NONE );

        warningOrTableComposite = new Composite( viewBody, SWT.NONE );
        warningOrTableLayout = new StackLayout();
        warningOrTableLayout.marginWidth = 0;
        warningOrTableComposite.setLayout( warningOrTableLayout );
        warningOrTableComposite.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

        warningMessageComposite = new Composite( warningOrTableComposite, SWT.BORDER );
        warningMessageComposite.setLayout( new GridLayout( 1, false ) );
        warningMessageComposite.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

        // On each paint of the view, while something other than the table is on top, a layout of
        // the stack is requested, so a topControl change made elsewhere without an explicit layout
        // still shows on the next paint.
        addPaintListener( new PaintListener() {
            @Override
            public void paintControl( final PaintEvent e ) {
                if ( warningOrTableLayout.topControl != issuesTable ) {
                    warningOrTableComposite.requestLayout();
                }
            }
        } );

        // SWT.VIRTUAL lets the table create rows lazily, and SWT.MULTI allows the multi-row
        // selection that copyRow serialises.
        issuesTable = new Table( warningOrTableComposite,
            SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.TOP | SWT.MULTI );
        issuesTable.setHeaderVisible( true );
        issuesTable.setLinesVisible( true );
        issuesTable.setLayoutData( new GridData( GridData.FILL_BOTH ) );
        // ensure issuesTable row height accounts for padding
        issuesTable.addListener( SWT.MeasureItem, event -> {
            // The first measured height plus the 4-pixel padding is kept for every row; for
            // example, a native height of 18 gives rows of 22. Later events only have the cached
            // value imposed on them.
            if ( tableRowHeight == 0 && event.height > 0 ) {
                tableRowHeight = event.height + TABLE_ROW_VERTICAL_PADDING;
            }
            event.height = tableRowHeight;
        } );

        // The copy shortcut on the table calls copyRow, which writes the selected rows as
        // tab-separated text to the clipboard.
        UIUtils.addCopyListenerToControl( issuesTable, this::copyRow );

        issuesTableViewer = new TableViewer( issuesTable ) {
            @Override
            protected void associate( final Object element, final Item item ) {
                if ( element != null && item != null ) {
                    super.associate( element, item );
                }
            }
        };
        // Hash lookup speeds up the viewer's element-to-item mapping; it needs elements with
        // consistent equals and hashCode.
        issuesTableViewer.setUseHashlookup( true );
        issuesTableViewer.setContentProvider( new ArrayContentProvider() );

        issuesTableViewer.getControl().addControlListener( new ControlListener() {

            @Override
            public void controlMoved( ControlEvent e ) {
                // NOOP
            }

            @Override
            public void controlResized( ControlEvent event ) {

                Rectangle rect = issuesTableViewer.getTable().getClientArea();
                // A zero-width client area, as before the first real layout, would produce
                // negative shares, so the resize is skipped.
                if ( rect.width <= 0 ) {
                    return;
                }
                // set impact column width to fixed value but treat the rest of the provided width evenly
                int impactWidth = IssuesViewColumnsEnum.COLUMN_IMPACT.getDefaultWidth();
                int extraSpace = rect.width - impactWidth;
                TableColumn firstDetected = null;
                TableColumn dismissedOn = null;
                TableColumn tc[] = issuesTable.getColumns();
                for ( int i = 0; i < tc.length; i++ ) {

                    String tcColName = tc[i].getText();
                    if ( "".equals( tcColName ) ) {
                        int width = impactWidth;
                        tc[i].setWidth( width );
                    } else if ( IssuesModelImpl.COLUMN_TYPE.equals( tcColName )
                        || IssuesModelImpl.SCA_COLUMN_TYPE.equals( tcColName ) ) {
                        int width = extraSpace / 3;
                        tc[i].setWidth( width );
                    } else if ( IssuesModelImpl.COLUMN_LOCATION.equals( tcColName ) ) {
                        int width = extraSpace / 3;
                        tc[i].setWidth( width );
                    } else if ( IssuesModelImpl.COLUMN_FIRST_DETECTED.equals( tcColName ) ) {
                        firstDetected = tc[i];
                    } else if ( IssuesModelImpl.COLUMN_DISMISSED_ON.equals( tcColName ) ) {
                        dismissedOn = tc[i];
                    }
                }
                // if dismissed column is showing, share the remaining width for First Detected and Dismissed On
                if ( dismissedOn != null && firstDetected != null && dismissedOn.getWidth() > 0 ) {
                    int width = extraSpace / 6;
                    firstDetected.setWidth( width );
                    dismissedOn.setWidth( width );
                }
                // otherwise
                else if ( firstDetected != null ) {
                    int width = extraSpace / 3;
                    firstDetected.setWidth( width );
                }
            }
        } );

        sigmaStartupWarning = new Composite( warningOrTableComposite, SWT.BORDER );
        GridLayout sigmaGL = new GridLayout( 2, false );
        sigmaGL.marginHeight = 10;
        sigmaGL.marginWidth = 10;
        sigmaStartupWarning.setLayout( sigmaGL );
        sigmaStartupWarning.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

        Label sigmaWarningIcon = new Label( sigmaStartupWarning, SWT.NONE );
        sigmaWarningIcon.setImage( ImageUtils.getImage( ImageKey.ERROR_MESSAGE_ICON ) );
        Label sigmaHeaderLabel = new Label( sigmaStartupWarning, SWT.NONE );
        FontData fontData = sigmaHeaderLabel.getFont().getFontData()[0];
        largeBoldFont = new Font( getDisplay(), new FontData( fontData.getName(), fontData.getHeight() + 2, SWT.BOLD ) );
        sigmaHeaderLabel.setFont( largeBoldFont );
        sigmaHeaderLabel.setText( Messages.getMessage( "notificationPopupSigmaFailedToStart" ) );
        new Label( sigmaStartupWarning, SWT.NONE );
        // Read-only wrapping text with no caret, so it behaves like a label while still hosting
        // the clickable export-logs link.
        StyledText sigmaExportLogs = new StyledText( sigmaStartupWarning, SWT.READ_ONLY | SWT.WRAP | SWT.TRANSPARENT );
        sigmaExportLogs.setCaret( null );
        StyledTextContentBuilder.newBuilder()
            .addLink( Messages.getMessage( "notificationPopupExportLogsLink" ), "exportLogs",
                ignored -> EclipseOpenPreferencePageService
                    .openPreferencePage( "com.telnovia.desktop.eclipse.pages.EclipseTroubleshootingPreferencePage" ) )
            .apply( sigmaExportLogs );

        issueDetailsContainer = new Composite( sashForm, SWT.NONE );
        issueDetailsContainer.setLayout( new GridLayout( 1, false ) );
        issueDetailsContainer.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

        // The table side gets three fifths of the width and the details side two fifths.
        sashForm.setWeights( new int[] { 3, 2 } );

        // The cover is created last among the stack's children; startScan and the scan-status
        // methods put it on top to hide the table during and after scans.
        coverIssuesTableComposite = new StatusComposite( warningOrTableComposite, "products_tab__background",
            SWT.BORDER, 32, true );
    }

    /**
     * Creates one TableColumn per ColumnInfo in array order, so each column's creation index
     * equals its enum ordinal, the rule that getColumns()[ordinal] and getText(ordinal) elsewhere
     * depend on. The impact column is centered and is the only one that can't be resized; every
     * column can be moved. Dismissed-on starts at width 0, which hides it until setColumnVisible
     * shows it. Each header gets the sort-toggle listener and the Move listener that reports
     * column state.
     */
    private void setupIssuesColumns() {
        if ( issuesTable.isDisposed() ) {
            return;
        }

        for ( int i = 0; i < columnInfoList.length; i++ ) {
            final ColumnInfo col = columnInfoList[i];

            TableColumn column = new TableColumn( issuesTable,
                i == IssuesViewColumnsEnum.COLUMN_IMPACT.ordinal() ? SWT.CENTER : SWT.LEFT );
            column.setText( col.getName() );
            column.setAlignment( i == IssuesViewColumnsEnum.COLUMN_IMPACT.ordinal() ? SWT.CENTER : SWT.LEFT );
            boolean canResize = i != IssuesViewColumnsEnum.COLUMN_IMPACT.ordinal() || i == IssuesViewColumnsEnum.COLUMN_DISMISSED_ON.ordinal();
            column.setResizable( canResize );
            column.setMoveable( true );
            boolean hideColumn = i == IssuesViewColumnsEnum.COLUMN_DISMISSED_ON.ordinal();
            column.setWidth( hideColumn ? 0 : col.getWidth() );
            column.addSelectionListener( getSelectionAdapter( column ) );
            column.addListener( SWT.Move, getColumnsOrderChangeListener() );

            TableViewerColumn tcol = new TableViewerColumn( issuesTableViewer, column );
            tcol.setLabelProvider( new ColumnInfoViewLabelProvider( col ) );
        }
        // Tooltip support lets the label providers' getToolTipText results appear as cell
        // tooltips.
        ColumnViewerToolTipSupport.enableFor( issuesTableViewer );
        issuesTable.layout();
        issuesTable.pack();
    }

    /**
     * Builds the column definitions into an array indexed by enum ordinal. The impact column shows
     * only a severity icon, with the impact text as its tooltip. The type header text depends on
     * the domain. The date columns show elapsed time and put the exact formatted timestamp in the
     * tooltip.
     */
    private ColumnInfo[] createColumns() {
        ColumnInfo[] columns = new ColumnInfo[IssuesViewColumnsEnum.values().length];

        columns[IssuesViewColumnsEnum.COLUMN_IMPACT.ordinal()] = new ColumnInfo( "",
            IssuesViewColumnsEnum.COLUMN_IMPACT.getDefaultWidth() ) {

            @Override
            public String getColumnText( Object element ) {
                return null;
            }

            @Override
            public Image getImage( Object element ) {
                Image image = null;
                if ( element instanceof Issue ) {
                    image = UIUtils.getSeverityIcon( ( ( Issue ) element ).getImpact() );
                }

                return image;
            }

            @Override
            public String getToolTipText( Object element ) {
                String text = null;
                if ( element instanceof Issue ) {
                    text = ( ( Issue ) element ).getImpact();
                }

                return text;
            }
        };

        // SAST domains get the COLUMN_TYPE header and every other domain gets SCA_COLUMN_TYPE; the
        // resize listener matches both names.
        String columnType = getDomain() == Domain.SAST ? IssuesModelImpl.COLUMN_TYPE : IssuesModelImpl.SCA_COLUMN_TYPE;
        columns[IssuesViewColumnsEnum.COLUMN_TYPE.ordinal()] = new ColumnInfo( columnType,
            IssuesViewColumnsEnum.COLUMN_TYPE.getDefaultWidth() ) {

            @Override
            public String getColumnText( Object element ) {
                String text = null;

                if ( element instanceof Issue ) {
                    Issue issue = ( Issue ) element;
                    text = issue.getTypeDisplayText();
                }

                return text;
            }

            @Override
            public String getToolTipText( Object element ) {
                return getColumnText( element );
            }
        };

        columns[IssuesViewColumnsEnum.COLUMN_LOCATION.ordinal()] = new PathColumnInfo( IssuesModelImpl.COLUMN_LOCATION,
            IssuesViewColumnsEnum.COLUMN_LOCATION.getDefaultWidth() ) {

            @Override
            public String getColumnText( Object element ) {
                String text = null;

                if ( element instanceof Issue ) {
                    Issue issue = ( Issue ) element;
                    text = issue.getLocationDisplayText();
                }

                return text;
            }

            @Override
            public String getToolTipText( Object element ) {
                String text = null;

                if ( element instanceof Issue ) {
                    Issue issue = ( Issue ) element;
                    text = issue.getIssueFilePathWithLineNo();
                }

                return text;
            }
        };

        columns[IssuesViewColumnsEnum.COLUMN_FIRST_DETECTED.ordinal()] = new ColumnInfo(
            IssuesModelImpl.COLUMN_FIRST_DETECTED, IssuesViewColumnsEnum.COLUMN_FIRST_DETECTED.getDefaultWidth() ) {

            @Override
            public String getColumnText( Object element ) {
                String text = null;

                if ( element instanceof Issue ) {
                    Issue issue = ( Issue ) element;
                    Duration duration = issue.getCurrentFirstDetectedTimeDelta();
                    text = ViewUtils.getElapsedTimeUntilNow( duration );
                }

                return text;
            }

            @Override
            public String getToolTipText( Object element ) {
                String text = null;

                if ( element instanceof Issue ) {
                    Issue issue = ( Issue ) element;
                    Instant firstDetected = issue.getFirstDetectedInstant();
                    text = ViewUtils.DATETIME_FORMATTER.format( firstDetected );
                }

                return text;
            }
        };

        columns[IssuesViewColumnsEnum.COLUMN_DISMISSED_ON.ordinal()] = new ColumnInfo(
            IssuesModelImpl.COLUMN_DISMISSED_ON, IssuesViewColumnsEnum.COLUMN_DISMISSED_ON.getDefaultWidth() ) {

            @Override
            public String getColumnText( Object element ) {
                String text = null;

                // The cell stays empty unless the dismissed-on ColumnInfo has a positive width and
                // the issue has a dismissal delta; the check reads the ColumnInfo's width, not the
                // table column's.
                if ( ( element instanceof Issue ) && columnInfoList[IssuesViewColumnsEnum.COLUMN_DISMISSED_ON.ordinal()].getWidth() > 0 ) {
                    Duration duration = ( ( Issue ) element ).getCurrentDismissedOnTimeDelta();
                    if ( duration != null ) {
                        text = ViewUtils.getElapsedTimeUntilNow( duration );
                    }
                }

                return text;
            }

            @Override
            public String getToolTipText( Object element ) {
                String text = null;

                if ( element instanceof Issue ) {
                    Issue issue = ( Issue ) element;
                    Instant dateDismissed = issue.getDismissedOnInstant();
                    text = ViewUtils.DATETIME_FORMATTER.format( dateDismissed );
                }

                return text;
            }
        };

        return columns;
    }

    /**
     * Only the disabled case sets a tooltip; enabling leaves the button's disabled tooltip
     * unchanged.
     */
    protected void updateDisabledManualScanToolTip( boolean toolEnabled ) {
        if ( !toolEnabled ) {
            manualScanButton.setDisabledToolTip( getScanningDisabledToolTip() );
        }
    }

    /**
     * Adds a vertical separator and the last-scan block to manualScansComposite, which the
     * subclass must have created first. The block's width hint is the pixel width of the no-scans
     * message, so that message fits before any truncation. The status icon and text are filled
     * right away, and every later resize stores the new text width and redraws the message
     * truncated to it.
     */
    protected void createLastScannedSection() {
        Composite separatorComp = new Composite( manualScansComposite, SWT.NONE );

        lastScannedComposite = new Composite( manualScansComposite, SWT.NONE );
        GridData lastScannedData = new GridData( GridData.FILL, GridData.FILL, true, false );
        lastScannedData.widthHint = TextUtils.getStringWidth( getNoScansMessage(), lastScannedComposite );
        lastScannedComposite.setLayoutData( lastScannedData );
        GridLayout lastScannedLayout = new GridLayout( 1, false );
        lastScannedLayout.horizontalSpacing = 0;
        lastScannedLayout.verticalSpacing = 3;
        lastScannedLayout.marginWidth = 0;
        lastScannedLayout.marginHeight = 0;
        lastScannedComposite.setLayout( lastScannedLayout );
        GridData separatorData = new GridData( GridData.FILL, GridData.FILL, false, false );
        // The separator is as tall as the last-scan composite's preferred height at this point,
        // which is measured before its children are added.
        separatorData.heightHint = lastScannedComposite.computeSize( SWT.DEFAULT, SWT.DEFAULT ).y;
        separatorComp.setLayoutData( separatorData );
        GridLayout separatorLayout = new GridLayout( 1, false );
        separatorLayout.marginHeight = 0;
        separatorComp.setLayout( separatorLayout );

        new Label( separatorComp, SWT.SEPARATOR | SWT.VERTICAL );

        lastScannedLabel = new Label( lastScannedComposite, 1 );
        lastScannedLabel.setText( Messages.getMessage( "IssuesViewLastScanLabel" ) );

        Composite lastScannedIconAndText = new Composite( lastScannedComposite, SWT.NONE );
        lastScannedIconAndText.setLayoutData( new GridData( GridData.FILL, GridData.FILL, true, false ) );
        lastScannedLayout = new GridLayout( 2, false );
        lastScannedIconAndText.setLayout( lastScannedLayout );

        lastScanStatusIcon = new Label( lastScannedIconAndText, SWT.NONE );
        updateLastScanStatusIcon();

        lastScanText = new StyledText( lastScannedIconAndText, SWT.READ_ONLY | SWT.MULTI | SWT.TRANSPARENT );
        lastScanText.setLayoutData( new GridData( GridData.FILL, GridData.FILL, true, false ) );
        lastScanText.setCaret( null );
        lastScanText.setCursor( Display.getCurrent().getSystemCursor( SWT.CURSOR_ARROW ) );
        updateLastScanMessage();
        lastScanText.setBackground( getDisplay().getSystemColor( SWT.COLOR_TRANSPARENT ) );

        lastScanText.addListener( SWT.Resize, new Listener() {
            @Override
            public void handleEvent( Event event ) {
                lastScanTextWidth = lastScanText.getClientArea().width;
                updateLastScanMessage();
            }
        } );
    }

    /**
     * The running flag is set before the message is refreshed, so the status line already reads as
     * a scan in progress. The cover goes on top before the run action is called with the
     * subclass's scan type.
     */
    protected void startScan() {
        manualScanRunning = true;
        updateLastScanMessage();

        warningOrTableLayout.topControl = coverIssuesTableComposite;
        runScanAction.accept( getScanTypeToRun() );

    }

    /**
     * The flag is cleared before the cancel action runs, so a status refresh triggered by that
     * action no longer shows the scan as running.
     */
    protected void cancelScan( String jobIdToCancel ) {
        manualScanRunning = false;
        cancelScanAction.accept( jobIdToCancel );
    }

    protected void showOldIssues() {
        showOldIssuesAction.run();
    }

    protected abstract Label getLastScanLabel();

    protected abstract Label getLastScanStatusIcon();

    protected abstract StyledText getLastScanText();

    protected abstract ManualScanType getScanTypeToRun();

    protected abstract String getNoScansMessage();

    protected abstract String getScanningDisabledToolTip();

    protected abstract ScanMode getCurrentScanMode();

    /**
     * The model is stored first because updateIssues and the column restore both read it. Saved
     * column order and widths are applied, the model's selected row is restored, and a fresh
     * sorter is built from the model's sort action, replacing any earlier one.
     */
    @Override
    public void setModel( IssuesModel<TIssue> model ) {
        this.model = model;
        updateIssues();
        updateColumns( model.getColumnsOrder() );

        issuesTable.setSelection( this.model.getSelectedIssueIndex() );
        tableSorter = new IssuesTableSorter( this.model.getSortAction() );
    }

    /**
     * Swaps out the cover that is displayed over the issues table.
     */
    public void hideWarningMessage() {
        // The table goes back on top only when the last result was not CANCELLED; after a cancel
        // the cover stays visible. The layout call makes any topControl change take effect.
        try {
            Threading.runOnMainThread( ignored -> {
                if ( lastScanResult != ScanResult.CANCELLED ) {
                    showIssueTable();
                }
                warningOrTableComposite.layout();
                return null;
            } );
        } catch ( ExecutionException e ) {
            logger.warn( "Error occurred while hiding warning message" );
        }
    }

    /**
     * Reports the size of the model's issue collection, which can differ from the rows currently
     * rendered in the table.
     */
    public void updateIssuesCount() {
        onIssueCountChange.accept( model.getIssues().size() );
    }

    public void setOnIssueCountChanged( Consumer<Integer> onIssueCountChange ) {
        this.onIssueCountChange = onIssueCountChange;
    }

    /**
     * Each call adds new mouse and key listeners, so calling it twice makes each selection reach
     * both consumers. A mouse-up reads the table's selection. Arrow, Home and End keys compute the
     * index the key will move to, clamped to the row range; for example, Down on the last of 5
     * rows stays at index 4, and End on an empty table gives 0.
     */
    public void setOnIssueSelectionAction( final Consumer<TIssue> onIssueSelection ) {

        issuesTable.addMouseListener( new MouseAdapter() {
            @Override
            public void mouseUp( MouseEvent event ) {
                int index = issuesTable.getSelectionIndex();
                invokeIssueSelection( index, onIssueSelection );
            }
        } );

        issuesTable.addKeyListener( new KeyAdapter() {
            @Override
            public void keyPressed( KeyEvent event ) {
                if ( event.keyCode == SWT.ARROW_DOWN ) {
                    int index = issuesTable.getSelectionIndex();
                    if ( index < issuesTable.getItems().length - 1 ) {
                        index++;
                    }
                    invokeIssueSelection( index, onIssueSelection );
                } else if ( event.keyCode == SWT.ARROW_UP ) {
                    int index = issuesTable.getSelectionIndex();
                    if ( index > 0 ) {
                        index--;
                    }
                    invokeIssueSelection( index, onIssueSelection );
                } else if ( event.keyCode == SWT.END ) {
                    int length = issuesTable.getItems().length;
                    invokeIssueSelection( ( length > 0 ) ? ( length - 1 ) : 0, onIssueSelection );
                } else if ( event.keyCode == SWT.HOME ) {
                    invokeIssueSelection( 0, onIssueSelection );
                }
            }
        } );
    }

    /**
     * Double-click and Enter (CR or LF) both run the same action; like the selection listeners,
     * each call adds listeners rather than replacing earlier ones.
     */
    public void setOnIssueDoubleClickAction( Runnable onIssueDoubleClick ) {
        issuesTable.addMouseListener( new MouseAdapter() {
            @Override
            public void mouseDoubleClick( MouseEvent event ) {
                onIssueDoubleClick.run();
            }
        } );

        issuesTable.addKeyListener( new KeyAdapter() {
            @Override
            public void keyPressed( KeyEvent event ) {
                if ( ( event.keyCode == SWT.CR ) || ( event.keyCode == SWT.LF ) ) {
                    onIssueDoubleClick.run();
                }
            }
        } );
    }

    /**
     * With no selected index (-1) the future completes at once with null; otherwise the selection
     * is applied on the main thread, and only when the table has a vertical scroll bar.
     */
    public ListenableFuture<Void> setSelectedIssueAsync() {
        if ( model.getSelectedIssueIndex() == -1 ) {
            return MoreFutures.immediateNull();
        }
        return Threading.runOnMainThreadAsync( (Function<Void, Void>) ignored -> {
            if ( issuesTable.getVerticalBar() != null ) {
                issuesTable.setSelection( model.getSelectedIssueIndex() );
            }
            return null;
        } );
    }

    /**
     * A null state is ignored. Otherwise the sorter is set on the main thread and the header arrow
     * is moved to the column whose text matches the sorter's sort column; if no header matches,
     * getColumn returns null and no column is marked.
     */
    public void setSortState( IssuesSortState sortState ) {
        if ( sortState != null ) {
            try {
                Threading.runOnMainThread( ignored -> {
                    tableSorter.setSortOrder( sortState.getSortField(), sortState.isAscending() );
                    updateSortUI( getColumn( tableSorter.getSortColumn() ), tableSorter.getDirection() );
                    return null;
                } );
            } catch ( ExecutionException e ) {
                logger.warn( "Error setting issues view sort", e );
            }
        }
    }

    /**
     * Returns the first column whose header text equals the name exactly, or null when none does.
     */
    private TableColumn getColumn( String columnName ) {
        for ( TableColumn column : issuesTable.getColumns() ) {
            if ( column.getText().equals( columnName ) ) {
                return column;
            }
        }
        return null;
    }

    /**
     * Maps a header text to its enum constant. Only the five listed names are recognised; the
     * empty string is the impact header. Any other name, including an SCA type header that differs
     * from COLUMN_TYPE, logs a warning and yields null.
     */
    private IssuesViewColumnsEnum getIssuesViewColumnsEnum( final String columnName ) {
        if ( columnName.compareTo( IssuesModelImpl.COLUMN_DISMISSED_ON ) == 0 ) {
            return IssuesViewColumnsEnum.COLUMN_DISMISSED_ON;
        } else if ( columnName.compareTo( IssuesModelImpl.COLUMN_FIRST_DETECTED ) == 0 ) {
            return IssuesViewColumnsEnum.COLUMN_FIRST_DETECTED;
        } else if ( columnName.compareTo( "" ) == 0 ) {
            return IssuesViewColumnsEnum.COLUMN_IMPACT;
        } else if ( columnName.compareTo( IssuesModelImpl.COLUMN_LOCATION ) == 0 ) {
            return IssuesViewColumnsEnum.COLUMN_LOCATION;
        } else if ( columnName.compareTo( IssuesModelImpl.COLUMN_TYPE ) == 0 ) {
            return IssuesViewColumnsEnum.COLUMN_TYPE;
        } else {
            logger.warn( String.format( "columnName: \"%s\", has no IssuesViewColumnsEnum conversion", columnName ) );
            return null;
        }
    }

    /**
     * Nothing happens when the model has no issue at the index, for example -1 with no selection;
     * otherwise the model's selection is updated before the consumer runs, so the consumer sees
     * the new index.
     */
    private void invokeIssueSelection( int index, Consumer<TIssue> onIssueSelection ) {
        final TIssue modelIssue = model.getIssue( index );
        if ( modelIssue != null ) {
            model.setSelectedIssueIndex( index );
            onIssueSelection.accept( modelIssue );
        }
    }

    /**
     * Shows a column at its ColumnInfo width or hides it at width 0, and makes it resizable only
     * while visible. A request that matches the current state (already hidden, or already at some
     * positive width) returns early, so a user-resized visible column keeps its width. An unknown
     * identifier does nothing.
     */
    public void setColumnVisible( String identifier, boolean visible ) {
        try {
            Threading.runOnMainThread( ignored -> {

                IssuesViewColumnsEnum column = getIssuesViewColumnsEnum( identifier );
                if ( column != null ) {
                    int index = column.ordinal();
                    final TableColumn tableColumn = issuesTable.getColumns()[index];
                    int width = ( visible ) ? columnInfoList[index].getWidth() : 0;
                    if ( ( width == 0 ) && ( tableColumn.getWidth() == 0 ) ) {
                        return null;
                    }

                    if ( ( width > 0 ) && ( tableColumn.getWidth() > 0 ) ) {
                        return null;
                    }

                    tableColumn.setWidth( width );
                    tableColumn.setResizable( visible );
                }
                return null;
            } );
        } catch ( ExecutionException e ) {
            logger.warn( "Error occurred during updating issues" );
        }
    }

    /**
     * Runs asynchronously on the main thread; the flag and the cursor change together, with the
     * hand cursor only while filtering is enabled.
     */
    public void updateFilterEnablement( boolean enableFilter ) {
        Threading.runOnMainThreadAsync( (Function<Void, Void>) ignored -> {
            isFilterEnabled = enableFilter;

            if ( isFilterEnabled ) {
                filterComposite.setCursor( handCursor );
            } else {
                filterComposite.setCursor( null );
            }
            return null;
        } );
    }

    protected Image getFilterImageIcon() {
        return isFilterEnabled ? ImageUtils.getImage( ImageKey.FILTER_ICON ) : ImageUtils.getImage( ImageKey.FILTER_ICON_DISABLED );
    }

    /**
     * Reloads the table from the model's current issues on the main thread, then lays out and
     * packs the table; an ExecutionException is logged and the table keeps its old rows.
     */
    public void updateIssues() {
        try {
            Threading.runOnMainThread( ignored -> {
                setIssues( model.getIssues() );
                issuesTable.layout();
                issuesTable.pack();
                return null;
            } );
        } catch ( ExecutionException e ) {
            logger.warn( "Error occurred during updating issues" );
        }
    }

    public void updateIssueLineNumber( List<Issue> issues ) {
        throw new UnsupportedOperationException();
    }

    public void setOnColumnsChangedAction( Consumer<List<IssuesColumnState>> onColumnsChange ) {
        this.onColumnsChange = onColumnsChange;
    }

    /**
     * The result starts as false and stays false if the main-thread call throws; a missing or
     * disposed table counts as empty.
     */
    public boolean isIssuesTableEmpty() {
        AtomicBoolean isEmpty = new AtomicBoolean( false );
        try {
            Threading.runOnMainThread( ignored -> {
                isEmpty.set( issuesTable == null || issuesTable.isDisposed() || issuesTable.getItemCount() == 0 );
                return null;
            } );
        } catch ( ExecutionException e ) {
            logger.warn( "Error occurred while checking for issues table contents", e );
        }
        return isEmpty.get();
    }

    /**
     * Restores a saved layout: each column whose header matches a saved state name is placed at
     * that state's order slot and given its saved width. For example, states [Type order 0, Impact
     * order 1] with Impact created at index 0 and Type at index 1 set slots 0 and 1 to indices 1
     * and 0. Saved order values must be valid slots, or the array write fails, and slots with no
     * matching state keep the table's current order. An empty list leaves the table unchanged.
     */
    private void updateColumns( List<IssuesColumnState> issuesColumnStates ) {
        if ( issuesColumnStates.isEmpty() ) {
            return;
        }

        TableColumn[] columns = issuesTable.getColumns();
        int[] updatedColumnOrder = issuesTable.getColumnOrder();

        for ( int i = 0; i < columns.length; i++ ) {
            for ( IssuesColumnState state : issuesColumnStates ) {
                if ( StringUtils.equals( columns[i].getText(), state.getName() ) ) {
                    int order = state.getOrder();
                    updatedColumnOrder[order] = i;
                    columns[i].setWidth( state.getWidth() );
                    break;
                }
            }
        }

        issuesTable.setColumnOrder( updatedColumnOrder );
    }

    protected void invokeFilterAction() {
        updateUserSearchFilterAction.accept( searchBox.getText() );
    }

    /**
     * A null collection clears the viewer's input. Otherwise the issues are copied into a new list
     * used as input and the viewer is refreshed with redraw off, and the finally block turns
     * redraw back on even when the refresh throws.
     */
    private void setIssues( Collection<TIssue> issues ) {
        if ( isDisposed() || issuesTableViewer == null ) {
            return;
        }

        if ( issues == null ) {
            issuesTableViewer.setInput( null );
        } else {
            try {
                issuesTable.setRedraw( false );

                final List<TIssue> modelIssues = new ArrayList<>( issues );
                issuesTableViewer.setInput( modelIssues );
                issuesTableViewer.refresh();
            } finally {
                issuesTable.setRedraw( true );
            }
        }
    }

    public Composite getDetailsParent() {
        return issueDetailsContainer;
    }

    public boolean isManualScanRunning() {
        return manualScanRunning;
    }

    public StatusComposite getCoverIssuesTableComposite() {
        return coverIssuesTableComposite;
    }

    public Composite getWarningMessageComposite() {
        return warningMessageComposite;
    }

    public Composite getSigmaStartupWarningComposite() {
        return sigmaStartupWarning;
    }

    public StackLayout getWarningOrTableLayout() {
        return warningOrTableLayout;
    }

    /**
     * Used as the Move listener on every column. It rebuilds the full column state in display
     * order (name, current width, display position) and passes it to onColumnsChange, the same
     * shape updateColumns later restores from.
     */
    private Listener getColumnsOrderChangeListener() {
        return event -> {
            List<IssuesColumnState> issuesColumnStates = new ArrayList<>();
            TableColumn[] columns = issuesTable.getColumns();
            int[] order = issuesTable.getColumnOrder();
            for ( int i = 0; i < order.length; i++ ) {
                IssuesColumnState columnState = new IssuesColumnState( columns[order[i]].getText(), columns[order[i]].getWidth(),
                    i );
                issuesColumnStates.add( columnState );
            }

            onColumnsChange.accept( issuesColumnStates );
        };
    }

    /**
     * Clicking a header toggles the sorter on that column's text and then moves the table's sort
     * arrow to match the sorter's new direction.
     */
    private SelectionAdapter getSelectionAdapter( TableColumn column ) {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected( SelectionEvent e ) {
                tableSorter.toggleSortOrder( column.getText() );
                updateSortUI( column, tableSorter.getDirection() );
            }
        };
    }

    /**
     * The refresh makes the viewer re-sort its rows under the new sort settings.
     */
    private void updateSortUI( TableColumn column, int direction ) {
        issuesTable.setSortDirection( direction );
        issuesTable.setSortColumn( column );
        issuesTableViewer.refresh();
    }

    /**
     * Serialises the selected rows as tab-separated lines: impact, type cell text, location cell
     * text, formatted first-detected time, and dismissed-on cell text when the dismissed-on
     * ColumnInfo has a positive width. Cell text is read by creation index, so it doesn't depend
     * on how the user reordered the columns. A row with no data falls back to the model issue at
     * the same index, and rows that still have no issue are logged and skipped. Lines are joined
     * with newlines, with none after the last.
     */
    private void copyRow() {
        try {
            Threading.runOnMainThread( ignored -> {
                StringBuilder stringBuilder = new StringBuilder();

                final TableItem[] selection = issuesTable.getSelection();

                for ( int i = 0; i < selection.length; i++ ) {
                    TableItem selectedRow = selection[i];
                    if ( selectedRow == null ) {
                        logger.warn(
                            "Error occurred while copying row " + ( i + 1 ) + " of " + selection.length + " - selected row is null" );
                        continue;
                    }
                    Issue selectedIssue = ( Issue ) selectedRow.getData();
                    if ( selectedIssue == null ) {
                        selectedIssue = model.getIssue( issuesTable.indexOf( selectedRow ) );
                        if ( selectedIssue == null ) {
                            logger.warn( "Error occurred while copying row " + ( i + 1 ) + " of " + selection.length
                                + " - selected issue is null and could not be acquired from model." );
                            continue;
                        }
                    }
                    stringBuilder.append( selectedIssue.getImpact() );
                    stringBuilder.append( "\t" );
                    stringBuilder.append( selectedRow.getText( IssuesViewColumnsEnum.COLUMN_TYPE.ordinal() ) );
                    stringBuilder.append( "\t" );
                    stringBuilder.append( selectedRow.getText( IssuesViewColumnsEnum.COLUMN_LOCATION.ordinal() ) );
                    stringBuilder.append( "\t" );
                    stringBuilder.append( ViewUtils.DATETIME_FORMATTER.format( selectedIssue.getFirstDetectedInstant() ) );

                    if ( columnInfoList[IssuesViewColumnsEnum.COLUMN_DISMISSED_ON.ordinal()].getWidth() > 0 ) {
                        stringBuilder.append( "\t" );
                        stringBuilder.append( selectedRow.getText( IssuesViewColumnsEnum.COLUMN_DISMISSED_ON.ordinal() ) );
                    }

                    if ( i < selection.length - 1 ) {
                        stringBuilder.append( "\n" );
                    }
                }
                DesktopIOUtils.copyToClipboard( stringBuilder.toString() );
                return null;
            } );
        } catch ( ExecutionException e ) {
            logger.warn( "Error occurred while copying row", e );
        }
    }

    /**
     * Column identities and default widths in pixels; each constant's ordinal is also its column's
     * creation index in the table and its slot in columnInfoList.
     */
    protected enum IssuesViewColumnsEnum {
        COLUMN_IMPACT( 31 ), COLUMN_TYPE( 200 ), COLUMN_LOCATION( 200 ), COLUMN_FIRST_DETECTED( 180 ),
        COLUMN_DISMISSED_ON( 180 );

        private int defaultWidth;

        private IssuesViewColumnsEnum( int defaultWidth ) {
            this.defaultWidth = defaultWidth;
        }

        public int getDefaultWidth() {
            return defaultWidth;
        }
    }

    public Domain getDomain() {
        return domain;
    }

    /**
     * Detail components are not placed by this class; the method has an empty body.
     */
    public void setIssueDetails( final DetailViewComponent detailViewComponent ) {
    }

    @Override
    public void showWarningMessage( WarningMessageView warningMessage ) {
    }

    /**
     * The issues view goes back on top of the popover stack and takes focus, unless it has already
     * been disposed.
     */
    @Override
    public void hidePopover() {
        try {
            Threading.runOnMainThread( ignored -> {
                if ( !issuesViewComposite.isDisposed() ) {
                    setTopControl( issuesViewComposite );
                    issuesViewComposite.setFocus();
                }
                return null;
            } );
        } catch ( ExecutionException e ) {
            logger.error( "Failed to hide popover", e );
        }
    }

    /**
     * Each call returns a new accessor bound to this view; the accessor holds no state of its own.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /*
     * provides access to hidden components and actions for the test suites
     */
    public class TestAccessor {
        /**
         * Inner class, so every method reaches the enclosing view's private fields and methods
         * directly.
         */
        public Label getLastScanLabel() {
            return AbstractIssuesScanViewImpl.this.getLastScanLabel();
        }

        public Label getLastScanStatusIcon() {
            return AbstractIssuesScanViewImpl.this.getLastScanStatusIcon();
        }

        public StyledText getLastScanText() {
            return AbstractIssuesScanViewImpl.this.getLastScanText();
        }

        public RunCancelButton getManualScanButton() {
            return AbstractIssuesScanViewImpl.this.manualScanButton;
        }

        public boolean isManualScanRunning() {
            return AbstractIssuesScanViewImpl.this.manualScanRunning;
        }

        public TableItem getRow( final int index ) {
            return AbstractIssuesScanViewImpl.this.issuesTable.getItem( index );
        }

        public int getRowCount() {
            return AbstractIssuesScanViewImpl.this.issuesTable.getItemCount();
        }

        /**
         * Fires a Selection event on the column at that creation index, which runs the same sort
         * toggle as a header click.
         */
        public void sort( final int column ) {
            AbstractIssuesScanViewImpl.this.issuesTable.getColumns()[column].notifyListeners( SWT.Selection, new Event() );
        }

        /**
         * Selection state of the three scope labels lives in their data slots; this marks one as
         * selected and clears the other two before firing MouseUp, mimicking a click.
         */
        public void selectSingleFile() {
            AbstractIssuesScanViewImpl.this.singleFileLabel.setData( SELECTED_STRING );
            AbstractIssuesScanViewImpl.this.allScannedFilesLabel.setData( null );
            AbstractIssuesScanViewImpl.this.dismissedLabel.setData( null );

            AbstractIssuesScanViewImpl.this.singleFileLabel.notifyListeners( SWT.MouseUp, new Event() );
        }

        public void selectAllFiles() {
            AbstractIssuesScanViewImpl.this.singleFileLabel.setData( null );
            AbstractIssuesScanViewImpl.this.allScannedFilesLabel.setData( SELECTED_STRING );
            AbstractIssuesScanViewImpl.this.dismissedLabel.setData( null );

            AbstractIssuesScanViewImpl.this.allScannedFilesLabel.notifyListeners( SWT.MouseUp, new Event() );
        }

        public void selectDismissed() {
            AbstractIssuesScanViewImpl.this.singleFileLabel.setData( null );
            AbstractIssuesScanViewImpl.this.allScannedFilesLabel.setData( null );
            AbstractIssuesScanViewImpl.this.dismissedLabel.setData( SELECTED_STRING );

            AbstractIssuesScanViewImpl.this.dismissedLabel.notifyListeners( SWT.MouseUp, new Event() );
        }

        public void addSearchText( String text ) {
            AbstractIssuesScanViewImpl.this.searchBox.setText( text );
            // A KeyUp event is fired after setting the text so that key listeners on the search
            // box react as if the user typed.
            AbstractIssuesScanViewImpl.this.searchBox.notifyListeners( SWT.KeyUp, new Event() );
        }

        /**
         * Sets the table selection first, because the MouseUp listener reads getSelectionIndex to
         * pick the issue.
         */
        public void selectRow( int row, boolean doubleClick ) {
            AbstractIssuesScanViewImpl.this.issuesTable.setSelection( row );
            AbstractIssuesScanViewImpl.this.issuesTable.notifyListeners( SWT.MouseUp, new Event() );
            if ( doubleClick ) {
                AbstractIssuesScanViewImpl.this.issuesTable.notifyListeners( SWT.MouseDoubleClick, new Event() );
            }
        }

        public void selectAllRows() {
            AbstractIssuesScanViewImpl.this.issuesTable.setSelection( 0, AbstractIssuesScanViewImpl.this.issuesTable.getItemCount() - 1 );
        }

        public void navigateUp() {
            final Event event = new Event();
            event.keyCode = SWT.ARROW_UP;
            AbstractIssuesScanViewImpl.this.issuesTable.notifyListeners( SWT.KeyDown, event );
        }

        public void navigateDown() {
            final Event event = new Event();
            event.keyCode = SWT.ARROW_DOWN;
            AbstractIssuesScanViewImpl.this.issuesTable.notifyListeners( SWT.KeyDown, event );
        }

        /**
         * Instead of calling notifyListeners, this sets the event's type and widget itself and
         * calls every KeyDown listener directly.
         */
        public void navigateHome() {
            final Event event = new Event();
            event.keyCode = SWT.HOME;
            event.type = SWT.KeyDown;
            event.widget = AbstractIssuesScanViewImpl.this.issuesTable;
            for ( final Listener listener : AbstractIssuesScanViewImpl.this.issuesTable.getListeners( SWT.KeyDown ) ) {
                listener.handleEvent( event );
            }
        }

        public void navigateEnd() {
            final Event event = new Event();
            event.keyCode = SWT.END;
            event.type = SWT.KeyDown;
            event.widget = AbstractIssuesScanViewImpl.this.issuesTable;
            for ( final Listener listener : AbstractIssuesScanViewImpl.this.issuesTable.getListeners( SWT.KeyDown ) ) {
                listener.handleEvent( event );
            }
        }

        public void pressEnter() {
            final Event event = new Event();
            event.keyCode = SWT.CR;
            AbstractIssuesScanViewImpl.this.issuesTable.notifyListeners( SWT.KeyDown, event );
        }

        public int getDismissedColumnWidth() {
            return AbstractIssuesScanViewImpl.this.issuesTable.getColumns()[IssuesViewColumnsEnum.COLUMN_DISMISSED_ON.ordinal()].getWidth();
        }

        public void copySelectedRows() {
            AbstractIssuesScanViewImpl.this.copyRow();
        }

        /**
         * Compares by identity, so only the SELECTED_STRING constant set by the select methods
         * counts, not an equal string from elsewhere.
         */
        public boolean isSingleFileButtonSelected() {
            String isSelected = ( String ) AbstractIssuesScanViewImpl.this.singleFileLabel.getData();
            if ( isSelected != null && isSelected == SELECTED_STRING ) {
                return true;
            }
            return false;
        }

        public boolean isAllScannedFilesButtonSelected() {
            String isSelected = ( String ) AbstractIssuesScanViewImpl.this.allScannedFilesLabel.getData();
            if ( isSelected != null && isSelected == SELECTED_STRING ) {
                return true;
            }
            return false;
        }

        public boolean isDismissedButtonSelected() {
            String isSelected = ( String ) AbstractIssuesScanViewImpl.this.dismissedLabel.getData();
            if ( isSelected != null && isSelected == SELECTED_STRING ) {
                return true;
            }
            return false;
        }

        public Text getSearchBox() {
            return AbstractIssuesScanViewImpl.this.searchBox;
        }

        public void invokeFilter() {
            AbstractIssuesScanViewImpl.this.invokeFilterAction();
        }

        public String getSearchText() {
            return AbstractIssuesScanViewImpl.this.searchBox.getText();
        }

        public IssuesSortState getSortState() {
            boolean isAscending = issuesTable.getSortDirection() == 128;
            return new IssuesSortState( issuesTable.getSortColumn().getText(), isAscending );
        }

        /**
         * A Move event is fired after the resize so the column-change listener reports the new
         * width.
         */
        public void resizeColumn( int index, int width ) {
            issuesTable.getColumn( index ).setWidth( width );
            issuesTable.getColumn( index ).notifyListeners( SWT.Move, new Event() );
        }

        public int getColumnSize( int index ) {
            return issuesTable.getColumn( index ).getWidth();
        }

        /**
         * Notifies through column 0's Move listener; that listener reads the whole table, so any
         * column would report the same state.
         */
        public void setColumnOrder( int[] order ) {
            issuesTable.setColumnOrder( order );
            issuesTable.getColumn( 0 ).notifyListeners( SWT.Move, new Event() );
        }

        public TableColumn[] getColumns() {
            return issuesTable.getColumns();
        }

        public int[] getColumnOrder() {
            return issuesTable.getColumnOrder();
        }

        public String getFilterString() {
            return FILTER_STRING;
        }

        public String getSelectedString() {
            return SELECTED_STRING;
        }

        public Color getSelectedButtonColor() {
            return selectedButtonColor;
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

        public Label getSingleFileLabel() {
            return singleFileLabel;
        }

        public Label getAllScannedFilesLabel() {
            return allScannedFilesLabel;
        }

        public Label getDismissedLabel() {
            return dismissedLabel;
        }

        public Font getNormalFont() {
            return getFont();
        }

        public Font getBoldFont() {
            return boldFont;
        }

        public Composite getFilterComposite() {
            return filterComposite;
        }

        /**
         * Sets the width that truncation uses without an actual resize, then redraws the status
         * line.
         */
        public void setLastScanTextWidth( int width ) {
            lastScanTextWidth = width;
            updateLastScanMessage();
        }
    }

    public void setRunScanAction( Consumer<ManualScanType> action ) {
        runScanAction = action;
    }

    public void setCancelScanAction( Consumer<String> action ) {
        cancelScanAction = action;
    }

    /**
     * Stores the result and messages and converts each <br> in the detailed message to a newline
     * for use as a tooltip. The detailed message and result must be non-null, because replaceAll
     * and the switch dereference them. FAILED and CANCELLED replace both the status icon and the
     * cover overlay, and SUCCEEDED replaces only the icon. The icon and text are then refreshed.
     */
    public void updateLastManualScanResult( ScanResult result, String briefMessage, String detailedMessage, String fuzzyTime ) {
        lastScanResult = result;
        lastScanMessage = briefMessage;
        lastScanDetailedMessage = detailedMessage.replaceAll( "<br>", "\n" );
        lastScanFuzzyTime = fuzzyTime;

        switch ( result ) {
            case SUCCEEDED:
                lastScanIconSupplier = () -> ImageUtils.getImage( ImageKey.SCAN_RESULT_SUCCEEDED_ICON );
                break;
            case FAILED:
                lastScanIconSupplier = () -> ImageUtils.getImage( ImageKey.SCAN_RESULT_FAILED_ICON );
                lastScanOverlaySupplier = () -> ImageUtils.getImage( ImageKey.SCAN_STATUS_FAILED_ICON );
                break;
            case CANCELLED:
                lastScanIconSupplier = () -> ImageUtils.getImage( ImageKey.SCAN_RESULT_CANCELLED_ICON );
                lastScanOverlaySupplier = () -> ImageUtils.getImage( ImageKey.SCAN_STATUS_CANCELLED_ICON );
                break;
            default:
                // no icon currently associated with other ScanResult enums
                break;
        }

        updateLastScanStatusIcon();
        updateLastScanMessage();
    }

    /**
     * In AUTO mode the auto-mode icon is shown whatever the last result was; in other modes the
     * icon follows the last result.
     */
    protected void updateLastScanStatusIcon() {
        getLastScanStatusIcon()
            .setImage( getCurrentScanMode() == ScanMode.AUTO ? lastScanAutoModeIconSupplier.get() : lastScanIconSupplier.get() );
    }

    public void updateJobIdToCancel( String jobId ) {
        this.jobIdToCancel = jobId;
        manualScanButton.setJobIdToCancel( jobId );
    }

    public void updateLastScanFuzzyTime( String fuzzyTime ) {
        this.lastScanFuzzyTime = fuzzyTime;
        updateLastScanMessage();
    }

    /**
     * Renders the status line into lastScanText truncated to lastScanTextWidth, using a GC that is
     * disposed at the end; no branch returns early, so the dispose always runs. In AUTO mode it
     * shows a fixed prefix plus italic auto-mode text. With no result yet it shows either the
     * first-scan-in-progress message or the no-scans message. With a result it shows the brief
     * message, as a link to scan details only for FAILED or SUCCEEDED while no scan is running,
     * then " - " and the italic fuzzy time when room is left. REMOTE mode hides the whole block.
     */
    protected void updateLastScanMessage() {
        StyledText lastScanText = getLastScanText();
        Label lastScanStatusIcon = getLastScanStatusIcon();
        GC gc = new GC( lastScanText );

        setLastScanComponentsVisible( getCurrentScanMode() != ScanMode.REMOTE );

        if ( getCurrentScanMode() == ScanMode.AUTO ) {
            int scanTypeTextWidth = TextUtils
                .getStringWidth( Messages.getMessage( "ManualScanTypeSigma" ) + " - ", lastScanText );

            // When the prefix alone doesn't fit, only the prefix is truncated and shown. Otherwise
            // the auto-mode text gets the rest; for example, a width of 300 with a 120-pixel
            // prefix leaves 180 pixels for it.
            if ( lastScanTextWidth < scanTypeTextWidth ) {
                // truncate only scan mode text if text space is narrow
                final String truncatedText = TextUtils.rightTruncateString(
                    Messages.getMessage( "ManualScanTypeSigma" ) + " - ", gc, lastScanTextWidth );
                StyledTextContentBuilder.newBuilder()
                    .addUnstyledText( truncatedText )
                    .apply( lastScanText );
            } else {
                final String truncatedText = TextUtils.rightTruncateString(
                    Messages.getMessage( "SASTIssuesViewAutoScanModeEnabled" ),
                    gc, lastScanTextWidth - scanTypeTextWidth );
                StyledTextContentBuilder.newBuilder()
                    .addUnstyledText( Messages.getMessage( "ManualScanTypeSigma" ) + " - " )
                    .addItalicText( truncatedText )
                    .apply( lastScanText );
            }
            final String lastScanToolTip = Messages.getMessage( "ManualScanTypeSigma" )
                + " - " + Messages.getMessage( "SASTIssuesViewAutoScanModeEnabled" );
            lastScanStatusIcon.setToolTipText( lastScanToolTip );
            lastScanText.setToolTipText( lastScanToolTip );
        } else if ( lastScanResult == null ) {
            String message;
            if ( manualScanRunning ) {
                message =
                    MessageFormat.format( Messages.getMessage( "IssuesViewLastScanFirstScanInProgress" ), getSelectedScanTypeName() );
            } else {
                message = getNoScansMessage();
            }
            String truncatedText = TextUtils.rightTruncateString( message, gc, lastScanTextWidth );
            lastScanText.setText( truncatedText );
            lastScanText.setToolTipText( message );
            lastScanStatusIcon.setToolTipText( message );
        } else {
            StyledTextContentBuilder builder = StyledTextContentBuilder.newBuilder();
            String truncatedText;
            if ( ( ( lastScanResult == ScanResult.FAILED ) || ( lastScanResult == ScanResult.SUCCEEDED ) ) && !manualScanRunning ) {
                truncatedText = TextUtils.rightTruncateString( lastScanMessage, gc, lastScanTextWidth );
                builder.addLink( truncatedText, "lastScanLink", id -> viewScanDetailsAction.run() );
            } else {
                truncatedText = TextUtils.rightTruncateString( lastScanMessage, gc, lastScanTextWidth );
                builder.addUnstyledText( truncatedText );
            }
            // The fuzzy time is added only if the message was not cut. With a width of 300, a
            // 200-pixel message and a 12-pixel dash, 88 pixels remain for the time; if the dash
            // itself would not fit, an ellipsis is added instead.
            if ( !truncatedText.endsWith( TextUtils.getEllipsis() ) ) {
                int lastScanMessageWidth = TextUtils.getStringWidth( truncatedText, lastScanText );
                int dashWidth = TextUtils.getStringWidth( " - ", lastScanText );
                if ( lastScanTextWidth > lastScanMessageWidth + dashWidth ) {
                    truncatedText = TextUtils
                        .rightTruncateString( lastScanFuzzyTime, gc, lastScanTextWidth - lastScanMessageWidth - dashWidth );
                    builder.addUnstyledText( " - " );
                    builder.addItalicText( truncatedText );
                } else {

                    builder.addUnstyledText( TextUtils.getEllipsis() );
                }
            }
            builder.apply( lastScanText );
            lastScanStatusIcon.setToolTipText( lastScanDetailedMessage );
            lastScanText.setToolTipText( lastScanDetailedMessage );
        }

        gc.dispose();
    }

    private void setLastScanComponentsVisible( boolean visible ) {
        this.lastScannedComposite.setVisible( visible );
    }

    /**
     * The button is told the cancel finished only when running turns false, and then it is
     * switched to the new state.
     */
    public void setScanRunning( boolean running ) {
        manualScanRunning = running;
        if ( !running ) {
            manualScanButton.setCancelComplete();
        }
        manualScanButton.updateState( running );
    }

    /**
     * The table is replaced by the cover with an in-progress message naming the scan;
     * hideWarningMessage runs first so its own topControl update can't undo this.
     */
    public void hideIssueTableScanInProgress( String scanName ) {
        hideWarningMessage();
        updateIssueTableCoverStatusTextRunning( scanName );
        warningOrTableLayout.topControl = coverIssuesTableComposite;
    }

    /**
     * The error text depends on failed versus cancelled; in AUTO mode the cover text is updated
     * but the cover is not moved on top.
     */
    public void hideIssueTableScanError( boolean failed ) {
        hideWarningMessage();

        String errorText;
        if ( failed ) {
            errorText = Messages.getMessage( "IssuesViewIssueTableCoverScanFailed" );
        } else {
            errorText = Messages.getMessage( "IssuesViewIssueTableCoverScanCancelled" );
        }

        updateIssueTableCoverStatusTextError( errorText );
        if ( getCurrentScanMode() != ScanMode.AUTO ) {
            warningOrTableLayout.topControl = coverIssuesTableComposite;
        }
    }

    /**
     * The details link reads viewScanDetailsAction when clicked, so an action installed later
     * through setOpenScanDetailsPopoverAction still applies.
     */
    private void updateIssueTableCoverStatusTextRunning( String scanName ) {
        StyledTextContentBuilder inProgressScan = StyledTextContentBuilder.newBuilder()
            .addBoldText( MessageFormat.format( Messages.getMessage( "IssuesViewIssueTableCoverScanInProgress" ), scanName ) )
            .addUnstyledText( "\n" )
            .addUnstyledText( Messages.getMessage( "IssuesViewIssueTableCoverTableWillRefresh" ) )
            .addUnstyledText( "\n\n" )
            .addLink( Messages.getMessage( "IssuesViewIssueTableCoverScanDetailsLink" ), "showScanDetails",
                id -> viewScanDetailsAction.run() );
        coverIssuesTableComposite.setInProgressState( inProgressScan );
    }

    /**
     * Uses the current overlay image from updateLastManualScanResult. Setting the item count to 1
     * leaves the table non-empty, so a later isIssuesTableEmpty returns false.
     */
    private void updateIssueTableCoverStatusTextError( String errorText ) {
        StyledTextContentBuilder lastScanResultLink = StyledTextContentBuilder.newBuilder()
            .addBoldText( errorText )
            .addUnstyledText( "\n\n" )
            .addLink( Messages.getMessage( "IssuesViewIssueTableCoverShowOldIssuesLink" ), "showOldIssues",
                ignored -> showOldIssuesAction.run() );
        coverIssuesTableComposite.setCompletedState( lastScanOverlaySupplier.get(), lastScanResultLink );

        issuesTable.setItemCount( 1 );
    }

    public void setOpenScanDetailsPopoverAction( Runnable action ) {
        viewScanDetailsAction = action;
    }

    /**
     * An empty table is never put on top; whatever cover or warning is showing stays in place.
     */
    public void showIssueTable() {
        if ( !isIssuesTableEmpty() ) {
            warningOrTableLayout.topControl = issuesTable;
        }
    }

    public void setShowOldIssuesAction( Runnable action ) {
        showOldIssuesAction = action;
    }

    public void setUserSearchFilterAction( Consumer<String> action ) {
        this.updateUserSearchFilterAction = action;
    }

    /**
     * Only the box text changes; the filter action runs when invokeFilterAction is called.
     */
    public void setUserSearchString( String searchString ) {
        searchBox.setText( searchString );
    }

    /**
     * Puts the startup-error panel on top, lays it out at once, and forces the failed icon
     * regardless of scan mode or the last result.
     */
    public void setSigmaWarningTop() {
        warningOrTableLayout.topControl = sigmaStartupWarning;
        warningOrTableComposite.layout();

        getLastScanStatusIcon()
            .setImage( ImageUtils.getImage( ImageKey.SCAN_RESULT_FAILED_ICON ) );
    }

    public void resetScrollPane() {
    }

    public void setScrollPaneBorder( boolean showBorder ) {
    }

    /**
     * This view never provides a details component, so callers always receive an empty Optional.
     */
    public Optional<DetailViewComponent> getIssueDetailsComponent() {
        return Optional.empty();
    }
}
