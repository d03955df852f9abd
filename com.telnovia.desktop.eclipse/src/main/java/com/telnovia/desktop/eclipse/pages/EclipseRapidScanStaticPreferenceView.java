/*
 * Builds the SWT content of a preferences page where the user picks a local file for the rapid
 * static engine and sees its validation status. It shows a fine-print label, a read-only text box
 * with a file chooser button, and a status composite, all in a smaller font the composite creates
 * and disposes. Pressing the button opens a file dialog that starts from the path in the text box,
 * and a chosen path goes to the onSigmaChosenFile consumer. In the shown code, the box's text
 * changes only through updateSigmaInput. Status changes come through the update, spinner and reset
 * methods.
 */
package com.telnovia.desktop.eclipse.pages;

import com.telnovia.desktop.core.models.view.RapidScanStaticLocalBinaryModel;
import com.telnovia.desktop.core.models.view.RapidScanStaticLocalBinaryView;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.eclipse.ui.components.StatusComposite;
import com.telnovia.desktop.eclipse.ui.util.ImageKey;
import com.telnovia.desktop.eclipse.ui.util.ImageUtils;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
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

public class EclipseRapidScanStaticPreferenceView extends Composite implements RapidScanStaticLocalBinaryView {
    private Font finePrintFont;

    /**
     * Not editable, so the displayed path changes only through updateSigmaInput.
     */
    Text fileTextBox;
    Button chooseFileButton;
    StatusComposite sigmaStatusComposite;

    /**
     * Has no default; onSigmaButtonClicked calls it directly, so setOnSigmaChosenFile must run
     * before a file is chosen or the call throws NullPointerException.
     */
    Consumer<String> onSigmaChosenFile;

    public EclipseRapidScanStaticPreferenceView(final Composite parent, int style) {
        super(parent, style);
        constructView();
        // The fine-print font belongs to this composite, so it is released when the composite is
        // disposed.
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

        FontData fontData = getFont().getFontData()[0];
        // Keeps the inherited font face but reduces its height by two in normal style, so a
        // 10-point default becomes 8-point.
        this.finePrintFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight() - 2, SWT.NORMAL));

        addRapidScanStaticSection();
    }

    // sigma static
    private void addRapidScanStaticSection() {
        UIUtils.createSeparatorWithLabel(this, Messages.getMessage("PreferencesViewScanEnginesLocalInstallText"));

        Composite sigmaContainerComposite = makeContainer(this);

        Label sigmaInstallFinePrint1 = new Label(sigmaContainerComposite, SWT.NONE);
        sigmaInstallFinePrint1.setText(MessageFormat.format(Messages.getMessage("PreferencesViewScanEnginesLocalInstallSettingSigmaCustomLocation"), Messages.getMessage("PreferencesViewScanEnginesLocalInstallationRapidStaticText")));
        sigmaInstallFinePrint1.setFont(this.finePrintFont);
        ThemeUtils.setCssClass(sigmaInstallFinePrint1, "preferences__fine_print");

        Composite fileInputComposite = new Composite(sigmaContainerComposite, SWT.NONE);
        // Two columns put the text box and the button on one row, and zero horizontal spacing
        // makes the button sit against the box.
        GridLayout fileInputGL = new GridLayout(2, false);
        fileInputGL.marginHeight = 0;
        fileInputGL.marginWidth = 0;
        fileInputGL.horizontalSpacing = 0;
        fileInputComposite.setLayout(fileInputGL);
        fileInputComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
        fileInputComposite.setBackground(getBackground());
        ThemeUtils.setCssClass(fileInputComposite, "preferences__background");

        fileTextBox = new Text(fileInputComposite, SWT.BORDER | SWT.SINGLE);
        fileTextBox.setEditable(false);
        GridData fileInputTextGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        // The path box is fixed at 400 pixels wide and does not grab extra space, since its grid
        // data does not fill horizontally.
        fileInputTextGridData.widthHint = 400;
        fileTextBox.setLayoutData(fileInputTextGridData);

        chooseFileButton = new Button(fileInputComposite, SWT.NONE);
        chooseFileButton.setText(Messages.getMessage("FileChooserLabel"));

        chooseFileButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onSigmaButtonClicked();
            }
        });

        this.sigmaStatusComposite = new StatusComposite(sigmaContainerComposite, "preferences__background", 16, false);
        this.sigmaStatusComposite.setFont(this.finePrintFont);
        // The status starts in the empty state, the same state resetSigmaStatus returns to.
        sigmaStatusComposite.setEmptyState();
    }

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

    @Nullable
    public String selectSigmaExecutableFromDialog() {
        FileDialog fileDialog = new FileDialog(new Shell(Display.getCurrent(), SWT.NONE));
        // Reads the path currently shown in the text box. An empty box, a missing path or a
        // directory all open the dialog with no preselected file.
        String currFilePath = this.fileTextBox.getText();
        if (!currFilePath.isEmpty()) {
            File f = new File(currFilePath);
            if (f.exists() && f.isFile()) {
                fileDialog.setFileName(currFilePath);
            }
        }

        // Returns the selected path, or null when the dialog is cancelled.
        return fileDialog.open();
    }

    @Override
    public void setModel(RapidScanStaticLocalBinaryModel model) {
    }

    public void setOnSigmaChosenFile(Consumer<String> callback) {
        this.onSigmaChosenFile = callback;
    }

    public void updateSigmaInput(String filePath) {
        fileTextBox.setText(filePath);
    }

    public void updateSigmaStatusMessage(boolean valid, String validationMessage) {
        // Both outcomes use the completed state; only the icon differs, a check mark for valid and
        // a warning otherwise.
        if (valid) {
            this.sigmaStatusComposite.setCompletedState(ImageUtils.getImage(ImageKey.CHECK_ICON_SMALL), validationMessage);
        } else {
            this.sigmaStatusComposite.setCompletedState(ImageUtils.getImage(ImageKey.WARNING_MESSAGE_ICON), validationMessage);
        }
    }

    public void showSigmaLoadingSpinner(String message) {
        this.sigmaStatusComposite.setInProgressState(message);
    }

    public void resetSigmaStatus() {
        this.sigmaStatusComposite.setEmptyState();
    }
    // test accessor
    public EclipseRapidScanStaticPreferenceView.TestAccessor getTestAccessor() {
        return new EclipseRapidScanStaticPreferenceView.TestAccessor();
    }

    public void onSigmaButtonClicked() {
        String path = this.selectSigmaExecutableFromDialog();

        // Cancelling the dialog gives null, and then the consumer is not called and the text box
        // stays unchanged.
        if (path == null) {
            return;
        }
        onSigmaChosenFile.accept(path);
    }
    public class TestAccessor {

        private TestAccessor() {
        }

        public Text getSigmaFileTextBox() {
            return EclipseRapidScanStaticPreferenceView.this.fileTextBox;
        }

        public StatusComposite getSigmaStatusComposite() {
            return EclipseRapidScanStaticPreferenceView.this.sigmaStatusComposite;
        }

        public void clickSigmaButtonAction() {
            onSigmaButtonClicked();
        }
    }
}
