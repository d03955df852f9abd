/*
 * Builds the SWT content of a preferences page where the user imports a local file for the rapid
 * SCA engine and sees its validation status. The constructor lays out a labelled separator, a
 * read-only fine-print text with a link, an import button, an overwrite note and a status
 * composite. All the fine print shares one smaller font, which this composite creates and
 * disposes. Clicking import opens a file dialog, and a chosen path goes to the onBDChosenFile
 * consumer. The owner then reports progress and results through showBDLoadingSpinner and
 * updateBDStatusMessage.
 */
package com.telnovia.desktop.eclipse.pages;

import com.telnovia.desktop.core.models.view.RapidScanSCALocalBinaryView;
import com.telnovia.desktop.core.models.view.RapidScanSCAModel;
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
import org.jetbrains.annotations.Nullable;

public class EclipseRapidScanSCAPreferenceView extends Composite implements RapidScanSCALocalBinaryView {
    /**
     * Starts empty; selectRapidSCAZipFromDialog preselects this path only when it is non-empty and
     * names an existing regular file.
     */
    String currFilePath = "";
    Button importSCAButton;
    StatusComposite bdStatusComposite;

    private Font finePrintFont;

    /**
     * These callbacks default to EmptyRunnable, so triggering one before its setter is called does
     * nothing instead of failing.
     */
    private Runnable onProductAndLicensesLinkClicked = new EmptyRunnable();
    private Runnable editButtonAction = new EmptyRunnable();
    private Runnable resetButtonAction = new EmptyRunnable();

    /**
     * Unlike the Runnable callbacks, this has no default; onBDImportClicked calls it directly, so
     * setOnBDChosenFile must run before a file is chosen or the call throws NullPointerException.
     */
    Consumer<String> onBDChosenFile;

    public EclipseRapidScanSCAPreferenceView(final Composite parent, int style) {
        super(parent, style);
        constructView();
        // The font is allocated by this composite rather than borrowed, so it has to be released
        // here when the composite is disposed.
        addDisposeListener(e -> finePrintFont.dispose());
    }

    private void constructView() {
        ThemeUtils.setCssClass(this, "preferences__background");
        GridLayout layout = new GridLayout(1, false);
        layout.verticalSpacing = 0;
        layout.marginRight = 15;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        ThemeUtils.setCssClass(this, "preferences__background");

        // Takes the first FontData of the inherited font and keeps its face but drops the height
        // by two in normal style, so a 10-point default gives 8-point fine print.
        FontData fontData = getFont().getFontData()[0];
        this.finePrintFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight() - 2, SWT.NORMAL));

        addRapidScanSCASection();
    }

    // scan engines (BD install)
    private void addRapidScanSCASection() {
        UIUtils.createSeparatorWithLabel(this, Messages.getMessage("PreferencesViewScanEnginesLocalInstallText"));

        Composite bdContainerComposite = makeContainer(this);

        StyledText scaFinePrint1 = new StyledText(bdContainerComposite, SWT.WRAP | SWT.LEFT | SWT.TRANSPARENT);
        GridData scaFinePrint1GD = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1);
        scaFinePrint1GD.widthHint = 400;
        scaFinePrint1.setLayoutData(scaFinePrint1GD);
        // With no caret and no editing, the styled text acts as a label whose only interactive
        // part is the link.
        scaFinePrint1.setCaret(null);
        scaFinePrint1.setEditable(false);
        scaFinePrint1.setFont(this.finePrintFont);
        ThemeUtils.setCssClass(scaFinePrint1, "preferences__fine_print");
        // The text is built as the formatted setting message plus a space, then a link, then a
        // space and the page text, so the words stay separated. The link's lambda reads
        // onProductAndLicensesLinkClicked when clicked, so a callback set after construction still
        // takes effect.
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
                .addUnstyledText(MessageFormat.format(Messages.getMessage("PreferencesViewScanEnginesLocalInstallSettingCustomLocation"), Messages.getMessage("PreferencesViewScanEnginesLocalInstallationRapidSCAText")) + " ")
                .addLink(Messages.getMessage("PreferencesViewScanEnginesLocalInstallPLTab"), "scanEnginePnLLink", aVoid -> onProductAndLicensesLinkClicked.run())
                .addUnstyledText(" " + Messages.getMessage("PreferencesViewScanEnginesLocalInstallPage"))
                .apply(scaFinePrint1);


        this.importSCAButton = new Button(bdContainerComposite, SWT.NONE);
        this.importSCAButton.setText(Messages.getMessage("FileImportLabel"));
        this.importSCAButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onBDImportClicked();
            }
        });

        Label scaFinePrint2 = new Label(bdContainerComposite, SWT.NONE);
        scaFinePrint2.setText(Messages.getMessage("PreferencesViewScanEnginesLocalInstallRapidSCAOverwriteText"));
        scaFinePrint2.setFont(this.finePrintFont);
        ThemeUtils.setCssClass(scaFinePrint2, "preferences__fine_print");

        // The status composite starts empty and changes only through updateBDStatusMessage and
        // showBDLoadingSpinner.
        this.bdStatusComposite = new StatusComposite(bdContainerComposite, "preferences__background", 16, false);
        this.bdStatusComposite.setFont(this.finePrintFont);
        bdStatusComposite.setEmptyState();
    }

    private Composite makeContainer(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Removes the vertical and horizontal margins but indents the section's contents by 10
        // pixels from the left.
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

    // listeners
    public void onBDImportClicked() {
        // A null path means the user cancelled the dialog, and then nothing is passed on.
        String path = this.selectRapidSCAZipFromDialog();

        if (path == null) {
            return;
        }
        onBDChosenFile.accept(path);
    }

    @Override
    public void setModel(RapidScanSCAModel model) {

    }

    @Nullable
    public String selectRapidSCAZipFromDialog() {
        // The dialog gets a new shell on the current display, so this must run on the UI thread,
        // where Display.getCurrent is not null.
        FileDialog fileDialog = new FileDialog(new Shell(Display.getCurrent(), SWT.NONE));
        if (!this.currFilePath.isEmpty()) {
            File f = new File(this.currFilePath);
            if (f.exists() && f.isFile()) {
                fileDialog.setFileName(this.currFilePath);
            }
        }
        // FileDialog.open blocks until the user closes the dialog and returns the selected path,
        // or null on cancel.
        return  fileDialog.open();
    }

    // callback setters
    public void setOnBDChosenFile(Consumer<String> callback) {
        this.onBDChosenFile = callback;
    }

    public void setOnProductAndLicensesLinkClicked(Runnable callback) {
        this.onProductAndLicensesLinkClicked = callback;
    }

    // status icon
    public void updateBDStatusMessage(boolean valid, String validationMessage) {
        // Valid and invalid results both put the composite in the completed state; only the icon
        // differs, a check mark or a warning.
        if (valid) {
            this.bdStatusComposite.setCompletedState(ImageUtils.getImage(ImageKey.CHECK_ICON_SMALL), validationMessage);
        } else {
            this.bdStatusComposite.setCompletedState(ImageUtils.getImage(ImageKey.WARNING_MESSAGE_ICON), validationMessage);
        }
    }

    public void showBDLoadingSpinner(String message) {
        this.bdStatusComposite.setInProgressState(message);
    }

    public void setEditButtonAction(Runnable callback) {
        this.editButtonAction = callback;
    }

    public void setResetButtonAction(Runnable callback) {
        this.resetButtonAction = callback;
    }

    // test accessor
    public EclipseRapidScanSCAPreferenceView.TestAccessor getTestAccessor() {
        return new EclipseRapidScanSCAPreferenceView.TestAccessor();
    }

    public class TestAccessor {

        private TestAccessor() {
        }

        // bd/sca
        public StatusComposite getBDStatusComposite() {
            return EclipseRapidScanSCAPreferenceView.this.bdStatusComposite;
        }

        public void clickBDButtonAction() {
            onBDImportClicked();
        }
    }
}
