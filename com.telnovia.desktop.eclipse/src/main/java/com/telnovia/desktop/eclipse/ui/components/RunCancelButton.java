/*
 * Icon label and bold text label that together act as one button, which either starts a scan or
 * cancels the running one through callbacks the owner sets. A click on either label runs
 * onRunAction when idle, or passes jobIdToCancel to onCancelAction when running, then flips
 * isRunning through updateState. isRunning, isCancelPending, jobIdToCancel and the two actions
 * decide which icon, tooltip and cursor updateIcon shows, so every setter calls it after changing
 * a field. getSpinner creates the spinner lazily in the parent composite, and it is shown while
 * running or while a cancel is pending.
 */
package com.telnovia.desktop.eclipse.ui.components;

import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.eclipse.ui.util.ImageKey;
import com.telnovia.desktop.eclipse.ui.util.ImageUtils;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;

import java.text.MessageFormat;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

/**
 * Stateful button that either runs an action or cancels a running job.
 *
 *  If a run action is set, clicking the button while not running will run it.
 *
 *  While the button is running, clicking it cancels the job id (when set) and the button waits for the cancel to complete.
 *
 *  The spinner is visible while running or while a cancel is pending.
 */
public class RunCancelButton extends Composite {

	/**
	 * Receives the job id to cancel. While running, a click does nothing if this or the job id is
	 * unset.
	 */
	private Consumer<String> onCancelAction;
	private Runnable onRunAction;

	/**
	 * Cleared as soon as it is passed to onCancelAction, so a click cancels each id at most once.
	 */
	private String jobIdToCancel = null;
	private String scanName;
	private String disabledToolTip;
	private boolean isRunning = false;
	/**
	 * Set by a cancel click and cleared only by setCancelComplete. While it is set, clicks neither
	 * cancel nor run, and the spinner stays visible.
	 */
	private boolean isCancelPending = false;

	private Label label;
	private Label scanLabel;
	private Font boldFont;
	private AnimatedSpinner spinner;

	public RunCancelButton(Composite parent, int style) {
		super(parent,  style | SWT.TRANSPARENT);
		this.setLayout(new GridLayout(2, false));
		this.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));

		FontData fontData = this.getFont().getFontData()[0];
        // Bold copy of the current font. It is an OS resource, so the dispose listener frees it
        // together with the button.
        boldFont = new Font(this.getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
        this.addDisposeListener(e-> boldFont.dispose());

		label = new Label(this,SWT.TRANSPARENT);
		GridData gData = new GridData(SWT.FILL, SWT.FILL, false, false);
		// The icon cell is fixed at 16 by 16 pixels.
		gData.widthHint = 16;
		gData.heightHint = 16;
		label.setLayoutData(gData);

		// This layout replaces the one set at the start of the constructor; zero horizontal
		// spacing keeps the icon and the text side by side.
		GridLayout manualScanButtonLayout = new GridLayout(2, false);
		manualScanButtonLayout.horizontalSpacing = 0;
		this.setLayout(manualScanButtonLayout);

		label.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));
		scanLabel = new Label(this, SWT.NONE);
		scanLabel.setText(Messages.getMessage( "IssuesViewManualScanButtonText"));
		scanLabel.setFont(boldFont);
		ThemeUtils.setCssClass(scanLabel, "scan_button");
		// Trace: while running with a job id set, a click cancels, clears the id and sets
		// isCancelPending; updateState(false) then shows the pending-cancel icon while the spinner
		// stays visible. When idle, with a run action and no cancel pending, a click runs and
		// updateState(true) follows. isRunning is read after the action returns, so an action that
		// calls updateState itself changes the target state.
		label.addListener(SWT.MouseUp, event -> {
			// immediately change state
			boolean actionPerformed = false;
			if (isRunning && onCancelAction != null && jobIdToCancel != null) {
				onCancelAction.accept(jobIdToCancel);
				jobIdToCancel = null;
				isCancelPending = true;
				actionPerformed = true;
			} else if (!isRunning && onRunAction != null && !isCancelPending) {
				onRunAction.run();
				actionPerformed = true;
			}
			if (actionPerformed) {
				updateState(!isRunning);
			}
		});
		// Same logic as the icon label's handler; a change to one needs the same change here.
		scanLabel.addListener(SWT.MouseUp,event -> {
			// immediately change state
			boolean actionPerformed = false;
			if (isRunning && onCancelAction != null && jobIdToCancel != null) {
				onCancelAction.accept(jobIdToCancel);
				jobIdToCancel = null;
				isCancelPending = true;
				actionPerformed = true;
			} else if (!isRunning && onRunAction != null && !isCancelPending) {
				onRunAction.run();
				actionPerformed = true;
			}
			if (actionPerformed) {
				updateState(!isRunning);
			}

		});
		// Gray hover highlight only when a click would do something; leaving either label always
		// resets both to transparent.
		scanLabel.addListener( SWT.MouseEnter, event -> {
			if (canRun() || canCancel()) {
				this.label.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				this.scanLabel.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			}
		} );

		scanLabel.addListener( SWT.MouseExit, event -> {
			this.label.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));
			this.scanLabel.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));
		} );

		label.addListener( SWT.MouseEnter, event -> {
			if (canRun() || canCancel()) {
				this.label.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				this.scanLabel.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			}
		} );

		label.addListener( SWT.MouseExit, event -> {
			this.label.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));
			this.scanLabel.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));
		} );

		// Sets the initial look: with no run action yet, this is the disabled start icon.
		updateIcon();
	}

	/**
	 * Central method to update the running state, the icon and the spinner.
	 */
	public void updateState( boolean jobIsRunning ) {
		// Does nothing when the state is unchanged, so repeated calls with the same value leave
		// the icon and spinner alone.
		if(isRunning != jobIsRunning ) {
			isRunning = jobIsRunning;
			updateIcon();
			updateSpinner();
		}
	}

	public AnimatedSpinner startLoadingSpinner( Composite parentComposite ) {

		// 16 by 16 spinner, started at once, with a white background; updateSpinner decides its
		// visibility.
		AnimatedSpinner loadingSpinner = new AnimatedSpinner(parentComposite, SWT.NONE, false, 16, 16);
		GridData statusSpinnerGridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		statusSpinnerGridData.widthHint = 16;
		statusSpinnerGridData.heightHint = 16;
		loadingSpinner.setLayoutData(statusSpinnerGridData);
		loadingSpinner.start();
		loadingSpinner.setBackground(loadingSpinner.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		return loadingSpinner;
	}

	public AnimatedSpinner getSpinner() {
		if( spinner == null ) {
			// Created on the first call only, in this button's parent rather than inside the
			// button. updateSpinner then applies the current state, because state changes before
			// this call had no spinner to update.
			this.spinner = this.startLoadingSpinner(this.getParent());
		}
		updateSpinner();
		return this.spinner;
	}

	public void setJobIdToCancel(String jobId) {
		this.jobIdToCancel = jobId;
		// Setting an id while running with a cancel action switches the icon to the cancel icon.
		updateIcon();
	}

	/**
	 * Until this is called after a cancel, the button cannot run again.
	 */
	public void setCancelComplete() {
		this.isCancelPending = false;
		updateIcon();
		updateSpinner();
	}

	public void setOnCancelAction( Consumer<String> onCancelAction ) {
		this.onCancelAction = onCancelAction;
		updateIcon();
	}

	public void setOnRunAction( Runnable onRunAction ) {
		this.onRunAction = onRunAction;
		updateIcon();
	}

	public void setScanName( String scanName ) {
		this.scanName = scanName;
		updateIcon();
	}

	public void setDisabledToolTip(String disabledToolTip) {
		this.disabledToolTip = disabledToolTip;
		updateIcon();
	}

	private void updateIcon() {
		// Branch order matters: a pending cancel comes first, then the ability to cancel, then
		// idle with or without a run action; the last branch is running with no id or no cancel
		// action yet. The text label's tooltip changes only in the two idle branches, and the
		// disabled branch leaves the cursor as it was.
		if( this.isCancelPending) {
			label.setImage(ImageUtils.getImage(ImageKey.CANCEL_SCAN_ICON));
			label.setToolTipText(null);
			this.setCursor(this.getDisplay().getSystemCursor(SWT.DEFAULT));
		} else if( canCancel()) {
			label.setImage(ImageUtils.getImage(ImageKey.CANCEL_SCAN_ICON));
			label.setToolTipText(Messages.getMessage("ManualScanCancelScan"));
			this.setCursor(this.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		} else if( !isRunning && onRunAction != null ) {
			label.setImage(ImageUtils.getImage(ImageKey.START_SCAN_ICON));
			// scanName fills the message's placeholder through MessageFormat.
			label.setToolTipText(MessageFormat.format(Messages.getMessage("ManualScanRunScan"), scanName));
			scanLabel.setToolTipText(label.getToolTipText());
			this.setCursor(this.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		} else if(!isRunning && onRunAction == null) {
			// No run action is set, so the scan cannot be run.
			label.setImage(ImageUtils.getImage(ImageKey.START_SCAN_DISABLED_ICON));
			label.setToolTipText(disabledToolTip);
			scanLabel.setToolTipText(label.getToolTipText());
		} else {
			// running, but cannot be cancelled yet
			label.setImage(ImageUtils.getImage(ImageKey.EMPTY_ICON));
			label.setToolTipText(null);
			this.setCursor(this.getDisplay().getSystemCursor(SWT.DEFAULT));

		}
	}

	private void updateSpinner(){
		if( spinner == null ) {
			return;
		}
		if( isRunning || isCancelPending ) {
			spinner.setVisible(true);
		} else {
			spinner.setVisible(false);
		}
	}

	/**
	 * Same condition as the run branch of the click handlers.
	 */
	private boolean canRun() {
		return !isRunning && onRunAction != null && !isCancelPending;
	}

	/**
	 * Same condition as the cancel branch of the click handlers and the cancel-icon branch of
	 * updateIcon.
	 */
	private boolean canCancel() {
		return isRunning && onCancelAction != null && jobIdToCancel != null;
	}

	public TestAccessor getTestAccessor() {

		return new TestAccessor();
	}

	public class TestAccessor {

		public String getJobIdToCancel() {
			return jobIdToCancel;
		}

		public boolean getIsRunning() {
			return isRunning;
		}

		public Label getButtonLabel() {
			return label;
		}

		public Label getScanLabel() {
			return scanLabel;
		}

		/**
		 * Fires MouseUp on the icon label, so the click handler runs as for a real click.
		 */
		public void clickLabel() {
			label.notifyListeners(SWT.MouseUp, new Event());
		}
	}

}
