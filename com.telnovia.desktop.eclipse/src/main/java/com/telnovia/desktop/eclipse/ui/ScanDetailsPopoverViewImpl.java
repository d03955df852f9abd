/*
 * Builds the SWT body of a scan-details popover. It has a header with a status icon, a title and a
 * close button, and a scrollable body stacked in this order: a description, a bordered "More
 * details" box (log path with copy and open buttons, plus an export-logs view), a remediation
 * view, and a "show issues" link. Callers move the view between scan states through the
 * set*Content methods and hideFeedbackUI. Each of these sets the header state and collapses or
 * expands sections, then requests a layout. User actions are forwarded to callbacks held in
 * fields, which default to EmptyRunnable or EmptyConsumer until their setters replace them. The
 * ScrolledComposite's minimum height is recomputed when this composite resizes and whenever the
 * export-logs or remediation view reports a size change, through the shared onHandleResizeAction.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.models.view.ExportLogsView;
import com.telnovia.desktop.core.models.view.RemediationView;
import com.telnovia.desktop.core.models.view.ScanDetailsPopoverView;
import com.telnovia.desktop.core.scan.view.ScanDetailsModel;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.eclipse.ui.components.StatusComposite;
import com.telnovia.desktop.eclipse.ui.util.ControlUtils;
import com.telnovia.desktop.eclipse.ui.util.ImageKey;
import com.telnovia.desktop.eclipse.ui.util.ImageUtils;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Container view for ScanDetails Popover
 */
public class ScanDetailsPopoverViewImpl extends Composite implements ScanDetailsPopoverView {

    /**
     * Set to in-progress, completed or empty state by the set*Content methods and hideFeedbackUI.
     */
    private StatusComposite headerStatusComposite;

    /**
     * Wraps bodyComposite. Because it expands vertically, its content is stretched to at least the
     * minimum height kept by updateScrolledCompositeMinHeight, and that value decides when the
     * vertical scroll bar appears.
     */
    private ScrolledComposite scrolledComposite;

    private Composite bodyComposite;

    /**
     * Among the state methods, only setFailedScanContent expands this section. The others collapse
     * it.
     */
    private Composite descriptionComposite;
    private StyledText descriptionText;

    /**
     * Toggled only by hideMoreDetails and showMoreDetails, independently of the scan-state
     * methods.
     */
    private Composite moreDetailsComposite;
    /**
     * Three-column grid holding the path text, the copy button and the open button. The copy
     * confirmation is its fourth child, so it wraps onto a second row.
     */
    private Composite logPathComposite;
    private Label copyLogPathButton;
    private Label openLogPathButton;

    /**
     * Both child views receive onHandleResizeAction, so their growth or shrinkage updates the
     * scroll height.
     */
    private EclipseExportLogsView exportLogsView;
    private RemediationViewImpl remediationView;

    /**
     * Starts hidden. The success and cancelled states expand it, and the failed, in-progress and
     * hidden states collapse it.
     */
    private Composite showIssuesComposite;

    // Event Actions
    private Runnable onCloseAction = new EmptyRunnable();
    /**
     * Receives the log path currently shown in logPathText. Replaced through setOnCopyClicked.
     */
    private Consumer<String> onCopyLogPathClicked = new EmptyConsumer();
    /**
     * Receives the log path currently shown in logPathText. Replaced through
     * setOnScanPathFolderClicked.
     */
    private Consumer<String> onOpenLogPathClicked = new EmptyConsumer();
    /**
     * Run by the link in showIssuesText. The link lambdas read this field when clicked, so
     * setShowOldIssuesAction may be called before or after the state methods.
     */
    private Runnable doShowOldIssues = new EmptyRunnable();

    // Action which may be executed when any UI element updates its height dynamically
    private Runnable onHandleResizeAction = new Runnable() {
        // This anonymous Runnable is a field initializer, so it exists before the constructor body
        // calls createContent. That lets createExportLogsSection and createRemediationSection hand
        // it to the child views.
        @Override
        public void run() {
            updateScrolledCompositeMinHeight();
        }
    };

    // Widgets
    private Label closeButtonLabel;
    /**
     * Text set by the state methods: one message while in progress, another for success, failure
     * or cancel, and empty when feedback is hidden.
     */
    private Label moreDetailsIntroLabel;
    private StyledText logPathText;
    private StyledText showIssuesText;

    /**
     * The GridData set here only takes effect when the parent uses a GridLayout. All widgets are
     * created before the first layout() call.
     */
    public ScanDetailsPopoverViewImpl(final Composite parent, final int style) {
        super(parent, style);

        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setLayout(new GridLayout(1, false));

        createContent();
        layout();
    }

    /**
     * The resize listener defers the recalculation with asyncExec, so it runs after the current
     * resize event has been handled rather than inside it.
     */
    private void createContent() {
        createHeaderSection(this);
        createMainSection(this);

        // Update the min height of the ScrolledComposite when the ScanDetailsPopover is resized
        addListener(SWT.Resize, event -> getDisplay().asyncExec(() -> updateScrolledCompositeMinHeight()));
    }

    /**
     * In the two-column header, the status composite grabs the spare width and pushes the close
     * label to the right.
     */
    private void createHeaderSection(final Composite parent) {
        final Composite topComposite = new Composite(parent, SWT.NONE);
        topComposite.setLayout(new GridLayout(2, false));
        topComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        ThemeUtils.setCssClass(topComposite, "products_tab__background");

        headerStatusComposite = new StatusComposite(topComposite, "products_tab__background",
                                                    25, false);
        headerStatusComposite.setLayout(new GridLayout(2, false));
        headerStatusComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        headerStatusComposite.getStatusText().setFont(UIUtils.getFontTitle2(headerStatusComposite.getStatusText()));
        ThemeUtils.setCssClass(headerStatusComposite, "products_tab__background");

        // The close label calls closeAction, which reads onCloseAction at click time, so a handler
        // set later with setOnCloseAction is still used.
        closeButtonLabel = UIUtils.createCloseButtonLabel(topComposite, this::closeAction);
    }

    private void createMainSection(final Composite parent) {
        scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        final GridData scrolledCompositeGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        scrolledCompositeGridData.horizontalIndent = 30; // 30 horizontal indent for the whole content of the body
        scrolledComposite.setLayoutData(scrolledCompositeGridData);
        // Expanding in both directions lets bodyComposite fill the viewport. Vertical scrolling
        // only starts once the viewport is shorter than the minimum height.
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        ThemeUtils.setCssClass(scrolledComposite, "products_tab__background");

        bodyComposite = new Composite(scrolledComposite, SWT.NONE);
        bodyComposite.setLayout(new GridLayout(1, false));
        bodyComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        ThemeUtils.setCssClass(bodyComposite, "products_tab__background");
        // Without setContent the ScrolledComposite would neither size nor scroll bodyComposite.
        scrolledComposite.setContent(bodyComposite);

        // Creation order is display order in the one-column body grid.
        createDescriptionSection(bodyComposite);
        createMoreDetailsSection(bodyComposite);
        createRemediationSection(bodyComposite);
        createShowIssuesSection(bodyComposite);
    }

    private void createDescriptionSection(final Composite parent) {
        descriptionComposite = new Composite(parent, SWT.NONE);
        descriptionComposite.setLayout(new GridLayout(1, false));
        descriptionComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        ThemeUtils.setCssClass(descriptionComposite, "products_tab__background");

        // Filled by addDescription with unstyled text.
        descriptionText = new StyledText(descriptionComposite, SWT.NONE);
        descriptionText.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));

        // We need a lean element to display a blank space under the description
        // to separate it from the "More details" widgets
        final Label spacerLabel = new Label(descriptionComposite, SWT.NONE);
        spacerLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        spacerLabel.setFont(UIUtils.getFontWithSizeAndStyle(spacerLabel, SWT.NORMAL, 0.10));
    }

    /**
     * Nests a bold title, two plain wrappers and a bordered body. The body holds the intro label,
     * the log-path row, a separator and the export-logs view.
     */
    private void createMoreDetailsSection(final Composite parent) {
        moreDetailsComposite = new Composite(parent, SWT.NONE);
        moreDetailsComposite.setLayout(new GridLayout(1, false));
        moreDetailsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        ThemeUtils.setCssClass(moreDetailsComposite, "products_tab__background");

        final Label moreDetailsLabel = new Label(moreDetailsComposite, SWT.NONE);
        moreDetailsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
        moreDetailsLabel.setFont(UIUtils.getFontTitle3WithStyle(moreDetailsLabel, SWT.BOLD));
        ThemeUtils.setCssClass(moreDetailsLabel, "products_tab__background");
        moreDetailsLabel.setText(Messages.getMessage("ScanDetailsPopoverMoreDetails"));

        final Composite moreDetailsBodyContainerComposite1 = new Composite(moreDetailsComposite, SWT.NONE);
        moreDetailsBodyContainerComposite1.setLayout(new GridLayout(1, false));
        moreDetailsBodyContainerComposite1.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        ThemeUtils.setCssClass(moreDetailsBodyContainerComposite1, "products_tab__background");

        final Composite moreDetailsBodyContainerComposite2 = new Composite(moreDetailsBodyContainerComposite1,
                SWT.NONE);
        moreDetailsBodyContainerComposite2.setLayout(new GridLayout(1, false));
        moreDetailsBodyContainerComposite2.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        ThemeUtils.setCssClass(moreDetailsBodyContainerComposite2, "products_tab__background");

        final Composite moreDetailsBodyComposite = new Composite(moreDetailsBodyContainerComposite2, SWT.BORDER);
        moreDetailsBodyComposite.setLayout(new GridLayout(1, false));
        moreDetailsBodyComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        ThemeUtils.setCssClass(moreDetailsBodyComposite, "products_tab__background");

        // Definition of Widgets inside "More details" section
        moreDetailsIntroLabel = new Label(moreDetailsBodyComposite, SWT.NONE);
        moreDetailsIntroLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        ThemeUtils.setCssClass(moreDetailsIntroLabel, "products_tab__background");

        logPathComposite = new Composite(moreDetailsBodyComposite, SWT.NONE);
        logPathComposite.setLayout(new GridLayout(3, false));
        logPathComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
        ThemeUtils.setCssClass(logPathComposite, "products_tab__background");

        logPathText = new StyledText(logPathComposite, SWT.NONE);
        logPathText.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));

        // Both buttons are labels with icons. Their tooltips come from message keys and can be
        // read back through TestAccessor.
        copyLogPathButton = UIUtils.createButtonLabel(logPathComposite, ImageKey.COPY_BUTTON_ICON,
                "ScanDetailsPopoverCopyClipboardToolTip",
                "products_tab__background");
        openLogPathButton = UIUtils.createButtonLabel(logPathComposite, ImageKey.OPEN_FOLDER_ICON,
                "ScanDetailsPopoverOpenFolderToolTip",
                "products_tab__background");

        // The copy confirmation starts collapsed and is expanded by the first copy click. Nothing
        // in this class collapses it again, so it stays visible after that.
        final StatusComposite copyLogPathTextStatusComposite = new StatusComposite(logPathComposite,
                "products_tab__background", 16, false);
        copyLogPathTextStatusComposite.setCompletedState(ImageUtils.getImage(ImageKey.THUMBS_UP_ICON),
                Messages.getMessage("ScanDetailsPopoverCopyResponseText"));
        ControlUtils.setControlCollapsed(copyLogPathTextStatusComposite, true);

        // Bind listeners to buttons that copy or open the log path
        copyLogPathButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(final MouseEvent e) {
                // Passes the displayed text, which is the value last given to setLogPath.
                onCopyLogPathClicked.accept(logPathText.getText());

                // Display a message to indicate the copy has been applied successfully
                ControlUtils.setControlCollapsed(copyLogPathTextStatusComposite, false);
                // The layout must be requested so the newly expanded confirmation row gets space.
                logPathComposite.requestLayout();
            }
        });
        openLogPathButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(final MouseEvent e) {
                // Receives the same displayed path as the copy action. No confirmation is shown
                // for opening.
                onOpenLogPathClicked.accept(logPathText.getText());
            }
        });

        final Label separator = new Label(moreDetailsBodyComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
        separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Placed inside the bordered body, below the separator, so it is shown and hidden together
        // with the rest of "More details".
        createExportLogsSection(moreDetailsBodyComposite);

        ThemeUtils.setCssClass(moreDetailsBodyComposite, "products_tab__background");
    }

    private void createExportLogsSection(final Composite parent) {
        exportLogsView = new EclipseExportLogsView(parent, SWT.NONE, false,
                Messages.getMessage("ScanDetailsPopOverExportLogsButtonText"));

        // Set the callback Runnable which may be executed when exportLogsView is resized.
        // Whenever exportLogsView changes its size, us as a parent should update the size of the scrolledComposite
        exportLogsView.setOnSizeChanged(onHandleResizeAction);
        // The export-logs hint label is switched off for this popover.
        exportLogsView.setExportLogsHintLabelVisbility(false);
    }

    private void createRemediationSection(final Composite parent) {
        // The resize callback goes in through the constructor, so remediation size changes reach
        // updateScrolledCompositeMinHeight.
        remediationView = new RemediationViewImpl(parent, SWT.NONE, onHandleResizeAction);
    }

    private void createShowIssuesSection(final Composite parent) {
        showIssuesComposite = new Composite(parent, SWT.NONE);
        showIssuesComposite.setLayout(new GridLayout(1, false));
        showIssuesComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        ThemeUtils.setCssClass(showIssuesComposite, "products_tab__background");

        // Create the content of the showIssuesComposite
        final Composite showIssuesBodyComposite = new Composite(showIssuesComposite, SWT.NONE);
        showIssuesBodyComposite.setLayout(new GridLayout(1, false));
        showIssuesBodyComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        ThemeUtils.setCssClass(showIssuesBodyComposite, "products_tab__background");

        // Read-only and wrapping. Removing the caret keeps the text from looking editable while
        // its link stays clickable.
        showIssuesText = new StyledText(showIssuesBodyComposite, SWT.READ_ONLY | SWT.WRAP);
        showIssuesText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        showIssuesText.setCaret(null);
        ThemeUtils.setCssClass(showIssuesText, "products_tab__background");

        // The "Show issues" widget is hidden initially
        showIssuesComposite.setVisible(false);
        showIssuesComposite.requestLayout();
    }

    public EclipseExportLogsView getExportLogsView() {
        return exportLogsView;
    }

    public RemediationViewImpl getRemediationView() {
        return remediationView;
    }

    /**
     * Update the minimum height of the scrolledComposite when the remediation view or exportLogsView
     * change their own size
     */
    private void updateScrolledCompositeMinHeight() {
        // The recalculation may run asynchronously after the popover has been disposed, and
        // touching disposed widgets would throw. In that case it returns without doing anything.
        if (scrolledComposite.isDisposed() || bodyComposite.isDisposed())
            return;

        // Asks for the height the body needs when wrapped at its current width. For example, a
        // body 400 pixels wide that needs 620 pixels sets minHeight to 620. A viewport 500 pixels
        // tall then scrolls over the remaining 120 pixels.
        scrolledComposite.setMinHeight(bodyComposite.computeSize(bodyComposite.getBounds().width, SWT.DEFAULT).y);
    }

    private void closeAction() {
        onCloseAction.run();
    }

    /**
     * The action is run without a null check, so it must not be null. The same applies to the
     * other setters that store callbacks.
     */
    public void setOnCloseAction(final Runnable onCloseAction) {
        this.onCloseAction = onCloseAction;
    }

    public void setCloseButtonVisible(final boolean isVisible) {
        closeButtonLabel.setVisible(isVisible);
    }

    @Override
    public void setModel(final ScanDetailsModel model) {}

    public void setOnCopyClicked(final Consumer<String> onCopyAction) {
        this.onCopyLogPathClicked = onCopyAction;
    }

    public void setShowOldIssuesAction(final Runnable action) {
        doShowOldIssues = action;
    }

    /**
     * SWT's StyledText.setText rejects null, so logPath must not be null. The layout of both the
     * text and its row is refreshed so a longer path widens the row.
     */
    public void setLogPath(final String logPath) {
        logPathText.setText(logPath);

        // Update the layout so the view correctly shows the logPathText
        logPathText.requestLayout();
        logPathComposite.requestLayout();
    }

    public void onCloseButtonClicked() {}

    public void setOnScanPathFolderClicked(final Consumer<String> openFilePath) {
        this.onOpenLogPathClicked = openFilePath;
    }

    public void addExportLogsView(final ExportLogsView exportLogsView) {}

    public void setOnCommandCopyClicked(final Runnable copyCommandAction) {}

    public void addRemediationView(final RemediationView remediationView) {}

    /**
     * The content is applied as plain, unstyled text. It is seen only while the failed-scan state
     * has the description expanded.
     */
    public void addDescription(final String content) {
        StyledTextUtil.StyledTextContentBuilder.newBuilder().addUnstyledText(content).apply(descriptionText);
    }

    /**
     * Success shows the large check icon and a link to the issues, and hides the description and
     * remediation.
     */
    public void setSuccessContent(final String titleText) {
        headerStatusComposite.setCompletedState(ImageUtils.getImage(ImageKey.CHECK_ICON_LARGE), titleText);

        moreDetailsIntroLabel
                .setText(Messages.getMessage("ScanDetailsPopoverFileTitleNotInProgressMessage"));

        // The link text is rebuilt on every call. The "viewIssuesTableLink" id is ignored by the
        // handler, which only runs doShowOldIssues.
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
                .addLink(Messages.getMessage("ScanDetailsPopoverShowIssuesText"),
                         "viewIssuesTableLink", id -> doShowOldIssues.run())
                .apply(showIssuesText);

        ControlUtils.setControlCollapsed(descriptionComposite, true);
        ControlUtils.setControlCollapsed(remediationView, true);
        ControlUtils.setControlCollapsed(showIssuesComposite, false);
        // A single layout request on the body applies all three collapse changes at once.
        bodyComposite.requestLayout();
    }

    /**
     * Failure shows the error icon, the description and the remediation, and hides the issues
     * link. showIssuesText is left as it was.
     */
    public void setFailedScanContent(final String titleText) {
        headerStatusComposite.setCompletedState(ImageUtils.getImage(ImageKey.ERROR_MESSAGE_ICON), titleText);

        moreDetailsIntroLabel
                .setText(Messages.getMessage("ScanDetailsPopoverFileTitleNotInProgressMessage"));

        ControlUtils.setControlCollapsed(descriptionComposite, false);
        ControlUtils.setControlCollapsed(remediationView, false);
        ControlUtils.setControlCollapsed(showIssuesComposite, true);
        bodyComposite.requestLayout();
    }

    /**
     * Same section layout as success, but with the cancelled icon and a link labelled for the last
     * successful scan's issues.
     */
    public void setScanCancelledContent(final String titleText) {
        headerStatusComposite.setCompletedState(ImageUtils.getImage(ImageKey.SCAN_STATUS_CANCELLED_ICON), titleText);

        moreDetailsIntroLabel
                .setText(Messages.getMessage("ScanDetailsPopoverFileTitleNotInProgressMessage"));

        StyledTextUtil.StyledTextContentBuilder.newBuilder()
                .addLink(
                         Messages.getMessage(
                                 "ScanDetailsPopoverShowLastSuccessfulIssuesText"),
                         "viewIssuesTableLink", id -> doShowOldIssues.run())
                .apply(showIssuesText);

        ControlUtils.setControlCollapsed(descriptionComposite, true);
        ControlUtils.setControlCollapsed(remediationView, true);
        ControlUtils.setControlCollapsed(showIssuesComposite, false);
        bodyComposite.requestLayout();
    }

    /**
     * In progress, all three optional sections are collapsed and the intro label uses the
     * in-progress message.
     */
    public void setScanInProgressContent(final String titleText) {
        headerStatusComposite.setInProgressState(titleText);

        moreDetailsIntroLabel.setText(Messages.getMessage("ScanDetailsPopoverFileTitleMessage"));

        ControlUtils.setControlCollapsed(descriptionComposite, true);
        ControlUtils.setControlCollapsed(remediationView, true);
        ControlUtils.setControlCollapsed(showIssuesComposite, true);
        bodyComposite.requestLayout();
    }

    /**
     * Resets the header, clears the intro text, collapses the optional sections and asks the
     * export-logs view to hide its own feedback.
     */
    public void hideFeedbackUI() {
        headerStatusComposite.setEmptyState();
        moreDetailsIntroLabel.setText("");
        ControlUtils.setControlCollapsed(descriptionComposite, true);
        ControlUtils.setControlCollapsed(remediationView, true);
        ControlUtils.setControlCollapsed(showIssuesComposite, true);
        exportLogsView.hideFeedbackUI();
        bodyComposite.requestLayout();
    }

    public void setSuccessStatusIcon() {}

    public void setFailureStatusIcon() {}

    public void setInProgressStatusIcon() {}

    public void setCancelledIcon() {}

    public void setOnRefreshUI(final Runnable action) {}

    /**
     * Remediation is collapsed together with "More details", whatever the current scan state is.
     */
    public void hideMoreDetails() {
        ControlUtils.setControlCollapsed(moreDetailsComposite, true);
        ControlUtils.setControlCollapsed(remediationView, true);
    }

    /**
     * Also expands remediationView whatever the scan state. Calling this after setSuccessContent
     * therefore shows remediation again, so call order matters.
     */
    public void showMoreDetails() {
        ControlUtils.setControlCollapsed(moreDetailsComposite, false);
        ControlUtils.setControlCollapsed(remediationView, false);
    }

    // In tests, within the same package, the generation of a TestAccessor
    // allows to access all widgets in the same way we do it
    // in ordinary classes
    public TestAccessor getTestAccessor() {
        // Creates a new accessor on every call. Its getters read live widget state rather than a
        // snapshot.
        return new TestAccessor();
    }

    /**
     * Inner, non-static class with a private constructor, so instances can only come from
     * getTestAccessor and are tied to this view.
     */
    public class TestAccessor {
        private TestAccessor() {}

        public boolean isInProgressState() {
            // Delegates to the header StatusComposite's own test accessor.
            return headerStatusComposite.getTestAcccessor().isInProgressState();
        }

        public boolean isCompletedState() {
            return headerStatusComposite.getTestAcccessor().isCompletedState();
        }

        public Label getHeaderStatusIcon() {
            return headerStatusComposite.getTestAcccessor().getStatusIcon();
        }

        public String getHeaderStatusText() {
            return headerStatusComposite.getTestAcccessor().getStatusText().getText();
        }

        /**
         * getVisible reports only this control's own flag, whether or not its ancestors are shown.
         */
        public boolean isDescriptionSectionVisible() {
            return descriptionComposite.getVisible();
        }

        public String getDescriptionText() {
            return descriptionText.getText();
        }

        public boolean isMoreDetailsSectionVisible() {
            // isVisible, unlike getVisible, is also false when any ancestor is hidden or the shell
            // is not open.
            return moreDetailsComposite.isVisible();
        }

        public String getMoreDetailsIntroText() {
            return moreDetailsIntroLabel.getText();
        }

        public String getLogPathText() {
            return logPathText.getText();
        }

        public String getCopyLogPathTooltipText() {
            return copyLogPathButton.getToolTipText();
        }

        public String getOpenLogPathTooltipText() {
            return openLogPathButton.getToolTipText();
        }

        public boolean isExportLogsLocationSectionVisible() {
            // Delegates to the export-logs view's test accessor.
            return exportLogsView.getTestAccessor().isExportedLogsLocationSectionVisible();
        }

        public String getExportLogsButtonText() {
            return exportLogsView.getTestAccessor().getExportLogsButtonText();
        }

        public boolean isRemediationSectionVisible() {
            // Reports the remediation view's own visibility flag.
            return remediationView.getVisible();
        }

        public boolean isShowIssuesSectionVisible() {
            // Reports the control's own flag, so it reflects both the initial setVisible(false)
            // and later collapsing.
            return showIssuesComposite.getVisible();
        }

        public String getShowIssuesText() {
            return showIssuesText.getText();
        }
    }
}
