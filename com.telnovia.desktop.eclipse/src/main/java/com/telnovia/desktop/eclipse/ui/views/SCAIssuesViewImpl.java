/*
 * Builds the open-source analysis issues tab, fixed to one manual scan type (BLACK_DUCK_FULL_SCAN)
 * in MANUAL scan mode. The constructor passes the SCA domain to the base view and then lays out a
 * header: first the manual scan box with a run/cancel button, then the base view's last-scanned
 * section, then a search box. Every key release in the search box calls invokeFilterAction. The
 * overrides feed the base view the labels, messages, scan type and scan mode it reads. The run
 * button only gets an action once enableManualScanControls(true) is called.
 */
package com.telnovia.desktop.eclipse.ui.views;

import com.telnovia.desktop.core.models.issues.Domain;
import com.telnovia.desktop.core.models.issues.SCAIssue;
import com.telnovia.desktop.core.models.scan.ManualScanType;
import com.telnovia.desktop.core.models.scan.ScanMode;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.view.SCAIssuesView;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.eclipse.ui.components.RunCancelButton;
import com.telnovia.desktop.eclipse.ui.util.ImageKey;
import com.telnovia.desktop.eclipse.ui.util.ImageUtils;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;

import java.text.MessageFormat;
import java.time.Instant;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SCAIssuesViewImpl extends AbstractIssuesScanViewImpl<SCAIssue> implements SCAIssuesView {

    public SCAIssuesViewImpl(Composite parent, Supplier<Instant> currentTimeProvider) {
        super(parent, Domain.SCA, currentTimeProvider);
        // Must run after the superclass constructor, because it lays out into the inherited
        // headerComposite and uses getDisplay().
        createIssuesViewComponents();
    }

    private void createIssuesViewComponents() {
        // Two columns with no margins; GridLayout places children in creation order, so the call
        // order below decides which header cell each part lands in.
        GridLayout headerLayout = new GridLayout(2, false);
        headerLayout.marginWidth = 0;
        headerLayout.marginHeight = 0;
        headerLayout.horizontalSpacing = 15;
        headerComposite.setLayout(headerLayout);
        createManualScanComponents();
        createLastScannedSection();
        GridData headerData = new GridData(SWT.FILL, SWT.FILL, true, false);
        headerComposite.setLayoutData(headerData);
        // Created last, so it takes the next free cell after the manual scan box and the
        // last-scanned section; it grabs extra space both ways.
        Composite searchComposite = new Composite(headerComposite, SWT.NONE);
        GridData searchCompData = new GridData(SWT.FILL, SWT.FILL, true, true);
        searchComposite.setLayoutData(searchCompData);
        GridLayout searchLayout = new GridLayout(1, false);
        searchLayout.marginHeight = 0;
        searchLayout.marginWidth = 0;
        searchComposite.setLayout(searchLayout);
        Composite searchBoxComposite = new Composite(searchComposite, SWT.BORDER);
        // Right and bottom alignment with a fixed 250x25 size hint keeps the search box in the
        // lower-right corner of its cell, however wide the cell grows.
        GridData searchData = new GridData(SWT.RIGHT, SWT.BOTTOM, true, true);
        searchData.heightHint = 25;
        searchData.widthHint = 250;
        searchBoxComposite.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        searchBoxComposite.setLayoutData(searchData);
        // Two columns put the search icon to the left of the text field on the same row.
        searchBoxComposite.setLayout(new GridLayout(2, false));
        searchBoxIcon = new Label(searchBoxComposite, SWT.NONE);
        searchBoxIcon.setImage(ImageUtils.getImage(ImageKey.SEARCH_ICON));
        searchBox = new Text(searchBoxComposite, SWT.NONE);
        searchBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // keyReleased fires after the typed character is already in the text, so the filter sees
        // the current contents; any key, including arrows, re-runs it.
        searchBox.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                invokeFilterAction();
            }
        });
    }

    private void createManualScanComponents() {
        manualScansComposite = new Composite(headerComposite, SWT.BORDER);
        ThemeUtils.setCssClass(manualScansComposite, "preferences__background");
        GridData manualScansControlData = new GridData(SWT.FILL, SWT.FILL, true, true);
        manualScansComposite.setLayoutData(manualScansControlData);
        // Three columns with no margins or spacing, so the child composites sit flush against each
        // other inside the bordered box.
        GridLayout manualScansLayout = new GridLayout(3, false);
        manualScansLayout.marginHeight = 0;
        manualScansLayout.marginWidth = 0;
        manualScansLayout.horizontalSpacing = 0;
        manualScansComposite.setLayout(manualScansLayout);
        Composite runAComposite = new Composite(manualScansComposite, SWT.NONE);
        GridData runAndPlayData = new GridData(SWT.FILL, SWT.FILL, false, false);
        runAComposite.setLayoutData(runAndPlayData);
        GridLayout runAndPlayLayout = new GridLayout(1, false);
        runAndPlayLayout.marginHeight = 0;
        runAndPlayLayout.marginWidth = 0;
        runAndPlayLayout.horizontalSpacing = 0;
        runAComposite.setLayout(runAndPlayLayout);
        Label runALabel = new Label(runAComposite, SWT.NONE);
        runALabel.setText(Messages.getMessage("IssuesViewManualScanRunALabel"));
        Composite playAndScan = new Composite(runAComposite, SWT.NONE);
        GridData playAndScanData = new GridData(SWT.FILL, SWT.FILL, true, true);
        playAndScan.setLayoutData(playAndScanData);
        GridLayout playAndScanLayout = new GridLayout(3, false);
        playAndScanLayout.marginHeight = 0;
        playAndScanLayout.marginWidth = 0;
        playAndScanLayout.horizontalSpacing = 0;
        playAndScan.setLayout(playAndScanLayout);
        // Only the scan name and cancel action are set here; the run action is attached or cleared
        // later by enableManualScanControls.
        manualScanButton = new RunCancelButton(playAndScan, SWT.NONE);
        manualScanButton.setScanName(getSelectedScanTypeName());
        manualScanButton.setOnCancelAction(this::cancelScan);
        manualScanButton.getSpinner();
    }

    /**
     * These three getters expose the inherited last-scan widgets so the base view can update the
     * last-scanned display.
     */
    @Override
    protected Label getLastScanLabel() {
        return lastScannedLabel;
    }

    @Override
    protected Label getLastScanStatusIcon() {
        return lastScanStatusIcon;
    }

    @Override
    protected StyledText getLastScanText() {
        return lastScanText;
    }

    /**
     * Agrees with getSelectedScanTypeName, which shows the display text of this same constant on
     * the button.
     */
    @Override
    protected ManualScanType getScanTypeToRun() {
        return ManualScanType.BLACK_DUCK_FULL_SCAN;
    }

    @Override
    protected String getNoScansMessage() {
        return Messages.getMessage("SCAIssuesViewManualScanLastScanNoScansRun");
    }

    @Override
    protected String getScanningDisabledToolTip() {
        // The disabled-scan tooltip template is filled with the Black Duck scan type name as its
        // only argument.
        return MessageFormat.format(Messages.getMessage("IssuesViewManualScanDisabledToolTip"), Messages.getMessage("ManualScanTypeBlackDuck"));
    }

    @Override
    protected ScanMode getCurrentScanMode() {
        return ScanMode.MANUAL;
    }

    /**
     * The tooltip is updated before the branch, in both cases. Enabling attaches startScan as the
     * run action and calls showOldIssues. Disabling sets the run action to null.
     */
    public void enableManualScanControls(boolean enable) {
        updateDisabledManualScanToolTip(enable);
        if (enable) {
            manualScanButton.setOnRunAction(this::startScan);
            showOldIssues();
        } else {
            manualScanButton.setOnRunAction(null);
        }
    }

    @Override
    public String getSelectedScanTypeName() {
        return ManualScanType.BLACK_DUCK_FULL_SCAN.getDisplayText();
    }

    @Override
    public CodeSightIssuesTab getTab() {
        return CodeSightIssuesTab.OPEN_SOURCE_ANALYSIS;
    }

    @Override
    public AbstractIssuesScanViewImpl<SCAIssue>.TestAccessor getTestAccessor() {
        return getIssuesViewTestAccessor();
    }

    public SCAIssuesViewTestAccessor getIssuesViewTestAccessor() {
        return new SCAIssuesViewTestAccessor();
    }

    public class SCAIssuesViewTestAccessor extends AbstractIssuesScanViewImpl<SCAIssue>.TestAccessor {
        /**
         * Private constructor, so instances come only from getIssuesViewTestAccessor on a view.
         */
        private SCAIssuesViewTestAccessor() {
            super();
        }
    }
}
