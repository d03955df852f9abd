/*
 * Composite for the scan-engines local install settings, made of two stacked sections. The Sigma
 * section picks an executable through a FileDialog and shows the path in a read-only text box. The
 * SCA section imports a zip through a button and embeds a link. Each section has a StatusComposite
 * showing an empty, in-progress or completed state. Chosen paths go out through callbacks
 * installed with the setOn methods, and callers come back in through the
 * ScanEnginesLocalBinaryView methods to set the path text and the statuses. The view owns a
 * smaller fine-print font, which it frees when disposed.
 */
package com.telnovia.desktop.eclipse.pages;

import com.telnovia.desktop.core.models.view.ScanEnginesLocalBinaryModel;
import com.telnovia.desktop.core.models.view.ScanEnginesLocalBinaryView;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.eclipse.ui.components.StatusComposite;
import com.telnovia.desktop.eclipse.ui.util.ImageKey;
import com.telnovia.desktop.eclipse.ui.util.ImageUtils;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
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

public class SynopsysScanEnginesPreferenceView extends Composite implements ScanEnginesLocalBinaryView {

    /**
     * Width hint, in pixels, shared by the Sigma path box and the wrapping SCA fine print.
     */
    private static final int TEXT_INPUT_BOX_LENGTH = 400;

    /**
     * Created in constructView from this composite's own font and freed by the dispose listener;
     * SWT fonts are native resources that garbage collection does not release.
     */
    private Font finePrintFont;
    /**
     * Package-private so that same-package code and the TestAccessor can reach the widgets
     * directly.
     */
    Text fileTextBox;
    Button chooseFileButton;
    Button importSCAButton;
    StatusComposite sigmaStatusComposite;
    StatusComposite bdStatusComposite;

    /**
     * Starts as an EmptyRunnable instance so the link handler always has a non-null target until
     * setOnProductAndLicensesLinkClicked replaces it.
     */
    private Runnable onProductAndLicensesLinkClicked = new EmptyRunnable();
    /**
     * Unlike the link callback, these start null. The button handlers call accept as soon as a
     * path is chosen, so each must be set before the user can click, or a NullPointerException
     * follows.
     */
    Consumer<String> onSigmaChosenFile;
    Consumer<String> onBDChosenFile;

    public SynopsysScanEnginesPreferenceView(Composite parent, int style) {
        super(parent, style);
        constructView();
        addDisposeListener(e -> finePrintFont.dispose());
    }

    private void constructView() {
        ThemeUtils.setCssClass(this, "preferences__background");
        // One column, so sections stack top to bottom; there is no vertical gap and there is a
        // 15-pixel right margin.
        GridLayout layout = new GridLayout(1, false);
        layout.verticalSpacing = 0;
        layout.marginRight = 15;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        ThemeUtils.setCssClass(this, "preferences__background");

        // Fine print uses the first FontData of the current font at two points smaller, so a
        // 10-point base font gives 8-point fine print.
        FontData fontData = getFont().getFontData()[0];
        this.finePrintFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight()-2, SWT.NORMAL));

        //Need two section - One for Rapid Scan Static, one for Rapid Scan SCA
        addRapidScanStaticSection();
        // Creation order is display order: the static section sits above the SCA section.
        addRapidScanSCASection();
    }

    private void addRapidScanStaticSection() {
        UIUtils.createSeparatorWithLabel(this, Messages.getMessage("PreferencesViewScanEnginesLocalInstallationRapidStaticText"));
        Composite sigmaContainerComposite = makeContainer(this);

        Label staticLocalInstallTitle = new Label(sigmaContainerComposite, SWT.NONE);
        staticLocalInstallTitle.setText(Messages.getMessage("PreferencesViewScanEnginesLocalInstallText"));

        Label sigmaInstallFinePrint1 = new Label(sigmaContainerComposite, SWT.NONE);
        sigmaInstallFinePrint1.setText(MessageFormat.format(Messages.getMessage("PreferencesViewScanEnginesLocalInstallSettingSigmaCustomLocation"),
                Messages.getMessage("PreferencesViewScanEnginesLocalInstallationRapidStaticText")));
        sigmaInstallFinePrint1.setFont(finePrintFont);
        ThemeUtils.setCssClass(sigmaInstallFinePrint1, "preferences__fine_print");

        // Two columns keep the path box and the choose button on one row, with zero margins and
        // spacing so they sit flush.
        Composite fileInputComposite = new Composite(sigmaContainerComposite, SWT.NONE);
        GridLayout fileInputGL = new GridLayout(2, false);
        fileInputGL.marginHeight = 0;
        fileInputGL.marginWidth =  0;
        fileInputGL.horizontalSpacing = 0;
        fileInputComposite.setLayout(fileInputGL);
        fileInputComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
        fileInputComposite.setBackground(getBackground());
        ThemeUtils.setCssClass(fileInputComposite, "preferences__background");

        this.fileTextBox = new Text(fileInputComposite, SWT.SINGLE | SWT.BORDER);
        // The user cannot type here; the text changes only through updateSigmaInput, so it shows
        // the path the caller accepted rather than the raw dialog result.
        fileTextBox.setEditable(false);
        GridData fileInputTextGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        fileInputTextGridData.widthHint = TEXT_INPUT_BOX_LENGTH;
        this.fileTextBox.setLayoutData(fileInputTextGridData);
        this.chooseFileButton = new Button(fileInputComposite, SWT.NONE);
        this.chooseFileButton.setText(Messages.getMessage("FileChooserLabel"));
        this.chooseFileButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected( SelectionEvent e ) {
                onSigmaButtonClicked();
            }
        });

        this.sigmaStatusComposite = new StatusComposite(sigmaContainerComposite, "preferences__background", 16, false);
        sigmaStatusComposite.setFont(finePrintFont);
        // Both status areas start empty until a spinner or a result is pushed into them.
        this.sigmaStatusComposite.setEmptyState();
    }

    private void addRapidScanSCASection() {
        UIUtils.createSeparatorWithLabel(this, Messages.getMessage("PreferencesViewScanEnginesLocalInstallationRapidSCAText"));
        Composite bdContainerComposite = makeContainer(this);
        Label scaLocalInstallTitle = new Label(bdContainerComposite, SWT.NONE);
        scaLocalInstallTitle.setText(Messages.getMessage("PreferencesViewScanEnginesLocalInstallText"));

        // A StyledText is used instead of a Label so that a clickable link can sit inside the
        // sentence. With no caret and editing off it is display-only, and together with SWT.WRAP
        // the width hint makes it wrap at 400 pixels.
        StyledText scaFinePrint1 = new StyledText(bdContainerComposite, SWT.WRAP | SWT.LEFT | SWT.TRANSPARENT);
        GridData scaFinePrint1GD = new GridData(SWT.FILL, SWT.TOP, false, false, 1,1);
        scaFinePrint1GD.widthHint = TEXT_INPUT_BOX_LENGTH;
        scaFinePrint1.setLayoutData(scaFinePrint1GD);
        scaFinePrint1.setCaret(null);
        scaFinePrint1.setEditable(false);
        scaFinePrint1.setFont(finePrintFont);
        ThemeUtils.setCssClass(scaFinePrint1, "preferences__fine_print");

        // Content is the formatted message plus a space, then the link, then a space and the
        // trailing text. The link reads onProductAndLicensesLinkClicked when clicked, so a
        // callback set after construction still takes effect.
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
            .addUnstyledText(MessageFormat.format(Messages.getMessage("PreferencesViewScanEnginesLocalInstallSettingCustomLocation"),
                    Messages.getMessage("PreferencesViewScanEnginesLocalInstallationRapidSCAText"))+" ")
            .addLink(Messages.getMessage("PreferencesViewScanEnginesLocalInstallPLTab"), "scanEnginePnLLink", aVoid -> onProductAndLicensesLinkClicked.run() )
            .addUnstyledText(" "+ Messages.getMessage("PreferencesViewScanEnginesLocalInstallPage"))
            .apply(scaFinePrint1);

        this.importSCAButton = new Button(bdContainerComposite, SWT.NONE);
        this.importSCAButton.setText(Messages.getMessage("FileImportLabel"));
        this.importSCAButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected( SelectionEvent e ) {
                onBDImportClicked();
            }
        });

        Label scaFinePrint2 = new Label(bdContainerComposite, SWT.NONE);
        scaFinePrint2.setText(Messages.getMessage("PreferencesViewScanEnginesLocalInstallRapidSCAOverwriteText"));
        scaFinePrint2.setFont(finePrintFont);
        ThemeUtils.setCssClass(scaFinePrint2, "preferences__fine_print");

        this.bdStatusComposite = new StatusComposite(bdContainerComposite, "preferences__background", 16, false);
        bdStatusComposite.setFont(finePrintFont);
        bdStatusComposite.setEmptyState();
    }

    /**
     * Single-column inner container that fills horizontally, with zero margins except a 10-pixel
     * left indent that sets the section body in from its separator.
     */
    private Composite makeContainer(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gl_composite = new GridLayout(1, false);
        gl_composite.marginHeight = 0;
        gl_composite.marginWidth = 0;
        gl_composite.marginLeft = 10;
        composite.setLayout(gl_composite);
        GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, false);
        composite.setLayoutData(gd_composite);
        ThemeUtils.setCssClass(composite, "preferences__background");
        return composite;
    }

    /**
     * Bound to the import button; a null path means the dialog was cancelled, so the callback only
     * ever receives a real selection.
     */
    public void onBDImportClicked() {
        String path = selectRapidSCAZipFromDialog();
        if (path == null) {//user cancelled the dialog
            return;
        }
        this.onBDChosenFile.accept(path);
    }


    /**
     * Bound to the choose button and follows the same flow as the import handler, but passes the
     * path to onSigmaChosenFile.
     */
    public void onSigmaButtonClicked() {
        String path = selectSigmaExecutableFromDialog();
        if (path == null) {//user cancelled the dialog
            return;
        }
        this.onSigmaChosenFile.accept(path);
    }

    @Override
    public void setModel(ScanEnginesLocalBinaryModel model) {
    }

    @Nullable
    public String selectSigmaExecutableFromDialog() {
        // The dialog is parented to a new Shell on Display.getCurrent, which is only non-null on
        // the UI thread, so this must be called from there.
        FileDialog fileDialog = new FileDialog(new Shell(Display.getCurrent(), SWT.NONE));

        String currFilePath = this.fileTextBox.getText();
        // The current path pre-selects the file only when it names an existing regular file; an
        // empty box or a stale path leaves the dialog at its default.
        if (!currFilePath.isEmpty()) {
            File f = new File(currFilePath);
            if (f.exists() && f.isFile()) {
                fileDialog.setFileName(currFilePath);
            }
        }
        // FileDialog.open blocks until the user chooses, and returns null on cancel.
        return fileDialog.open();
    }

    @Nullable
    public String selectRapidSCAZipFromDialog() {
        FileDialog fileDialog = new FileDialog(new Shell(Display.getCurrent(), SWT.NONE));

        String currFilePath = this.fileTextBox.getText();
        if (!currFilePath.isEmpty()) {
            File f = new File(currFilePath);
            if (f.exists() && f.isFile()) {
                fileDialog.setFileName(currFilePath);
            }
        }
        // A null return is treated by onBDImportClicked as "nothing to do".
        return fileDialog.open();
    }

    /**
     * Callbacks set here are used on the next click; nothing is replayed for earlier clicks.
     */
    public void setOnSigmaChosenFile(Consumer<String> callback) {
        this.onSigmaChosenFile = callback;
    }

    public void setOnBDChosenFile(Consumer<String> callback) {
        this.onBDChosenFile = callback;
    }

    public void setOnProductAndLicensesLinkClicked(Runnable callback) {
        this.onProductAndLicensesLinkClicked = callback;
    }

    @Override
    public void updateSigmaInput(String filePath) {
        // Only the text changes; the Sigma status area is left as it was.
        this.fileTextBox.setText(filePath);
    }

    @Override
    public void updateBDStatusMessage(boolean valid, String validationMessage) {
        // Both outcomes put the area into its completed state and show the message unchanged. Only
        // the icon differs: a small check when valid and a warning icon otherwise.
        if (valid) {
            this.bdStatusComposite.setCompletedState(ImageUtils.getImage(ImageKey.CHECK_ICON_SMALL), validationMessage);
        }
        else {
            this.bdStatusComposite.setCompletedState(ImageUtils.getImage(ImageKey.WARNING_MESSAGE_ICON), validationMessage);
        }
    }

    @Override
    public void updateSigmaStatusMessage(boolean valid, String validationMessage) {
        if (valid) {
            this.sigmaStatusComposite.setCompletedState(ImageUtils.getImage(ImageKey.CHECK_ICON_SMALL), validationMessage);
        }
        else {
            this.sigmaStatusComposite.setCompletedState(ImageUtils.getImage(ImageKey.WARNING_MESSAGE_ICON), validationMessage);
        }
    }

    @Override
    public void showBDLoadingSpinner(String message) {
        // The spinner stays up until updateBDStatusMessage replaces it with a completed state.
        this.bdStatusComposite.setInProgressState(message);
    }

    @Override
    public void showSigmaLoadingSpinner(String message) {
        this.sigmaStatusComposite.setInProgressState(message);
    }

    @Override
    public void resetSigmaStatus() {
        // Returns the Sigma status area to the blank state it was built with.
        this.sigmaStatusComposite.setEmptyState();
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }


    /**
     * The private constructor means instances come only from getTestAccessor. The click methods
     * run the same handlers as the buttons, including opening a real FileDialog.
     */
    public class TestAccessor {

        private TestAccessor()  {}
        public Text getSigmaFileTextBox() { return SynopsysScanEnginesPreferenceView.this.fileTextBox; }
        public StatusComposite getSigmaStatusComposite() { return SynopsysScanEnginesPreferenceView.this.sigmaStatusComposite; }
        public StatusComposite getBDStatusComposite() { return SynopsysScanEnginesPreferenceView.this.bdStatusComposite; }

        public void clickSigmaButtonAction() {
            onSigmaButtonClicked();
        }

        public void clickBDButtonAction() {
            onBDImportClicked();
        }

    }
}
