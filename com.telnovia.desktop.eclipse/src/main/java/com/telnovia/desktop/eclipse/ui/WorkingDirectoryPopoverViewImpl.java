/*
 * An SWT popover that reports a problem with the working directory and lets the user choose
 * another one. setModel fills the body text and shows the first error status. Browse opens a
 * directory dialog, replaces the status icon with a spinner and passes the path to
 * onDirectorySelected; the caller answers with updateDirectoryStatusUI, which swaps the spinner
 * for a new icon and enables Continue only for a valid path. Continue shows a spinner and passes
 * the path to both continue callbacks, and onControllerStarted then removes that spinner and runs
 * the close action. Widget updates that may come from other threads go through Fluent or Threading
 * onto the main thread.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.models.view.WorkingDirectoryModel;
import com.telnovia.desktop.core.models.view.WorkingDirectoryPopoverView;
import com.telnovia.desktop.core.models.view.WorkingDirectoryView;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.ui.components.AnimatedSpinner;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.text.MessageFormat;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class WorkingDirectoryPopoverViewImpl extends Composite implements WorkingDirectoryPopoverView, WorkingDirectoryView {
    private final static CSLogger logger = Logger.getLogger(WorkingDirectoryPopoverViewImpl.class);
    private Label headerLabel;
    private Label headerIconLabel;
    private StyledText bodyText;
    private Text directoryText;
    private Button browseButton;
    /**
     * Disposed and re-created on every status change, so this field always points at the newest
     * label, not the one built in constructContent.
     */
    private Label statusIconLabel;
    private StyledText statusStyledText;
    private Button continueButton;
    /**
     * Created on each browse and disposed by updateDirectoryStatusUI when it is non-null.
     */
    private AnimatedSpinner statusSpinner;
    /**
     * Set only by onContinueButtonClicked; onControllerStarted dereferences it, so that call
     * expects Continue to have been clicked first.
     */
    private AnimatedSpinner continueButtonSpinner;
    private ScrolledComposite scrolledComposite;
    private Composite baseComposite;
    private Composite statusComposite;
    private Composite continueButtonComposite;
    /**
     * The callbacks start as EmptyConsumer and EmptyRunnable instances instead of null, so events
     * that fire before a setter is called do not dereference a null field.
     */
    private Consumer<String> onDirectorySuccessfullyChanged = new EmptyConsumer();
    private Runnable onCloseAction = new EmptyRunnable();
    private Consumer<String> onDirectorySelected = new EmptyConsumer();
    private Consumer<String> onContinueClicked = new EmptyConsumer();
    /**
     * Top offset in pixels for the header logo, used to line it up with the title text.
     */
    private final static int SYNOPSYS_LOGO_VERTICAL_INDENT = 5;

    /**
     * Builds the whole widget tree, then sizes the scrolled area so its scrollbars match the
     * content from the start.
     */
    public WorkingDirectoryPopoverViewImpl(Composite parent, int style) {
        super(parent, style);

        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setLayout(new GridLayout(1, false));

        constructContent();
        layoutScrolledComposite();
        layout();
    }

    /**
     * Creation order sets the vertical order in the one-column grids: a header row with logo and
     * title, then a scrolled area with the body text, the path row, the status row and the
     * Continue row.
     */
    private void constructContent() {

        Composite topComposite = new Composite(this, SWT.NONE);
        topComposite.setLayout(new GridLayout(2, false));
        topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        topComposite.setBackground(this.getBackground());

        Composite headerComposite = new Composite(topComposite, SWT.NONE);
        headerComposite.setLayout(new GridLayout(2, false));
        headerComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        headerComposite.setBackground(this.getBackground());


        headerIconLabel = new Label(headerComposite, SWT.NONE);
        final GridData headerIconGridData = new GridData(SWT.LEFT, SWT.FILL, true, false);
        headerIconGridData.verticalIndent = SYNOPSYS_LOGO_VERTICAL_INDENT;
        headerIconLabel.setLayoutData(headerIconGridData);
        headerIconLabel.setBackground(this.getBackground());
        headerIconLabel.setImage(UIUtils.getFullLogoIcon());

        headerLabel = new Label(headerComposite, SWT.NONE);
        headerLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        headerLabel.setBackground(this.getBackground());
        headerLabel.setFont(UIUtils.getFontTitle2(headerLabel));
        headerLabel.setText(Messages.getMessage("WorkingDirectoryErrorTitle"));

        // Both expand flags are set, so the content fills the viewport, and scrollbars appear only
        // once the viewport is smaller than the minimum size set in layoutScrolledComposite.
        scrolledComposite = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        scrolledComposite.setLayout(new GridLayout(1, false));
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);

        // The scrolled content; every later body widget is its child, so it is what gets measured
        // for the scroll minimum size.
        baseComposite = new Composite(scrolledComposite, SWT.TRANSPARENT);
        baseComposite.setLayout(new GridLayout(1, false));
        baseComposite.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));

        scrolledComposite.setBackground(this.getBackground());
        scrolledComposite.setContent(baseComposite);

        bodyText = new StyledText(baseComposite, SWT.TRANSPARENT | SWT.WRAP | SWT.READ_ONLY);
        final GridData bodyGridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        bodyGridData.horizontalIndent = 5;
        bodyText.setLayoutData(bodyGridData);
        // Removes the caret so the read-only body looks like a label while its text can still be
        // selected.
        bodyText.setCaret(null);
        bodyText.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));

        Composite directoryInputComposite = new Composite(baseComposite, SWT.NONE);
        directoryInputComposite.setLayout(new GridLayout(2, false));
        directoryInputComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
        directoryInputComposite.setBackground(this.getBackground());

        directoryText = new Text(directoryInputComposite, SWT.SINGLE | SWT.BORDER);
        // Read-only: the path changes only through the dialog or the model, so its text always
        // matches what was last passed on to a callback.
        directoryText.setEditable(false);
        final GridData directoryTextGridData = new GridData(SWT.LEFT, SWT.FILL, false, false);
        // A fixed width hint stops long paths from widening the popover; the tooltip set on browse
        // shows the full path.
        directoryTextGridData.widthHint = 500;
        directoryText.setLayoutData(directoryTextGridData);

        browseButton = new Button(directoryInputComposite, SWT.NONE);
        browseButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        browseButton.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        browseButton.setText(Messages.getMessage("BrowseButton"));
        // Handles mouse-down events through a MouseAdapter, not selection events.
        browseButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                onBrowseButtonClicked();
            }
        });

        statusComposite = new Composite(baseComposite, SWT.NONE);
        statusComposite.setLayout(new GridLayout(2, false));
        final GridData statusGridData = new GridData(SWT.LEFT, SWT.FILL, false, false);
        statusComposite.setLayoutData(statusGridData);
        statusComposite.setBackground(this.getBackground());

        statusIconLabel = new Label(statusComposite, SWT.NONE);
        statusIconLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        statusIconLabel.setBackground(this.getBackground());
        statusIconLabel.setImage(UIUtils.getInstallCheck());
        // Hidden until a status exists; setModel disposes it and updateDirectoryStatusUI builds a
        // visible replacement.
        statusIconLabel.setVisible(false);

        statusStyledText = new StyledText(statusComposite, SWT.TRANSPARENT | SWT.WRAP | SWT.READ_ONLY);
        statusStyledText.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        statusStyledText.setBackground(this.getBackground());
        statusStyledText.setVisible(false);

        continueButtonComposite = new Composite(baseComposite, SWT.NONE);
        continueButtonComposite.setLayout(new GridLayout(2, false));
        final GridData continueButtonGridData = new GridData(SWT.LEFT, SWT.FILL, false, false);
        continueButtonComposite.setLayoutData(continueButtonGridData);
        continueButtonComposite.setBackground(this.getBackground());

        continueButton = new Button(continueButtonComposite, SWT.NONE);
        continueButton.setText(Messages.getMessage("ContinueButton"));
        // Stays disabled until updateDirectoryStatusUI reports a valid directory.
        continueButton.setEnabled(false);
        continueButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                onContinueButtonClicked();
            }
        });
    }

    public void setOnCloseAction(Runnable onCloseAction) {
        this.onCloseAction = onCloseAction;
    }

    public void setOnDirectorySuccessfullyChanged(Consumer<String> callback) {
        this.onDirectorySuccessfullyChanged = callback;
    }

    public void setOnDirectorySelected(Consumer<String> callback) {this.onDirectorySelected = callback;}

    public void setOnContinueClicked(Consumer<String> callback) {this.onContinueClicked = callback;}

    /**
     * Present only because the interface declares it.
     */
    public void setCloseButtonVisible(boolean isVisible) {
        // no-op - there is no close button in this view
    }

    @Override
    public void setModel(WorkingDirectoryModel model) {
        // Runs on the main thread so it can be called from any thread. The body is built from
        // segments: the description with the problem put into it, a bold location label, the
        // current path and a prompt to choose another directory.
        Fluent.beginOnMainThread()
            .then(
                () -> {
                    StyledTextUtil.StyledTextContentBuilder.newBuilder()
                        .addUnstyledText(MessageFormat.format(Messages.getMessage("WorkingDirectoryErrorDescription"), model.getProblem()))
                        .addBoldText(Messages.getMessage("WorkingDirectoryCurrentLocation"))
                        .addUnstyledText(model.getPath())
                        .addUnstyledText(Messages.getMessage("WorkingDirectorySelectAnotherDirectory"))
                        .apply(bodyText);

                    directoryText.setText(model.getPath());
                    // updateDirectoryStatusUI always adds a new icon label, so the old one is
                    // disposed first; otherwise the two-column status grid would hold three cells
                    // and wrap the text to a second row.
                    statusIconLabel.dispose();
                    // The model starts in the error state, so Continue stays disabled until the
                    // user picks a directory that passes.
                    updateDirectoryStatusUI(false, getMessage(model.getProblem()));

                    layoutScrolledComposite();
                    layout();
                }
        );
    }

    /**
     * A null path means the dialog was cancelled, and in that case nothing in the view changes.
     */
    public void onBrowseButtonClicked() {
        String path = selectDirectoryFromDialog();
        if (path == null) {
            return;
        }
        // Both buttons stay locked while the path is checked; updateDirectoryStatusUI turns Browse
        // back on and turns Continue on only for a valid result.
        continueButton.setEnabled(false);
        browseButton.setEnabled(false);
        directoryText.setText(path);
        // Moving the caret to the end keeps the tail of a long path in view inside the 500-pixel
        // field.
        directoryText.setSelection(path.length());
        directoryText.setToolTipText(path);
        // The spinner takes the icon's place. moveAbove puts it before the status text in child
        // order, so it fills the first grid column as the icon did.
        statusIconLabel.dispose();
        statusSpinner = startLoadingSpinner(statusComposite);
        statusSpinner.moveAbove(statusStyledText);
        statusStyledText.setVisible(false);
        layoutComposite(statusComposite);

        // Called last, after the view shows its loading state, so a quick answer through
        // updateDirectoryStatusUI is not overwritten.
        onDirectorySelected.accept(path);
    }

    public String selectDirectoryFromDialog() {
        // Each call builds a new Shell to parent the dialog. open blocks until the dialog closes
        // and returns the chosen path, or null on cancel.
        DirectoryDialog dirDialog = new DirectoryDialog(new Shell(Display.getCurrent(), SWT.NONE));
        dirDialog.setText(Messages.getMessage("WorkingDirectoryDialogTitleBar"));

        return dirDialog.open();
    }

    /**
     * Locks both buttons and shows a spinner next to Continue until onControllerStarted closes the
     * popover.
     */
    public void onContinueButtonClicked() {
        continueButton.setEnabled(false);
        browseButton.setEnabled(false);
        continueButtonSpinner = startLoadingSpinner(continueButtonComposite);
        layoutComposite(continueButtonComposite);
        // Both callbacks get the same path text, the success callback first.
        onDirectorySuccessfullyChanged.accept(directoryText.getText());
        onContinueClicked.accept(directoryText.getText());
    }

    /**
     * Ends the loading state from a browse. The spinner is replaced by a new icon label, thumbs-up
     * in the normal text colour when valid or an alert in the error colour when not.
     */
    public void updateDirectoryStatusUI(boolean isValid, String statusMessage) {
        try {
            // Runs on the main thread because the answer to onDirectorySelected may come from
            // another thread; failures are only logged, so the view can stay with its buttons
            // disabled.
            Threading.runOnMainThread(ignored -> {
                if (statusSpinner != null) {
                    statusSpinner.dispose();
                }
                statusIconLabel = new Label(statusComposite, SWT.NONE);
                statusIconLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
                statusIconLabel.setBackground(WorkingDirectoryPopoverViewImpl.this.getBackground());
                // New children are appended last, so the label is moved ahead of the text to keep
                // the icon-then-message order.
                statusIconLabel.moveAbove(statusStyledText);
                statusIconLabel.setVisible(true);
                statusStyledText.setVisible(true);
                statusStyledText.setText(statusMessage);
                if (isValid) {
                    statusIconLabel.setImage(UIUtils.getThumbsUpIcon());
                    statusStyledText.setForeground(WorkingDirectoryPopoverViewImpl.this.getForeground());
                    continueButton.setEnabled(true);
                } else {
                    statusIconLabel.setImage(UIUtils.ERROR_ALERT_ICON);
                    statusStyledText.setForeground(UIUtils.getErrorTextColor());
                }
                // Browse is enabled in both branches so the user can always try another directory
                // after a result.
                browseButton.setEnabled(true);
                layoutScrolledComposite();
                layout();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred attempting to directory status UI", e);
        }
    }

    public void onControllerStarted() {
        try {
            Threading.runOnMainThread(ignored -> {
                // Removes the Continue spinner before running the close action.
                this.continueButtonSpinner.dispose();

                onCloseAction.run();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred attempting to close working directory popup", e);
        }
    }

    /**
     * problem must be non-null because equals is called on it. Only an exact match with the
     * localized write-error text maps to the cannot-write message; every other problem gives the
     * cannot-execute message.
     */
    private String getMessage(String problem) {
        if (problem.equals(Messages.getMessage("WorkingDirectoryWriteErrorText"))) {
            return Messages.getMessage("WorkingDirectoryInvalidCannotWrite");
        } else {
            return Messages.getMessage("WorkingDirectoryInvalidCannotExecute");
        }
    }

    /**
     * Creates a 16x16 spinner in the given grid and starts it at once; callers must dispose it
     * when loading ends.
     */
    private AnimatedSpinner startLoadingSpinner(Composite parentComposite) {
        final AnimatedSpinner loadingSpinner = new AnimatedSpinner(parentComposite, SWT.NONE, false, 16, 16);
        final GridData spinnerGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        spinnerGridData.widthHint = 16;
        spinnerGridData.heightHint = 16;
        loadingSpinner.setLayoutData(spinnerGridData);
        loadingSpinner.start();

        return loadingSpinner;
    }


    /**
     * WARNING: DOES NOT HANDLE GRID_DATA on THE COMPOSITE
     */
    private void layoutComposite(Composite composite) {
        // Marks the changed composite for layout, then refreshes the scroll minimum size and this
        // view's own layout, so a row that grew or shrank is reflected in the scrollbars.
        composite.requestLayout();
        layoutScrolledComposite();
        layout();
    }

    /**
     * Lays out all descendants first, so the computed size of the content reflects any new or
     * disposed widgets; that preferred size then becomes the minimum at which scrolling starts.
     */
    private void layoutScrolledComposite() {
        scrolledComposite.layout(true, true);
        scrolledComposite.setMinSize(baseComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    /**
     * Each accessor reads the live fields, so getStatusIconLabel returns the current label even
     * after the view has replaced it.
     */
    public TestAccessor getTestAccessor() {return new TestAccessor();}

    public class TestAccessor {
        private TestAccessor() {}

        public Label getHeaderLabel() {
            return headerLabel;
        }

        public Label getHeaderIconLabel() { return headerIconLabel; }

        public StyledText getBodyStyledText() {
            return bodyText;
        }

        public Text getDirectoryText() {
            return directoryText;
        }

        public StyledText getStatusStyledText() {
            return statusStyledText;
        }

        public Label getStatusIconLabel() {
            return statusIconLabel;
        }

        public boolean isBrowseButtonEnabled() {
            return browseButton.isEnabled();
        }

        public boolean isContinueButtonEnabled() {
            return continueButton.isEnabled();
        }
    }
}
