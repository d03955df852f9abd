/*
 * Builds the SWT controls for the automatic-scanning preferences: a description, a pair of IDE
 * on/off radio buttons that are created but hidden, and a checkbox that turns scanning off for the
 * current workspace. The constructor reads the workspace root location and derives a display name
 * from its last path segment before building the widgets. User actions leave through two
 * callbacks, which do nothing until a caller sets them. Stored state comes in through setModel,
 * which runs on the main thread. The checkbox is inverted: checked means scanning is off, so the
 * callback receives enabled = false. TestAccessor exposes the widgets and fires selection events
 * the way a click would.
 */
package com.telnovia.desktop.eclipse.pages;

import com.telnovia.desktop.core.models.scanning.AutomaticScanningState;
import com.telnovia.desktop.core.models.view.AutomaticScanningView;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyBiConsumer;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.text.MessageFormat;
import java.util.concurrent.ExecutionException;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

public class EclipseAutomaticScanningPreferenceView extends Composite implements AutomaticScanningView {

    private static final CSLogger logger = Logger.getLogger(EclipseAutomaticScanningPreferenceView.class.getName());

    private StyledText autoScanningDescription;
    private Button scanOffIDERadioButton;
    private StyledText scanOffIDEText;
    private Button scanOnIDERadioButton;
    private StyledText scanOnIDEText;
    private Button scanOffWorkspaceCheckButton;
    private StyledText scanOffWorkspaceText;
    private Label scanOffProjectHintLabel;

    /**
     * Starts as a no-op consumer so a button event that arrives before a callback is set does
     * nothing and needs no null check.
     */
    private Consumer<Boolean> onIDEScanningStateUpdated = new EmptyConsumer<>();
    /**
     * Called with the workspace path and whether scanning should be enabled for it.
     */
    private BiConsumer<String, Boolean> onWorkspaceScanningStateUpdated = new EmptyBiConsumer<>();
    
    /**
     * Absolute workspace root location; it is both the key checked in setModel and the first
     * argument passed to the workspace callback.
     */
    private final String workspacePath;
    private final String workspaceName;
    
    public EclipseAutomaticScanningPreferenceView(Composite parent, int style) {
        super(parent, style);
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        workspacePath = root.getLocation().toString();
        // Keeps the text after the last '/': "/home/u/ws" has lastIndexOf 8, so substring(9) gives
        // "ws"; with no '/' the index is -1 and the whole string is kept.
        workspaceName = workspacePath.substring(workspacePath.lastIndexOf('/') + 1);
        // Must run after workspaceName is set, because the checkbox text is formatted with it.
        constructView();
    }

    private void constructView() {
        ThemeUtils.setCssClass(this, "preferences__background");

        // Create the form layout
        GridLayout layout = new GridLayout(1, false);
        layout.horizontalSpacing = 0;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        UIUtils.createSeparatorWithLabel(this, Messages.getMessage("PreferenceViewAutomaticScanningGroup"));//$NON-NLS-1$

        Composite autoScanningComposite = new Composite(this, SWT.NONE);
        // Two columns, one for a radio button and one for its text; the description and the
        // workspace row span both.
        GridLayout autoScanningLayout = new GridLayout(2, false);
        autoScanningLayout.marginHeight = 0;
        autoScanningLayout.marginLeft = 15;
        autoScanningComposite.setLayout(autoScanningLayout);
        autoScanningComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        // Set up automatic scanning description
        autoScanningDescription = new StyledText(autoScanningComposite, SWT.WRAP | SWT.READ_ONLY);
        ThemeUtils.setCssClass(autoScanningDescription, "preferences__background");
        // A null caret stops the read-only text from showing a blinking cursor.
        autoScanningDescription.setCaret(null);
        autoScanningDescription.setText(Messages.getMessage("PreferenceViewAutomaticScanningDescriptionEclipse"));//$NON-NLS-1$
        GridData autoScanningDescriptionGridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        // A width hint gives the wrapping text a fixed width to wrap at; without it the preferred
        // width would be the full unwrapped line.
        autoScanningDescriptionGridData.widthHint = 400;
        autoScanningDescriptionGridData.horizontalSpan = 2;
        autoScanningDescription.setLayoutData(autoScanningDescriptionGridData);

        // Hide Scan on IDE Off radio selection
        scanOffIDERadioButton = new Button(autoScanningComposite, SWT.RADIO);
        GridData scanOffButtonGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        // exclude removes the cell from layout calculations and setVisible hides the widget;
        // hiding it without exclude would still leave an empty gap.
        scanOffButtonGridData.exclude = true;
        scanOffIDERadioButton.setLayoutData(scanOffButtonGridData);
        scanOffIDERadioButton.setVisible(false);
        // SWT sends Selection to both the radio button being deselected and the one being
        // selected, so the getSelection check lets only the newly selected button act.
        scanOffIDERadioButton.addListener(SWT.Selection, event -> {
            if (scanOffIDERadioButton.getSelection()) {
                // Greys out the workspace checkbox and its text while IDE-wide scanning is off,
                // then reports false to the IDE callback.
                toggleWorkspaceEnable(false);
                this.onIDEScanningStateUpdated.accept(false);
            }
        });

        scanOffIDEText = new StyledText(autoScanningComposite, SWT.WRAP | SWT.READ_ONLY);
        ThemeUtils.setCssClass(scanOffIDEText, "preferences__background");
        scanOffIDEText.setCaret(null);
        scanOffIDEText.setText(Messages.getMessage("PreferenceViewAutomaticScanningOffIDE"));//$NON-NLS-1$
        GridData scanOffTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        scanOffTextGridData.exclude = true;
        scanOffIDEText.setLayoutData(scanOffTextGridData);
        scanOffIDEText.setVisible(false);

        // Hide Scan On IDE radio selection
        scanOnIDERadioButton = new Button(autoScanningComposite, SWT.RADIO);
        GridData scanOnButtonGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        scanOnButtonGridData.exclude = true;
        scanOnIDERadioButton.setLayoutData(scanOnButtonGridData);
        scanOnIDERadioButton.setVisible(false);
        // Scanning on is the initial selection until setModel loads the stored state.
        scanOnIDERadioButton.setSelection(true);
        scanOnIDERadioButton.addListener(SWT.Selection, event -> {
            if (scanOnIDERadioButton.getSelection()) {
                toggleWorkspaceEnable(true);
                this.onIDEScanningStateUpdated.accept(true);
            }
        });

        scanOnIDEText = new StyledText(autoScanningComposite, SWT.WRAP | SWT.READ_ONLY);
        ThemeUtils.setCssClass(scanOnIDEText, "preferences__background");
        scanOnIDEText.setCaret(null);
        scanOnIDEText.setText(Messages.getMessage("PreferenceViewAutomaticScanningOnIDE"));//$NON-NLS-1$
        GridData scanOnTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        scanOnTextGridData.exclude = true;
        scanOnIDEText.setLayoutData(scanOnTextGridData);
        scanOnIDEText.setVisible(false);

        Composite workspaceAutoScanningComposite = new Composite(autoScanningComposite, SWT.NONE);
        // Three columns: checkbox, its label and the hint icon.
        GridLayout workspaceAutoScanningLayout = new GridLayout(3, false);
        workspaceAutoScanningLayout.marginHeight = 0;
        workspaceAutoScanningLayout.marginRight = 0;
        // A negative left margin pulls this row 5 pixels back inside the parent's 15-pixel left
        // margin.
        workspaceAutoScanningLayout.marginLeft = -5;
        workspaceAutoScanningComposite.setLayout(workspaceAutoScanningLayout);
        GridData workspaceCompositeGridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
        workspaceCompositeGridData.horizontalSpan = 2;
        workspaceAutoScanningComposite.setLayoutData(workspaceCompositeGridData);
        
        // Set up workspace scan off checkbox
        scanOffWorkspaceCheckButton = new Button(workspaceAutoScanningComposite, SWT.CHECK);
        scanOffWorkspaceCheckButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        // Inverted mapping: checking the box sends (workspacePath, false) and unchecking it sends
        // (workspacePath, true).
        scanOffWorkspaceCheckButton.addListener(SWT.Selection, event -> this.onWorkspaceScanningStateUpdated.accept(workspacePath, !scanOffWorkspaceCheckButton.getSelection()));

        // Set up workspace scan off text
        scanOffWorkspaceText = new StyledText(workspaceAutoScanningComposite, SWT.WRAP | SWT.READ_ONLY);
        ThemeUtils.setCssClass(scanOffWorkspaceText, "preferences__background");
        scanOffWorkspaceText.setCaret(null);
        // The message's arguments are filled with the localized workspace term and the workspace
        // name.
        scanOffWorkspaceText.setText(MessageFormat.format(Messages.getMessage("PreferenceViewAutomaticScanningOffCurrentProject"), Messages.getMessage("PreferenceViewAutomaticScanningWorkspace"), workspaceName));//$NON-NLS-1$
        scanOffWorkspaceText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));

        // Set up workspace scan off hint icon
        scanOffProjectHintLabel = UIUtils.createHintIcon(workspaceAutoScanningComposite, MessageFormat.format(Messages.getMessage("PreferenceViewAutomaticScanningOffCurrentProjectToolTip"), Messages.getMessage("PreferenceViewAutomaticScanningWorkspace")));//$NON-NLS-1$
        // The hint label takes this composite's background colour.
        scanOffProjectHintLabel.setBackground(getBackground());
        scanOffProjectHintLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    @Override
    public void setModel(AutomaticScanningState model) {
        try {
            // SWT widgets may only be touched on the UI thread, so the selection updates run
            // through runOnMainThread and the function returns null.
            Threading.runOnMainThread(aVoid -> {
                // setSelection does not fire Selection listeners in SWT, so loading a model does
                // not call back through onIDEScanningStateUpdated or toggleWorkspaceEnable.
                if (model.isAutomaticScanningEnabledForIDE()) {
                    scanOnIDERadioButton.setSelection(true);
                    scanOffIDERadioButton.setSelection(false);
                } else {
                    scanOnIDERadioButton.setSelection(false);
                    scanOffIDERadioButton.setSelection(true);
                }
                // Inverted again: enabled for the workspace path leaves the box unchecked, and
                // disabled checks it.
                if (model.isScanningEnabledForProject(workspacePath)) {
                    scanOffWorkspaceCheckButton.setSelection(false);
                } else {
                    scanOffWorkspaceCheckButton.setSelection(true);
                }
                return null;
            });
        } catch (ExecutionException e) {
            // On failure the widgets keep whatever selection they had before.
            logger.warn("Error loading Automatic Scanning State.", e);
        }
    }

    /**
     * Replaces any earlier callback rather than adding another; the last one set wins.
     */
    public void setOnIDEScanningStateUpdated(Consumer<Boolean> callback) {
        this.onIDEScanningStateUpdated = callback;
    }

    /**
     * Sets the callback that the workspace checkbox calls with the workspace path and the enabled
     * flag.
     */
    public void setOnProjectScanningStateUpdated(BiConsumer<String, Boolean> callback) {
        this.onWorkspaceScanningStateUpdated = callback;
    }
    
    /**
     * Only the checkbox and its text change; the hint icon stays enabled.
     */
    private void toggleWorkspaceEnable(boolean enable) {
        scanOffWorkspaceCheckButton.setEnabled(enable);
        scanOffWorkspaceText.setEnabled(enable);
    }
    
    public EclipseAutomaticScanningPreferenceView.TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Reads the outer view's private widgets directly; the private constructor means instances
     * come only from getTestAccessor.
     */
    public class TestAccessor {

        private TestAccessor() {
        }

        public StyledText getAutoScanningDescription() {
            return autoScanningDescription;
        }

        public Button getScanOffIDERadioButton() {
            return scanOffIDERadioButton;
        }

        public StyledText getScanOffIDEText() {
            return scanOffIDEText;
        }

        public Button getScanOnIDERadioButton() {
            return scanOnIDERadioButton;
        }

        public StyledText getScanOnIDEText() {
            return scanOnIDEText;
        }

        public Button getScanOffWorkspaceCheckButton() {
            return scanOffWorkspaceCheckButton;
        }

        public StyledText getScanOffWorkspaceText() {
            return scanOffWorkspaceText;
        }

        public Label getScanOffProjectHintLabel() {
            return scanOffProjectHintLabel;
        }

        /**
         * Both radios are set by hand because setSelection neither deselects the sibling nor fires
         * events; notifyListeners then runs the same listener a click would, and the empty Event
         * carries nothing the listener reads.
         */
        public void selectIDEOffRadioButton() {
            scanOffIDERadioButton.setSelection(true);
            scanOnIDERadioButton.setSelection(false);
            scanOffIDERadioButton.notifyListeners(SWT.Selection, new Event());
        }

        public void selectIDEOnRadioButton() {
            scanOnIDERadioButton.setSelection(true);
            scanOffIDERadioButton.setSelection(false);
            scanOnIDERadioButton.notifyListeners(SWT.Selection, new Event());
        }

        /**
         * The selection is flipped before notifying, so the listener reports the new state through
         * the inverted mapping.
         */
        public void toggleProjectOffCheckButton() {
            scanOffWorkspaceCheckButton.setSelection(!scanOffWorkspaceCheckButton.getSelection());
            scanOffWorkspaceCheckButton.notifyListeners(SWT.Selection, new Event());
        }
    }
}
