/*
 * Shows a 16-pixel clickable label whose icon, tooltip and cursor follow three flags and two
 * callbacks. A running job that has a cancel callback and a job id offers cancel. An idle state
 * with a retry callback offers retry. A pending cancel shows a disabled cancel icon until
 * setCancelComplete clears it. Each setter and the constructor refresh the label through
 * updateIcon, so it tracks the fields. A mouse-up runs whichever action the state allows, then
 * flips the running flag at once, before the owner reports the real outcome.
 */
package com.telnovia.desktop.eclipse.ui.components;

import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

/**
 * A RetryCancelButton is a clickable Label, which is displayed as a 'retry' icon in Retry mode, or
 * a 'cancel' icon in Cancel mode. The icon and action change automatically when the state is
 * updated by the containing control.
 */
public class RetryCancelButton extends Composite {
	
	/**
	 * Receives the job id; both the click handler and updateIcon offer cancel only while that id
	 * is non-null.
	 */
	private Consumer<String> onCancelAction;
	private Consumer<Void> onRetryAction;
	/**
	 * Cleared once a cancel is sent, so cancel stays unavailable until the owner supplies a new
	 * id.
	 */
	private String jobIdToCancel = null;
	private boolean isRunning = false;
	/**
	 * Set by a cancel click and cleared only by setCancelComplete; while true, retry clicks are
	 * ignored.
	 */
	private boolean isCancelPending = false;

	private Label label;

	public RetryCancelButton(Composite parent, int style) {
		super(parent, style | SWT.TRANSPARENT);
		this.setLayout(new GridLayout(1, false));
		this.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));
		
		this.label = new Label(this, SWT.TRANSPARENT);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.widthHint = 16;
		gridData.heightHint = 16;
		this.label.setLayoutData(gridData);
		this.label.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));
		this.label.addListener(SWT.MouseUp, event -> {
			boolean actionPerformed = false;
			// Example: running with id "j1", a click passes "j1" to the callback, clears the id,
			// marks the cancel pending, then updateState(false) shows the disabled cancel icon.
			if (this.isRunning && this.onCancelAction != null && this.jobIdToCancel != null) {
				this.onCancelAction.accept(this.jobIdToCancel);
				this.jobIdToCancel = null;
				this.isCancelPending = true;
				actionPerformed = true;
			} else if (!this.isRunning && this.onRetryAction != null && !this.isCancelPending) {
				this.onRetryAction.accept(null);
				actionPerformed = true;
			}
			if (actionPerformed) {
				// Toggle the state immediately, assuming the action succeeds, to give instant feedback.
				this.updateState(!this.isRunning);
			}
		});

		updateIcon();
	}

	public class TestAccessor {
		public String getJobIdToCancel() {
			return jobIdToCancel;
		}

		public boolean getIsRunning() {
			return isRunning;
		}

		public Label getLabel() {
			return label;
		}

		public void clickLabel() {
			label.notifyListeners(SWT.MouseUp, new Event());
		}
	}

	public TestAccessor getTestAccessor() {
		return new TestAccessor();
	}
	
	/**
	 * Refreshes only on a real change; after a retry click sets running, the label stays blank
	 * until setJobIdToCancel provides an id.
	 */
	public void updateState(final boolean running) {
		if (this.isRunning != running) {
			this.isRunning = running;
			updateIcon();
		}
	}

	public void setJobIdToCancel(String jobIdToCancel) {
		this.jobIdToCancel = jobIdToCancel;
		updateIcon();
	}

	public void setCancelComplete() {
		this.isCancelPending = false;
		updateIcon();
	}

	public void setOnCancelAction(Consumer<String> onCancelAction) {
		this.onCancelAction = onCancelAction;
		updateIcon();
	}

	public void setOnRetryAction(Consumer<Void> onRetryAction) {
		this.onRetryAction = onRetryAction;
		updateIcon();
	}

	// A cursor id of -1 yields no system cursor, so the default cursor is used.
	private void updateIcon() {
		// Checked first, so a pending cancel overrides both the running and idle looks.
		if (this.isCancelPending) {
			this.label.setImage(UIUtils.CANCEL_ICON_DISABLED);
			this.label.setToolTipText(null);
			this.setCursor(this.getDisplay().getSystemCursor(-1));
		} else if (this.isRunning && this.onCancelAction != null && this.jobIdToCancel != null) {
			this.label.setImage(UIUtils.CANCEL_ICON);
			this.label.setToolTipText(Messages.getMessage("RetryCancelButton_Cancel"));
			this.setCursor(this.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		} else if (!this.isRunning && this.onRetryAction != null) {
			this.label.setImage(UIUtils.RETRY_ICON);
			this.label.setToolTipText(Messages.getMessage("RetryCancelButton_Retry"));
			this.setCursor(this.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		} else {
			this.label.setImage(null);
			this.label.setToolTipText(null);
			this.setCursor(this.getDisplay().getSystemCursor(-1));
		}
	}
}
