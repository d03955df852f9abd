/*
 * Builds and drives the SAST issues panel header on top of the shared issues-scan view: a
 * manual/remote mode toggle, a scan-type dropdown with a run/cancel button, three scope icons and
 * a search box. A scope click first repaints the icons through setScope, then reports the scope
 * through updateScopeAction and stores it per mode (auto, manual, remote), so each mode switch
 * restores that mode's last scope. updateAvailableScanTypes fills scanningOptionItems and the
 * combo in the same order, so a combo index maps to an option; it also sets scanSelected, which
 * decides whether the run button gets a start action. The view starts in auto mode with neither
 * toggle selected, the dropdown disabled and the run button hidden. While
 * hideIssueTableScanInProgress has marked the remote toggle disabled, switching to remote is
 * refused until updateLastManualScanResult restores it.
 */
package com.telnovia.desktop.eclipse.ui.views;

import com.telnovia.desktop.core.models.issues.Domain;
import com.telnovia.desktop.core.models.issues.SASTIssue;
import com.telnovia.desktop.core.models.scan.ManualScanType;
import com.telnovia.desktop.core.models.scan.ScanMode;
import com.telnovia.desktop.core.models.scan.ScanResult;
import com.telnovia.desktop.core.models.scan.ScanningOption;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.view.SASTIssuesView;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.ui.components.RunCancelButton;
import com.telnovia.desktop.eclipse.ui.util.ImageKey;
import com.telnovia.desktop.eclipse.ui.util.ImageUtils;
import com.telnovia.desktop.eclipse.ui.util.TextUtils;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.sig.desktop.controller.services.analysis.FilterItem.FilterType;

import java.text.MessageFormat;
import java.time.Instant;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SASTIssuesViewImpl extends AbstractIssuesScanViewImpl<SASTIssue> implements SASTIssuesView {
	private static final CSLogger logger = Logger.getLogger(SASTIssuesViewImpl.class.getName());

	private Label manualModeButton;
	private Label remoteModeButton;

	private CCombo scanTypeDropDown;
	/**
	 * The option the run button acts on. It starts as a not-enabled default, so toolEnabled and
	 * getScanTypeToRun can be read before the list is built. It is replaced by
	 * updateAvailableScanTypes, by a dropdown selection and by the paint listener.
	 */
	private ScanningOption scanSelected = new ScanningOption(ManualScanType.COVERITY_SINGLE_FILE, false);
	/**
	 * Parallel to the combo's items: entry i is the option shown at combo index i. It stays null
	 * until updateAvailableScanTypes runs, which getSelectedScanningOption checks for.
	 */
	private Vector<ScanningOption> scanningOptionItems;

	/**
	 * Last scope chosen in each mode. updateScope writes the entry for currentScanMode, and the
	 * mode switches read theirs back. Auto starts at single-file scope; manual and remote start at
	 * the type setScope maps to all scanned files.
	 */
	private FilterType selectedAutoModeIssueScope = FilterType.FileScope;
	private FilterType selectedManualModeIssueScope = FilterType.UnspecifiedFilterType;
	private FilterType selectedRemoteModeIssueScope = FilterType.UnspecifiedFilterType;
	/**
	 * Only switchToManualMode and switchToRemoteMode change this, so it stays AUTO until one of
	 * them runs.
	 */
	private ScanMode currentScanMode = ScanMode.AUTO;
	/**
	 * Defaults to a no-op consumer, so a mode switch before setScanModeChangedAction is called
	 * still works.
	 */
	private Consumer<ScanMode> scanModeChangedAction = new EmptyConsumer();
	
	// Unused for now
	private Consumer<Boolean> updateAutoModeCancelsManualScanPreferenceAction = new EmptyConsumer();

	public SASTIssuesViewImpl(Composite parent, Supplier<Instant> currentTimeProvider) {
		// Widgets are built right after the superclass constructor. The theme listener is
		// registered afterwards because it touches the three scope labels.
		super(parent, Domain.SAST, currentTimeProvider);

		createScopeAndFilterComponents();
		
		ThemeUtils.addListenerForControl(this, new ThemeUtils.IThemeChangeListener() {
			
			@Override
			public void onThemeChange() {
				// On a theme change, all three scope icons go back to their regular images,
				// including the one setScope had given its selected dark-theme image.
				singleFileLabel.setImage(ImageUtils.getImage(ImageKey.SCOPE_SINGLE_FILE_SCAN_ICON));
				allScannedFilesLabel.setImage(ImageUtils.getImage(ImageKey.SCOPE_ALL_SCANNED_FILES_ICON));
				dismissedLabel.setImage(ImageUtils.getImage(ImageKey.SCOPE_DISMISSED_ICON));
				
			}
		});
	}

	/**
	 * Builds the header row in order: the manual-scan panel, then the last-scan section, then the
	 * scope icons and search box. It finishes by applying the auto-mode scope and the dropdown
	 * state. Called once from the constructor.
	 */
	protected void createScopeAndFilterComponents() {
		// make headerComposite a two column* grid as its first composite child
		// is also a grid
		// *for now, maybe there will be a third
		GridLayout headerLayout = new GridLayout(2, false);
		headerLayout.marginWidth = 0;
		headerLayout.marginHeight = 0;
		headerComposite.setLayout(headerLayout);

		createManualScanComponents();
		createLastScannedSection();
		GridData headerData = new GridData(SWT.FILL, SWT.FILL, true, false);
		headerComposite.setLayoutData(headerData);

		// create the scope
		Composite scopeAndFilterComposite = new Composite(headerComposite, SWT.NONE);
		// A column holding the scope icons above the search box. It keeps its natural width at the
		// left and grabs vertical space.
		GridData scopeAndFilterData = new GridData(SWT.LEFT, SWT.FILL, false, true);
		scopeAndFilterComposite.setLayoutData(scopeAndFilterData);
		GridLayout scopeAndFilterLayout = new GridLayout(1, false);
		scopeAndFilterLayout.marginHeight = 0;
		scopeAndFilterLayout.marginWidth = 0;
		scopeAndFilterComposite.setLayout(scopeAndFilterLayout);

		filterComposite = new Composite(scopeAndFilterComposite, SWT.NONE);
		GridData filterCompositeData = new GridData(GridData.END, GridData.CENTER, false, true);
		filterComposite.setLayoutData(filterCompositeData);
		// Four columns, so the caption and the three scope icons sit in one row.
		GridLayout filterLayout = new GridLayout(4, false);
		filterLayout.marginHeight = 0;
		filterLayout.marginWidth = 4;
		filterComposite.setLayout(filterLayout);
		Label filterTextLabel = new Label(filterComposite, SWT.NONE);
		filterTextLabel.setText(Messages.getMessage("SASTIssuesViewFilterIssuesLabel"));

		singleFileLabel = new Label(filterComposite, SWT.NONE);
		// This one GridData instance is reused for all three icons, so they are laid out alike.
		GridData filterIconData = new GridData(SWT.CENTER, SWT.FILL, true, true);
		singleFileLabel.setLayoutData(filterIconData);
		singleFileLabel.setImage(ImageUtils.getImage(ImageKey.SCOPE_SINGLE_FILE_SCAN_ICON));
		singleFileLabel.setToolTipText(Messages.getMessage("SASTIssuesViewScopeButtonSingleFileToolTip"));
		singleFileLabel.setCursor(handCursor);
		// Each scope click repaints the icons first (setScope), then reports and stores the choice
		// (updateScope). The same pattern is used for the other two icons.
		singleFileLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent event) {
				super.mouseUp(event);
				if (event.getSource() instanceof Label) {
					setScope(FilterType.FileScope);
					updateScope(FilterType.FileScope);
				}
			}
		});

		allScannedFilesLabel = new Label(filterComposite, SWT.NONE);
		allScannedFilesLabel.setLayoutData(filterIconData);
		allScannedFilesLabel.setImage(ImageUtils.getImage(ImageKey.SCOPE_ALL_SCANNED_FILES_ICON));
		allScannedFilesLabel.setToolTipText(Messages.getMessage("SASTIssuesViewScopeButtonAllScannedFilesToolTip"));
		allScannedFilesLabel.setCursor(handCursor);
		allScannedFilesLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent event) {
				super.mouseUp(event);
				if (event.getSource() instanceof Label) {
					setScope(FilterType.UnspecifiedFilterType);
					updateScope(FilterType.UnspecifiedFilterType);
				}
			}
		});

		dismissedLabel = new Label(filterComposite, SWT.NONE);
		dismissedLabel.setLayoutData(filterIconData);
		dismissedLabel.setImage(ImageUtils.getImage(ImageKey.SCOPE_DISMISSED_ICON));
		dismissedLabel.setToolTipText(Messages.getMessage("SASTIssuesViewScopeButtonDismissedToolTip"));
		dismissedLabel.setCursor(handCursor);
		dismissedLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent event) {
				super.mouseUp(event);
				if (event.getSource() instanceof Label) {
					setScope(FilterType.Dismissed);
					updateScope(FilterType.Dismissed);
				}
			}
		});

		Composite searchBoxComposite = new Composite(scopeAndFilterComposite, SWT.BORDER);
		GridData searchData = new GridData(SWT.FILL, SWT.RIGHT, false, true);
		// Preferred width of 150 pixels for the bordered search field.
		searchData.widthHint = 150;
		ThemeUtils.setCssClass(searchBoxComposite, "products_tab__background");
		searchBoxComposite.setLayoutData(searchData);
		searchBoxComposite.setLayout(new GridLayout(2, false));
		searchBoxIcon = new Label(searchBoxComposite, SWT.NONE);
		searchBoxIcon.setImage(ImageUtils.getImage(ImageKey.SEARCH_ICON));

		searchBox = new Text(searchBoxComposite, SWT.NONE);
		searchBox.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Filtering runs on every key release, so each typed or deleted character refreshes the
		// list at once. Non-editing keys trigger it as well.
		searchBox.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				invokeFilterAction();
			}
		});

		// Only repaints the auto-mode scope. updateScope is not called here, so updateScopeAction
		// is not invoked during construction.
		setScope(selectedAutoModeIssueScope);
		// currentScanMode is still AUTO at this point, so this disables the dropdown.
		updateManualScanControlsState();
		
		// hidden until manual mode is selected
		manualScanButton.setVisible(false);
	}

	/**
	 * Builds the bordered panel with the mode toggle, a vertical separator, and the scan-type
	 * dropdown with the run/cancel button. The grid declares six columns; the three children
	 * created here fill the first three cells in that order.
	 */
	private void createManualScanComponents() {
		// 6 column grid
		// 1 (vertical) - togglebuttons (label) with spacer between
		// spacer hz
		// 2 (vertical) - run a combo (scan type) with play button
		manualScansComposite = new Composite(headerComposite, SWT.BORDER);
		ThemeUtils.setCssClass(manualScansComposite, "preferences__background");
		GridData manualScansControlData = new GridData(SWT.FILL, SWT.FILL, true, true);
		manualScansComposite.setLayoutData(manualScansControlData);
		GridLayout manualScansLayout = new GridLayout(6, false);
		manualScansLayout.marginHeight = 0;
		manualScansLayout.marginWidth = 0;
		manualScansComposite.setLayout(manualScansLayout);

		// SCAN MODE TOGGLE
		Composite scanModeComposite = new Composite(manualScansComposite, SWT.NONE);
		GridData scanModeData = new GridData(SWT.FILL, SWT.FILL, false, true);
		scanModeComposite.setLayoutData(scanModeData);
		GridLayout scanModeLayout = new GridLayout(1, false);
		scanModeLayout.marginHeight = 0;
		scanModeLayout.marginWidth = 0;
		scanModeLayout.horizontalSpacing = 0;
		scanModeLayout.verticalSpacing = 8;
		scanModeComposite.setLayout(scanModeLayout);
		Label scanModeLabel = new Label(scanModeComposite, SWT.NONE);
		scanModeLabel.setText(Messages.getMessage("ScanModeToggle_Label"));
		Composite buttons = new Composite(scanModeComposite, SWT.NONE);
		// Both toggle labels share one FillLayout row, so they get equal widths.
		FillLayout buttonLayout = new FillLayout();
		buttons.setLayout(buttonLayout);
		GridData buttonData = new GridData(SWT.FILL, SWT.FILL, false, false);
		buttonData.horizontalIndent = 5;
		buttons.setLayoutData(buttonData);

		Composite manualButton = new Composite(buttons, SWT.BORDER);
		manualButton.setLayout(buttonLayout);
		manualButton.setLayoutData(buttonData);
		manualModeButton = new Label(manualButton, SWT.CENTER);
		manualModeButton.setText(Messages.getMessage("ScanModeToggle_Manual"));
		manualModeButton.setToolTipText(Messages.getMessage("ScanModeToggle_Manual_ToolTip"));
		manualModeButton.setCursor(handCursor);
		// Both toggles start deselected, matching the initial AUTO mode, in which neither manual
		// nor remote is active.
		ThemeUtils.setCssClass(manualModeButton, "deselected_button");
		manualModeButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent event) {
				super.mouseUp(event);
				if (event.getSource() instanceof Label) {
					// After the switch, the run button's disabled tool tip is refreshed from
					// whether the selected option's tool is enabled.
					switchToManualMode();
					updateDisabledManualScanToolTip(scanSelected.toolEnabled);
				}
			}
		});

		Composite remoteButton = new Composite(buttons, SWT.BORDER);
		remoteButton.setLayout(buttonLayout);
		remoteButton.setLayoutData(buttonData);
		remoteModeButton = new Label(remoteButton, SWT.CENTER);
		remoteModeButton.setText(Messages.getMessage("SASTIssuesViewScanModeToggleButtonRemote"));
		remoteModeButton.setToolTipText(Messages.getMessage("SASTIssuesViewScanModeToggleButtonRemoteToolTip"));
		remoteModeButton.setCursor(handCursor);
		ThemeUtils.setCssClass(remoteModeButton, "deselected_button");
		remoteModeButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent event) {
				super.mouseUp(event);
				if (event.getSource() instanceof Label) {
					// If the remote toggle carries the disabled class, switchToRemoteMode returns
					// at once, but the tool tip below is still refreshed.
					switchToRemoteMode();
					updateDisabledManualScanToolTip(scanSelected.toolEnabled);
				}
			}
		});

		Composite separatorComp = new Composite(manualScansComposite, SWT.NONE);
		GridData separatorData = new GridData(SWT.FILL, SWT.FILL, false, false);
		// The height hint is the mode column's preferred height, so the vertical line spans that
		// column. This only works once that column's children exist, which is why it comes after
		// them.
		separatorData.heightHint = scanModeComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		separatorComp.setLayoutData(separatorData);
		GridLayout separatorLayout = new GridLayout(1, false);
		separatorLayout.marginHeight = 0;
		separatorComp.setLayout(separatorLayout);
		new Label(separatorComp, SWT.SEPARATOR | SWT.VERTICAL);

		// MANUAL SCAN
		Composite runAComposite = new Composite(manualScansComposite, SWT.NONE);
		GridData runAndPlayData = new GridData(SWT.FILL, SWT.FILL, false, false);
		runAComposite.setLayoutData(runAndPlayData);
		GridLayout runAndPlayLayout = new GridLayout(1, false);
		runAndPlayLayout.marginHeight = 0;
		runAndPlayLayout.marginWidth = 0;
		runAndPlayLayout.horizontalSpacing = 0;
		runAndPlayLayout.verticalSpacing = 3;
		runAComposite.setLayout(runAndPlayLayout);
		Label runALabel = new Label(runAComposite, SWT.NONE);
		runALabel.setText(Messages.getMessage("IssuesViewManualScanRunALabel"));
		Composite playAndScan = new Composite(runAComposite, SWT.NONE);
		GridData playAndScanData = new GridData(SWT.FILL, SWT.FILL, true, true);
		playAndScan.setLayoutData(playAndScanData);
		// Four columns, of which the combo and the run button use the first two.
		GridLayout playAndScanLayout = new GridLayout(4, false);
		playAndScanLayout.marginHeight = 0;
		playAndScanLayout.marginWidth = 0;
		playAndScanLayout.horizontalSpacing = 0;
		playAndScan.setLayout(playAndScanLayout);

		
		scanTypeDropDown = new CCombo(playAndScan, SWT.DROP_DOWN | SWT.BORDER | SWT.READ_ONLY);
		ThemeUtils.setCssClass(scanTypeDropDown, "deselected_button");
		GridData scanTypeDropDownData = new GridData();
		// width sized to the single-file Sigma scan label
		int scanTypeWidth = TextUtils.getStringWidth(Messages.getMessage("ContextMenuManualSingleScanSigma"), scanTypeDropDown);
		scanTypeDropDownData.widthHint = scanTypeWidth;
		scanTypeDropDownData.verticalIndent = 3;
		// Fixed height of 20 pixels and a top indent of 3 pixels.
		scanTypeDropDownData.heightHint = 20;
		scanTypeDropDown.setLayoutData(scanTypeDropDownData);
		// Picking an item swaps scanSelected, the button name and the run action through
		// updateSelectedScanType.
		scanTypeDropDown.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateSelectedScanType();
			};
		});
		// On every paint, scanSelected is re-read from the current selection. A label longer than
		// the default option's display text is shortened in the combo's field. Example: a
		// 40-character label becomes characters 0–13, an ellipsis, then characters 26–39, each
		// part trimmed.
		scanTypeDropDown.addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(final PaintEvent event) {
				// Used only for its display-text length as the shortening threshold; it is never
				// stored.
				ScanningOption longestScan = new ScanningOption(ManualScanType.COVERITY_SINGLE_FILE, false);
				if(scanTypeDropDown.getSelectionIndex() >= 0) {
					scanSelected = scanningOptionItems.get(scanTypeDropDown.getSelectionIndex());
					
					if(scanSelected.toString().length() > longestScan.manualScanType.getDisplayText().toString().length()) {
						int horizontalIndent = 14;
						scanTypeDropDown.setText(scanSelected.toString().substring(0, horizontalIndent).trim() + TextUtils.getEllipsis()
						+ scanSelected.toString().substring(scanSelected.toString().length() - horizontalIndent, scanSelected.toString().length()).trim());
					}
				}
			}
		});
		/* Redraws the CCombo when its text changes. */
		
	    scanTypeDropDown.addListener(SWT.Modify, event -> scanTypeDropDown.redraw());

		manualScanButton = new RunCancelButton(playAndScan, SWT.NONE);
		// Cancel is wired once here. The run action is set later by setManualScanButtonAction,
		// once an option is selected.
		manualScanButton.setOnCancelAction(this::cancelScan);
		manualScanButton.getSpinner();
	}

	/**
	 * Does nothing if the mode is already manual, so repeated clicks cause no refresh or callback.
	 * currentScanMode is set first because updateManualScanControlsState and getCurrentScanMode
	 * read it. The stored manual scope is restored last, and updateScope reports it again through
	 * updateScopeAction.
	 */
	private void switchToManualMode() {
		if (this.currentScanMode == ScanMode.MANUAL) {
			return;
		}
		this.currentScanMode = ScanMode.MANUAL;
		ThemeUtils.changeCssClass(manualModeButton, "selected_button");
		ThemeUtils.changeCssClass(remoteModeButton, "deselected_button");
		manualScanButton.setVisible(true);
		
		updateManualScanControlsState();
		updateLastScanMessage();
		updateLastScanStatusIcon();
		scanModeChangedAction.accept(currentScanMode);
		setScope(selectedManualModeIssueScope);
		updateScope(selectedManualModeIssueScope);
	}

	private void switchToRemoteMode() {
		// Follows the same steps as the manual switch, but also refuses when the remote toggle has
		// the disabled class. hideIssueTableScanInProgress sets that class and
		// updateLastManualScanResult clears it. In remote mode the run button is hidden.
		if (currentScanMode == ScanMode.REMOTE || "disabled_button".equals(remoteModeButton.getData("org.eclipse.e4.ui.css.CssClassName"))) {
			return;
		}
		this.currentScanMode = ScanMode.REMOTE;
		ThemeUtils.changeCssClass(manualModeButton, "deselected_button");
		ThemeUtils.changeCssClass(remoteModeButton, "selected_button");
		manualScanButton.setVisible(false);
		
		updateManualScanControlsState();
		updateLastScanMessage();
		updateLastScanStatusIcon();
		scanModeChangedAction.accept(currentScanMode);
		setScope(selectedRemoteModeIssueScope);
		updateScope(selectedRemoteModeIssueScope);
	}

	private void updateManualScanControlsState() {
		// The dropdown is enabled only in manual mode; auto and remote both disable it.
		if (currentScanMode == ScanMode.AUTO || currentScanMode == ScanMode.REMOTE) {
			// disabled button
			scanTypeDropDown.setEnabled(false);
		} else {
			scanTypeDropDown.setEnabled(true);
		}
	}

	// MODEL INTERACTION
	public void setCurrentScopeAction(Consumer<FilterType> updateScopeAction) {
		// updateScope passes every scope chosen from the icons or restored by a mode switch to
		// this consumer.
		this.updateScopeAction = updateScopeAction;
	}

	/**
	 * Marks single-file as selected: that label gets the selected background and its dark-theme
	 * icon. The other two revert to the view background and their regular icons, as in the two
	 * methods below.
	 */
	public void switchToSingleFileScope() {
		// Set Single File as scope selected
		singleFileLabel.setBackground(selectedButtonColor);
		singleFileLabel.setImage(ImageUtils.SCOPE_SINGLE_FILE_ICON_DARK_THEME);
		allScannedFilesLabel.setBackground(getBackground());
		allScannedFilesLabel.setImage(ImageUtils.getImage(ImageKey.SCOPE_ALL_SCANNED_FILES_ICON));
		dismissedLabel.setBackground(getBackground());
		dismissedLabel.setImage(ImageUtils.getImage(ImageKey.SCOPE_DISMISSED_ICON));
	}

	public void switchToAllScannedFilesScope() {
		// Set All Scanned Files as scope selected
		singleFileLabel.setBackground(getBackground());
		singleFileLabel.setImage(ImageUtils.getImage(ImageKey.SCOPE_SINGLE_FILE_SCAN_ICON));
		allScannedFilesLabel.setBackground(selectedButtonColor);
		allScannedFilesLabel.setImage(ImageUtils.SCOPE_ALL_SCANNED_FILES_ICON_DARK_THEME);
		dismissedLabel.setBackground(getBackground());
		dismissedLabel.setImage(ImageUtils.getImage(ImageKey.SCOPE_DISMISSED_ICON));
	}

	public void switchToDismissedScope() {
		// Set Dismissed as scope selected
		singleFileLabel.setBackground(getBackground());
		singleFileLabel.setImage(ImageUtils.getImage(ImageKey.SCOPE_SINGLE_FILE_SCAN_ICON));
		dismissedLabel.setBackground(selectedButtonColor);
		dismissedLabel.setImage(ImageUtils.SCOPE_DISMISSED_ICON_DARK_THEME);
		allScannedFilesLabel.setBackground(getBackground());
		allScannedFilesLabel.setImage(ImageUtils.getImage(ImageKey.SCOPE_ALL_SCANNED_FILES_ICON));
	}

	private void updateScope(FilterType newScopeFilter) {
		// The scope is reported first, and it is stored for the current mode only if the consumer
		// does not throw IllegalArgumentException. On that exception the icons already repainted
		// by setScope stay as they are, and the error is logged.
		try {
			updateScopeAction.accept(newScopeFilter);
			switch (currentScanMode) {
			case AUTO:
				selectedAutoModeIssueScope = newScopeFilter;
				break;
			case MANUAL:
				selectedManualModeIssueScope = newScopeFilter;
				break;
			case REMOTE:
				selectedRemoteModeIssueScope = newScopeFilter;
				break;
			}
		} catch (IllegalArgumentException e) {
			logger.error("Unsupported SAST Issues View scope selected: " + newScopeFilter, e);
		}
	}

	/**
	 * Repaints the scope icons only; it neither notifies updateScopeAction nor stores the scope.
	 * Any filter type other than the three handled leaves the icons unchanged and logs an error.
	 */
	public void setScope(FilterType selectedFilterType) {
		switch (selectedFilterType) {
		case UnspecifiedFilterType:
			switchToAllScannedFilesScope();
			break;
		case Dismissed:
			switchToDismissedScope();
			break;
		case FileScope:
			switchToSingleFileScope();
			break;
		default:
			// If this happens it's a programming error, so we don't want the user to see it
			logger.error("Attempted to set SAST Issues View scope to unsupported scope: " + selectedFilterType);
		}
	}

	/**
	 * Rebuilds the dropdown from scratch, adding to scanningOptionItems and the combo in the same
	 * order so indexes 0 to 3 match. Each option is enabled by its tool's ready flag.
	 * lastRunScanType picks the initial selection: unlisted types fall back to index 1, and null
	 * throws in the switch. Example: with the second flag true and lastRunScanType the fourth
	 * listed type, index 3 is selected, scanSelected is that enabled option, and the run button
	 * gets startScan.
	 */
	public void updateAvailableScanTypes(boolean sigmaReadyToScan, boolean coverityReadyToScan,
			ManualScanType lastRunScanType) {
		ScanningOption optionToSelect = null;
		scanTypeDropDown.removeAll();
		
		scanningOptionItems = new Vector<>();
		
		ScanningOption sigmaSingleFile = new ScanningOption(ManualScanType.SIGMA_SINGLE_FILE, sigmaReadyToScan);
		ScanningOption sigmaFullScan = new ScanningOption(ManualScanType.SIGMA_FULL_SCAN, sigmaReadyToScan);
		ScanningOption coveritySingleFile = new ScanningOption(ManualScanType.COVERITY_SINGLE_FILE, coverityReadyToScan);
		ScanningOption coverityFullScan = new ScanningOption(ManualScanType.COVERITY_FULL_SCAN, coverityReadyToScan);
		
		scanningOptionItems.add(sigmaSingleFile);
		scanningOptionItems.add(sigmaFullScan);
		scanningOptionItems.add(coveritySingleFile);
		scanningOptionItems.add(coverityFullScan);

		scanTypeDropDown.add(sigmaSingleFile.toString());
		scanTypeDropDown.add(sigmaFullScan.toString());
		scanTypeDropDown.add(coveritySingleFile.toString());
		scanTypeDropDown.add(coverityFullScan.toString());

		switch (lastRunScanType) {
		case SIGMA_SINGLE_FILE:
			optionToSelect = sigmaSingleFile;
			scanTypeDropDown.select(0);
			break;
		case SIGMA_FULL_SCAN:
			optionToSelect = sigmaFullScan;
			scanTypeDropDown.select(1);
			break;
		case COVERITY_SINGLE_FILE:
			optionToSelect = coveritySingleFile;
			scanTypeDropDown.select(2);
			break;
		case COVERITY_FULL_SCAN:
			optionToSelect = coverityFullScan;
			scanTypeDropDown.select(3);
			break;
		default:
			optionToSelect = sigmaFullScan;
			scanTypeDropDown.select(1); // default it to sigma full scan
			break;
		}
		// update Selected scan type too
		scanSelected = optionToSelect;
		// The button name comes from the combo's displayed text for the new selection.
		manualScanButton.setScanName(scanTypeDropDown.getText());
		// Set Action to be assigned to the Button
		setManualScanButtonAction();
		updateDisabledManualScanToolTip(scanSelected.toolEnabled);
	}

	/**
	 * Assumes the combo has a selection; with index -1, Vector.get would throw.
	 */
	public void updateSelectedScanType() {
		//update Selected scan type too
		this.scanSelected = scanningOptionItems.get(scanTypeDropDown.getSelectionIndex());
		manualScanButton.setScanName(scanSelected.manualScanType.getDisplayText());
		
		// Set here the Action to be assigned to the Button
		setManualScanButtonAction();
		updateDisabledManualScanToolTip(scanSelected.toolEnabled);
	}

	/**
	 * When the selected option's tool is not enabled, the run action is cleared to null instead of
	 * startScan.
	 */
	public void setManualScanButtonAction() {
		if (scanSelected.toolEnabled) {
			manualScanButton.setOnRunAction(this::startScan);
		} else {
			manualScanButton.setOnRunAction(null);
		}
	}
	
	public void setUpdateAutoModeCancelsManualScanPreferenceAction(Consumer<Boolean> action) {
	}

	public void setScanModeChangedAction(Consumer<ScanMode> action) {
		// Replaces the no-op default. It is invoked with the new mode after each actual mode
		// switch.
		scanModeChangedAction = action;
	}

	public void setWarnBeforeAutoModeCancelsManualScanPreference(boolean warnBeforeAutoModeCancelsManualScan) {
	}

	/**
	 * Each of these three setters stores the scope and repaints only if that mode is current.
	 * Unlike updateScope, they do not call updateScopeAction, and an unchanged scope is ignored.
	 */
	public void setAutoScope(FilterType scope) {
		if (selectedAutoModeIssueScope != scope) {
			selectedAutoModeIssueScope = scope;
			if (this.currentScanMode == ScanMode.AUTO) {
				setScope(scope);
			}
		}
	}

	public void setManualScope(FilterType scope) {
		if (selectedManualModeIssueScope != scope) {
			selectedManualModeIssueScope = scope;
			if (this.currentScanMode == ScanMode.MANUAL) {
				setScope(scope);
			}
		}
	}

	public void setRemoteScope(FilterType scope) {
		if (selectedRemoteModeIssueScope != scope) {
			selectedRemoteModeIssueScope = scope;
			if (this.currentScanMode == ScanMode.REMOTE) {
				setScope(scope);
			}
		}
	}

	/**
	 * Any mode other than REMOTE, including AUTO, switches to manual.
	 */
	public void setScanningMode(ScanMode mode) {
		if (mode == ScanMode.REMOTE) {
			switchToRemoteMode();
		} else {
			switchToManualMode();
		}
	}
	
	@Override
	public TestAccessor getTestAccessor() {
		return getIssuesViewTestAccessor();
	}
	
	public SASTIssuesViewTestAccessor getIssuesViewTestAccessor() {
		// A new accessor is created on each call, and it reads the view's live fields.
		return new SASTIssuesViewTestAccessor();
	}
	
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
	
	@Override
	protected ManualScanType getScanTypeToRun() {
		// Reads scanSelected, which stays the non-enabled default until updateAvailableScanTypes
		// or a selection replaces it.
		return scanSelected.manualScanType;
	}
	
	@Override
	protected String getNoScansMessage() {
		return Messages.getMessage("SASTIssuesViewManualScanLastScanNoScansRun");
	}
	
	@Override
	protected String getScanningDisabledToolTip() {
		// Uses the combo's current selection rather than scanSelected. It falls back to a generic
		// name when the list is not built or nothing is selected; the name fills the pattern's
		// first argument.
		ScanningOption scanningOption = getSelectedScanningOption();
		String toolName = scanningOption == null ? Messages.getMessage("ManualScanTypeFallback") : scanningOption.manualScanType.getDisplayName();
		
		return MessageFormat.format(Messages.getMessage("IssuesViewManualScanDisabledToolTip"), toolName);
	}
	
	@Override
	public void hideIssueTableScanInProgress(String cancelMessage) {
		// The remote toggle is disabled only when it is currently deselected, so a selected remote
		// toggle is left as is. switchToRemoteMode then refuses until updateLastManualScanResult
		// restores it.
		if ("deselected_button".equals(remoteModeButton.getData("org.eclipse.e4.ui.css.CssClassName"))) {
			ThemeUtils.changeCssClass(remoteModeButton, "disabled_button");
			remoteModeButton.setToolTipText(Messages.getMessage("SASTIssuesViewScanModeToggleButtonRemoteDisabledToolTip"));
		}
		
		super.hideIssueTableScanInProgress(cancelMessage);
	}
	
	@Override
	public void updateLastManualScanResult(ScanResult result, String localizedScanType, String fullLastScanText, String lastScanIconTooltip) {
		// A disabled remote toggle goes back to deselected with its normal tool tip, before the
		// base class records the result.
		if ("disabled_button".equals(remoteModeButton.getData("org.eclipse.e4.ui.css.CssClassName"))) {
			ThemeUtils.changeCssClass(remoteModeButton, "deselected_button");
			remoteModeButton.setToolTipText(Messages.getMessage("SASTIssuesViewScanModeToggleButtonRemoteToolTip"));
		}
		
		super.updateLastManualScanResult(result, localizedScanType, fullLastScanText, lastScanIconTooltip);
	}
	
	@Override
	protected ScanMode getCurrentScanMode() {
		return this.currentScanMode;
	}
	
	@Override
	public String getSelectedScanTypeName() {
		ScanningOption scanningOption = getSelectedScanningOption();
		// Display text of the combo's selection, or the fallback message, by the same rule as
		// getScanningDisabledToolTip.
		return scanningOption == null ? Messages.getMessage("ManualScanTypeFallback") : scanningOption.manualScanType.getDisplayText();
	}
	
	private ScanningOption getSelectedScanningOption() {
		int index = scanTypeDropDown.getSelectionIndex();
		// Returns null when the list has not been built yet or the combo index is outside it, for
		// example -1 when nothing is selected.
		if (scanningOptionItems == null || index < 0 || index >= scanningOptionItems.size()) {
			return null;
		}
		return scanningOptionItems.get(index);
	}
	
	@Override
	public CodeSightIssuesTab getTab() {
		return CodeSightIssuesTab.CODE_ANALYSIS;
	}
	
	public class SASTIssuesViewTestAccessor extends TestAccessor {
		/**
		 * The constructor is private, so instances come only from getIssuesViewTestAccessor. The
		 * getters return the live widgets and the live option list, not copies.
		 */
		private SASTIssuesViewTestAccessor() {
			super();
		}
		
		public Label getManualModeButton() {
			return manualModeButton;
		}
		
		public Label getRemoteModeButton() {
			return remoteModeButton;
		}
		
		public Label getScopeSingleFileButton() {
			return singleFileLabel;
		}
		
		public Label getScopeAllScannedFilesButton() {
			return allScannedFilesLabel;
		}
		
		public Label getScopeDismissedButton() {
			return dismissedLabel;
		}
		
		public CCombo getScanTypeDropDown() {
			return scanTypeDropDown;
		}
		
		public Vector<ScanningOption> getScanTypeOptions() {
			return scanningOptionItems;
		}
	}

}
