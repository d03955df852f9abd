/*
 * Builds the remediation panel: an optional bold header, then sections added by addSection. A
 * section is either a collapsible Expander with body text and buttons, or buttons placed straight
 * into the shared remediation composite. Each remediation action id is mapped to a control, and
 * every button click passes that id to the consumer set through setOnRemediationButtonClicked.
 * Expander toggles and export-log size changes call the resize runnable given to the constructor,
 * and resetUI disposes the remediation controls on the main thread.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.models.view.DefaultPopoverModel;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.RemediationView;
import com.telnovia.desktop.core.scan.view.ExportLogsPresenter;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.eclipse.EclipseIDE;
import com.telnovia.desktop.eclipse.ui.components.Expander;
import com.telnovia.desktop.eclipse.ui.util.ControlUtils;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;
import com.telnovia.sig.desktop.controller.NotificationMessage;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class RemediationViewImpl extends Composite implements RemediationView {

    /**
     * Width hints snap buttons to two fixed widths: a natural width up to 150 becomes 150, up to
     * 220 becomes 220, and anything wider keeps its natural width.
     */
    public static final int LONG_BUTTON_WIDTH = 220;
    public static final int SHORT_BUTTON_WIDTH = 150;

    private Composite bodyComposite;
    private StyledText headerText;
    private Composite remediationComposite;
    private EclipseExportLogsView remediationExportLogsView;

    private Runnable doHandleResizeAction = new EmptyRunnable();
    private Consumer<String> onRemediationButtonClicked = new EmptyConsumer();

    /**
     * Keys are the action id plus a running counter, so the same id added twice gets distinct
     * entries, for example "remediation.contact.support1" and "remediation.contact.support2".
     */
    HashMap<String, Button> remediationButtons = new HashMap<>();

    /**
     * Only ever incremented, including across resetUI, so keys keep growing over the life of the
     * view.
     */
    private int buttonCount = 0;

    public RemediationViewImpl(Composite parent, int style, Runnable doHandleResizeAction) {
        super(parent, style);
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        this.setLayout(layout);

        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        this.setLayoutData(data);

        ThemeUtils.setCssClass(this, "products_tab__background");
        createRemediationsSection(this);

        // Assigned after the section is built; createRemediationsSection does not use it, and only
        // addSection reads it later when wiring expanders and the export-logs view.
        this.doHandleResizeAction = doHandleResizeAction;

        this.layout();
    }

    private void createRemediationsSection(Composite parent) {
        bodyComposite = new Composite(parent, SWT.NONE);
        bodyComposite.setLayout(new GridLayout(1, false));
        bodyComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        ThemeUtils.setCssClass(bodyComposite, "products_tab__background");

        headerText = new StyledText(bodyComposite, SWT.READ_ONLY | SWT.WRAP);
        GridData bodyGridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
        headerText.setLayoutData(bodyGridData);
        headerText.setCaret(null);
        headerText.setFont(UIUtils.getFontTitle3WithStyle(headerText, SWT.BOLD));
        ThemeUtils.setCssClass(headerText, "products_tab__background");

        remediationComposite = new Composite(bodyComposite, SWT.NONE);
        remediationComposite.setLayout(new GridLayout(1, false));
        GridData remediationCompositeGridData =  new GridData(SWT.FILL, SWT.TOP, true, false);
        remediationCompositeGridData.verticalIndent = 5;
        remediationComposite.setLayoutData(remediationCompositeGridData);
        ThemeUtils.setCssClass(remediationComposite, "products_tab__background");

        // The header stays collapsed until addHeader supplies text.
        ControlUtils.setControlCollapsed(headerText, true);
    }

    public void setOnCloseAction(Runnable onCloseAction) {

    }

    public void setCloseButtonVisible(boolean isVisible) {

    }

    @Override
    public void setModel(DefaultPopoverModel model) {

    }

    public void setOnRemediationButtonClicked(Consumer<String> onRemediationButtonClicked) {
        this.onRemediationButtonClicked = onRemediationButtonClicked;
    }

    public void setOnOpenFolderButtonClicked(Consumer<String> onOpenFolderButtonClicked) {

    }

    public void addHeader(String text) {
        headerText.setText(text);
        ControlUtils.setControlCollapsed(headerText, false);
        // Requests a new layout so the now-uncollapsed header gets its space.
        remediationComposite.requestLayout();
    }

    public void setLastResponseExportLogsLabelContent(boolean isSuccess, String message, String content) {
    }

    /**
     * With a non-null title, buttons go into a new expander body below the content text. With a
     * null title, content is not shown, and buttons go directly into remediationComposite.
     */
    public void addSection(String title, String content,
            List<NotificationMessage.AdditionalContent.RemediationAction> remediations) {
        Composite rootComposite;
        if (title != null) {
            Expander sectionExpander = new Expander(remediationComposite, SWT.TRANSPARENT, title);
            sectionExpander.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));
            // Toggling the expander calls the resize runnable so the host can fit the new height.
            sectionExpander.setOnStateChange(doHandleResizeAction);
            rootComposite = sectionExpander.getBodyComposite();

            // Two columns allow a button and its hint icon to share a row; buttons without a hint
            // span both columns.
            GridLayout sectionLayout = new GridLayout(2, false);
            sectionLayout.verticalSpacing = 10;
            sectionLayout.marginTop = 7;
            sectionLayout.marginLeft = 7;
            rootComposite.setLayout(sectionLayout);

            StyledText bodyContent = new StyledText(rootComposite, SWT.READ_ONLY | SWT.WRAP);
            GridData bodyGridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
            bodyGridData.horizontalSpan = 2;
            bodyContent.setLayoutData(bodyGridData);
            bodyContent.setText(content);
            bodyContent.setCaret(null);
        } else {
            rootComposite = remediationComposite;
            ThemeUtils.setCssClass(rootComposite, "products_tab__background");
        }

        for (NotificationMessage.AdditionalContent.RemediationAction action : remediations) {
            String id = action.getId();
            // A switch on a String throws NullPointerException when the id is null. Unknown ids
            // fall through to a plain text button, and "remediation.older.error.id" produces no
            // control.
            switch (id) {
                case "remediation.collect.diagnostics":
                    remediationExportLogsView = new EclipseExportLogsView(rootComposite, SWT.NONE, false,
                            Messages.getMessage("ExportLogsDialogTitle"));
                    remediationExportLogsView.setOnSizeChanged(doHandleResizeAction);
                    // The presenter is created with the view and an empty Model, and its reference
                    // is not kept here.
                    new ExportLogsPresenter(EclipseIDE.getServiceProvider(), remediationExportLogsView, new Model() {});
                    // The export view's own button gets the same width hint, layout and id
                    // dispatch as the other remediation buttons.
                    addButtonHelper(remediationExportLogsView.getExportLogsButton(), rootComposite, null, id);
                    break;
                case "remediation.community.portal":
                    addButtonWithImage(rootComposite, UIUtils.COMMUNITY_PORTAL_ICON, action.getContent(), null, id);
                    break;
                case "remediation.contact.support":
                    addButtonWithImage(rootComposite, UIUtils.CONTACT_SUPPORT_ICON, action.getContent(), null, id);
                    break;
                case "remediation.contact.sales":
                    // Sales reuses the contact-support icon.
                    addButtonWithImage(rootComposite, UIUtils.CONTACT_SUPPORT_ICON, action.getContent(), null, id);
                    break;
                case "remediation.older.error.id":
                    // No button for this remediation
                    break;
                case "remediation.do.update":
                case "remediation.retry.download":
                default:
                    addButton(rootComposite, action.getContent(), id);
                    break;
            }
        }
    }

    public String getUnsupportedRemediationID() {
        return "remediation.open.detect.config";
    }

    public void resetUI() {
        try {
            // SWT widgets may only be touched on the UI thread, hence the main-thread hop. Only
            // children of remediationComposite are disposed; the header and remediationButtons are
            // left as they are. If the call fails, the exception is swallowed and the controls
            // remain.
            Threading.runOnMainThread(ignored -> {
                Control[] children = remediationComposite.getChildren();
                for (Control c : children) {
                    if (!c.isDisposed()) {
                        c.dispose();
                        c = null;
                    }
                }
                return null;
            });
        } catch (ExecutionException e) {
            // Ignored; the reset is skipped
        }
    }

    private void addButton(Composite parent, String text, String remediationId) {
        addButtonWithImage(parent, null, text, null, remediationId);
    }

    private void addButtonWithImage(Composite parent, Image image, String text, String hintText, String remediationId) {
        Button remediationButton = createButton(parent, image, text);

        addButtonHelper(remediationButton, parent, hintText, remediationId);
    }

    private Button createButton(Composite parent, Image image, String text) {
        Button remediationButton = new Button(parent, SWT.PUSH);
        remediationButton.setText(text);
        if (image != null) {
            remediationButton.setImage(image);
        }

        return remediationButton;
    }

    private void addButtonHelper(Button button, Composite parent, String hintText, String remediationId) {
        GridData gridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        // Every caller here passes a null hint, so each button spans both columns. With a hint,
        // the button takes one column and createHintIcon fills the next.
        gridData.horizontalSpan = hintText == null ? 2 : 1;

        button.setLayoutData(gridData);
        button.addListener(SWT.Selection, event -> {
            onRemediationButtonClicked.accept(remediationId);
        });

        // Measured after setLayoutData with its default size: a natural width of 120 gets hint
        // 150, 180 gets 220, and 260 keeps no width hint.
        Point buttonSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        if (buttonSize.x <= SHORT_BUTTON_WIDTH) {
            gridData.widthHint = SHORT_BUTTON_WIDTH;
        } else if (buttonSize.x <= LONG_BUTTON_WIDTH) {
            gridData.widthHint = LONG_BUTTON_WIDTH;
        }
        // Pre-increment makes the first key end in 1.
        remediationButtons.put(remediationId + (++buttonCount), button);

        if (hintText != null) {
            UIUtils.createHintIcon(parent, hintText);
        }
    }

    /**
     * Each call returns a new accessor that reads the live fields. getExportLogsButton throws
     * NullPointerException if no "remediation.collect.diagnostics" action was ever added.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {
        public Composite getRemediationComposite() {
            return remediationComposite;
        }

        public boolean isHeaderTextVisible() {
            return headerText.isVisible();
        }

        public Button getExportLogsButton() {
            return remediationExportLogsView.getExportLogsButton();
        }
    }

}
