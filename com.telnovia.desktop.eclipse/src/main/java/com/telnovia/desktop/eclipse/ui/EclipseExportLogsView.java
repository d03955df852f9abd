/*
 * Builds an SWT panel with an export-logs button, a hint icon and a spinner in one row, and a
 * hidden result row below it holding a status icon, a saved message, the returned text and an
 * open-folder icon. A click shows and starts the spinner, disables the button and runs the
 * callback given to setExportLogsClicked. The caller reports back through
 * handleExportLogsResponse, which, on the main thread, re-enables the button, reveals the result
 * row and picks icons by status. hideFeedbackUI collapses that row again, and both methods repack
 * the parent's parent and then run the onSizeChanged callback. The isInPreferences flag picks CSS
 * classes, extra labels and width hints, and TestAccessor exposes widgets and fires events for
 * tests.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.models.view.ExportLogsView;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.ui.components.AnimatedSpinner;
import com.telnovia.desktop.eclipse.ui.util.ControlUtils;
import com.telnovia.desktop.eclipse.ui.util.ImageKey;
import com.telnovia.desktop.eclipse.ui.util.ImageUtils;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;
import com.telnovia.sig.desktop.controller.CollectLogsResponse;

import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

public class EclipseExportLogsView extends Composite implements ExportLogsView {

    private final static CSLogger logger = Logger.getLogger(EclipseExportLogsView.class);
    /**
     * Assigned in the constructor before createExportLogs and getCssClass read it; when true, the
     * view adds the contact-support text and a leading label, uses the preferences CSS class and
     * fixes the location text width at 360.
     */
    private boolean isInPreferences = false;

    private Button exportLogsButton;
    private Label openFolderButton;
    private AnimatedSpinner exportLogsSpinner;
    private StyledText exportedLogsLocationText;
    private Label exportLogsHintLabel;
    private Label exportLogsStatusIcon; // Toggles between thumbs up/error icon
    private Label exportLogsStatusText; // Shown only when the logs were saved
    private Composite locationComposite;
    private Composite exportLogsButtonComposite;

    /**
     * Each callback starts as a freshly created adapter, so the fields are non-null even if a
     * listener fires before its setter is called.
     */
    private Runnable onExportLogsClicked = new EmptyRunnable();
    private Consumer<String> onOpenFolderClicked = new EmptyConsumer();
    private Runnable onSizeChanged = new EmptyRunnable();

    /**
     * Set only after the widgets are built; the response and hide handlers pack and lay out
     * parentRef.getParent(), the grandparent of this view.
     */
    private Composite parentRef;

    /**
     * Width hint, in pixels, for the contact-support text shown only in preferences.
     */
    private static final int EXPORT_LOGS_TEXT_LENGTH = 450;

    /**
     * isInPreferences must be set before getCssClass and createExportLogs run, because both branch
     * on it.
     */
    public EclipseExportLogsView(Composite parent, int style, boolean isInPreferences, String exportButtonText) {
        super(parent, style);

        this.isInPreferences = isInPreferences;
        ThemeUtils.setCssClass(this, this.getCssClass());

        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        this.setLayout(layout);

        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        this.setLayoutData(data);
        createExportLogs(this, exportButtonText);
        this.parentRef = parent;

        // Fetches the open-folder image again from ImageKey.OPEN_FOLDER_ICON each time the theme
        // changes.
        ThemeUtils.addListenerForControl(this,new ThemeUtils.IThemeChangeListener() {

			@Override
			public void onThemeChange() {
				openFolderButton.setImage(ImageUtils.getImage(ImageKey.OPEN_FOLDER_ICON));
			}

        });
    }

    private void createExportLogs(Composite base, String exportButtonText) {
        if (isInPreferences) {
        	StyledText contactSupportText = new StyledText(base, SWT.READ_ONLY | SWT.WRAP);
        	// Reparents the text from this view to its grandparent. exportLogsButton is still null
        	// at this point, and SWT treats moveAbove(null) as moving the control above all of its
        	// siblings, so it becomes the first child of the grandparent.
        	contactSupportText.setParent(getParent().getParent());
        	contactSupportText.moveAbove(exportLogsButton);
            GridData cslData = new GridData(SWT.LEFT, SWT.FILL, true, false);
            cslData.widthHint = EXPORT_LOGS_TEXT_LENGTH;
            contactSupportText.setLayoutData(cslData);
            contactSupportText.setText(Messages.getMessage("ExportLogsContactSupport"));
            // Removing the caret keeps the read-only text from showing an insertion cursor.
            contactSupportText.setCaret(null);
            ThemeUtils.setCssClass(contactSupportText, "preferences__background");
        }

        // Create parent composite for export logs button and spinner
        exportLogsButtonComposite = new Composite(base, SWT.NONE);
        // Columns fill in creation order: the optional preferences label, the button, the hint
        // icon and the spinner, so in preferences four of the five columns are used and otherwise
        // three.
        GridLayout exportLogsButtonLayout = new GridLayout(5, false);
        exportLogsButtonLayout.marginWidth = 0;
        exportLogsButtonComposite.setLayout(exportLogsButtonLayout);
        GridData elbcData = new GridData(SWT.LEFT, SWT.FILL, true, false);
        exportLogsButtonComposite.setLayoutData(elbcData);
        if (!isInPreferences) {
        	ThemeUtils.setCssClass(exportLogsButtonComposite, "products_tab__background");
        } else {
        	ThemeUtils.setCssClass(exportLogsButtonComposite, "preferences__background");
        }

        if (isInPreferences) {
            Label exportLogsLabel = new Label(exportLogsButtonComposite, SWT.NONE);
            exportLogsLabel.setText(Messages.getMessage("ExportLogsLabelText"));
        }

        exportLogsButton = new Button(exportLogsButtonComposite, SWT.PUSH);
        exportLogsButton.setText(exportButtonText);
        exportLogsButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));

        exportLogsButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Show the spinner and disable the button while exporting
                exportLogsSpinner.setVisible(true);
                exportLogsSpinner.start();
                exportLogsButton.setEnabled(false);
                // The button stays disabled until handleExportLogsResponse re-enables it, so a
                // user cannot start a second export while one is pending.
                onExportLogsClicked.run();
            }
        });
        
        exportLogsHintLabel = UIUtils.createHintIcon(exportLogsButtonComposite, Messages.getMessage("ExportLogsToolTip"));

        // Create the export logs animated spinner
        exportLogsSpinner = new AnimatedSpinner(exportLogsButtonComposite, SWT.NONE, isInPreferences, 16, 16);
        // The spinner is created stopped and hidden; only the button listener shows and starts it,
        // and only handleExportLogsResponse hides and stops it.
        exportLogsSpinner.stop();
        exportLogsSpinner.setVisible(false);
        GridData exportLogsSpinnerGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        exportLogsSpinnerGridData.widthHint = 16;
        exportLogsSpinnerGridData.heightHint = 16;
        exportLogsSpinner.setLayoutData(exportLogsSpinnerGridData);

        // Create the export logs location info
        locationComposite = new Composite(base, SWT.NONE);
        // Seven columns match the children: status icon (1) + status text (1) + location text
        // spanning 4 + open-folder icon (1) = 7.
        GridLayout locationLayout = new GridLayout(7, false);
        locationLayout.marginBottom = 5;
        locationLayout.marginHeight = 0;
        locationLayout.marginWidth = 0;
        // Outside Windows the row is shifted 3 pixels to the right.
        if (!SystemUtils.IS_OS_WINDOWS) {
            locationLayout.marginLeft = 3;
        }
        locationComposite.setLayout(locationLayout);
        locationComposite.setVisible(false);
        GridData lcData = new GridData(SWT.LEFT, SWT.TOP, true, false);
        // With exclude set, the hidden row takes no space in the grid. handleExportLogsResponse
        // and hideFeedbackUI cast this layout data to GridData to flip the flag, so it must stay a
        // GridData.
        lcData.exclude = true;
        locationComposite.setLayoutData(lcData);
        if (!isInPreferences) {
        	ThemeUtils.setCssClass(locationComposite, "products_tab__background");
        } else {
        	ThemeUtils.setCssClass(locationComposite, "preferences__background");
        }

        // Icon for whether log export was successful
        exportLogsStatusIcon = new Label(locationComposite, SWT.NONE);
        GridData stData = new GridData(SWT.LEFT, SWT.TOP, true, false);
        exportLogsStatusIcon.setLayoutData(stData);
        exportLogsStatusIcon.setVisible(false);
        // Both the width hint and the minimum width of the icon column are fixed at 25 pixels,
        // whichever icon is shown.
        int savedLength = 25;
        stData.widthHint = savedLength;
        stData.minimumWidth = savedLength;
        
        // Text explaining if export logs was successful
        exportLogsStatusText = new Label(locationComposite, SWT.NONE);
        GridData statusTextData = new GridData(SWT.LEFT, SWT.TOP, true, false);
        exportLogsStatusText.setLayoutData(statusTextData);
        exportLogsStatusText.setVisible(false);
        
        // Text for where the export logs were generated, if they were successfully generated
        exportedLogsLocationText = new StyledText(locationComposite, SWT.READ_ONLY | SWT.WRAP);
        ThemeUtils.setCssClass(exportedLogsLocationText, this.getCssClass());
        exportedLogsLocationText.setCaret(null);
        GridData elltData = new GridData(SWT.LEFT, SWT.TOP, true, false);
        elltData.horizontalSpan = 4;
        if (isInPreferences) {
            // Only the preferences layout caps the location text width; elsewhere it sizes to its
            // content.
            elltData.widthHint = 360;
        }
        exportedLogsLocationText.setLayoutData(elltData);
        if (!isInPreferences) {
        	ThemeUtils.setCssClass(exportedLogsLocationText, "products_tab__background");
        } else {
        	ThemeUtils.setCssClass(exportedLogsLocationText, "preferences__background");
        }

        // Button that opens the folder of the exported logs
        openFolderButton = new Label(locationComposite, SWT.PUSH);
        GridData ofbData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        openFolderButton.setLayoutData(ofbData);
        openFolderButton.setToolTipText(Messages.getMessage("ExportLogsOpenFolder"));
        openFolderButton.setImage(ImageUtils.getImage(ImageKey.OPEN_FOLDER_ICON));
        openFolderButton.setVisible(false);
        openFolderButton.addMouseListener(new MouseAdapter() {
            
            @Override
            public void mouseUp(MouseEvent event) {
                // Passes whatever text the location field holds, which handleExportLogsResponse
                // last set to the response string.
                onOpenFolderClicked.accept(exportedLogsLocationText.getText());
            }
        });
        
        openFolderButton.addListener(SWT.MouseEnter, event -> {
        	// The hand cursor is set on the whole view, not on the label. The exit listener clears
        	// it by setting null, which restores the default cursor.
        	this.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        	ThemeUtils.changeCssClass(openFolderButton, "preferences__button_hover");
        });
        
        openFolderButton.addListener(SWT.MouseExit, event -> {
        	this.setCursor(null);
        	// Restores the view's own CSS class, undoing the hover class set on enter.
        	ThemeUtils.changeCssClass(openFolderButton, this.getCssClass());
        });
    }

    public Button getExportLogsButton() {
        return exportLogsButton;
    }

    /**
     * Returns the background class used for the view and its location text:
     * "preferences__background" in preferences, else "products_tab__background".
     */
    private String getCssClass() {
        if (isInPreferences) {
            return "preferences__background";
        }

        return "products_tab__background";
    }

    @Override
    public void setModel(Model model) {
        // The model is not used by this view.
    }

    @Override
    public void setExportLogsClicked(Runnable callback) {
        onExportLogsClicked = callback;
    }

    /**
     * Collapses or expands the hint icon on the main thread through ControlUtils. A failure is
     * logged as a warning and not rethrown.
     */
    public void setExportLogsHintLabelVisbility(boolean visible) {
        try {
            Threading.runOnMainThread(unused -> {
            	ControlUtils.setControlCollapsed(exportLogsHintLabel, !visible);
                return null;
            });
        } catch(ExecutionException e) {
            logger.warn("Error occurred trying to set hint icon visibility");
        }
    }

    @Override
    public void handleExportLogsResponse(String response, CollectLogsResponse.Status status) {
        try {
            Threading.runOnMainThread(unused -> {
            
                exportLogsButton.setEnabled(true);
                exportLogsSpinner.setVisible(false);
                exportLogsSpinner.stop();
                exportLogsStatusIcon.setVisible(true);

                // Clearing exclude before requestLayout lets the grid give the row space again on
                // the next layout.
                locationComposite.setVisible(true);
                ((GridData) locationComposite.getLayoutData()).exclude = false;

                if (status == CollectLogsResponse.Status.Success) {
                    exportLogsStatusIcon.setImage(UIUtils.getThumbsUpIcon());
                    exportLogsStatusText.setText(Messages.getMessage("ExportLogsSaved"));
                    exportLogsStatusText.setVisible(true);
                    openFolderButton.setVisible(true);
                } else {
                    exportLogsStatusIcon.setImage(UIUtils.getErrorAlertIcon());
                    exportLogsStatusText.setVisible(false);
                    openFolderButton.setVisible(false);
                }

                exportedLogsLocationText.setText(response);
                locationComposite.requestLayout();

                // Packing and then laying out the grandparent resizes the enclosing area to the
                // new content, and onSizeChanged runs only after that, so its callback sees the
                // new size.
                parentRef.getParent().pack();
                parentRef.getParent().layout();

                onSizeChanged.run();
                return null;
            });
        } catch(ExecutionException e) {
            logger.warn("Error occurred trying to set the exportedLogsLocation label");
        }
    }

    @Override
    public void hideFeedbackUI() {
        try {
            Threading.runOnMainThread(unused -> {
                locationComposite.setVisible(false);
                ((GridData) locationComposite.getLayoutData()).exclude = true;
                locationComposite.requestLayout();

                parentRef.getParent().pack();
                parentRef.getParent().layout();

                onSizeChanged.run();
                return null;
            });
        } catch(ExecutionException e) {
            logger.warn("Error occurred trying to hide any UI providing feedback");
        }
    }

    @Override
    public void setOpenLogsFolderClicked(Consumer<String> callback) {
        onOpenFolderClicked = callback;
    }

    public void setOnSizeChanged(Runnable action) {
        onSizeChanged = action;
    }

    /**
     * Each call returns a new accessor; as an inner class it reads the view's current fields, not
     * a snapshot.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {

    	/**
    	 * Simulates the result of an export logs click by calling
    	 * handleExportLogsResponse with the given response and status.
    	 */
        public void clickExportLogsButton(String response, CollectLogsResponse.Status status) {
        	handleExportLogsResponse(response, status);
        }

        public boolean isExportedLogsLocationSectionVisible() {
            return locationComposite.getVisible();
        }

        public boolean isExportLogsStatusIconVisible() {
            return exportLogsStatusIcon.getVisible();
        }

        public boolean isExportLogsStatusTextVisible() {
            return exportLogsStatusText.getVisible();
        }
        
        public String getExportLogsButtonText() {
            return exportLogsButton.getText();
        }

        public void invokeExportLogsButton() {
            // Fires the selection listener directly, which shows the spinner, disables the button
            // and runs the export callback.
            exportLogsButton.notifyListeners(SWT.Selection, new Event());
        }
        
        public void invokeMouseEnterOpenFolderButton() {
        	// The hover listeners ignore their event, so passing null is enough to run them.
        	openFolderButton.notifyListeners(SWT.MouseEnter, null);
        }
        
        public void invokeMouseExitOpenFolderButton() {
        	openFolderButton.notifyListeners(SWT.MouseExit, null);
        }
        
        public Label getOpenFolderButton() {
        	return openFolderButton;
        }

        public StyledText getExportedLogsLocationText() {
            return exportedLogsLocationText;
        }

        public Label getExportedLogsStatusIcon() {
            return exportLogsStatusIcon;
        }

        public Label getExportedLogsStatusText() {
            return exportLogsStatusText;
        }

        public AnimatedSpinner getExportLogsSpinner() {
            return exportLogsSpinner;
        }
    }

}
