package com.telnovia.desktop.eclipse.ui.components;

import com.telnovia.desktop.eclipse.ui.util.ControlUtils;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * This status composite conveys 3 states:
 * 		1. Empty state - this is the default state after creation; no icon, no spinner and no text are shown.
 * 		2. In Progress state - this shows a spinner along with a message, typically to signify that an async task
 * 			has started.
 * 		3. Completed state - this shows a static image along with a message, typically to signify that
 * 			an async task has completed.
 *
 * 	Conditionally shows/hides the different controls based on the current state.
 *  Contains convenience methods to transition to the appropriate state.
 *
 */
public class StatusComposite extends Composite {
	private AnimatedSpinner statusSpinner;
	private Label statusIcon;
	private StyledText statusText;

	/**
	 * 	Creates a StatusComposite with the default style and a square spinner of the specified dimension
	 */
	public StatusComposite(Composite parent, String cssClass, int spinnerDimension, boolean centered) {
		this(parent, cssClass, SWT.NONE, spinnerDimension, centered);
	}

	public StatusComposite(Composite parent, String cssClass, int style, int spinnerDimension, boolean centered) {
		super(parent, style);

		GridData statusCompositeGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		this.setLayoutData(statusCompositeGridData);
		ThemeUtils.setCssClass(this, cssClass);

		// Light theme is detected only by this exact css class; any other class gets the default
		// spinner style.
		boolean isInLightPreferencePanel = "preferences__background".equals(cssClass);
		GridData statusIconLabelGridData;
		GridData statusSpinnerGridData;
		if (centered) {
			GridLayout statusBoxLayout = new GridLayout(1, false);
			this.setLayout(statusBoxLayout);

			// A blank label placed above the icon in the centered layout.
			Label centerStatusTopLabel = new Label(this, SWT.CENTER);
			GridData centerStatusTopLabelGridData = new GridData(SWT.CENTER, SWT.FILL, true, false);
			centerStatusTopLabel.setLayoutData(centerStatusTopLabelGridData);

			statusIcon = new Label(this, SWT.CENTER);
			statusIconLabelGridData = new GridData(SWT.CENTER, SWT.FILL, true, false);
			statusSpinnerGridData = new GridData(SWT.CENTER, SWT.FILL, true, false);
			statusSpinner = new AnimatedSpinner(this, SWT.CENTER, isInLightPreferencePanel, spinnerDimension, spinnerDimension);

			statusText = new StyledText(this, SWT.CENTER | SWT.WRAP | SWT.READ_ONLY);
		} else {
			// Three columns in one row, for icon, spinner and text. Collapsing a control removes
			// its column from view.
			GridLayout statusBoxLayout = new GridLayout(3, false);
			this.setLayout(statusBoxLayout);

			statusIcon = new Label(this, SWT.NONE);
			statusIconLabelGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			statusSpinnerGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			statusSpinner = new AnimatedSpinner(this, SWT.NONE, isInLightPreferencePanel, spinnerDimension, spinnerDimension);

			statusText = new StyledText(this, SWT.WRAP | SWT.READ_ONLY);
		}

		statusIcon.setLayoutData(statusIconLabelGridData);
		ThemeUtils.setCssClass(statusIcon, cssClass);

		statusSpinnerGridData.widthHint = spinnerDimension;
		statusSpinnerGridData.heightHint = spinnerDimension;
		statusSpinner.setLayoutData(statusSpinnerGridData);
		ThemeUtils.setCssClass(statusSpinner, cssClass);

		GridData statusTextLabelGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		statusText.setLayoutData(statusTextLabelGridData);
		// With the caret removed, the read-only text does not show a blinking cursor.
		statusText.setCaret(null);
		ThemeUtils.setCssClass(statusText, cssClass);

		// setting the overall status composite to the initial empty state by default
		setEmptyState();
	}

	public StyledText getStatusText() {
		return statusText;
	}
	
	public void setStatusText(String text) {
		statusText.setText(text);
		requestLayout();
	}

	public void setEmptyState() {
		updateIcon(null, false);
		// Applying an empty builder clears the text. isInEmptyState depends on the text being
		// empty.
		updateText(StyledTextUtil.StyledTextContentBuilder.newBuilder(), false);
		statusSpinner.hide();
		requestLayout();
	}

	/**
	 * Makes the animated spinner visible and updates the text to a styled message.
	 * Hides the status icon since in progress state doesn't show the icon.
	 */
	public void setInProgressState(StyledTextUtil.StyledTextContentBuilder messageBuilder) {
		statusSpinner.show();
		updateIcon(null, false);
		updateText(messageBuilder, true);
		requestLayout();
	}

	/**
	 * Makes the animated spinner visible and updates with non-styled message.
	 * Hides the status icon since in progress state doesn't show the icon.
	 */
	public void setInProgressState(String message) {
		setInProgressState(StyledTextUtil.StyledTextContentBuilder.newBuilder().addUnstyledText(message));
	}

	/**
	 * Hides the animated spinner and updates with a styled message.
	 * Shows the image passed in.
	 */
	public void setCompletedState(Image image, StyledTextUtil.StyledTextContentBuilder messageBuilder) {
		updateIcon(image, true);
		statusSpinner.hide();
		updateText(messageBuilder, true);
		requestLayout();
	}

	/**
	 * Hides the animated spinner and updates with a non-styled message.
	 * Shows the image passed in.
	 */
	public void setCompletedState(Image image, String message) {
		setCompletedState(image, StyledTextUtil.StyledTextContentBuilder.newBuilder().addUnstyledText(message));
	}

	private void updateIcon(Image image, boolean iconVisible) {
		statusIcon.setImage(image);
		// Collapsing hides the icon and removes its space in the layout; only setting the image to
		// null would leave an empty gap.
		ControlUtils.setControlCollapsed(statusIcon, !iconVisible);
	}

	private void updateText(StyledTextUtil.StyledTextContentBuilder messageBuilder, boolean textVisible) {
		messageBuilder.apply(statusText);
		ControlUtils.setControlCollapsed(statusText, !textVisible);
	}
	
	/**
	 * Only the text's font is changed; the composite's own font stays as it was.
	 */
	public void setFont(Font font) {
		statusText.setFont(font);
	}

	public TestAccessor getTestAcccessor() {
		return new TestAccessor();
	}

	public class TestAccessor {
		private TestAccessor() {
		}

		public boolean isCompletedState() {
			return  statusIcon.isVisible() &&
					!statusSpinner.isVisible();
		}

		public boolean isInProgressState() {
			return  statusSpinner.isVisible() &&
					!statusIcon.isVisible();
		}

		/**
		 * This uses getVisible, not isVisible, so the result does not depend on whether the
		 * parents are showing.
		 */
		public boolean isInEmptyState() {
			return  !statusSpinner.getVisible() &&
					statusIcon.getImage() == null &&
					statusText.getText().equals("");
		}

		public AnimatedSpinner getStatusSpinner() {
			return statusSpinner;
		}

		public Label getStatusIcon() {
			return statusIcon;
		}

		public StyledText getStatusText() {
			return statusText;
		}
	}
}
