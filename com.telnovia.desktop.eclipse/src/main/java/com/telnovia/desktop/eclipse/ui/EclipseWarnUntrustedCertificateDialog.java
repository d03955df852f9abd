/*
 * Shows a warning dialog about an untrusted certificate and reports whether the user accepted or
 * rejected it through two callbacks. The constructor builds the shell at once, with five empty
 * sections stacked in the body: header, description, error, details and location. Callers then
 * fill each section through its update method, set the callbacks, and call showDialog, which sizes
 * the shell to fit and opens it. A button press closes the dialog first and then runs the matching
 * callback. A nested accessor exposes the rendered texts and the button bar, and simulates clicks
 * for tests.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.WarnUntrustedCertificateDialog;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.eclipse.ui.util.ImageKey;
import com.telnovia.desktop.eclipse.ui.util.ImageUtils;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;
import com.telnovia.sig.desktop.controller.NotificationMessage;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.jetbrains.annotations.NotNull;

/**
 * Eclipse alternate of {@link WarnUntrustedCertificateDialog}.
 */
public class EclipseWarnUntrustedCertificateDialog extends Dialog implements WarnUntrustedCertificateDialog {

    /**
     * Section containers made once in createDialogArea. Each update method adds its widgets into
     * one of them, and this fixed top-to-bottom order is the order shown.
     */
    private Composite bodyComposite;
    private Composite headerComposite;
    private Composite descriptionComposite;
    private Composite errorComposite;
    private Composite detailsComposite;
    private Composite locationComposite;

    /**
     * Created by the update methods, so each stays null until its update runs. The test accessor
     * reads them directly and would fail on null before that.
     */
    private Label headerIconLabel;
    private Label headerTextLabel;
    private StyledText descriptionStyledText;
    private StyledText errorStyledText;
    private StyledText detailsStyledText;
    private StyledText locationStyledText;

    /**
     * Default to no-op runnables so a button press before the setters are called does nothing
     * instead of failing.
     */
    Runnable onAcceptButtonClicked = new EmptyRunnable();
    Runnable onRejectButtonClicked = new EmptyRunnable();

    /**
     * Needs an active workbench window, whose shell becomes the parent. create() builds the shell
     * and dialog area right away, so getShell() and the section composites exist before any update
     * method or showDialog is called.
     */
    public EclipseWarnUntrustedCertificateDialog() {
        super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        create();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // super returns the standard dialog area composite with its margins, and the body is added
        // inside it.
        Composite composite = (Composite)super.createDialogArea(parent);
        createBodyContent(composite);
        return composite;
    }

    private void createBodyContent(Composite parent) {
        // One-column body that grabs spare space in both directions and holds the five section
        // composites stacked top to bottom.
        bodyComposite = new Composite(parent, SWT.NONE);
        bodyComposite.setLayout(new GridLayout(1, true));
        bodyComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // initialize header components.
        headerComposite = new Composite(bodyComposite, SWT.NONE);
        // Two columns so the icon and the title text sit side by side in one row.
        headerComposite.setLayout(new GridLayout(2, false));
        GridData headerCompositeGridData = new GridData(SWT.LEFT, SWT.FILL, true, false);
        headerCompositeGridData.horizontalSpan = 2;
        headerComposite.setLayoutData(headerCompositeGridData);

        // initialize description components.
        descriptionComposite = new Composite(bodyComposite, SWT.NONE);
        descriptionComposite.setLayout(new GridLayout(1, false));
        GridData descriptionCompositeGridData = new GridData(SWT.LEFT, SWT.FILL, true, false);
        descriptionComposite.setLayoutData(descriptionCompositeGridData);

        // initialize error components.
        errorComposite = new Composite(bodyComposite, SWT.NONE);
        errorComposite.setLayout(new GridLayout(1, false));
        GridData errorCompositeGridData = new GridData(SWT.LEFT, SWT.FILL, true, false);
        errorComposite.setLayoutData(errorCompositeGridData);

        // initialize details components.
        detailsComposite = new Composite(bodyComposite, SWT.NONE);
        detailsComposite.setLayout(new GridLayout(1, false));
        GridData detailsCompositeGridData = new GridData(SWT.LEFT, SWT.FILL, true, false);
        detailsComposite.setLayoutData(detailsCompositeGridData);

        // initialize location components.
        locationComposite = new Composite(bodyComposite, SWT.NONE);
        locationComposite.setLayout(new GridLayout(1, false));
        GridData locationCompositeGridData = new GridData(SWT.LEFT, SWT.FILL, true, false);
        locationComposite.setLayoutData(locationCompositeGridData);
    }

    @Override
    public void setModel(Model model) {
        return;
    }

    @Override
    public void updateDialogTitle(String title) {
        // Works before showDialog because the shell already exists from create().
        getShell().setText(title);
    }

    @Override
    public void updateHeaderSection(String title) {
        // Each call adds a new icon and title label, so calling this more than once leaves several
        // headers in the row.
        headerIconLabel = new Label(headerComposite, SWT.NONE);
        GridData headerIconGridData = new GridData(SWT.LEFT, SWT.FILL, false, false);
        headerIconLabel.setLayoutData(headerIconGridData);
        headerIconLabel.setImage(ImageUtils.getImage(ImageKey.SYNOPSYS_BRAND_ICON_LARGE));
        // The listener fetches the image again by the same key whenever the theme utility fires
        // it, so the label does not keep a stale image.
        ThemeUtils.addListenerForControl(headerIconLabel, () -> headerIconLabel.setImage(ImageUtils.getImage(ImageKey.SYNOPSYS_BRAND_ICON_LARGE)));

        headerTextLabel = new Label(headerComposite, SWT.NONE);
        GridData headerLabelGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        headerTextLabel.setLayoutData(headerLabelGridData);
        headerTextLabel.setFont(UIUtils.getFontTitle2(headerTextLabel));
        headerTextLabel.setText(title);
    }

    @Override
    public void updateDescriptionSection(String description) {
        // Read-only, wrapping and with no caret, so the text behaves like a label that wraps
        // within the width the FILL layout gives it. The CSS class ties its background to the
        // dialog's.
        descriptionStyledText = new StyledText(descriptionComposite, SWT.READ_ONLY | SWT.WRAP | SWT.TRANSPARENT);
        GridData styledTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        descriptionStyledText.setLayoutData(styledTextGridData);
        descriptionStyledText.setCaret(null);
        ThemeUtils.setCssClass(descriptionStyledText, "dialog__background");
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
            .addUnstyledText(description)
            .apply(descriptionStyledText);
    }

    @Override
    public void updateErrorSection(String error) {
        errorStyledText = new StyledText(errorComposite, SWT.READ_ONLY | SWT.WRAP | SWT.TRANSPARENT);
        GridData styledTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        errorStyledText.setLayoutData(styledTextGridData);
        errorStyledText.setCaret(null);
        ThemeUtils.setCssClass(errorStyledText, "dialog__background");
        // Renders the bold error heading, one space, then the error text. For example, the value
        // "expired" shows as "<heading> expired".
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
            .addBoldText(Messages.getMessage("WarnUntrustedCertError"))
            .addUnstyledText(" ")
            .addUnstyledText(error)
            .apply(errorStyledText);
    }

    @Override
    public void updateDetailsSection(List<NotificationMessage.AdditionalContent> contentList) {
        detailsStyledText = new StyledText(detailsComposite, SWT.READ_ONLY | SWT.WRAP | SWT.TRANSPARENT);
        // Unlike the other sections, the details text grabs vertical space too, so it takes any
        // extra height.
        GridData styledTextGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        detailsStyledText.setLayoutData(styledTextGridData);
        detailsStyledText.setCaret(null);
        ThemeUtils.setCssClass(detailsStyledText, "dialog__background");
        StyledTextUtil.StyledTextContentBuilder builder = StyledTextUtil.StyledTextContentBuilder.newBuilder();
        builder.addBoldText(Messages.getMessage("WarnUntrustedCertDetails"))
            .addUnstyledText("\n\n");

        // Starts at index 1, so the first entry of contentList is never rendered, and an empty or
        // one-entry list leaves only the heading and a blank line. Each later entry becomes a bold
        // title line followed by one tab-indented "key value" line per metadata entry, in the
        // map's iteration order. For example, title "Issuer" with {"CN"="x"} adds "Issuer\n\tCN
        // x\n".
        for (int i = 1; i < contentList.size(); i++) {
            NotificationMessage.AdditionalContent content = contentList.get(i);
            builder.addBoldText(content.getTitle()).addUnstyledText("\n");

            Map<String, String> contentMap = content.getMetaMap();
            contentMap.forEach((key, val) ->
                builder.addUnstyledText("\t")
                    .addBoldText(key)
                    .addUnstyledText(" ")
                    .addUnstyledText(val)
                    .addUnstyledText("\n"));
        }
        // All pieces are written into the widget in one apply call, after the whole text has been
        // built.
        builder.apply(detailsStyledText);
    }

    @Override
    public void updateLocationSection(String location) {
        locationStyledText = new StyledText(locationComposite, SWT.READ_ONLY | SWT.WRAP | SWT.TRANSPARENT);
        GridData styledTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        locationStyledText.setLayoutData(styledTextGridData);
        locationStyledText.setCaret(null);
        ThemeUtils.setCssClass(locationStyledText, "dialog__background");
        // Same pattern as the error section: bold heading, one space, then the location value.
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
            .addBoldText(Messages.getMessage("WarnUntrustedCertLocation"))
            .addUnstyledText(" ").
            addUnstyledText(location)
            .apply(locationStyledText);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // accept button id 10; the reject button uses the OK id and is handled by okPressed()
        createButton(parent, 10, Messages.getMessage("WarnUntrustedCertAcceptButtonText"), false);
        // Reject is the default button (last argument true), so pressing Enter takes the reject
        // path.
        createButton(parent, IDialogConstants.OK_ID, Messages.getMessage("WarnUntrustedCertRejectButtonText"), true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Accept sets the same OK return code as reject, so callers must tell the two apart by
        // which callback ran, not by the result of open(). The dialog closes before the callback
        // runs, so the callback must not touch this dialog's widgets.
        if (buttonId == 10) {
            setReturnCode(IDialogConstants.OK_ID);
            close();
            onAcceptButtonClicked.run();
        } else {
            // Other ids go to JFace, which sends OK_ID to okPressed below.
            super.buttonPressed(buttonId);
        }
    }

    @Override
    protected void okPressed() {
        // Closes with OK as the return code before running the reject callback, the same order as
        // accept.
        super.okPressed();
        onRejectButtonClicked.run();
    }

    @Override
    public void showDialog() {
        // Computes the size the filled sections prefer, so call this after the update methods.
        // Sections filled later are not counted.
        Point preferredSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
        getShell().setSize(preferredSize);
        open();
    }

    @Override
    public void setOnAcceptButtonClicked(@NotNull Runnable onAcceptButtonClicked) {
        this.onAcceptButtonClicked = onAcceptButtonClicked;
    }

    @Override
    public void setOnRejectButtonClicked(@NotNull Runnable onRejectButtonClicked) {
        this.onRejectButtonClicked = onRejectButtonClicked;
    }

    /**
     * Returns a fresh accessor each time, so its click counters start at zero for each instance.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {

        private int acceptButtonClickCount = 0;
        private int rejectButtonClickCount = 0;

        public String getTitleText() {
            return headerTextLabel.getText();
        }

        public Image getIconImage() {
            return headerIconLabel.getImage();
        }

        public String getDescriptionText() {
            return descriptionStyledText.getText();
        }

        public String getErrorText() {
            return errorStyledText.getText();
        }

        public String getDetailsText() {
            return detailsStyledText.getText();
        }

        public String getLocationText() {
            return locationStyledText.getText();
        }

        /**
         * The button bar's children are the buttons in creation order: accept first, then reject.
         */
        public Control[] getButtons() {
            Composite buttonComposite = (Composite)getButtonBar();
            return buttonComposite.getChildren();
        }

        /**
         * Runs the accept callback directly, without closing the dialog or setting a return code.
         */
        public void simulateClickAcceptButton() {
            acceptButtonClickCount = acceptButtonClickCount + 1;
            onAcceptButtonClicked.run();
        }

        /**
         * Only increments the counter. No callback runs and the dialog stays open.
         */
        public void simulateClickRejectButton() {
            rejectButtonClickCount = rejectButtonClickCount + 1;
        }

        public int getAcceptButtonClickCount() {
            return acceptButtonClickCount;
        }

        public int getRejectButtonClickCount() {
            return rejectButtonClickCount;
        }
    }
}
