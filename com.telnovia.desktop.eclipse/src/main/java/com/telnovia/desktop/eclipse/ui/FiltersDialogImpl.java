/*
 * A modal JFace dialog for choosing issue filters: include issues found by SAST, include issues
 * found by SCA, and exclude full-scan-only issues. Callers first seed the values and choose which
 * rows appear through the setters, then call showAndGetFilterEnablementStates, which opens the
 * dialog so createDialogArea builds the rows from those fields. The check box listeners write each
 * click straight back into the boolean fields. They also keep SAST and SCA from both being
 * cleared, and keep "exclude full-scan-only" from being checked without SAST. After the dialog
 * closes, the three booleans are returned in a map keyed by filter enum.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.annotations.CovIgnoreTa;
import com.telnovia.desktop.core.models.view.FiltersDialog;
import com.telnovia.desktop.core.models.view.IssuesViewFilterEnum;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class FiltersDialogImpl extends Dialog implements FiltersDialog {

    /**
     * Each check box field stays null when its row is not shown, which is why the cross-updating
     * listeners test the other box for null before touching it.
     */
    private Button foundBySASTCheckBox;
    private Button foundBySCACheckBox;
    private Button excludeFullScanOnlyCheckBox;
    /**
     * These hold the current filter values: seeded by the setters before opening, updated live by
     * the listeners, and read once the dialog closes.
     */
    boolean foundBySAST;
    boolean foundBySCA;
    boolean excludeFullScanOnlyIssues;
    private Label sastTooltip;
    private Label scaTooltip;
    /**
     * These flags decide which rows createFiltersDialogArea builds, so they must be set before the
     * dialog opens.
     */
    boolean showSASTCheckBox;
    boolean showSCACheckBox;
    boolean showExcludeFullScanOnlyIssuesCheckBox;

    private static final CSLogger logger = Logger.getLogger(FiltersDialogImpl.class.getName());

    /**
     * The dialog is parented to the shell of the active workbench window.
     */
    public FiltersDialogImpl() {
        super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
    }
    
    /**
     * Only an OK button, labelled as a close button, replaces the default OK/Cancel pair; since
     * listeners update the fields on every click, the returned values reflect the last clicks
     * however the dialog is closed.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, Messages.getMessage("FiltersDialogCloseButton"), true);
    }
    
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.getMessage("FiltersDialogTitle"));
    }  

    @Override
    protected Control createDialogArea(Composite parent) {
        // The superclass supplies the standard margined composite, and the filter rows are added
        // inside it.
        Composite composite = (Composite) super.createDialogArea(parent);
        createFiltersDialogArea(composite);
        return composite;            
    }
    
    private void createFiltersDialogArea(Composite parent) {
        Composite filterLabelCompositeArea = new Composite(parent, SWT.NONE);
        filterLabelCompositeArea.setLayout(new GridLayout(1, false));
        filterLabelCompositeArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        filterLabelCompositeArea.setBackground(parent.getBackground());

        Label filterLabel = new Label(filterLabelCompositeArea, SWT.NONE);
        filterLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
        filterLabel.setBackground(parent.getBackground());
        filterLabel.setText(Messages.getMessage("FiltersDialogFilterLabelText"));

        // Used to display the include found by SAST check box and the related tooltip.
        if (showSASTCheckBox) {
            
            // Each row gets its own three-column grid composite holding the check box and its hint
            // icon.
            Composite filtersCompositeArea = new Composite(parent, SWT.NONE);
            filtersCompositeArea.setLayout(new GridLayout(3, false));
            filtersCompositeArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            filtersCompositeArea.setBackground(parent.getBackground());

            foundBySASTCheckBox = new Button(filtersCompositeArea, SWT.CHECK);
            foundBySASTCheckBox.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            foundBySASTCheckBox.setSelection(foundBySAST);
            foundBySASTCheckBox.setText(Messages.getMessage("FiltersDialogFoundBySAST"));
            // The SCA box stays enabled only while SAST is checked, so the user cannot clear both;
            // its hint shows while it is disabled. Clearing SAST also clears an enabled exclude
            // box and fires its listener, because setSelection alone sends no Selection event.
            // Example: both checked, user clears SAST, so foundBySAST is false, the SCA box is
            // disabled but stays checked, and excludeFullScanOnlyIssues becomes false.
            foundBySASTCheckBox.addListener(SWT.Selection, event -> {
                foundBySAST = foundBySASTCheckBox.getSelection();
                foundBySCACheckBox.setEnabled(foundBySAST);
                scaTooltip.setVisible(!foundBySAST);
                if (!foundBySAST && excludeFullScanOnlyCheckBox != null && excludeFullScanOnlyCheckBox.isEnabled()) {
                    excludeFullScanOnlyCheckBox.setSelection(false);
                    excludeFullScanOnlyCheckBox.notifyListeners(SWT.Selection, null);
                }
            });

            sastTooltip = UIUtils.createHintIcon(filtersCompositeArea, Messages.getMessage("FiltersDialogFoundByToolsHelp"));
            sastTooltip.setBackground(parent.getBackground());
        }
        
        if (showExcludeFullScanOnlyIssuesCheckBox) {
            
            Composite filtersCompositeArea = new Composite(parent, SWT.NONE);
            filtersCompositeArea.setLayout(new GridLayout(3, false));
            filtersCompositeArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            filtersCompositeArea.setBackground(parent.getBackground());
            
            // This row sits between the SAST and SCA rows and is indented 10 pixels.
            excludeFullScanOnlyCheckBox = new Button(filtersCompositeArea, SWT.CHECK);
            GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
            gridData.horizontalIndent = 10;
            excludeFullScanOnlyCheckBox.setLayoutData(gridData);
            excludeFullScanOnlyCheckBox.setSelection(excludeFullScanOnlyIssues);
            excludeFullScanOnlyCheckBox.setText(Messages.getMessage("FiltersDialogExcludeFullScanOnlyIssues"));
            // The width is measured after setText so that it covers the label, plus 10 pixels,
            // matching the indent.
            gridData.widthHint = excludeFullScanOnlyCheckBox.computeSize(SWT.DEFAULT, SWT.DEFAULT).x + 10;
            // Checking exclude forces SAST on when the SAST box is enabled, and fires its listener
            // so foundBySAST and the SCA box's enablement follow. No loop can form: this listener
            // only sets SAST, and the SAST listener only touches exclude when SAST is cleared.
            excludeFullScanOnlyCheckBox.addListener(SWT.Selection, event -> {
                excludeFullScanOnlyIssues = excludeFullScanOnlyCheckBox.getSelection();
                if (excludeFullScanOnlyIssues && foundBySASTCheckBox != null && foundBySASTCheckBox.isEnabled()) {
                    foundBySASTCheckBox.setSelection(true);
                    foundBySASTCheckBox.notifyListeners(SWT.Selection, null);
                }
            });
            
            Label excludeFullScanOnlyHint = UIUtils.createHintIcon(filtersCompositeArea, Messages.getMessage("FiltersDialogExcludeFullScanOnlyIssuesHelp"));
            excludeFullScanOnlyHint.setBackground(parent.getBackground());
        }
        
        // Used to display the include found by SCA check box and the related tooltip.
        if (showSCACheckBox) {
            
            Composite filtersCompositeArea = new Composite(parent, SWT.NONE);
            filtersCompositeArea.setLayout(new GridLayout(3, false));
            filtersCompositeArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            filtersCompositeArea.setBackground(parent.getBackground());

            foundBySCACheckBox = new Button(filtersCompositeArea, SWT.CHECK);
            foundBySCACheckBox.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            foundBySCACheckBox.setSelection(foundBySCA);
            foundBySCACheckBox.setText(Messages.getMessage("FiltersDialogFoundBySCA"));
            // The SCA listener mirrors the SAST one: the SAST box is enabled only while SCA is
            // checked.
            foundBySCACheckBox.addListener(SWT.Selection, event -> {
                foundBySCA = foundBySCACheckBox.getSelection();
                foundBySASTCheckBox.setEnabled(foundBySCA);
                sastTooltip.setVisible(!foundBySCA);
            });

            scaTooltip = UIUtils.createHintIcon(filtersCompositeArea, Messages.getMessage("FiltersDialogFoundByToolsHelp"));
            scaTooltip.setBackground(parent.getBackground());
        }
        
        // Disable check boxes and related tooltips when necessary.
        if (showSASTCheckBox && showSCACheckBox) {
            if (!foundBySAST) {
                sastTooltip.setVisible(false);
                foundBySCACheckBox.setEnabled(false);
            } else if (!foundBySCA) {
                scaTooltip.setVisible(false);
                foundBySASTCheckBox.setEnabled(false);
            } else {
                sastTooltip.setVisible(false);
                scaTooltip.setVisible(false);
            }
        }
    }

    public void setModel(Model model) {}

    @CovIgnoreTa(author = "jdoe", reason = "Can't open dialog in headless mode", cimpop = 377367)
    public Map<IssuesViewFilterEnum, Boolean> showAndGetFilterEnablementStates() {
        open();

        Map<IssuesViewFilterEnum, Boolean> enableState = new HashMap<>();
        enableState.put(IssuesViewFilterEnum.ExcludeFullScanOnly, excludeFullScanOnlyIssues);
        enableState.put(IssuesViewFilterEnum.IncludeFoundBySAST, foundBySAST);
        enableState.put(IssuesViewFilterEnum.IncludeFoundBySCA, foundBySCA);

        return enableState;
    }
    
    /**
     * Seeds the exclude value; it takes effect only if called before the dialog is shown.
     */
    public void setExcludeFullScanOnlyIssuesCheckBox(boolean isChecked) {
        excludeFullScanOnlyIssues = isChecked;
    }

    @CovIgnoreTa(author = "asmith", reason = "Can't open dialog in headless mode", cimpop = 408648)
    public void setIncludeFoundByToolCheckbox(boolean isSASTChecked, boolean isSCAChecked) {
        foundBySCA = isSCAChecked;
        foundBySAST = isSASTChecked;
        
        if (!foundBySCA && !foundBySAST) {
            logger.error("foundBySAST and foundBySCA shouldn't be false at the same time, reset them to true");
            foundBySCA = true;
            foundBySAST = true;
        }
    }
    
    /**
     * One flag drives both the SAST and SCA rows, so they are shown or hidden together; the
     * initial enablement block runs only when both exist.
     */
    public void setShowFilterOptions(boolean hasMultipleTools, boolean hasCoverityTools) {
        showSASTCheckBox = hasMultipleTools;
        showSCACheckBox = hasMultipleTools;
        showExcludeFullScanOnlyIssuesCheckBox = hasCoverityTools;
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * The select methods toggle a box and fire Selection by hand, simulating a user click, because
     * setSelection does not notify listeners.
     */
    public class TestAccessor {

        public Button getExcludeFullScanOnlyCheckBox() {
            return excludeFullScanOnlyCheckBox;
        }

        public Button getShowSASTCheckBox() {
            return foundBySASTCheckBox;
        }

        public Button getShowSCACheckBox() {
            return foundBySCACheckBox;
        }

        public void selectExcludeFullScanOnlyCheckBox() {
            excludeFullScanOnlyCheckBox.setSelection(!excludeFullScanOnlyCheckBox.getSelection());
            excludeFullScanOnlyCheckBox.notifyListeners(SWT.Selection, new Event());
        }

        public void selectFoundBySASTCheckBox() {
            foundBySASTCheckBox.setSelection(!foundBySASTCheckBox.getSelection());
            foundBySASTCheckBox.notifyListeners(SWT.Selection, new Event());
        }

        public boolean getFoundBySAST() {
            return foundBySAST;
        }

        public boolean getExcludeFullScanOnlyIssues() {
            return excludeFullScanOnlyIssues;
        }

        public boolean getFoundBySCA() {
            return foundBySCA;
        }

        public Label getSASTToolTipLabel() {
            return sastTooltip;
        }

        public Label getSCAToolTipLabel() {
            return scaTooltip;
        }

    }
}
