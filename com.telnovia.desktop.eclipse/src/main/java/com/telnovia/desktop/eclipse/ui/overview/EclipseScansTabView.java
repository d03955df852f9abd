/*
 * Builds an SWT panel that lists per-file scan records in a JFace table, shows two full-scan
 * status rows above it, and can swap the whole panel for a popover container through a
 * StackLayout. Data comes in through public update methods that dispatch onto the main thread with
 * Threading.runOnMainThread and then set widget text, icons, visibility and layout. User actions
 * (double clicks, clicks in the reason or retry cells, header clicks, column moves, search typing,
 * copy shortcuts) go out through Consumer callbacks, which stay EmptyConsumer instances until a
 * setter replaces them. Each column's creation index equals its ScansTabColumnsEnum ordinal, and
 * several handlers find the retry column by its empty header text. setModel is the only place the
 * sorter is created, so it has to run before sorting is used.
 */
package com.telnovia.desktop.eclipse.ui.overview;

import com.telnovia.desktop.core.annotations.CovIgnoreTa;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.desktop.core.models.scans.FileScanInfo;
import com.telnovia.desktop.core.models.scans.ScansFilter;
import com.telnovia.desktop.core.models.scans.ScansFilterState;
import com.telnovia.desktop.core.models.scans.ScansSortState;
import com.telnovia.desktop.core.models.utils.ViewUtils;
import com.telnovia.desktop.core.models.view.ScansTabColumnState;
import com.telnovia.desktop.core.models.view.ScansTabModel;
import com.telnovia.desktop.core.models.view.ScansTabModelImpl;
import com.telnovia.desktop.core.models.view.ScansTabView;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.ArchUtils;
import com.telnovia.desktop.core.utils.DesktopIOUtils;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.resources.EclipseResource;
import com.telnovia.desktop.eclipse.ui.EclipsePopoverDisplayingView;
import com.telnovia.desktop.eclipse.ui.components.AnimatedSpinner;
import com.telnovia.desktop.eclipse.ui.components.RetryCancelButton;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;
import com.telnovia.desktop.eclipse.ui.views.ColumnInfo;
import com.telnovia.desktop.eclipse.ui.views.ColumnInfoViewLabelProvider;
import com.telnovia.desktop.eclipse.ui.views.ColumnTruncationStyle;
import com.telnovia.desktop.eclipse.utils.EclipseProjectUtils;
import com.telnovia.sig.desktop.controller.Message;
import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfoFilterItem;
import com.telnovia.sig.desktop.controller.services.analysis.ScanState;

import java.io.File;
import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/*
 * Scan Overview in Eclipse
 */
public class EclipseScansTabView extends Composite implements ScansTabView, EclipsePopoverDisplayingView {

    /**
     * Shared logger. Failures from main-thread dispatch are logged as warnings or errors and are
     * not rethrown to the caller.
     */
    private static CSLogger logger = Logger.getLogger(EclipseScansTabView.class.getName());

    /**
     * Fixed column set. The declaration order is the column creation order, so each ordinal is
     * also the SWT column index used by createColumns, setupTableColumns and copyRow. Reordering
     * the constants changes those indices everywhere.
     */
    public enum ScansTabColumnsEnum {
        COLUMN_CURRENT_STATUS(ScansTabModelImpl.COLUMN_CURRENT_STATUS, 60),
        /**
         * "retryColumn" is only the ColumnInfo name. setupTableColumns gives this column an empty
         * header, and the mouse, paint and copy code recognise it by that empty header.
         */
        COLUMN_RETRY("retryColumn", 30),
        COLUMN_FILE(ScansTabModelImpl.COLUMN_FILE, 150),
        COLUMN_LOCATION(ScansTabModelImpl.COLUMN_LOCATION, 250),
        COLUMN_LAST_RESULT(ScansTabModelImpl.COLUMN_LAST_RESULT, 110),
        COLUMN_REASON(ScansTabModelImpl.COLUMN_REASON, 150),
        COLUMN_LAST_SCANNED(ScansTabModelImpl.COLUMN_LAST_SCANNED, 120);

        private String columnName;
        private int defaultWidth;

        ScansTabColumnsEnum(String columnName, int defaultWidth) {
            this.columnName = columnName;
            this.defaultWidth = defaultWidth;
        }

        public String getColumnName() {
            return this.columnName;
        }

        public int getDefaultWidth() {
            return this.defaultWidth;
        }
    }

    /**
     * Private copy of the last collection passed to setScansTabTable. A null collection leaves an
     * empty list here.
     */
    private List<FileScanInfo> fileScanInfoItems;

    private TableViewer scansTabTableViewer;
    private Table scansTabTable;
    private Composite scansTabView;
    /**
     * Assigned only in setModel and null until then. Header clicks, setSortState and the test sort
     * helpers all dereference it.
     */
    private ScansTabTableSorter tableSorter;

    /**
     * Stack with two children: scansTabView, the normal content, and popoverComposite. showPopover
     * and hidePopover switch stackLayout.topControl between them.
     */
    private Composite tablePopoverStack;
    private Composite popoverComposite;
    private StackLayout stackLayout;

    private Text searchBox;

    /**
     * Child of warningOrTableComposite. warningOrTableLayout decides whether this composite or the
     * table is on top.
     */
    private Composite warningMessageComposite;
    private Composite warningOrTableComposite;

    private Composite fullScansComposite;
    private StackLayout warningOrTableLayout;

    private Label singleFileScanLabel;
    private Label singleFileScanIconLabel;
    private Label singleFileScanHelpLabel;
    private Label fullScanLabel;
    private Label fullScanIconLabel;

    private Label coverityFullScanHelpLabel;
    private StyledText coverityFullScanTimestampStyledText;
    private Label coverityFullScanSourceIconLabel;
    private Composite coverityFullScanResultOrProgressComposite;
    private Label coverityFullScanResultIconLabel;
    private AnimatedSpinner coverityFullScanProgressAnimatedSpinner;
    private RetryCancelButton coverityRetryCancelButton;

    private Label blackDuckFullScanHelpLabel;
    private StyledText blackDuckFullScanTimestampStyledText;
    private Label blackDuckFullScanSourceIconLabel;
    private Composite blackDuckFullScanResultOrProgressComposite;
    private Label blackDuckFullScanResultIconLabel;
    private AnimatedSpinner blackDuckFullScanProgressAnimatedSpinner;
    private RetryCancelButton blackDuckRetryCancelButton;

    private StyledText blackDuckFullScanErrorStyledText;

    /**
     * Outgoing callbacks. Each starts as an EmptyConsumer and is replaced by its setter, so the
     * handlers call accept without null checks.
     */
    private Consumer<String> fileDbClickAction = new EmptyConsumer<>();
    private Consumer<ReasonActionData> reasonClickAction = new EmptyConsumer<>();
    private Consumer<List<ScansTabColumnState>> onColumnsChange = new EmptyConsumer<>();
    private Consumer<String> updateFilterStringAction = new EmptyConsumer<>();

    private Consumer<Resource> singleFileScanRetryAction = new EmptyConsumer<>();
    private Consumer<String> singleFileScanCancelAction = new EmptyConsumer<>();

    private Font italicFont;

    /**
     * Row height shared by all rows. It stays 0 until the first MeasureItem event with a positive
     * height; see the listener in createControl.
     */
    private int tableRowHeight = 0;
    private static final int tableRowVerticalPadding = 4;

    private static final int fullScanTypeLeftMargin = 16;

    /**
     * Width and height in pixels of the cell that holds either the result icon or the spinner, so
     * swapping the two does not shift the row.
     */
    private static final int resultOrProgressSize = 16;

    /**
     * Identifier given to the link in the second tool row's error text.
     */
    public static final String BD_FULL_SCAN_ERROR_LINK_IDENTIFIER = "blackDuckFullScanErrorIdentifier";
    /**
     * Widget-data key on the second row's result icon. It stores the mouse-up listener so the
     * listener is added only once and can be found and removed later.
     */
    private static final String FULL_SCAN_ERROR_ICON_LISTENER_ID = "fullScanErrorIconListenerId";

    /**
     * Data for the current failure in the second tool row. The error link and the icon listener
     * both read this field when clicked, so replacing it retargets them without registering new
     * listeners.
     */
    private ReasonActionData blackDuckFullScanErrorData;

    public EclipseScansTabView(Composite parent) {
        super(parent, SWT.NONE);

        // Italic version of the default font, with the same face name and height taken from the
        // first FontData entry. This composite owns it and disposes it in the dispose listener
        // below.
        FontData fontData = getFont().getFontData()[0];
        italicFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.ITALIC));

        setLayout(new GridLayout(1, false));
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Create a new container composite to hold everything under
        final Composite baseComposite = new Composite(this, SWT.NONE);
        baseComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        baseComposite.setLayout(createMarginlessLayout());

        // Create a composite that we can switch between the popover and the scans tab table
        // composite on
        tablePopoverStack = new Composite(baseComposite, SWT.NONE);
        tablePopoverStack.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        stackLayout = new StackLayout();
        stackLayout.marginHeight = 0;
        stackLayout.marginWidth = 0;
        tablePopoverStack.setLayout(stackLayout);

        // createControl must run first. It creates scansTabView, warningOrTableComposite and
        // scansTabTable, which setupTableColumns and the create methods below attach to.
        createControl();
        setupTableColumns();

        // create the popover composites once so we can reuse them
        createPopoverComposite();
        createWarningMessageComposite();
        // The first-row builder creates fullScansComposite, and the second-row builder adds its
        // children to it, so these two calls must stay in this order.
        createCoverityFullScansCompositeWithLabels();
        createBlackDuckCompositeWithLabels();
        // Both timestamp texts start with the not-installed message. Because isInstalled is false,
        // they are drawn in italic disabled grey.
        updateCoverityFullScanTimestampText(Messages.getMessage("ScansTabComponent_NotInstalled"),
            Messages.getMessage("ScansTabComponent_NotInstalled"),
            false);

        updateBlackDuckFullScanTimestampText(Messages.getMessage("ScansTabComponent_NotInstalled"),
            Messages.getMessage("ScansTabComponent_NotInstalled"),
            false);

        // Initialize the warning message to the table
        warningOrTableLayout.topControl = scansTabTable;
        warningOrTableComposite.layout();

        // Start with the normal content on top, not the popover.
        stackLayout.topControl = scansTabView;
        tablePopoverStack.layout();

        // Releases the font created above and the spinners. Only the second spinner is
        // null-checked before dispose.
        addDisposeListener(e -> {
            italicFont.dispose();
            coverityFullScanProgressAnimatedSpinner.dispose();

            if (blackDuckFullScanProgressAnimatedSpinner != null) {
                blackDuckFullScanProgressAnimatedSpinner.dispose();
            }
        });
    }

    /**
     * Popover container, built once and returned by getPopoverContainer. It stays hidden until
     * showPopover puts it on top of the stack.
     */
    private void createPopoverComposite() {
        popoverComposite = new Composite(tablePopoverStack, SWT.BORDER);
        popoverComposite.setLayout(createMarginlessLayout());
        popoverComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    /**
     * Empty bordered composite in the warning/table stack. Other code fills it through
     * getWarningMessageComposite and shows it through getWarningOrScansTabViewLayout.
     */
    private void createWarningMessageComposite() {
        warningMessageComposite = new Composite(warningOrTableComposite, SWT.BORDER);
        warningMessageComposite.setLayout(createMarginlessLayout());
        warningMessageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    /**
     * Builds the full-scan heading and a seven-column grid holding the first tool row. That row
     * uses six cells: a help composite spanning two, the result/progress cell, the retry/cancel
     * button, the source icon and the timestamp. The second row's two-cell help composite cannot
     * fit in the remaining seventh column, so GridLayout starts a new line for it.
     */
    private void createCoverityFullScansCompositeWithLabels() {
        Composite fullScanLabelComposite = new Composite(scansTabView, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
        fullScanLabelComposite.setLayoutData(gridData);
        GridLayout fullScanLabelLayout = new GridLayout(2, false);
        fullScanLabelComposite.setLayout(fullScanLabelLayout);
        fullScanLabelLayout.marginWidth = 0;
        fullScanLabelLayout.marginHeight = 0;
        fullScanLabelLayout.verticalSpacing = 0;

        fullScanIconLabel = new Label(fullScanLabelComposite, SWT.NONE);
        fullScanIconLabel.setImage(UIUtils.getScanTypeIcons(com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.Type.Full));

        fullScanLabel = new Label(fullScanLabelComposite, SWT.NONE);
        fullScanLabel.setText(Messages.getMessage("ScansTabComponent_FullScanLabel"));

        fullScansComposite = new Composite(scansTabView, SWT.NONE);
        GridData gd_fullScanComposite = new GridData(SWT.LEFT, SWT.TOP, true, false, 6, 1);
        GridLayout fullScanLayout = new GridLayout(7, false);
        fullScanLayout.marginHeight = 0;
        fullScanLayout.verticalSpacing = 2;
        fullScanLayout.marginLeft = fullScanTypeLeftMargin;

        fullScansComposite.setLayoutData(gd_fullScanComposite);
        fullScansComposite.setLayout(fullScanLayout);

        Composite coverityHelpComposite = new Composite(fullScansComposite, SWT.NONE);
        GridData helpGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);

        coverityHelpComposite.setLayoutData(helpGridData);
        GridLayout helpLabelLayout = new GridLayout(2, false);
        coverityHelpComposite.setLayout(helpLabelLayout);
        helpLabelLayout.marginWidth = 0;
        helpLabelLayout.marginHeight = 0;
        helpLabelLayout.verticalSpacing = 0;

        Label coverityFullScanLabel = new Label(coverityHelpComposite, SWT.NONE);
        coverityFullScanLabel.setText(Messages.getMessage("ScansTabComponent_CoverityScanLabel"));
        coverityFullScanHelpLabel = UIUtils.createHintIcon(coverityHelpComposite,
            Messages.getMessage("ScansTabComponent_FullScanHelpLabelText"));

        // Fixed 16x16 cell holding the result label and the spinner together. updateResultLabels
        // sets both visible and exclude on each so that only one takes up the space.
        coverityFullScanResultOrProgressComposite = new Composite(fullScansComposite, SWT.NONE);
        GridData resultOrProgressGridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        resultOrProgressGridData.widthHint = resultOrProgressSize;
        resultOrProgressGridData.heightHint = resultOrProgressSize;
        coverityFullScanResultOrProgressComposite.setLayoutData(resultOrProgressGridData);
        GridLayout resultOrProgressGridLayout = new GridLayout();
        resultOrProgressGridLayout.marginWidth = 0;
        resultOrProgressGridLayout.marginHeight = 0;
        // Set after setLayoutData, but on the same GridData object, so it still applies at the
        // next layout.
        resultOrProgressGridData.horizontalIndent = 10;

        coverityFullScanResultOrProgressComposite.setLayout(resultOrProgressGridLayout);

        coverityFullScanResultIconLabel = new Label(coverityFullScanResultOrProgressComposite, SWT.NONE);
        coverityFullScanResultIconLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

        // The spinner starts stopped, hidden and excluded from layout. The result label owns the
        // cell until a Running state arrives.
        coverityFullScanProgressAnimatedSpinner = new AnimatedSpinner(coverityFullScanResultOrProgressComposite, SWT.NONE, false, resultOrProgressSize, resultOrProgressSize);
        coverityFullScanProgressAnimatedSpinner.stop();

        GridData progressGridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        progressGridData.exclude = true;
        progressGridData.widthHint = 16;
        progressGridData.heightHint = 16;
        coverityFullScanProgressAnimatedSpinner.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));
        coverityFullScanProgressAnimatedSpinner.setLayoutData(progressGridData);
        coverityFullScanProgressAnimatedSpinner.setVisible(false);
        coverityFullScanProgressAnimatedSpinner.setToolTipText(Messages.getMessage("ScansTabComponent_ScanInProgress"));

        coverityRetryCancelButton = new RetryCancelButton(fullScansComposite, SWT.NONE);
        GridData retryCancelGridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        // The negative indent pulls the button 5 pixels toward the result cell.
        retryCancelGridData.horizontalIndent = -5;
        coverityRetryCancelButton.setLayoutData(retryCancelGridData);

        coverityFullScanSourceIconLabel = new Label(fullScansComposite, SWT.NONE);
        GridData sourceGridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        sourceGridData.horizontalIndent = 10;
        sourceGridData.widthHint = 16;
        sourceGridData.heightHint = 16;
        coverityFullScanSourceIconLabel.setLayoutData(sourceGridData);

        coverityFullScanTimestampStyledText = new StyledText(fullScansComposite, SWT.READ_ONLY);
        GridData timestampData = new GridData();
        timestampData.horizontalIndent = 10;
        coverityFullScanTimestampStyledText.setLayoutData(timestampData);
        // A null caret keeps the read-only text from showing an insertion cursor.
        coverityFullScanTimestampStyledText.setCaret(null);

        // A copy key release on the timestamp calls copyLastCoverityFullScanTimeStamp. That method
        // copies the tooltip text, not the visible text.
        UIUtils.addCopyListenerToControlToKeyReleased(coverityFullScanTimestampStyledText,
            this::copyLastCoverityFullScanTimeStamp);

        // Whenever the grid is resized, every child is re-packed to its preferred size.
        fullScansComposite.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                redrawFullScanComposite();
            }
        });
    }

    /**
     * Builds the second tool row the same way as the first, in the same grid and after it. It also
     * adds a hidden error text as the row's seventh cell, which updateBlackDuckFullScanError fills
     * and shows.
     */
    private void createBlackDuckCompositeWithLabels() {
        Composite blackDuckHelpComposite = new Composite(fullScansComposite, SWT.NONE);
        GridData helpGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        blackDuckHelpComposite.setLayoutData(helpGridData);
        GridLayout helpLabelLayout = new GridLayout(2, false);
        blackDuckHelpComposite.setLayout(helpLabelLayout);
        helpLabelLayout.marginWidth = 0;
        helpLabelLayout.marginHeight = 0;
        helpLabelLayout.verticalSpacing = 0;

        Label blackDuckFullScanLabel = new Label(blackDuckHelpComposite, SWT.NONE);
        blackDuckFullScanLabel.setText(Messages.getMessage("ScansTabComponent_BlackDuckScanLabel"));
        blackDuckFullScanHelpLabel = UIUtils.createHintIcon(blackDuckHelpComposite,
            Messages.getMessage("ScansTabComponent_BlackDuckScanHelpLabelText"));

        blackDuckFullScanResultOrProgressComposite = new Composite(fullScansComposite, SWT.NONE);
        GridData resultOrProgressGridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        resultOrProgressGridData.widthHint = resultOrProgressSize;
        resultOrProgressGridData.heightHint = resultOrProgressSize;
        // Here the indent is set before setLayoutData; the effect matches the first row.
        resultOrProgressGridData.horizontalIndent = 10;
        blackDuckFullScanResultOrProgressComposite.setLayoutData(resultOrProgressGridData);
        GridLayout resultOrProgressGridLayout = new GridLayout();
        resultOrProgressGridLayout.marginWidth = 0;
        resultOrProgressGridLayout.marginHeight = 0;

        blackDuckFullScanResultOrProgressComposite.setLayout(resultOrProgressGridLayout);

        blackDuckFullScanResultIconLabel = new Label(blackDuckFullScanResultOrProgressComposite, SWT.NONE);
        blackDuckFullScanResultIconLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

        blackDuckFullScanProgressAnimatedSpinner = new AnimatedSpinner(blackDuckFullScanResultOrProgressComposite, SWT.NONE, false, resultOrProgressSize, resultOrProgressSize);
        blackDuckFullScanProgressAnimatedSpinner.stop();

        GridData progressGridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        progressGridData.exclude = true;
        progressGridData.widthHint = 16;
        progressGridData.heightHint = 16;
        blackDuckFullScanProgressAnimatedSpinner.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));
        blackDuckFullScanProgressAnimatedSpinner.setLayoutData(progressGridData);
        blackDuckFullScanProgressAnimatedSpinner.setVisible(false);
        blackDuckFullScanProgressAnimatedSpinner.setToolTipText(Messages.getMessage("ScansTabComponent_ScanInProgress"));

        blackDuckRetryCancelButton = new RetryCancelButton(fullScansComposite, SWT.NONE);
        GridData retryCancelGridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        retryCancelGridData.horizontalIndent = -5;
        blackDuckRetryCancelButton.setLayoutData(retryCancelGridData);

        blackDuckFullScanSourceIconLabel = new Label(fullScansComposite, SWT.NONE);
        GridData sourceGridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        sourceGridData.horizontalIndent = 10;
        sourceGridData.widthHint = 16;
        sourceGridData.heightHint = 16;
        blackDuckFullScanSourceIconLabel.setLayoutData(sourceGridData);

        blackDuckFullScanTimestampStyledText = new StyledText(fullScansComposite, SWT.READ_ONLY);
        GridData timestampData = new GridData();
        timestampData.horizontalIndent = 10;
        blackDuckFullScanTimestampStyledText.setLayoutData(timestampData);
        blackDuckFullScanTimestampStyledText.setCaret(null);
        UIUtils.addCopyListenerToControlToKeyReleased(blackDuckFullScanTimestampStyledText,
            this::copyLastBlackDuckFullScanTimestamp);

        // Seventh cell of the second row. It stays hidden and empty until a Complete scan with a
        // Failed result and a non-empty user-facing error arrives.
        blackDuckFullScanErrorStyledText = new StyledText(fullScansComposite, SWT.READ_ONLY);
        GridData errorGridData = new GridData();
        errorGridData.horizontalIndent = 10;
        blackDuckFullScanErrorStyledText.setLayoutData(errorGridData);
        blackDuckFullScanErrorStyledText.setCaret(null);
        blackDuckFullScanErrorStyledText.setVisible(false);
    }

    /**
     * One-column GridLayout with zero margins, shared by the container composites so nested panels
     * add no spacing of their own.
     */
    private GridLayout createMarginlessLayout() {
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;

        return gridLayout;
    }

    /**
     * Builds scansTabView. It has a top line (single-file icon, label, hint icon, search box) and
     * a stack holding the table and the warning composite. It then wires the table's mouse,
     * measure and copy listeners and creates the viewer.
     */
    private void createControl() {
        scansTabView = new Composite(tablePopoverStack, SWT.NONE);
        scansTabView.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        scansTabView.setLayout(createMarginlessLayout());

        Composite topSectionComposite = new Composite(scansTabView, SWT.NONE);
        GridData gd_singleFileScanComposite = new GridData(SWT.LEFT, SWT.TOP, true, false, 3, 1);

        topSectionComposite.setLayoutData(gd_singleFileScanComposite);
        // Five columns: the icon, the label, the hint icon and the two-column search box.
        GridLayout layout = new GridLayout(5, false);
        layout.marginWidth = 0;
        topSectionComposite.setLayout(layout);

        singleFileScanIconLabel = new Label(topSectionComposite, SWT.NONE);
        singleFileScanIconLabel.setImage(UIUtils.getScanTypeIcons(com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.Type.File));

        singleFileScanLabel = new Label(topSectionComposite, SWT.NONE);
        singleFileScanLabel.setText(Messages.getMessage("ScansTabComponent_SingleFileScanLabel"));
        singleFileScanHelpLabel = UIUtils.createHintIcon(topSectionComposite,
            Messages.getMessage("ScansTabComponent_SingleFileScanHelpLabelText"));

        Composite searchBoxComposite = new Composite(topSectionComposite, SWT.BORDER);
        GridData gd_searchBoxComposite = new GridData(SWT.RIGHT, SWT.NONE, true, false, 2, 1);
        // Fixed width for the search box. The composite is right-aligned and grabs the leftover
        // horizontal space.
        gd_searchBoxComposite.widthHint = 180;
        searchBoxComposite.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        searchBoxComposite.setLayoutData(gd_searchBoxComposite);
        searchBoxComposite.setLayout(new GridLayout(2, false));

        Label searchBoxIcon = new Label(searchBoxComposite, SWT.NONE);
        searchBoxIcon.setImage(UIUtils.getSearchIcon());

        searchBox = new Text(searchBoxComposite, SWT.NONE);
        searchBox.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Every key release sends the box's whole current text to the filter callback, so
        // deletions and pastes typed from the keyboard also update the filter.
        searchBox.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                updateFilterStringAction.accept(searchBox.getText());
            }
        });

        warningOrTableComposite = new Composite(scansTabView, SWT.NONE);
        warningOrTableLayout = new StackLayout();
        warningOrTableComposite.setLayout(warningOrTableLayout);
        warningOrTableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        warningOrTableComposite.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

        // MULTI allows several rows to be selected for copyRow. FULL_SELECTION highlights whole
        // rows. VIRTUAL lets SWT create items as they are needed.
        scansTabTable = new Table(warningOrTableComposite, SWT.MULTI | SWT.TOP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER
            | SWT.FULL_SELECTION | SWT.VIRTUAL);
        scansTabTable.setHeaderVisible(true);
        scansTabTable.setLinesVisible(true);
        scansTabTable.setLayoutData(new GridData(GridData.FILL_BOTH));

        scansTabTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDoubleClick(MouseEvent event) {
                // A double click acts only when exactly one row is selected; no selection or a
                // multi-row selection is ignored.
                if (scansTabTable.getSelectionCount() != 1) {
                    return;
                }

                // Each row's data is the FileScanInfo element the viewer bound to it. Only its
                // path goes to the double-click callback.
                TableItem selectedRow = scansTabTable.getSelection()[0];
                Object element = selectedRow.getData();

                if (element instanceof FileScanInfo) {
                    fileDbClickAction.accept(((FileScanInfo) element).getFilePath());
                }
            }

            @Override
            @CovIgnoreTa(author = "dev_a", reason = "Don't know what pixels are within the Scan table's reason column during test", cimpop = 366468)
            public void mouseUp(MouseEvent event) {
                // Maps the click point to a row, then checks each column's bounds by creation
                // index. It acts on the first cell that contains the point and uses that column's
                // header text to decide what to do. Clicks outside any row return at once.
                Point pt = new Point(event.x, event.y);

                TableItem item = scansTabTable.getItem(pt);
                int len = scansTabTable.getColumnCount();

                if (item == null) {
                    return;
                }

                for (int i = 0; i < len; i++) {
                    Rectangle rect = item.getBounds(i);

                    if (rect.contains(pt)) {
                        String title = scansTabTable.getColumn(i).getText();
                        Object element = item.getData();

                        // Reason cell: the notification and file path are forwarded only when the
                        // notification id is non-empty. In both cases the handler stops here.
                        if (title.equals(ScansTabModelImpl.COLUMN_REASON) && element instanceof FileScanInfo) {
                            NotificationMessage alert = new NotificationMessage(((FileScanInfo) element).getNotificationMessage());
                            String scanFilePath = ((FileScanInfo) element).getFilePath();

                            if (StringUtils.isNotEmpty(alert.getId())) {
                                reasonClickAction.accept(new ReasonActionData(alert, scanFilePath));
                            }

                            return;
                        } else if (title.isEmpty() && element instanceof FileScanInfo) {
                            // An empty header means the retry column. Complete rows start a new
                            // scan of the file, Running rows cancel the job with the row's job id,
                            // and any other state does nothing.
                            FileScanInfo info = (FileScanInfo) element;
                            ScanState.State scanState = info.getState();

                            if (scanState == ScanState.State.Complete) {
                                try {
                                    // The row path must resolve to an editor file. A null result
                                    // is only logged, and any exception during the lookup or the
                                    // retry callback is logged instead of propagated.
                                    IFile file = EclipseProjectUtils.findEditorFile(info.getFilePath());

                                    if (file != null) {
                                        EclipseResource resource = new EclipseResource(file);
                                        singleFileScanRetryAction.accept(resource);
                                    } else {
                                        logger.error("Could not find editor file while attempting to trigger user-requested scan. Filepath: " + info.getFilePath());
                                    }
                                } catch (Exception e) {
                                    logger.error("Error occurred while attempting to trigger user-requested scan of file " + info.getFilePath(), e);
                                }
                            } else if (scanState == ScanState.State.Running) {
                                singleFileScanCancelAction.accept(info.getJobId());
                            }

                            return;
                        }
                    }
                }
            }
        });

        // Forces one height on every row: the first positive measured height plus 4 pixels of
        // padding, so 18 becomes 22. Later measurements are overwritten with that value. Until one
        // arrives, the height is set to 0.
        scansTabTable.addListener(SWT.MeasureItem, event -> {
            if (tableRowHeight == 0 && event.height > 0) {
                tableRowHeight = event.height + tableRowVerticalPadding;
            }
            event.height = tableRowHeight;
        });

        // The copy shortcut on the table copies the selected rows through copyRow.
        UIUtils.addCopyListenerToControl(scansTabTable, this::copyRow);

        scansTabTableViewer = new TableViewer(scansTabTable);
        // Hash lookup lets the viewer find an element's item by hashing. That makes FileScanInfo's
        // equals and hashCode decide which item an element maps to.
        scansTabTableViewer.setUseHashlookup(true);

        // The input can be any array or collection, and each element becomes one row.
        scansTabTableViewer.setContentProvider(new ArrayContentProvider());
    }

    public void setOnFileDoubleClickAction(Consumer<String> fileDbClickAction) {
        this.fileDbClickAction = fileDbClickAction;
    }

    /**
     * Creates one TableColumn per ColumnInfo in ordinal order, then adds the painter for the retry
     * column. If the table is already disposed, no columns are created.
     */
    private void setupTableColumns() {
        if (scansTabTable.isDisposed()) {
            return;
        }

        final  ColumnInfo[] columnInfo = createColumns();

        for (int i = 0; i < columnInfo.length; i++) {
            final ColumnInfo col = columnInfo[i];
            final TableColumn column = new TableColumn(scansTabTable, SWT.LEFT);
            // The header text also serves as the column key. The retry column gets "" and the
            // others get their ColumnInfo names, which the mouse, sort, paint and column-state
            // code compare against.
            column.setText(i == ScansTabColumnsEnum.COLUMN_RETRY.ordinal() ? "" : col.getName());
            // Only the last-result column has a fixed width.
            column.setResizable(i != ScansTabColumnsEnum.COLUMN_LAST_RESULT.ordinal());
            column.setMoveable(true);
            column.setWidth(col.getWidth());
            column.addSelectionListener(getSelectionAdapter(column));
            // Moving any column reports the full order and all widths through onColumnsChange.
            column.addListener(SWT.Move, getColumnsOrderChangeListener());

            // Columns with LEFT truncation (only the location column here) refresh the viewer each
            // time they are resized.
            if (col.geTableTruncationStyle() == ColumnTruncationStyle.LEFT) {
                column.addControlListener(new ControlAdapter() {
                    @Override
                    public void controlResized(ControlEvent e) {
                        scansTabTableViewer.refresh(false);
                    }
                });
            }

            final TableViewerColumn tcol = new TableViewerColumn(scansTabTableViewer, column);
            tcol.setLabelProvider(new ColumnInfoViewLabelProvider(col));
        }

        // Enables per-cell tooltips, taken from each label provider's getToolTipText.
        ColumnViewerToolTipSupport.enableFor(scansTabTableViewer);

        // Draw the retry/cancel image centred in the header-less column
        scansTabTable.addListener(SWT.PaintItem, event -> {
            // event.index is the creation index, so the empty-header check finds the retry column
            // wherever the user has moved it.
            final String headerText = scansTabTable.getColumn(event.index).getText();

            if ("".equals(headerText)) {
                final TableItem item = (TableItem) event.item;
                // The image is whatever is stored on the item under "Retry Cancel Key". When
                // nothing is stored, nothing is drawn.
                final Image image = (Image) item.getData("Retry Cancel Key");

                if (image != null) {
                    int width = scansTabTable.getColumn(event.index).getWidth();
                    int height = item.getBounds().height;
                    int x = image.getBounds().width;
                    int y = image.getBounds().height;

                    // Centres the image in the cell. For a 30-pixel column and a 16-pixel image, x
                    // = 15 - 8 = 7, then offset by event.x. A non-positive offset, meaning the
                    // image is wider or taller than the cell, falls back to the cell's left or top
                    // edge.
                    x = width / 2 - x / 2;
                    y = height / 2 - y / 2;

                    x = x <= 0 ? event.x : x + event.x;
                    y = y <= 0 ? event.y : y + event.y;

                    event.gc.drawImage(image, x, y);
                }
            }
        });

        scansTabTable.layout();
        scansTabTable.pack();
    }

    /**
     * Returns one ColumnInfo per enum constant, stored at that constant's ordinal. Each anonymous
     * subclass turns a FileScanInfo row into text, image and tooltip. Any other element type
     * yields null.
     */
    private ColumnInfo[] createColumns() {
        final ColumnInfo[] columns = new ColumnInfo[ScansTabColumnsEnum.values().length];

        // Status column: icon and tooltip only, both derived from the scan state; the text is
        // always null.
        columns[ScansTabColumnsEnum.COLUMN_CURRENT_STATUS.ordinal()] = new ColumnInfo(ScansTabModelImpl.COLUMN_CURRENT_STATUS, ScansTabColumnsEnum.COLUMN_CURRENT_STATUS.getDefaultWidth()) {
            @Override
            public String getColumnText(final Object element) {
                return null;
            }

            @CovIgnoreTa(author = "dev_b", reason = "cannot test tooltip", cimpop = 381081)
            public String getToolTipText(final Object element) {
                if (element instanceof FileScanInfo) {
                    return FileScanInfo.getCurrentStatusString(((FileScanInfo) element).getState());
                }
                return null;
            }

            @Override
            public Image getImage(final Object element) {
                if (element instanceof FileScanInfo) {
                    return UIUtils.getScansTableCurrentStatusIcon(((FileScanInfo) element).getState());
                }
                return null;
            }
        };

        // Retry column: Complete shows the retry icon with the "scan next" tooltip, Running shows
        // the cancel icon with the cancel tooltip, and other states show neither. This matches the
        // click actions in mouseUp.
        columns[ScansTabColumnsEnum.COLUMN_RETRY.ordinal()] = new ColumnInfo("retryColumn", ScansTabColumnsEnum.COLUMN_RETRY.getDefaultWidth()) {
            @Override
            public String getColumnText(final Object element) {
                return null;
            }

            @CovIgnoreTa(author = "dev_b", reason = "cannot test tooltip", cimpop = 381081)
            public String getToolTipText(final Object element) {
                if (element instanceof FileScanInfo) {
                    ScanState.State state = ((FileScanInfo) element).getState();

                    if (state == ScanState.State.Complete) {
                        return Messages.getMessage("ScansTabComponent_ScanNext");
                    } else if (state == ScanState.State.Running) {
                        return Messages.getMessage("ScansTabComponent_CancelScan");
                    }
                }

                return null;
            }

            @Override
            public Image getImage(final Object element) {
                if (element instanceof FileScanInfo) {
                    ScanState.State state = ((FileScanInfo) element).getState();

                    if (state == ScanState.State.Complete) {
                        return UIUtils.RETRY_ICON;
                    } else if (state == ScanState.State.Running) {
                        return UIUtils.CANCEL_ICON;
                    }
                }

                return null;
            }
        };

        columns[ScansTabColumnsEnum.COLUMN_FILE.ordinal()] = new ColumnInfo(ScansTabModelImpl.COLUMN_FILE, ScansTabColumnsEnum.COLUMN_FILE.getDefaultWidth()) {
            @Override
            public String getColumnText(final Object element) {
                if (element instanceof FileScanInfo) {
                    String filePath = ((FileScanInfo) element).getFilePath();
                    // The file column shows the name after the last separator, so "/a/b/C.java"
                    // gives "C.java". The tooltip repeats it.
                    return FilenameUtils.getName(filePath);
                }
                return null;
            }

            @CovIgnoreTa(author = "dev_c", reason = "cannot test tooltip", cimpop = {})
            public String getToolTipText(final Object element) {
                return getColumnText(element);
            }
        };

        // The location column shows the path prefix including the trailing separator, "/a/b/" for
        // the same example. It uses LEFT truncation, which registers the resize refresh in
        // setupTableColumns.
        columns[ScansTabColumnsEnum.COLUMN_LOCATION.ordinal()] = new ColumnInfo(ScansTabModelImpl.COLUMN_LOCATION,
            ScansTabColumnsEnum.COLUMN_LOCATION.getDefaultWidth(), ColumnTruncationStyle.LEFT) {
            @Override
            public String getColumnText(final Object element) {
                if (element instanceof FileScanInfo) {
                    String filePath = ((FileScanInfo) element).getFilePath();
                    return FilenameUtils.getFullPath(filePath);
                }
                return null;
            }

            @CovIgnoreTa(author = "dev_c", reason = "cannot test tooltip", cimpop = {})
            public String getToolTipText(final Object element) {
                return getColumnText(element);
            }
        };

        columns[ScansTabColumnsEnum.COLUMN_LAST_RESULT.ordinal()] = new ColumnInfo(ScansTabModelImpl.COLUMN_LAST_RESULT,
            ScansTabColumnsEnum.COLUMN_LAST_RESULT.getDefaultWidth()) {
            @Override
            public String getColumnText(final Object element) {
                if (element instanceof FileScanInfo) {
                    return ((FileScanInfo) element).getLastResultString();
                }
                return null;
            }

            // Tooltips are switched off for this column by returning null.
            @Override
            public String getToolTipText(Object element) {
                return null;
            }

            @Override
            public Image getImage(final Object element) {
                if (element instanceof FileScanInfo) {
                    // One icon per last result. Unspecified, UNRECOGNIZED and any other value get
                    // no icon.
                    switch (((FileScanInfo) element).getLastResult()) {
                    case Unspecified:
                        return null;
                    case Succeeded:
                        return UIUtils.getThumbsUpIcon();
                    case Failed:
                        return UIUtils.getAlertSeverityIcon(Message.Severity.Error);
                    case Cancelled:
                        return UIUtils.getCancelledIcon();
                    case UNRECOGNIZED:
                    default:
                    	break;
                    }
                }
                return null;
            }
        };

        columns[ScansTabColumnsEnum.COLUMN_REASON.ordinal()] = new ColumnInfo(ScansTabModelImpl.COLUMN_REASON,
            ScansTabColumnsEnum.COLUMN_REASON.getDefaultWidth()) {
            @Override
            public String getColumnText(final Object element) {
                if (element instanceof FileScanInfo) {
                    FileScanInfo info = (FileScanInfo) element;

                    // Reason text appears only for Failed results, using the most concise error.
                    // All other results show an empty string.
                    if (info.getLastResult() == com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.Result.Failed) {
                        return info.getMostConciseError();
                    }

                    return "";
                }
                return null;
            }

            @CovIgnoreTa(author = "dev_c", reason = "cannot test tooltip", cimpop = {})
            public String getToolTipText(Object element) {
                return null;
            }
        };

        columns[ScansTabColumnsEnum.COLUMN_LAST_SCANNED.ordinal()] = new ColumnInfo(ScansTabModelImpl.COLUMN_LAST_SCANNED,
            ScansTabColumnsEnum.COLUMN_LAST_SCANNED.getDefaultWidth()) {

            @Override
            public String getColumnText(final Object element) {
                if (element instanceof FileScanInfo) {
                    FileScanInfo scan = (FileScanInfo) element;

                    // Once any result exists, the cell shows the time elapsed since the analysis.
                    // Unspecified means the file was never scanned, so it shows the "Never"
                    // message. The tooltip gives the absolute formatted instant, or "" when never
                    // scanned.
                    if (scan.getLastResult() != com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.Result.Unspecified) {
                        Duration duration = scan.getCurrentAnalysisTimeDelta();
                        return ViewUtils.getElapsedTimeUntilNow(duration);
                    }

                    return Messages.getMessage("Never");
                }
                return null;
            }

            @CovIgnoreTa(author = "dev_c", reason = "cannot test tooltip", cimpop = {})
            public String getToolTipText(final Object element) {
                if (element instanceof FileScanInfo) {
                    FileScanInfo scan = (FileScanInfo) element;

                    if (scan.getLastResult() != com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.Result.Unspecified) {
                        Instant lastScanned = scan.getAnalysisTimeInstant();
                        return ViewUtils.DATETIME_FORMATTER.format(lastScanned);
                    }

                    return "";
                }
                return null;
            }
        };

        return columns;
    }

    @Override
    public void setModel(ScansTabModel model) {
        scansTabTableViewer.setInput(fileScanInfoItems);
        updateColumns(model.getColumnsOrder());
        tableSorter = new ScansTabTableSorter(model.getSortAction());
    }

    /**
     * Applies a saved sort on the main thread; null is ignored. getColumn returns null when no
     * header matches the sort field, and updateSortUI then passes that null on.
     */
    public void setSortState(ScansSortState sortState) {
        if (sortState == null) {
            return;
        }

        try {
            Threading.runOnMainThread(ignored -> {
                tableSorter.setSortOrder(sortState.getSortField(), sortState.isAscending());
                updateSortUI(getColumn(tableSorter.getSortColumn()), tableSorter.getDirection());
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error setting Scans section sort", e);
        }
    }

    /**
     * Linear search by header text that returns the first match or null. An empty string matches
     * the retry column.
     */
    private TableColumn getColumn(String header) {
        for (TableColumn column : scansTabTable.getColumns()) {
            if (column.getText().equals(header)) {
                return column;
            }
        }
        return null;
    }

    /**
     * Returns true even when dispatch fails; the failure is only logged.
     */
    public boolean updateScansTabTable(Collection<FileScanInfo> fileScanInfoItems) {
        try {
            Threading.runOnMainThread(ignored -> {
                setScansTabTable(fileScanInfoItems);
                return null;
            });
        } catch (ExecutionException e1) {
            logger.warn("Error occurred during updating Scans section table");
        }

        return true;
    }

    /**
     * Does nothing once disposed. Null input clears the rows and leaves an empty list in the
     * field. Otherwise the field gets a copy while the viewer receives the given collection.
     * Redraw is turned off around setInput and refresh and turned back on in finally, even if
     * either call throws.
     */
    private void setScansTabTable(Collection<FileScanInfo> fileScanInfoItems) {
        if (!isDisposed() && scansTabTableViewer != null) {
            if (fileScanInfoItems == null) {
                this.fileScanInfoItems = new ArrayList<>();
                scansTabTableViewer.setInput(null);
            } else {
                this.fileScanInfoItems = new ArrayList<>(fileScanInfoItems);
                
                try {
                	scansTabTable.setRedraw(false);
                                    
                    scansTabTableViewer.setInput(fileScanInfoItems);
                	scansTabTableViewer.refresh();
                } finally {
                	scansTabTable.setRedraw(true);
                }                
            }
        }
    }

    @CovIgnoreTa(author = "dev_d", cimpop = 0, reason = "Called through EclipseStatusView.showScansTabView() which cannot be tested")
    public void refreshScansTab() {
        scansTabTable.update();
        fullScansComposite.layout();
        fullScansComposite.pack();
    }

    /**
     * On the main thread, updates the first row's result cell and button from fullScanInfo, then
     * re-packs the grid so the new icon sizes show.
     */
    public void updateCoverityFullScanStatus(FileScanInfo fullScanInfo) {
        try {
            Threading.runOnMainThread(ignored -> {
                updateResultLabels(fullScanInfo,
                    coverityFullScanResultIconLabel,
                    coverityFullScanProgressAnimatedSpinner,
                    coverityRetryCancelButton);
                redrawFullScanComposite();
                return null;
            });
        } catch (ExecutionException e1) {
            logger.warn("Error occurred while updating full scan status");
        }
    }

    /**
     * Does the same for the second row, then updates its error line. The order matters:
     * updateResultLabels may set a null tooltip on a failed result, and the error update can then
     * set the generic failure tooltip over it.
     */
    public void updateBlackDuckFullScanStatus(FileScanInfo fullScanInfo) {
        try {
            Threading.runOnMainThread(ignored -> {
                updateResultLabels(fullScanInfo,
                    blackDuckFullScanResultIconLabel,
                    blackDuckFullScanProgressAnimatedSpinner,
                    blackDuckRetryCancelButton);
                updateBlackDuckFullScanError(fullScanInfo);
                redrawFullScanComposite();
                return null;
            });
        } catch (ExecutionException e1) {
            logger.warn("Error occurred while updating full scan status");
        }
    }

    public void updateCoverityFullScanTimestampText(String fullScanText, String fullScanTextToolTip, boolean isCoverityInstalled) {
        updateFullScanTimestampText(coverityFullScanTimestampStyledText, fullScanText, fullScanTextToolTip, isCoverityInstalled);
    }

    public void updateBlackDuckFullScanTimestampText(String fullScanText, String fullScanTextToolTip, boolean isBlackDuckInstalled) {
        updateFullScanTimestampText(blackDuckFullScanTimestampStyledText, fullScanText, fullScanTextToolTip, isBlackDuckInstalled);
    }

    /**
     * On the main thread, sets the text and tooltip and applies one StyleRange. When not
     * installed, the range covers the whole text in italic disabled grey; a 13-character message
     * gets start 0 and length 13. When installed, the range keeps its default zero length and the
     * grid is re-packed.
     */
    public void updateFullScanTimestampText(StyledText timestamp, String fullScanText, String fullScanTextToolTip, boolean isInstalled) {
        final Composite ref = this;

        try {
            Threading.runOnMainThread(ignored -> {
                StyleRange styleRange = new StyleRange();

                if (!isInstalled) {
                    styleRange.start = 0;
                    styleRange.fontStyle = SWT.ITALIC;
                    styleRange.length = fullScanText.length();
                    styleRange.foreground = UIUtils.getDisabledTextGrey(ref);
                }

                timestamp.setText(fullScanText);
                timestamp.setToolTipText(fullScanTextToolTip);
                timestamp.setStyleRange(styleRange);

                if (isInstalled) {
                    redrawFullScanComposite();
                }

                return null;
            });
        } catch (ExecutionException e1) {
            logger.warn("Error occurred while updating full scan status");
        }
    }

    public void updateCoverityFullScanSource(com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.Source source) {
        updateFullScanSourceLabel(source, coverityFullScanSourceIconLabel);
    }

    public void updateBlackDuckFullScanSource(com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.Source source) {
        updateFullScanSourceLabel(source, blackDuckFullScanSourceIconLabel);
    }

    /**
     * Sets the source icon and uses the source's toString as the tooltip, on the main thread.
     */
    private void updateFullScanSourceLabel(com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.Source source, Label label) {
        try {
            Threading.runOnMainThread(ignored -> {
                label.setImage(UIUtils.getFullScanSourceIcons(source));
                label.setToolTipText(source.toString());
                return null;
            });
        } catch (ExecutionException e1) {
            logger.warn("Error occurred while updating full scan source icon");
        }
    }

    /**
     * The full-scan actions are stored in each row's RetryCancelButton, not in this class.
     * updateResultLabels gives the button its job id through setJobIdToCancel.
     */
    public void setCoverityFullScanCancelAction(Consumer<String> cancelAction) {
        coverityRetryCancelButton.setOnCancelAction(cancelAction);
    }

    public void setBlackDuckFullScanCancelAction(Consumer<String> cancelAction) {
        blackDuckRetryCancelButton.setOnCancelAction(cancelAction);
    }

    public void setCoverityFullScanRetryAction(Consumer<Void> retryAction) {
        coverityRetryCancelButton.setOnRetryAction(retryAction);
    }

    public void setBlackDuckFullScanRetryAction(Consumer<Void> retryAction) {
        blackDuckRetryCancelButton.setOnRetryAction(retryAction);
    }

    /**
     * Called from mouseUp with the clicked row's job id when that row is Running.
     */
    public void setSingleFileScanCancelAction(Consumer<String> cancelAction) {
        this.singleFileScanCancelAction = cancelAction;
    }

    /**
     * Called from mouseUp with an EclipseResource wrapping the editor file found for the row's
     * path when that row is Complete.
     */
    public void setSingleFileScanRetryAction(Consumer<Resource> retryAction) {
        this.singleFileScanRetryAction = retryAction;
    }

    /**
     * Shows or hides the first row's button, source icon and result/progress cell. The heading,
     * help icon and timestamp stay visible.
     */
    public void setVisibilityOfFullScanIconsAndResultsCoverity(boolean isVisible) {
        try {
            Threading.runOnMainThread(ignored -> {
                coverityRetryCancelButton.setVisible(isVisible);
                coverityFullScanSourceIconLabel.setVisible(isVisible);
                coverityFullScanResultOrProgressComposite.setVisible(isVisible);
                return null;
            });
        } catch (ExecutionException e1) {
            logger.warn("Error occurred while updating full scan status");
        }
    }

    /**
     * Same as the first-row version, applied to the second row's button, source icon and
     * result/progress cell.
     */
    public void setVisibilityOfFullScanIconsAndResultsBlackDuck(boolean isVisible) {
        try {
            Threading.runOnMainThread(ignored -> {
                blackDuckRetryCancelButton.setVisible(isVisible);
                blackDuckFullScanSourceIconLabel.setVisible(isVisible);
                blackDuckFullScanResultOrProgressComposite.setVisible(isVisible);
                return null;
            });
        } catch (ExecutionException e1) {
            logger.warn("Error occurred while updating full scan status");
        }
    }

    /**
     * Redraws each child and packs it to its preferred size, then the grid itself, so changed
     * texts and icons get their new widths.
     */
    private void redrawFullScanComposite() {
        for (Control control : fullScansComposite.getChildren()) {
            control.redraw();
            control.pack();
        }

        fullScansComposite.redraw();
        fullScansComposite.pack();
    }

    /**
     * Undoes what updateBlackDuckFullScanError adds. It hides and empties the error text and
     * resets the icon cursor. If a listener is stored under the data key, it removes that listener
     * and clears the key so a later failure can add it again.
     */
    private void resetAndHideBlackDuckFullScanErrorText() {
        blackDuckFullScanErrorStyledText.setVisible(false);
        blackDuckFullScanErrorStyledText.setText("");

        blackDuckFullScanResultIconLabel.setCursor(getDisplay().getSystemCursor(SWT.DEFAULT));

        Object mouseUpListener = blackDuckFullScanResultIconLabel.getData(FULL_SCAN_ERROR_ICON_LISTENER_ID);

        if (mouseUpListener instanceof Listener) {
            blackDuckFullScanResultIconLabel.removeListener(SWT.MouseUp, (Listener) mouseUpListener);
            blackDuckFullScanResultIconLabel.setData(FULL_SCAN_ERROR_ICON_LISTENER_ID, null);
        }
    }

    /**
     * Only a Complete scan with a Failed result shows the error line. A non-empty user-facing
     * error is shown as "label + space + link", and clicking the link or the result icon passes
     * blackDuckFullScanErrorData to reasonClickAction. An empty error hides the line and sets the
     * generic failure tooltip. Any other state or result hides the line.
     */
    private void updateBlackDuckFullScanError(FileScanInfo fullScanInfo) {
        if (fullScanInfo.getState() == ScanState.State.Complete
            && fullScanInfo.getLastResult() == com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.Result.Failed) {
            String userFriendlyError = fullScanInfo.getUserFriendlyError();

            if (!StringUtils.isEmpty(userFriendlyError)) {
                // Clears the old content before the builder applies the new text.
                blackDuckFullScanErrorStyledText.setText("");
                blackDuckFullScanErrorData = new ReasonActionData(new NotificationMessage(fullScanInfo.getNotificationMessage()), fullScanInfo.getFilePath());

                StyledTextUtil.StyledTextContentBuilder
                    .newBuilder()
                    .addColouredText(Messages.getMessage("ScansTabComponent_FullScanErrorReasonLabel"),
                        UIUtils.getAlertColor(this))
                    .addUnstyledText(" ")
                    .addLink(userFriendlyError,
                        BD_FULL_SCAN_ERROR_LINK_IDENTIFIER,
                        identifier -> reasonClickAction.accept(blackDuckFullScanErrorData))
                    .apply(blackDuckFullScanErrorStyledText);

                blackDuckFullScanErrorStyledText.setVisible(true);

                // The icon listener is added only once, with the data key marking it as present.
                // Later failures reuse it because it reads the field when clicked.
                if (!(blackDuckFullScanResultIconLabel.getData(FULL_SCAN_ERROR_ICON_LISTENER_ID) instanceof Listener)) {
                    Listener listener = event -> reasonClickAction.accept(blackDuckFullScanErrorData);
                    blackDuckFullScanResultIconLabel.addListener(SWT.MouseUp, listener);
                    blackDuckFullScanResultIconLabel.setData(FULL_SCAN_ERROR_ICON_LISTENER_ID, listener);
                }

                blackDuckFullScanResultIconLabel.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
            } else {
                resetAndHideBlackDuckFullScanErrorText();
                blackDuckFullScanResultIconLabel.setToolTipText(Messages.getMessage("ScansTabComponent_FullScanFailureToolTip_BlackDuck"));
            }
        } else {
            resetAndHideBlackDuckFullScanErrorText();
        }
    }

    /**
     * Updates one row's result/progress cell and button from the scan state. Complete picks the
     * icon and tooltip from the last result, stops and hides the spinner, shows the icon, and
     * resets the button and its job id. Running hides the icon, starts the spinner and gives the
     * button the job id. Other states leave the widgets unchanged.
     */
    private void updateResultLabels(FileScanInfo fullScanInfo,
        Label resultIcon, AnimatedSpinner progressSpinner, RetryCancelButton retryCancelButton) {
        ScanState.State state = fullScanInfo.getState();

        if (state == ScanState.State.Complete) {
            switch (fullScanInfo.getLastResult()) {
                case Succeeded: {
                    resultIcon.setImage(UIUtils.getThumbsUpIcon());
                    resultIcon.setToolTipText(Messages.getMessage("ScansTabComponent_FullScanSuccessText"));
                    break;
                }
                case Failed: {
                    // For scans not marked as this kind, the failure tooltip fills the formatted
                    // analysis time and the lower-cased source string into the message. For scans
                    // marked as this kind, the tooltip is null.
                    String lastScanTime = ViewUtils.DATETIME_FORMATTER.format(fullScanInfo.getAnalysisTimeInstant());
                    String tooltip = fullScanInfo.isBlackDuckScan() 
                      ? null 
                      : MessageFormat.format(Messages.getMessage("ScansTabComponent_FullScanFailureToolTip_Coverity"),
                          lastScanTime,
                          fullScanInfo.getScanSource().toString().toLowerCase());
                    resultIcon.setImage(UIUtils.ERROR_ALERT_ICON);
                    resultIcon.setToolTipText(tooltip);
                    break;
                }
                case Cancelled:
                    resultIcon.setImage(UIUtils.getCancelledIcon());
                    resultIcon.setToolTipText(Messages.getMessage("ScansTabComponent_FullScanCancelledText"));
                    break;
                // An unknown result only logs a warning. The widget swap below still runs, so the
                // icon keeps its previous image.
                default:
                    logger.warn("Unknown full scan result type reported.");
            }

            progressSpinner.stop();
            progressSpinner.setVisible(false);
            ((GridData) progressSpinner.getLayoutData()).exclude = true;
            resultIcon.setVisible(true);
            ((GridData) resultIcon.getLayoutData()).exclude = false;
            resultIcon.requestLayout();
            retryCancelButton.setCancelComplete();
            retryCancelButton.updateState(false);
            retryCancelButton.setJobIdToCancel(null);
        } else if (state == ScanState.State.Running) {
            // The result icon gives up the cell to the spinner.
            resultIcon.setVisible(false);
            ((GridData) resultIcon.getLayoutData()).exclude = true;
            progressSpinner.setVisible(true);
            ((GridData) progressSpinner.getLayoutData()).exclude = false;
            progressSpinner.requestLayout();
            progressSpinner.start();
            retryCancelButton.updateState(true);
            retryCancelButton.setJobIdToCancel(fullScanInfo.getJobId());
        }
    }

    /**
     * Receives the list that the move listener builds, one state per display position.
     */
    public void setOnColumnsChanged(Consumer<List<ScansTabColumnState>> onColumnsChange) {
        this.onColumnsChange = onColumnsChange;
    }

    /**
     * A header click toggles the sort for that column's header text and updates the arrow. It
     * depends on tableSorter having been created by setModel.
     */
    private SelectionAdapter getSelectionAdapter(final TableColumn column) {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                tableSorter.toggleSortOrder(column.getText());
                updateSortUI(column, tableSorter.getDirection());
            }
        };
    }

    /**
     * Sets the sort arrow direction and column, where a null column clears the indicator, then
     * refreshes the viewer.
     */
    private void updateSortUI(TableColumn column, int direction) {
        scansTabTable.setSortDirection(direction);
        scansTabTable.setSortColumn(column);
        scansTabTableViewer.refresh();
    }

    /**
     * Puts the table back on top of the warning/table stack, on the main thread.
     */
    public void hideWarningMessage() {
        try {
            Threading.runOnMainThread(ignored -> {
                warningOrTableLayout.topControl = scansTabTable;
                warningOrTableComposite.layout();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error while hiding warning message", e);
        }
    }

    /**
     * On the main thread, builds tab-separated text for each selected row and copies it to the
     * clipboard. Cells are read in creation order, not display order. A null row or null row data
     * logs a warning and stops the loop, but whatever text was built so far is still copied.
     */
    private void copyRow(Void ignored) {
        try {
            Threading.runOnMainThread(ignoredResult -> {
                StringBuilder stringBuilder = new StringBuilder();
                TableItem[] selection = scansTabTable.getSelection();

                for (int i = 0; i < selection.length; i++) {
                    TableItem selectedRow = scansTabTable.getSelection()[i];

                    if (selectedRow == null) {
                        logger.warn("Error occurred while copying row - selected row is null. Selection length is: "
                            + selection.length + " Iterating i: " + i);
                        break;
                    }

                    FileScanInfo selectedFileScanInfo = (FileScanInfo) selectedRow.getData();

                    if (selectedFileScanInfo == null) {
                        logger.warn("Error occurred while copying row - selected issue is null. Selection length is: "
                            + selection.length + " Iterating i: " + i);
                        break;
                    }

                    // Loops over creation indices, so columns the user has moved do not change the
                    // order of the copied cells.
                    int columnCount = ScansTabColumnsEnum.values().length;

                    int locationColumn = ScansTabColumnsEnum.COLUMN_LOCATION.ordinal();
                    int lastScannedColumn = ScansTabColumnsEnum.COLUMN_LAST_SCANNED.ordinal();
                    int currentStatusColumn = ScansTabColumnsEnum.COLUMN_CURRENT_STATUS.ordinal();
                    int retryColumn = ScansTabColumnsEnum.COLUMN_RETRY.ordinal();

                    for (int c = 0; c < columnCount; c++) {
                        String toCopy = selectedRow.getText(c);

                        if (!toCopy.isEmpty()) {
                            // For the location cell, copies the path up to and including the last
                            // File.separator; on a "/" system, "/a/b/C.java" gives "/a/b/".
                            if (c == locationColumn) {
                                stringBuilder.append(selectedFileScanInfo.getFilePath().substring(0,
                                    selectedFileScanInfo.getFilePath().lastIndexOf(File.separator) + 1)).append("\t");
                            } else if (c == lastScannedColumn) {
                                // The last-scanned cell becomes the absolute timestamp with no tab
                                // after it, since it is the final column.
                                stringBuilder.append(ViewUtils.DATETIME_FORMATTER.format(selectedFileScanInfo.getAnalysisTimeInstant()));
                            } else {
                                stringBuilder.append(toCopy).append("\t");
                            }
                        } else if (c == currentStatusColumn) {
                            // The status column has no text, so the status string is written in
                            // its place, followed by a tab.
                            stringBuilder.append(FileScanInfo.getCurrentStatusString(selectedFileScanInfo.getState())).append("\t");
                        } else if (c == retryColumn) {
                            // The retry column writes the same action label its tooltip shows, or
                            // nothing for other states, and always a tab.
                            ScanState.State state = selectedFileScanInfo.getState();

                            if (state == ScanState.State.Complete) {
                                stringBuilder.append(Messages.getMessage("ScansTabComponent_ScanNext"));
                            } else if (state == ScanState.State.Running) {
                                stringBuilder.append(Messages.getMessage("ScansTabComponent_CancelScan"));
                            }

                            stringBuilder.append("\t");
                        } else {
                            stringBuilder.append("\t");
                        }
                    }

                    // A newline goes between rows but not after the last one, so two rows give
                    // "r1\nr2".
                    if (i < scansTabTable.getSelection().length - 1) {
                        stringBuilder.append("\n");
                    }
                }

                DesktopIOUtils.copyToClipboard(stringBuilder.toString());
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred while copying row", e);
        }
    }

    /**
     * Copies the tooltip, not the visible text, of the first row's timestamp.
     */
    private void copyLastCoverityFullScanTimeStamp(Void ignored) {
        DesktopIOUtils.copyToClipboard(coverityFullScanTimestampStyledText.getToolTipText());
    }

    /**
     * Copies the tooltip, not the visible text, of the second row's timestamp.
     */
    private void copyLastBlackDuckFullScanTimestamp(Void ignored) {
        DesktopIOUtils.copyToClipboard(blackDuckFullScanTimestampStyledText.getToolTipText());
    }

    @Override
    public Composite getPopoverContainer() {
        // The container other code fills. It only shows while showPopover has made it the stack's
        // top control.
        return popoverComposite;
    }

    public void setOnReasonClickAction(Consumer<ReasonActionData> reasonClickAction) {
        this.reasonClickAction = reasonClickAction;
    }

    /**
     * Brings the popover to the top of the stack on the main thread. Failures are logged as
     * errors.
     */
    public void showPopover() {
        try {
            Threading.runOnMainThread(ignored -> {
                stackLayout.topControl = popoverComposite;
                tablePopoverStack.layout();
                return null;
            });
        } catch (ExecutionException e) {
            logger.error("Failed to show popover", e);
        }
    }

    /**
     * Restores scansTabView as the stack's top control.
     */
    public void hidePopover() {
        try {
            Threading.runOnMainThread(ignored -> {
                stackLayout.topControl = scansTabView;
                tablePopoverStack.layout();
                return null;
            });
        } catch (ExecutionException e) {
            logger.error("Failed to hide popover", e);
        }
    }

    /**
     * True only while the popover is the top control of the stack.
     */
    public boolean isPopoverVisible() {
        if (stackLayout.topControl == popoverComposite) {
            return true;
        }

        return false;
    }

    /**
     * This callback receives the search box text on every key release.
     */
    public void setCurrentFilterAction(Consumer<String> updateFilterStringAction) {
        this.updateFilterStringAction = updateFilterStringAction;
    }

    /**
     * Syncs the search box to a saved filter state; null is ignored. For a non-empty list, each
     * search-type filter's value is written in turn, so the last one wins, and without any search
     * filter the box keeps its text. An empty list clears the box. setText does not fire key
     * events, so the filter callback is not called again.
     */
    public void setFilterState(ScansFilterState filterState) {
        if (filterState != null) {
            try {
                Threading.runOnMainThread(ignored -> {
                    if (filterState.getScansFilters().size() > 0) {
                        for (ScansFilter filter : filterState.getScansFilters()) {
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
                logger.warn("Error setting Scans section filter", e);
            }
        }

    }

    /**
     * Reads emptiness on the main thread into an AtomicBoolean. A null table counts as empty, and
     * if dispatch fails the default false is returned.
     */
    public boolean isScansTableEmpty() {
        AtomicBoolean isEmpty = new AtomicBoolean(false);

        try {
            Threading.runOnMainThread(ignored -> {
                isEmpty.set(scansTabTable == null || scansTabTable.getItemCount() == 0);
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred while checking for issues table contents", e);
        }

        return isEmpty.get();
    }

    /**
     * Builds one ScansTabColumnState per display position, where order[i] is the creation index
     * shown at position i. With order [2,0,1,3,4,5,6], the first state is the File column, with
     * its header and width, at position 0, and the status column comes next at position 1.
     */
    private Listener getColumnsOrderChangeListener() {
        return event -> {
            List<ScansTabColumnState> scansTabColumnStates = new ArrayList<>();
            TableColumn[] columns = scansTabTable.getColumns();
            int[] order = scansTabTable.getColumnOrder();

            for (int i = 0; i < order.length; i++) {
                ScansTabColumnState columnState = new ScansTabColumnState(columns[order[i]].getText(), columns[order[i]].getWidth(), i);
                scansTabColumnStates.add(columnState);
            }
            onColumnsChange.accept(scansTabColumnStates);
        };
    }

    /**
     * Applies saved states. For each created column it finds the state with the same header text,
     * puts that column's creation index at the saved position and sets the saved width, then
     * applies the order. An empty list, or a list whose size differs from the column count, keeps
     * the defaults. For example, a "File" state with order 0 sets order[0] = 2.
     */
    private void updateColumns(List<ScansTabColumnState> scansTabColumnStates) {
        if (scansTabColumnStates.isEmpty()) {
            return;
        }
        TableColumn[] columns = scansTabTable.getColumns();
        int[] order = scansTabTable.getColumnOrder();

        // # of actual columnsRows and saved column is not matched, don't apply them
        // instead use default column is better
        if (columns.length != scansTabColumnStates.size()) {
            return;
        }
        for (int i = 0; i < columns.length; i++) {
            for (ScansTabColumnState scansTabColumnState : scansTabColumnStates) {
                if (StringUtils.equals(columns[i].getText(), scansTabColumnState.getName())) {
                    order[scansTabColumnState.getOrder()] = i;
                    columns[i].setWidth(scansTabColumnState.getWidth());
                    break;
                }
            }
        }
        scansTabTable.setColumnOrder(order);
    }

    public Composite getWarningMessageComposite() {
        return warningMessageComposite;
    }

    public StackLayout getWarningOrScansTabViewLayout() {
        return warningOrTableLayout;
    }

    /**
     * Returns a new accessor on each call. Its methods act on the widgets directly, without
     * main-thread dispatch.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {
        public TableColumn[] getColumns() {
            return scansTabTable.getColumns();
        }

        public TableItem getRow(int index) {
            return scansTabTable.getItem(index);
        }

        public int getRowCount() {
            return scansTabTable.getItemCount();
        }

        /**
         * Fires a Selection event on the column at that creation index, which runs the same sort
         * path as a header click.
         */
        public void sort(int column) {
            scansTabTable.getColumns()[column].notifyListeners(SWT.Selection, new Event());
        }

        /**
         * True when the sorter's direction is SWT.UP.
         */
        public boolean isColumnSortedAscending(int column) {
            if (tableSorter.getDirection() == SWT.UP) {
                return true;
            }
            return false;
        }

        /**
         * Sets the selection, then fires MouseUp, and MouseDoubleClick if requested, with empty
         * events. The double-click handler reads the selection, while mouseUp reads the event's
         * coordinates.
         */
        public void selectRow(int row, boolean doubleClick) {
            scansTabTable.setSelection(row);
            scansTabTable.notifyListeners(SWT.MouseUp, new Event());
            if (doubleClick) {
                scansTabTable.notifyListeners(SWT.MouseDoubleClick, new Event());
            }
        }

        public void selectRows(int[] rows, boolean doubleClick) {
            scansTabTable.setSelection(rows);
            scansTabTable.notifyListeners(SWT.MouseUp, new Event());
            if (doubleClick) {
                scansTabTable.notifyListeners(SWT.MouseDoubleClick, new Event());
            }
        }

        public void selectAllRows() {
            // Selects the index range from 0 to the last row.
            scansTabTable.setSelection(0, scansTabTable.getItemCount() - 1);
        }

        public void copySelectedRows() {
            copyRow(null);
        }

        public void simulateClickingReasonLink(NotificationMessage alert) {
            // Wraps the alert together with the fixed path "Test/Test.java".
            simulateClickingReasonLink(new ReasonActionData(alert, "Test/Test.java"));
        }

        public void simulateClickingReasonLink(ReasonActionData reasonActionData) {
            reasonClickAction.accept(reasonActionData);
        }

        public void simulateClickingRetryFileScan(IFile file) {
            // Calls the retry callback directly with the wrapped file, skipping the editor-file
            // lookup done in mouseUp.
            singleFileScanRetryAction.accept(new EclipseResource(file));
        }

        public void simulateClickingCancelFileScan() {
            // Calls the cancel callback with the fixed job id "singleFileJobId".
            singleFileScanCancelAction.accept("singleFileJobId");
        }

        public void addSearchText(String text) {
            searchBox.setText(text);
            // setText alone fires no key events, so KeyUp is sent to run the filter callback.
            searchBox.notifyListeners(SWT.KeyUp, new Event());
        }

        public String getSearchText() {
            return searchBox.getText();
        }

        public ScansSortState getSortState() {
            // Ascending means the table's sort direction is SWT.UP. The column name comes from the
            // current sort column's header.
            boolean isAscending = scansTabTable.getSortDirection() == SWT.UP;
            return new ScansSortState(scansTabTable.getSortColumn().getText(), isAscending);
        }

        public void setColumnOrder(int[] order) {
            scansTabTable.setColumnOrder(order);
            // Fires Move on column 0 so the order listener reports the new order.
            scansTabTable.getColumn(0).notifyListeners(SWT.Move, new Event());
        }

        public int[] getColumnOrder() {
            return scansTabTable.getColumnOrder();
        }

        public void resizeColumn(int index, int width) {
            scansTabTable.getColumn(index).setWidth(width);
            // The width change is reported through the Move listener, because that listener also
            // captures widths.
            scansTabTable.getColumn(index).notifyListeners(SWT.Move, new Event());
        }

        public int getColumnSize(int index) {
            return scansTabTable.getColumn(index).getWidth();
        }

        public Label getSingleFileScanLabel() {
            return singleFileScanLabel;
        }

        public Label getSingleFileScanIconLabel() {
            return singleFileScanIconLabel;
        }

        public Label getFullScanLabel() {
            return fullScanLabel;
        }

        public Label getFullScanIconLabel() {
            return fullScanIconLabel;
        }

        public StyledText getCoverityFullScanTimestampStyledText() {
            return coverityFullScanTimestampStyledText;
        }

        public StyledText getBlackDuckFullScanTimestampStyledText() {
            return blackDuckFullScanTimestampStyledText;
        }

        public StyledText getBlackDuckFullScanErrorStyledText() {
            return blackDuckFullScanErrorStyledText;
        }

        public void copyCoverityFullScanTimestamp() {
            copyLastCoverityFullScanTimeStamp(null);
        }

        public void copyBlackDuckFullScanTimestamp() {
            copyLastBlackDuckFullScanTimestamp(null);
        }

        public Label getCoverityFullScanSourceIconLabel() {
            return coverityFullScanSourceIconLabel;
        }

        public Label getBlackDuckFullScanSourceIconLabel() {
            return blackDuckFullScanSourceIconLabel;
        }

        public Label getCoverityFullScanResultIconLabel() {
            return coverityFullScanResultIconLabel;
        }

        public Label getBlackDuckFullScanResultIconLabel() {
            return blackDuckFullScanResultIconLabel;
        }

        public Label getCoverityFullScanHelpLabel() {
            return coverityFullScanHelpLabel;
        }

        public Label getBlackDuckFullScanHelpLabel() {
            return blackDuckFullScanHelpLabel;
        }

        public AnimatedSpinner getCoverityFullScanProgressSpinner() {
            return coverityFullScanProgressAnimatedSpinner;
        }

        public AnimatedSpinner getBlackDuckFullScanProgressSpinner() {
            return blackDuckFullScanProgressAnimatedSpinner;
        }

        public Label getSingleFileScanHelpLabel() {
            return singleFileScanHelpLabel;
        }

        public TableViewer getTableViewer() {
            return scansTabTableViewer;
        }

        public Table getTable() {
            return scansTabTable;
        }

        /**
         * Builds a copy-shortcut key-up event, using Command on Mac and Ctrl elsewhere. It hands
         * the event to every KeyUp listener on the first row's timestamp, which triggers its copy
         * handler.
         */
        public void copyTimestampCoverity() {
            Event event = new Event();

            event.keyCode = 'c';
            event.type = SWT.KeyUp;
            event.stateMask = ArchUtils.isMac() ? SWT.COMMAND : SWT.CTRL;
            event.widget = coverityFullScanTimestampStyledText;

            for (Listener listener : coverityFullScanTimestampStyledText.getListeners(SWT.KeyUp)) {
                listener.handleEvent(event);
            }
        }

        public void updateColumn(List<ScansTabColumnState> scansTabColumnStates) {
            updateColumns(scansTabColumnStates);
        }

        /**
         * Sends the same synthesized copy-shortcut key-up event to the second row's timestamp
         * listeners.
         */
        public void copyTimestampBlackDuck() {
            Event event = new Event();

            event.keyCode = 'c';
            event.type = SWT.KeyUp;
            event.stateMask = ArchUtils.isMac() ? SWT.COMMAND : SWT.CTRL;
            event.widget = blackDuckFullScanTimestampStyledText;

            for (Listener listener : blackDuckFullScanTimestampStyledText.getListeners(SWT.KeyUp)) {
                listener.handleEvent(event);
            }
        }

        public RetryCancelButton getCoverityRetryCancelButton() {
            return coverityRetryCancelButton;
        }

        public RetryCancelButton getBlackDuckRetryCancelButton() {
            return blackDuckRetryCancelButton;
        }
    }

}
