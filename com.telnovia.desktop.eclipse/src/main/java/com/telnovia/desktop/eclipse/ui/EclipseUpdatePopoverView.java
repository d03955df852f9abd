/*
 * Builds an update popover: a header with an info icon and title, a close icon at the top right,
 * wrapping details text, and Close and Update buttons. The close icon and the Close button both
 * run onCloseAction, which starts as a no-op, and the Update button runs whatever setUpdateAction
 * stored. Actions are read from the fields at click time, so setters called after construction
 * take effect. setCloseButtonVisible hands its change to the main thread through Threading, while
 * the title and details setters update their labels directly.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.UpdatePopoverView;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.ui.util.ImageKey;
import com.telnovia.desktop.eclipse.ui.util.ImageUtils;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.util.concurrent.ExecutionException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class EclipseUpdatePopoverView extends Composite implements UpdatePopoverView {

    private CLabel headerLabel;
    private Label contentLabel;
    private Button closeButton;
    private Button updateButton;
    private Label closeLabel;

    Composite topComposite;
    Composite headerComposite;
    Composite buttonsComposite;

    /**
     * No-op default, so a close click before setOnCloseAction does nothing.
     */
    private Runnable onCloseAction = new EmptyRunnable();
    /**
     * Has no default; setUpdateAction supplies it, and the Update button and clickUpdateButton run
     * it.
     */
    private Runnable onUpdateClicked;

    private static final CSLogger logger = Logger.getLogger(EclipseUpdatePopoverView.class.getName());

    public EclipseUpdatePopoverView(Composite parent, int style) {
        super(parent, style);

        // Fills the parent's width and grabs extra vertical space, anchored to the top.
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
        setLayout(new GridLayout(1, false));

        constructContent();
        setBackgroundOfAllCompositesAndImages();
        layout();

    }

    @Override
    public void setModel(Model model) {
    }

    @Override
    public void setOnCloseAction(Runnable onCloseAction) {
        this.onCloseAction = onCloseAction;
    }

    @SuppressWarnings("checkstyle:magicnumber")
    private void constructContent() {

        // Two columns: the header on the left grabs the spare width, and the close icon sits to
        // its right.
        topComposite = new Composite(this, SWT.NONE);
        topComposite.setLayout(new GridLayout(2, false));
        topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        headerComposite = new Composite(topComposite, SWT.NONE);
        headerComposite.setLayout(new GridLayout(1, false));
        headerComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // The lambda reads onCloseAction when the icon is clicked, not when it is created, so a
        // later setOnCloseAction still applies.
        closeLabel = UIUtils.createCloseButtonLabel(topComposite, () -> onCloseAction.run());
        // On a theme change the close icon image is reloaded so it matches the new theme.
        ThemeUtils.addListenerForControl(closeLabel, () -> closeLabel.setImage(ImageUtils.getImage(ImageKey.CLOSE_BUTTON_ICON)));

        headerLabel = new CLabel(headerComposite, SWT.NONE);
        headerLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        headerLabel.setFont(UIUtils.getFontTitle2(headerLabel));
        headerLabel.setImage(UIUtils.getMessageInfoIcon());

        // A direct child of the popover that wraps its text and takes the remaining vertical space
        // below the header.
        contentLabel = new Label(this, SWT.WRAP);
        contentLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));

        buttonsComposite = new Composite(this, SWT.NONE);
        GridLayout buttonCompositeLayout = new GridLayout(2, false);
        // Ten pixels above and below the button row separate it from the details text and the
        // popover edge.
        buttonCompositeLayout.marginTop = 10;
        buttonCompositeLayout.marginBottom = 10;
        buttonsComposite.setLayout(buttonCompositeLayout);
        GridData buttonsCompositeLayoutData = new GridData(SWT.LEFT, SWT.TOP, true, false);
        buttonsCompositeLayoutData.horizontalIndent = 4;
        buttonsComposite.setLayoutData(buttonsCompositeLayoutData);
        // Copies the popover's background as it is at construction time.
        buttonsComposite.setBackground(getBackground());

        GridData layoutGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        closeButton = new Button(buttonsComposite, SWT.FLAT);
        closeButton.setLayoutData(layoutGridData);
        closeButton.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        closeButton.setText(Messages.getMessage("CloseButton"));
        closeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Same action as the close icon, so both ways of closing behave the same.
                onCloseAction.run();
            }
        });
        
        updateButton = new Button(buttonsComposite, SWT.FLAT);
        updateButton.setLayoutData(layoutGridData);
        updateButton.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        updateButton.setText(Messages.getMessage("UpdateTool"));
        updateButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onUpdateClicked.run();
            }
        });

    }

    /**
     * Gives the popover, the top row, the header row, the header label and the button row the
     * shared background class; the details label, the buttons and the close icon get none here.
     */
    private void setBackgroundOfAllCompositesAndImages() {

        ThemeUtils.setCssClass(this, "products_tab__background");
        ThemeUtils.setCssClass(topComposite, "products_tab__background");
        ThemeUtils.setCssClass(headerComposite, "products_tab__background");
        ThemeUtils.setCssClass(headerLabel, "products_tab__background");
        ThemeUtils.setCssClass(buttonsComposite, "products_tab__background");

    }

    /**
     * The visibility change runs as a main-thread function that returns null; an
     * ExecutionException is logged with the requested state and not rethrown.
     */
    @Override
    public void setCloseButtonVisible(boolean isVisible) {
        try {
            Threading.runOnMainThread(ignored -> {
                this.closeButton.setVisible(isVisible);
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred setting close button to " + (isVisible ? "visible" : "hidden"), e);
        }
    }

    @Override
    public void setUpdateAction(Runnable updateToolAction) {
        this.onUpdateClicked = updateToolAction;
    }

    @Override
    public void setTitle(String title) {
        headerLabel.setText(title);
    }

    @Override
    public void setDetails(String details) {
        contentLabel.setText(details);
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Lets tests read the label and button texts and fire the actions; the click methods run the
     * stored Runnables directly, without any SWT selection event.
     */
    public class TestAccessor {

        public String getTitle() {
            return EclipseUpdatePopoverView.this.headerLabel.getText();
        }

        public String getDetails() {
            return EclipseUpdatePopoverView.this.contentLabel.getText();
        }
        
        public String getUpdateButtonText() {
            return EclipseUpdatePopoverView.this.updateButton.getText();
        }

        public void clickUpdateButton() {
            EclipseUpdatePopoverView.this.onUpdateClicked.run();
        }
        
        public void clickCloseButton() {
            EclipseUpdatePopoverView.this.onCloseAction.run();
        }

        public Label getCloseLabel() {
            return EclipseUpdatePopoverView.this.closeLabel;
        }
        
    }

}
