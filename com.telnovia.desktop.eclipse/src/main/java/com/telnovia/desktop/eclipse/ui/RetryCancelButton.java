package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * The RetryCancelButton shows a button with either a cancel icon or a retry icon.
 * The button can be in a retry or a cancel mode depending on whether or not the widget has been set to be running.
 * A variable keeps track of the running state (isRunning), and when the state changes, the button swaps between
 * the cancel icon and the retry icon.
 *
 * There are two modes depending on if isRunning is true or false:
 *
 * 1. If isRunning is false:
 *   - The user can set a Consumer to handle the Retry action with setOnRetryAction.
 *   - If the user clicks the button, the retry action runs and the button switches to the running mode
 *
 * 2. If isRunning is true:
 *   - The user can set a Consumer to handle the Cancel action with setOnCancelAction. This
 *     Consumer will be supplied the jobId given to setJobIdToCancel.
 *   - If the user clicks the button, it will cancel the currently running job
 *
 */
public class RetryCancelButton extends Composite {
    private Consumer<String> onCancelAction;
    private Consumer<Void> onRetryAction;

    private String jobIdToCancel = null;
    private boolean isRunning = false;
    private boolean isCancelPending = false;

    private Label label;

    /**
     * Creates a button/link that can be swapped between Retry and Cancel.
     *
     * This button starts out in a non-running state. It offers Cancel once it is running
     * and a job id has been set with setJobIdToCancel().
     */
    public RetryCancelButton(Composite parent, int style) {
        super(parent, style | SWT.TRANSPARENT);
        this.setLayout(new GridLayout(1, false));
        this.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));

        this.label = new Label(this, SWT.TRANSPARENT);
        GridData labelGridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        labelGridData.widthHint = 16;
        labelGridData.heightHint = 16;
        this.label.setLayoutData(labelGridData);
        this.label.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));

        this.label.addListener(SWT.MouseUp, new Listener() {
            public void handleEvent(Event event) {
                boolean actionPerformed = false;

                // Cancel is offered only once per job id, because the id is cleared after use.
                if (isRunning && RetryCancelButton.this.onCancelAction != null && RetryCancelButton.this.jobIdToCancel != null) {
                    RetryCancelButton.this.onCancelAction.accept(jobIdToCancel);
                    RetryCancelButton.this.jobIdToCancel = null; // only do this once
                    actionPerformed = true;
                    // Blocks retries and shows the grey icon until setCancelComplete is called,
                    // even after the state flips to not running.
                    RetryCancelButton.this.isCancelPending = true;
                } else if (!isRunning && RetryCancelButton.this.onRetryAction != null && !RetryCancelButton.this.isCancelPending) {
                    RetryCancelButton.this.onRetryAction.accept(null);
                    actionPerformed = true;
                }

                if (actionPerformed) {
                    // this will flip between the retry and cancel modes
                    updateState(!isRunning);
                }
            }
        });

        updateIcon();
    }

    /**
     * Refreshes the icon only when the state actually changes.
     */
    public void updateState(boolean running) {
        if (this.isRunning != running) {
            this.isRunning = running;
            updateIcon();
        }
    }

    /**
     * Setting a new id while running makes the cancel action available again; passing null takes
     * it away.
     */
    public void setJobIdToCancel(String jobId) {
        this.jobIdToCancel = jobId;
        updateIcon();
    }

    public void setCancelComplete() {
        isCancelPending = false;
        updateIcon();
    }

    public void setOnCancelAction(Consumer<String> cancelAction) {
        this.onCancelAction = cancelAction;
        updateIcon();
    }

    public void setOnRetryAction(Consumer<Void> retryAction) {
        this.onRetryAction = retryAction;
        updateIcon();
    }

    private void updateIcon() {
        // A pending cancel takes priority over every other state, so the button shows no action
        // while the cancel finishes.
        if (this.isCancelPending) {
            // Attempting a cancel
            this.label.setImage(UIUtils.CANCEL_ICON_DISABLED);
            this.label.setToolTipText(null);
            // -1 is passed as-is to getSystemCursor in the states where no click action is
            // available.
            this.setCursor(getDisplay().getSystemCursor(-1));
        }
        else if (this.isRunning && this.onCancelAction != null && this.jobIdToCancel != null) {
            // Running and can be canceled
            this.label.setImage(UIUtils.CANCEL_ICON);
            this.label.setToolTipText(Messages.getMessage("RetryCancelButton_Cancel"));
            this.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        } else if (!this.isRunning && this.onRetryAction != null) {
            // Not running, offer a retry
            this.label.setImage(UIUtils.RETRY_ICON);
            this.label.setToolTipText(Messages.getMessage("RetryCancelButton_Retry"));
            this.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        } else {
            // No action available
            this.label.setImage(null);
            this.label.setToolTipText(null);
            this.setCursor(getDisplay().getSystemCursor(-1));
        }
    }

    public TestAccessor getTestAccesor(){
        return new TestAccessor();
    }

    /**
     * Test accessor for RetryCancelButton.
     */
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
}
