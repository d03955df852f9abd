/*
 * Shows an email-verification popover: a header with a close label, intro text with a support
 * link, a trial box with license status and email, a resend-status line, and Close/Resend buttons.
 * Each click handler disables the buttons tied to its work, updates a status area, then runs the
 * Runnable injected through the matching setter. The caller reports results back through the
 * update methods, which re-enable those buttons and show the outcome. The refresh button is
 * disabled on click and re-enabled by either update method. The resend button is re-enabled only
 * by the resend update. None of the update methods re-enables the close button.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.models.view.EmailVerificationModel;
import com.telnovia.desktop.core.models.view.EmailVerificationPopoverView;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.utils.MessageUtils;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.eclipse.ui.components.AnimatedSpinner;
import com.telnovia.desktop.eclipse.ui.components.StatusComposite;
import com.telnovia.desktop.eclipse.ui.util.ImageKey;
import com.telnovia.desktop.eclipse.ui.util.ImageUtils;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;
import com.telnovia.sig.desktop.controller.services.CheckLicenseResponse;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class EmailVerificationPopoverViewImpl extends Composite implements EmailVerificationPopoverView
{
	private static int VERTICAL_INDENT = 5;
	private static final String PRODUCTS_TAB_BACKGROUND = "products_tab__background";

	// Composites
	ScrolledComposite scrolledComposite;
	Composite mainComposite;
	Composite trialComposite;
	Composite trialInfoComposite;
	Composite trialStatusComposite;
	StatusComposite verificationStatusComposite;
	StatusComposite resendStatusComposite;
	Composite buttonComposite;

	// Labels
	Label headerIconLabel;
	Label headerTextLabel;
	Label closeLabel;
	StyledText introText;
	Label trialInfoIconLabel;
	Label trialInfoTextLabel;
	Label emailText;

	// Buttons
	Button closeButton;
	Button resendTrialEmailButton;
	Button refreshLicenseStatusButton;

	// Actions
	Runnable onCloseAction = new EmptyRunnable();
	/**
	 * Each action starts as an EmptyRunnable, so a click before its setter is called does not fail
	 * on null. The handlers read the field at click time, so a setter called after construction
	 * still takes effect.
	 */
	Runnable onContactSupportLinkAction = new EmptyRunnable();
	Runnable onResendTrialEmailAction = new EmptyRunnable();
	Runnable onRefreshLicenseStatusAction = new EmptyRunnable();
	/**
	 * No widget runs this action; it runs only when a caller invokes onRetrieveEmailAction().
	 */
	Runnable onRetrieveEmailAction = new EmptyRunnable();

	public EmailVerificationPopoverViewImpl(Composite parent, int style)
	{
		super(parent, style);

		// The popover grabs all space in its parent. Its single column stacks the header above the
		// scrollable body.
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setLayout(new GridLayout(1, false));

		createContent();

		// All children exist by this point, so this one layout pass sizes the whole tree.
		layout();
	}

	private void createContent()
	{
		// Base Composite
		Composite baseComposite = new Composite(this, SWT.NONE);
		// Holds only the header section. It is sized to its content and does not stretch
		// vertically, so the scrolled body below gets the spare height.
		baseComposite.setLayout(new GridLayout(2, false));
		baseComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// Header Composite
		createHeaderSection(baseComposite);

		// Scrolled Composite and Content Composite
		scrolledComposite = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// With both expand flags set, mainComposite is stretched to fill the viewport. The minimum
		// size set later decides when scrollbars appear instead.
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		mainComposite = new Composite(scrolledComposite, SWT.NONE);
		mainComposite.setLayout(new GridLayout(1, false));
		ThemeUtils.setCssClass(mainComposite, PRODUCTS_TAB_BACKGROUND);

		// The scrolled composite shows only this content control, so every section below is
		// parented to mainComposite.
		scrolledComposite.setContent(mainComposite);

		// Sections
		createIntroSection(mainComposite);
		createTrialInfoSection(mainComposite);
		createResendEmailSection(mainComposite);
		createButtonSection(mainComposite);

		// Runs after all four sections exist, so the preferred size covers all of them. If the
		// viewport shrinks below that width or height, scrollbars appear rather than the content
		// being clipped. Sections added after this call would not count toward the minimum.
		scrolledComposite.setMinSize(mainComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	private void createHeaderSection(Composite parent)
	{
		// Two columns: the icon-and-title group on the left, and the close label created at the
		// end of this method in the second cell.
		Composite topComposite = new Composite(parent, SWT.NONE);
		topComposite.setLayout(new GridLayout(2, false));
		topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// Header Composite
		Composite headerComposite = new Composite(topComposite, SWT.NONE);
		headerComposite.setLayout(new GridLayout(2, false));
		GridData headerCompositeLayoutData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		headerComposite.setLayoutData(headerCompositeLayoutData);

		// Header Icon Label
		headerIconLabel = new Label(headerComposite, SWT.NONE);
		GridData headerIconData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		// The 3-pixel indent lowers the large icon so it lines up with the bold title text. The
		// trial info icon uses the same offset.
		headerIconData.verticalIndent = 3;
		headerIconLabel.setLayoutData(headerIconData);
		headerIconLabel.setImage(ImageUtils.getImage(ImageKey.SYNOPSYS_BRAND_ICON_LARGE));
		// The callback sets the same image key again, so the icon is reloaded each time ThemeUtils
		// fires this listener.
		ThemeUtils.addListenerForControl(headerIconLabel, () -> headerIconLabel.setImage(ImageUtils.getImage(ImageKey.SYNOPSYS_BRAND_ICON_LARGE)));

		// Header Text Label
		headerTextLabel = new Label(headerComposite, SWT.NONE);
		headerTextLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		headerTextLabel.setFont(UIUtils.getFontTitle2WithStyle(headerTextLabel, SWT.BOLD));
		headerTextLabel.setText(Messages.getMessage("EmailVerificationTitle"));

		// Close Button Label
		closeLabel = UIUtils.createCloseButtonLabel(topComposite, this::onCloseButtonClicked);
		// The close label shares onCloseButtonClicked with the Close button, so both disable the
		// same buttons before running onCloseAction.
		ThemeUtils.addListenerForControl(closeLabel, () -> closeLabel.setImage(ImageUtils.getImage(ImageKey.CLOSE_BUTTON_ICON)));
	}

	private void createIntroSection(Composite parent)
	{
		// Intro Composite
		Composite introComposite = new Composite(parent, SWT.NONE);
		introComposite.setLayout(new GridLayout(2, false));
		// The text is not stretched horizontally, so it keeps its own wrapped width instead of
		// filling the row.
		introComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		ThemeUtils.setCssClass(introComposite, PRODUCTS_TAB_BACKGROUND);

		// Intro Text
		introText = new StyledText(introComposite, SWT.READ_ONLY | SWT.WRAP | SWT.TRANSPARENT);
		GridData introTextGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		introText.setLayoutData(introTextGridData);
		// A read-only StyledText would still show a blinking caret. Removing the caret makes it
		// look like a plain label.
		introText.setCaret(null);
		ThemeUtils.setCssClass(introText, PRODUCTS_TAB_BACKGROUND);

		// The text is assembled in order: first description, a space, the support link, a space
		// and second description, a blank line, then the third description. Clicking the link runs
		// onContactSupportLinkAction, read from the field at click time.
		StyledTextUtil.StyledTextContentBuilder.newBuilder()
				.addUnstyledText(Messages.getMessage("EmailVerificationDesc1") + " ")
				.addLink(Messages.getMessage("ContactSupportLinkLabel"), "contactSupportLinkID", identifier -> onContactSupportLinkAction.run())
				.addUnstyledText(" " + Messages.getMessage("EmailVerificationDesc2"))
				.addUnstyledText("\n\n")
				.addUnstyledText(" " + Messages.getMessage("EmailVerificationDesc3"))
				.apply(introText);
	}

	private void createTrialInfoSection(Composite parent)
	{
		// Trial Composite
		trialComposite = new Composite(parent, SWT.BORDER);
		// Two columns: row one holds the icon-and-title group and the refresh button. The status
		// grid wraps to row two and sits in the first cell.
		trialComposite.setLayout(new GridLayout(2, false));
		GridData trialCompositeData = new GridData(SWT.LEFT, SWT.FILL, true, false);
		trialCompositeData.verticalIndent = VERTICAL_INDENT;
		trialComposite.setLayoutData(trialCompositeData);
		ThemeUtils.setCssClass(trialComposite, PRODUCTS_TAB_BACKGROUND);

		// Trial Info Composite
		trialInfoComposite = new Composite(trialComposite, SWT.NONE);
		trialInfoComposite.setLayout(new GridLayout(2, false));
		trialInfoComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
		ThemeUtils.setCssClass(trialInfoComposite, PRODUCTS_TAB_BACKGROUND);

		// Trial Info Icon
		trialInfoIconLabel = new Label(trialInfoComposite, SWT.NONE);
		GridData trialInfoIconData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		trialInfoIconData.verticalIndent = 3;
		trialInfoIconLabel.setLayoutData(trialInfoIconData);
		trialInfoIconLabel.setImage(ImageUtils.getImage(ImageKey.INFO_ICON_LARGE));
		ThemeUtils.addListenerForControl(trialInfoIconLabel, () -> trialInfoIconLabel.setImage(ImageUtils.getImage(ImageKey.INFO_ICON_LARGE)));
		ThemeUtils.setCssClass(trialInfoIconLabel, PRODUCTS_TAB_BACKGROUND);

		// Trial Info Text
		trialInfoTextLabel = new Label(trialInfoComposite, SWT.NONE);
		trialInfoTextLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		trialInfoTextLabel.setFont(UIUtils.getFontTitle3WithStyle(trialInfoTextLabel, SWT.BOLD));
		trialInfoTextLabel.setText(Messages.getMessage("EmailVerificationTrialTitle"));
		ThemeUtils.setCssClass(trialInfoTextLabel, PRODUCTS_TAB_BACKGROUND);

		// Refresh Button
		refreshLicenseStatusButton = new Button(trialComposite, SWT.NONE);
		refreshLicenseStatusButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		// All three buttons show the hand cursor to signal they are clickable.
		refreshLicenseStatusButton.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		refreshLicenseStatusButton.setText(Messages.getMessage("EmailVerificationRefreshLicenseStatusButton"));
		refreshLicenseStatusButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				onRefreshLicenseStatusButtonClicked();
			}
		});

		// Trial Status Composite
		trialStatusComposite = new Composite(trialComposite, SWT.NONE);
		// Two columns pair each bold caption with its value: the status caption with
		// verificationStatusComposite, then the email caption with emailText.
		trialStatusComposite.setLayout(new GridLayout(2, false));
		trialStatusComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
		ThemeUtils.setCssClass(trialStatusComposite, PRODUCTS_TAB_BACKGROUND);

		// Status Label
		Label verificationStatusLabel = new Label(trialStatusComposite, SWT.NONE);
		verificationStatusLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		verificationStatusLabel.setFont(UIUtils.getFontWithStyle(verificationStatusLabel, SWT.BOLD));
		verificationStatusLabel.setText(Messages.getMessage("EmailVerificationStatusLabel"));
		ThemeUtils.setCssClass(verificationStatusLabel, PRODUCTS_TAB_BACKGROUND);

		// Verification Status Composite
		verificationStatusComposite = new StatusComposite(trialStatusComposite, PRODUCTS_TAB_BACKGROUND, 16, false);

		// Email Label
		Label emailLabel = new Label(trialStatusComposite, SWT.NONE);
		// The email caption shares the bold font and background class with the status caption
		// above it.
		emailLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		emailLabel.setFont(UIUtils.getFontWithStyle(emailLabel, SWT.BOLD));
		emailLabel.setText(Messages.getMessage("EmailVerificationEmailLabel"));
		ThemeUtils.setCssClass(emailLabel, PRODUCTS_TAB_BACKGROUND);

		// Stays empty until updateEmail sets it. Its grab-and-fill data gives it the rest of the
		// row, so a long address is not squeezed.
		emailText = new Label(trialStatusComposite, SWT.NONE);
		emailText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		ThemeUtils.setCssClass(emailText, PRODUCTS_TAB_BACKGROUND);
	}

	private void createResendEmailSection(Composite parent)
	{
		// Sits directly in mainComposite between the trial box and the buttons. It stays empty
		// until resend or refresh sets its state.
		resendStatusComposite = new StatusComposite(parent, PRODUCTS_TAB_BACKGROUND, 16, false);
	}

	private void createButtonSection(Composite parent)
	{
		// Button Composite
		buttonComposite = new Composite(parent, SWT.NONE);
		// Equal-width columns make the Close and Resend buttons the same width.
		buttonComposite.setLayout(new GridLayout(2, true));
		GridData buttonCompositeData = new GridData(SWT.LEFT, SWT.FILL, false, false);
		buttonCompositeData.verticalIndent = VERTICAL_INDENT;
		buttonComposite.setLayoutData(buttonCompositeData);
		ThemeUtils.setCssClass(buttonComposite, PRODUCTS_TAB_BACKGROUND);

		// Close Button
		closeButton = new Button(buttonComposite, SWT.NONE);
		closeButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		closeButton.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		closeButton.setText(Messages.getMessage("EmailVerificationCloseButton"));
		closeButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				onCloseButtonClicked();
			}
		});

		// Resend Email Button
		resendTrialEmailButton = new Button(buttonComposite, SWT.NONE);
		resendTrialEmailButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		resendTrialEmailButton.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		resendTrialEmailButton.setText(Messages.getMessage("EmailVerificationResendTrialEmailButton"));
		resendTrialEmailButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				onResendTrialEmailButtonClicked();
			}
		});
	}
	public void setOnCloseAction(Runnable onCloseAction)
	{
		// The new action replaces the current one and is run on the next click of the Close button
		// or the close label.
		this.onCloseAction = onCloseAction;
	}

	public void setCloseButtonVisible(boolean isVisible)
	{
		// Placeholder
	}

	@Override
	public void setModel(EmailVerificationModel model)
	{
		// Placeholder
	}

	public void setOnContactSupportClicked(Runnable callback)
	{
		this.onContactSupportLinkAction = callback;
	}

	public void setOnResendTrialEmailAction(Runnable callback)
	{
		this.onResendTrialEmailAction = callback;
	}

	public void setOnRefreshLicenseStatusAction(Runnable callback)
	{
		this.onRefreshLicenseStatusAction = callback;

	}

	public void setOnRetrieveEmailAction(Runnable callback)
	{
		this.onRetrieveEmailAction = callback;
	}

	/**
	 * Shows the resend outcome: the small check icon when isValid is true, otherwise the error
	 * icon, with message in both cases. It then re-enables both the resend and refresh buttons,
	 * ending the state that onResendTrialEmailButtonClicked started.
	 */
	public void updateResendTrialEmailStatusUI(boolean isValid, String message)
	{
		// The widget changes run inside the Fluent.beginOnMainThread() chain rather than directly
		// on the caller's thread. The other update methods use the same pattern.
		Fluent.beginOnMainThread().then(() -> {
			if (isValid)
			{
				resendStatusComposite.setCompletedState(ImageUtils.getImage(ImageKey.CHECK_ICON_SMALL), message);
			} else
			{
				resendStatusComposite.setCompletedState(ImageUtils.getImage(ImageKey.ERROR_MESSAGE_ICON), message);
			}

			resendTrialEmailButton.setEnabled(true);
			refreshLicenseStatusButton.setEnabled(true);
		});
	}

	/**
	 * Both the icon and the text come from licenseState, through UIUtils and MessageUtils. Only
	 * the refresh button is re-enabled, matching what onRefreshLicenseStatusButtonClicked
	 * disabled.
	 */
	public void updateVerificationStatusUI(CheckLicenseResponse.LicenseState licenseState)
	{
		Fluent.beginOnMainThread().then(() -> {
			verificationStatusComposite.setCompletedState(UIUtils.getLicenseStatusIcon(licenseState), MessageUtils.getLicenseStatusMessage(licenseState));
			refreshLicenseStatusButton.setEnabled(true);
		});
	}

	public void updateEmail(String emailAddress)
	{
		Fluent.beginOnMainThread().then(() -> {
			emailText.setText(emailAddress);
			// A new address can change the label's preferred width, so a layout is requested so
			// the row grows or shrinks with it.
			emailText.requestLayout();
		});
	}

	/**
	 * Disables all three buttons before running onCloseAction, so no further clicks can start work
	 * while the popover closes.
	 */
	public void onCloseButtonClicked()
	{
		closeButton.setEnabled(false);
		resendTrialEmailButton.setEnabled(false);
		refreshLicenseStatusButton.setEnabled(false);
		onCloseAction.run();
	}

	/**
	 * The spinner state with the resend message is shown before the action runs. The button stays
	 * disabled until updateResendTrialEmailStatusUI re-enables it.
	 */
	public void onResendTrialEmailButtonClicked()
	{
		resendTrialEmailButton.setEnabled(false);
		resendStatusComposite.setInProgressState(Messages.getMessage("EmailVerificationEmailResend"));
		onResendTrialEmailAction.run();
	}

	public void onRefreshLicenseStatusButtonClicked()
	{
		refreshLicenseStatusButton.setEnabled(false);
		// The spinner has empty text here, unlike the resend spinner which shows a message.
		verificationStatusComposite.setInProgressState("");
		// Clears any earlier resend result, so an old success or error does not sit next to the
		// new license check.
		resendStatusComposite.setEmptyState();
		onRefreshLicenseStatusAction.run();
	}

	/**
	 * Runs the retrieve-email action directly; nothing in the view is disabled or changed.
	 */
	public void onRetrieveEmailAction()
	{
		onRetrieveEmailAction.run();
	}

	/**
	 * A new accessor is built on each call. Its getters read the live fields, so they return the
	 * widgets as they are at that moment.
	 */
	public TestAccessor getTestAccessor()
	{
		return new TestAccessor();
	}

	/**
	 * The constructor is private and the class is inner, so an accessor can only be obtained
	 * through getTestAccessor on a built view.
	 */
	public class TestAccessor
	{
		// Test code can use this class to access internal fields in
		// EmailVerificationPopoverViewImpl class
		private TestAccessor()
		{
		}

		public StyledText getIntroText()
		{
			return introText;
		}

		public Button getRefreshLicenseStatusButton()
		{
			return refreshLicenseStatusButton;
		}

		public Label getEmailText()
		{
			return emailText;
		}

		/**
		 * Each status getter goes through the StatusComposite's own test accessor to reach its
		 * spinner, icon or text widget.
		 */
		public AnimatedSpinner getVerificationStatusSpinner()
		{
			return verificationStatusComposite.getTestAcccessor().getStatusSpinner();
		}

		public Label getVerificationStatusIcon()
		{
			return verificationStatusComposite.getTestAcccessor().getStatusIcon();
		}

		public StyledText getVerificationStatusText()
		{
			return verificationStatusComposite.getTestAcccessor().getStatusText();
		}

		public AnimatedSpinner getResendStatusSpinner()
		{
			return resendStatusComposite.getTestAcccessor().getStatusSpinner();
		}

		public Label getResendStatusIcon()
		{
			return resendStatusComposite.getTestAcccessor().getStatusIcon();
		}

		public StyledText getResendStatusText()
		{
			return resendStatusComposite.getTestAcccessor().getStatusText();
		}

		public Button getCloseButton()
		{
			return closeButton;
		}

		public Button getResendTrialEmailButton()
		{
			return resendTrialEmailButton;
		}
	}
}
