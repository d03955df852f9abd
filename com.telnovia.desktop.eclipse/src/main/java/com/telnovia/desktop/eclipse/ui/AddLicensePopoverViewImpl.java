/*
 * Provides the popover for adding a license file: a header with a logo, title and close label,
 * then a scrollable area with a read-only path field and Browse button, a status row, Close and
 * Continue buttons with a spinner, and a footer with two links. Every outside action is a callback
 * field that starts as an empty placeholder until a setter replaces it. Browsing fills the path,
 * disables the buttons, puts the status in progress and passes the path to onLicenseSelected. The
 * caller then reports the result through updateLicenseStatusUI, which re-enables either Continue
 * or Close. Continue hands the field's path to onContinueClicked, and Close runs onCloseAction.
 */
package com.telnovia.desktop.eclipse.ui;

import com.google.common.base.Function;
import com.telnovia.desktop.core.models.view.AddLicenseModel;
import com.telnovia.desktop.core.models.view.AddLicensePopoverView;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.ui.components.AnimatedSpinner;
import com.telnovia.desktop.eclipse.ui.components.StatusComposite;
import com.telnovia.desktop.eclipse.ui.util.ImageKey;
import com.telnovia.desktop.eclipse.ui.util.ImageUtils;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.Nullable;

/**
 * Widgets are created once in the constructor and only toggled afterwards. Code that changes them
 * goes through the main-thread helpers, because SWT widgets must only be touched on their display
 * thread.
 */
public class AddLicensePopoverViewImpl extends Composite implements AddLicensePopoverView {
    private static final CSLogger logger = Logger.getLogger(AddLicensePopoverViewImpl.class);
    private Label closeLabel;
    private ScrolledComposite scrolledComposite;
    private Composite mainComposite;
    private Label headerIconLabel;
    private Label headerLabel;
    private Text licenseTextField;
    private Composite buttonComposite;
    private Button browseButton;
    private Button closeButton;
    private Button continueButton;
    private AnimatedSpinner continueButtonSpinner;
    private StatusComposite statusComposite;

    /**
     * The five callbacks below start as empty placeholder objects, so clicks before a setter is
     * called do nothing instead of failing on null.
     */
    private Runnable onCloseAction = new EmptyRunnable();
    private Consumer<String> onContinueClicked = new EmptyConsumer();
    private Consumer<String> onLicenseSelected = new EmptyConsumer();
    private Runnable onContactSalesLinkClicked = new EmptyRunnable();
    private Runnable onContactSupportLinkClicked = new EmptyRunnable();

    /**
     * Initializes the view
     *
     * @param parent a widget which will be the parent of the new instance (cannot be null)
     * @param style the style of widget to construct
     */
    public AddLicensePopoverViewImpl(Composite parent, int style) {
        super(parent, style);

        // Composite Customizations
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setLayout(new GridLayout(1, false));

        // Builds every widget before the first layout pass below.
        createContent();

        layout();
    }

    private void createContent() {
        // Top Composite
        Composite topComposite = new Composite(this, SWT.NONE);
        topComposite.setLayout(new GridLayout(2, false));
        topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        createHeaderSection(topComposite);

        // create root content
        scrolledComposite = new ScrolledComposite(this, SWT.V_SCROLL | SWT.H_SCROLL);
        scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);

        // create actual content
        mainComposite = new Composite(scrolledComposite, SWT.NONE);
        mainComposite.setLayout(new GridLayout(1, false));
        ThemeUtils.setCssClass(mainComposite, "products_tab__background");

        scrolledComposite.setContent(mainComposite);

        // Sections are created in the order they appear from top to bottom in mainComposite's
        // one-column grid.
        createLicenseSection(mainComposite);
        createStatusSection(mainComposite);
        createButtonSection(mainComposite);
        createFooterSection(mainComposite);

        // Set min size requirements for the scrolling composite
        scrolledComposite.setMinSize(mainComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    private void createHeaderSection(Composite parent) {
        Composite topComposite = new Composite(parent, SWT.NONE);
        topComposite.setLayout(new GridLayout(2, false));
        topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        Composite headerComposite = new Composite(topComposite, SWT.NONE);
        headerComposite.setLayout(new GridLayout(2, false));
        GridData headerCompositeLayoutData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        headerComposite.setLayoutData(headerCompositeLayoutData);

        // The logo is the first of headerComposite's two columns and the title the second.
        headerIconLabel = new Label(headerComposite, SWT.NONE);
        GridData headerIconData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        headerIconData.verticalIndent = 3;
        headerIconLabel.setLayoutData(headerIconData);
        headerIconLabel.setImage(ImageUtils.getImage(ImageKey.SYNOPSYS_BRAND_ICON_LARGE));
        // The lambda fetches the image again each time it runs, so the logo follows the image that
        // ImageUtils currently supplies.
        ThemeUtils.addListenerForControl(headerIconLabel,
                () -> headerIconLabel.setImage(ImageUtils.getImage(ImageKey.SYNOPSYS_BRAND_ICON_LARGE)));

        headerLabel = new Label(headerComposite, SWT.NONE);
        headerLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        headerLabel.setFont(UIUtils.getFontTitle2WithStyle(headerLabel, SWT.BOLD));
        headerLabel.setText(Messages.getMessage("AddLicenseTitle"));

        // The close label is created after headerComposite, so it takes the second column of the
        // header row. Clicking it goes through the same path as the Close button.
        closeLabel = UIUtils.createCloseButtonLabel(topComposite, this::onCloseButtonClicked);
        ThemeUtils.addListenerForControl(closeLabel,
                () -> closeLabel.setImage(ImageUtils.getImage(ImageKey.CLOSE_BUTTON_ICON)));
    }

    private void createLicenseSection(Composite parent) {
        Composite pathComposite = new Composite(parent, SWT.NONE);
        pathComposite.setLayout(new GridLayout(1, false));
        ThemeUtils.setCssClass(pathComposite, "products_tab__background");

        Label licenseLabel = new Label(pathComposite, SWT.NONE);
        licenseLabel.setFont(UIUtils.getFontTitle3WithStyle(licenseLabel, SWT.BOLD));
        licenseLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        licenseLabel.setText(Messages.getMessage("AddLicenseCurrentPath"));
        ThemeUtils.setCssClass(licenseLabel, "products_tab__background");

        // FileInput Composite
        Composite fileInputComposite = new Composite(pathComposite, SWT.NONE);
        fileInputComposite.setLayout(new GridLayout(2, false));
        fileInputComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
        fileInputComposite.setBackground(this.getBackground());
        ThemeUtils.setCssClass(fileInputComposite, "products_tab__background");

        // File Input Text
        licenseTextField = new Text(fileInputComposite, SWT.BORDER | SWT.SINGLE);
        // The field is read-only. Its text changes only through setModel or a path picked in the
        // file dialog.
        licenseTextField.setEditable(false);
        GridData fileInputTextGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        // Fixes the field's preferred width at 500 pixels, whatever the path length.
        fileInputTextGridData.widthHint = 500;
        licenseTextField.setLayoutData(fileInputTextGridData);

        // Browse Button
        browseButton = new Button(fileInputComposite, SWT.NONE);
        browseButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        browseButton.setCursor(this.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        browseButton.setText(Messages.getMessage("BrowseButton"));
        // Reacts on mouse press rather than on a selection event.
        browseButton.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                onBrowseButtonClicked();
            }
        });
    }

    private void createStatusSection(Composite parent) {
        statusComposite = new StatusComposite(parent, "products_tab__background", 16, false);
    }

    private void createButtonSection(Composite parent) {
        buttonComposite = new Composite(parent, SWT.NONE);
        // Three equal columns hold Close, Continue and the spinner, in creation order.
        buttonComposite.setLayout(new GridLayout(3, true));
        ThemeUtils.setCssClass(buttonComposite, "products_tab__background");

        // Close Button
        closeButton = new Button(buttonComposite, SWT.NONE);
        closeButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        closeButton.setCursor(this.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        closeButton.setText(Messages.getMessage("AddLicenseCloseButton"));
        closeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onCloseButtonClicked();
            }
        });

        // Continue Button
        continueButton = new Button(buttonComposite, SWT.NONE);
        continueButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        continueButton.setCursor(this.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        continueButton.setText(Messages.getMessage("AddLicenseContinueButton"));
        continueButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onContinueButtonClicked();
            }
        });
        // Sits in the third column, 16 by 16 pixels, next to Continue.
        continueButtonSpinner = new AnimatedSpinner(buttonComposite, SWT.TRANSPARENT, false, 16, 16);
        GridData continueSpinnerGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        continueSpinnerGridData.widthHint = 16;
        continueSpinnerGridData.heightHint = 16;
        continueButtonSpinner.setLayoutData(continueSpinnerGridData);
        ThemeUtils.setCssClass(continueButtonSpinner, "products_tab__background");

        // Continue starts disabled and the spinner hidden; only updateLicenseStatusUI with a valid
        // result enables Continue.
        continueButton.setEnabled(false);
        continueButtonSpinner.hide();
    }

    private void createFooterSection(Composite parent) {
        // Footer
        StyledText footerText = new StyledText(mainComposite, SWT.READ_ONLY | SWT.WRAP);
        GridData footerTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        footerText.setLayoutData(footerTextGridData);
        footerText.setCaret(null);
        ThemeUtils.setCssClass(footerText, "products_tab__background");

        // Builds the sentence as first text, space, sales link, space, second text, space, support
        // link, third text.
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
                .addUnstyledText(new StringBuilder(String.valueOf(Messages.getMessage("AddLicenseLinks1"))).append(" ")
                        .toString())
                .addLink(Messages.getMessage("AddLicenseContactSales"), "contactSalesLinkId",
                        aVoid -> onContactSalesLinkClicked.run())
                .addUnstyledText(new StringBuilder(" ").append(Messages.getMessage("AddLicenseLinks2")).append(" ")
                        .toString())
                .addLink(Messages.getMessage("AddLicenseContactSupport"), "contactSupportLinkId",
                        aVoid -> onContactSupportLinkClicked.run())
                .addUnstyledText(Messages.getMessage("AddLicenseLinks3")).apply(footerText);
    }

    public void setOnCloseAction(Runnable onCloseAction) {
        this.onCloseAction = onCloseAction;
    }

    public void setCloseButtonVisible(boolean isVisible) {
        closeLabel.setVisible(isVisible);
    }

    @Override
    public void setModel(AddLicenseModel model) {
        // Copies the model's path into the field inside the main-thread helper rather than
        // directly in the caller's code.
        Fluent.beginOnMainThread().then(() -> {
            licenseTextField.setText(model.getPath());
        });
    }

    public void setOnLicenseSelected(Consumer<String> callback) {
        this.onLicenseSelected = callback;
    }

    public void setOnContinueClicked(Consumer<String> callback) {
        this.onContinueClicked = callback;
    }

    public void setOnContactSupportClicked(Runnable callback) {
        this.onContactSupportLinkClicked = callback;
    }

    public void setOnContactSalesClicked(Runnable callback) {
        this.onContactSalesLinkClicked = callback;
    }

    /**
     * Shows the validation result. A valid license gets the check icon, Continue enabled, Close
     * disabled and the spinner shown. An invalid one gets the error icon, Continue disabled, Close
     * enabled and the spinner hidden. In both cases Browse is enabled again, having been disabled
     * when a file was picked.
     */
    public void updateLicenseStatusUI(boolean isValid, String message) {

        try {
            Threading.runOnMainThread(new Function<Void, Void>() {
                @Nullable
                @Override
                public Void apply(@Nullable Void aVoid) {
                    if (isValid) {
                        statusComposite.setCompletedState(ImageUtils.getImage(ImageKey.CHECK_ICON_SMALL), message);

                        continueButton.setEnabled(true);
                        closeButton.setEnabled(false);
                        continueButtonSpinner.show();
                    } else {
                        statusComposite.setCompletedState(ImageUtils.getImage(ImageKey.ERROR_MESSAGE_ICON), message);

                        continueButton.setEnabled(false);
                        closeButton.setEnabled(true);
                        continueButtonSpinner.hide();
                    }

                    // Buttons and spinner may have changed visibility, so both rows ask for a
                    // fresh layout.
                    buttonComposite.requestLayout();
                    statusComposite.requestLayout();

                    browseButton.setEnabled(true);

                    return null;
                }
            });

        } catch (ExecutionException e) {
            logger.warn("Error occurred attempting to update add license UI", e);
        }
    }

    /**
     * A null path means the dialog was cancelled, and nothing changes. Otherwise Continue and
     * Browse stay disabled and the status shows progress with empty text until
     * updateLicenseStatusUI reports the result.
     */
    public void onBrowseButtonClicked() {
        String path = selectLicenseFromDialog();
        if (path == null) {
            return;
        }
        Fluent.beginOnMainThread().then(() -> {
            licenseTextField.setText(path);
            continueButton.setEnabled(false);
            browseButton.setEnabled(false);
            statusComposite.setInProgressState("");
            continueButtonSpinner.hide();

            statusComposite.requestLayout();

            // Runs last, after the UI already shows the in-progress state.
            doOnLicenseSelected(path);
        });
    }

    /**
     * Subclasses can override this to change what happens with the picked path. By default it
     * passes the path on to the onLicenseSelected callback.
     */
    protected void doOnLicenseSelected(String path) {
        onLicenseSelected.accept(path);
    }

    /**
     * Disables every button and hides the spinner so nothing else can be started. onCloseAction
     * then runs outside the main-thread block, in the caller's code.
     */
    public void onCloseButtonClicked() {
        Fluent.beginOnMainThread().then(() -> {
            closeButton.setEnabled(false);
            continueButton.setEnabled(false);
            browseButton.setEnabled(false);
            continueButtonSpinner.hide();

            statusComposite.requestLayout();
        });

        // onCloseAction is a plain field, so whatever setOnCloseAction last stored runs here, by
        // default an empty runnable.
        onCloseAction.run();
    }

    public void onContinueButtonClicked() {
        // The lambda cannot assign a local variable, so the path is passed out of it through this
        // holder.
        AtomicReference<String> licensePath = new AtomicReference<>();
        Fluent.beginOnMainThread().then(() -> {
            continueButton.setEnabled(false);
            browseButton.setEnabled(false);
            continueButtonSpinner.show();

            buttonComposite.requestLayout();

            // Read from the field after Continue and Browse are disabled, so the path cannot be
            // changed through Browse any more.
            licensePath.set(licenseTextField.getText());
        });

        onContinueClicked.accept(licensePath.get());
    }

    public String selectLicenseFromDialog() {
        // Each call opens the dialog on a new shell on the current display.
        FileDialog fileDialog = new FileDialog(new Shell(Display.getCurrent(), SWT.NONE));
        String currFilePath = licenseTextField.getText(); // the current path is the initial value if it is an existing file
        // The current path is used as the dialog's starting file only if it names an existing
        // regular file. An empty field or a missing path leaves the dialog's default.
        if (!currFilePath.isEmpty()) {
            File f = new File(currFilePath);
            if (f.exists() && f.isFile()) {
                fileDialog.setFileName(currFilePath);
            }
        }
        fileDialog.setText(Messages.getMessage("AddLicenseDialogTitle"));
        // SWT's FileDialog.open returns the chosen path, or null when the user cancels.
        return fileDialog.open();
    }

    /**
     * Each call returns a new accessor bound to this view.
     */
    public TestAccessor getTestAcccessor() {
        return new TestAccessor();
    }

    /**
     * Its constructor is private, so only getTestAcccessor creates instances. The status getters
     * go through the status composite's own accessor.
     */
    public class TestAccessor {
        private TestAccessor() {
        }

        public Button getBrowseButton() {
            return browseButton;
        }

        public Label getStatusIconLabel() {
            return statusComposite.getTestAcccessor().getStatusIcon();
        }

        public AnimatedSpinner getStatusSpinner() {
            return statusComposite.getTestAcccessor().getStatusSpinner();
        }

        public StyledText getStatusText() {
            return statusComposite.getTestAcccessor().getStatusText();
        }

        public Button getCloseButton() {
            return closeButton;
        }

        public Button getContinueButton() {
            return continueButton;
        }

        public AnimatedSpinner getContinueButtonSpinner() {
            return continueButtonSpinner;
        }
    }
}
