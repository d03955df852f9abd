/*
 * A modal dialog that asks the user for a comment when dismissing or restoring an issue and
 * returns that comment. setModel must run before showAndReturnComment, because it sets the
 * message-key prefix ("Dismiss" or "UnDismiss"), the type text and the occurrence count. The shell
 * title, buttons and body sections all read these values while the dialog is being built. While
 * the user types, a modify listener keeps the confirm button and a red over-length message in step
 * with the text. Cancelling or closing the dialog yields an empty string rather than the typed
 * text.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.issues.SASTIssue;
import com.telnovia.desktop.core.models.view.DismissDialog;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.text.MessageFormat;
import java.util.concurrent.ExecutionException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class DismissDialogImpl extends Dialog implements DismissDialog {
	/**
	 * The logger is named after the JFace Dialog class, not this class, so its entries appear
	 * under that name.
	 */
	private static final CSLogger logger = Logger.getLogger(Dialog.class.getName());
	
	private static final int COMMENT_AREA_MIN_HEIGHT = 50;
	/**
	 * Comments longer than this many characters disable the confirm button and show the overflow
	 * count.
	 */
	private static final int MAX_COMMENT_LENGTH = 1000;
	
	private String messagePrefix;
	/**
	 * Holds the latest text area content, copied in by the modify listener; it starts empty and is
	 * reset after each showing.
	 */
	private String comment = "";
	private String issueType;
	private Label introLabel;
	private Label introToolTip;
	private Label issueTypeLabel;
	private Label commentFieldLabel;
	private Label commentFieldHelpLabel;
	private Text commentTextArea;
	private Label issueOccurrenceCountLabel;
	private Label characterCountErrorLabel;
	
	/**
	 * Stays 0 for non-SAST issues, so the count label is only built when a SAST issue has two or
	 * more occurrences.
	 */
	private int occurrenceCount;

	public DismissDialogImpl() {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
	}
	
	/**
	 * Creates the dialog's contents
	 *
	 * @param parent the parent composite
	 * @return Control created contents
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The sections are added in this order, so they stack top to bottom as intro, issue
		// description, then comment area.
		Composite composite = (Composite) super.createDialogArea(parent);
		createIntroSection(composite);
		createIssueDescriptionSection(composite);
		createTextAreaSection(composite);

		return composite;
	}

	/**
	 * Create contents of the button bar.
	 *
	 * @param parent the parent composite
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.getMessage(messagePrefix + "DialogCancelButton"), false);
		createButton(parent, IDialogConstants.OK_ID, Messages.getMessage(messagePrefix + "DialogConfirmButton"), true);
		// Confirm starts disabled because the comment is empty; only the text area listener
		// enables it.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	/**
	 * Configure the shell
	 *
	 * @param shell shell
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// The title key depends on messagePrefix, so setModel must already have run when the shell
		// is configured.
		shell.setText(Messages.getMessage(messagePrefix + "DialogTitle"));
	}
	
	private void createIntroSection(Composite parent) {
		Composite introLabelComposite = new Composite(parent, SWT.NONE);
		introLabelComposite.setLayout(new GridLayout(2, false));
		introLabelComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		introLabelComposite.setBackground(parent.getBackground());

		introLabel = new Label(introLabelComposite, SWT.NONE);
		introLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
		introLabel.setBackground(parent.getBackground());
		introLabel.setText(Messages.getMessage(messagePrefix + "DialogIntro"));
		// The hint icon sits in the second column of the two-column grid, to the right of the
		// intro text, and takes the spare width.
		introToolTip = UIUtils.createHintIcon(introLabelComposite,
				Messages.getMessage(messagePrefix + "DialogIntroHelp"));
		introToolTip.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
		introToolTip.setBackground(parent.getBackground());	
	}

	private void createIssueDescriptionSection(Composite parent) {
		Composite issueDescriptionComposite = new Composite(parent, SWT.NONE);
		issueDescriptionComposite.setLayout(new GridLayout(1, false));
		issueDescriptionComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		issueDescriptionComposite.setBackground(parent.getBackground());

		issueTypeLabel = new Label(issueDescriptionComposite, SWT.NONE);
		issueTypeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
		issueTypeLabel.setBackground(issueDescriptionComposite.getBackground());
		issueTypeLabel.setText(issueType);
		// A single occurrence needs no count line; for 3 occurrences the DialogIssueCount pattern
		// is formatted with 3.
		if (occurrenceCount > 1) {
			issueOccurrenceCountLabel = new Label(issueDescriptionComposite, SWT.NONE);
			issueOccurrenceCountLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
			issueOccurrenceCountLabel.setBackground(issueDescriptionComposite.getBackground());
			issueOccurrenceCountLabel.setText(MessageFormat.format
					(Messages.getMessage(messagePrefix + "DialogIssueCount"), occurrenceCount));
		}
	}
	
	private void createTextAreaSection(Composite parent) {
		Composite textAreaComposite = new Composite(parent, SWT.NONE);
		textAreaComposite.setLayout(new GridLayout(1, false));
		textAreaComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		textAreaComposite.setBackground(parent.getBackground());

		commentFieldLabel = new Label(textAreaComposite, SWT.NONE);
		commentFieldLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
		commentFieldLabel.setBackground(parent.getBackground());
		commentFieldLabel.setText(Messages.getMessage(messagePrefix + "DialogTextFieldLabel") );

		commentTextArea = new Text(textAreaComposite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.minimumHeight = COMMENT_AREA_MIN_HEIGHT;
		commentTextArea.setLayoutData(data);
		commentTextArea.addModifyListener(modify -> {
			try {
				// The listener's work is sent through Threading.runOnMainThread so widget reads
				// and updates happen on the UI thread; a failure there is only logged.
				Threading.runOnMainThread(ignored -> {
					comment = commentTextArea.getText();
					// The button is enabled for 1 to 1000 characters. Whitespace-only text also
					// enables it, although showAndReturnComment later trims that to "".
					getButton(IDialogConstants.OK_ID).setEnabled(!comment.isEmpty() && comment.length() <= MAX_COMMENT_LENGTH);
					if (comment.length() > MAX_COMMENT_LENGTH) {
						// The message reports how far over the limit the comment is; for example,
						// 1005 characters formats the pattern with 1005 - 1000 = 5.
						characterCountErrorLabel.setText(MessageFormat.format(
								Messages.getMessage("DismissDialogCommentLengthText"), comment.length() - MAX_COMMENT_LENGTH));
					} else {
						characterCountErrorLabel.setText("");
					}
					// Relayout lets the wrapping error label grow or shrink as its text appears or
					// clears.
					textAreaComposite.layout();
					return null;
				});
			} catch (ExecutionException e) {
				logger.warn("Error occurred attempting to update confirm button", e);
			}
		});
		
		// The field is assigned after the listener that uses it is registered, while the listener
		// body runs only on later text changes.
		characterCountErrorLabel = new Label(textAreaComposite, SWT.WRAP); 
		GridData dataCharacterCountErrorLabel = new GridData(SWT.FILL, SWT.FILL, true, true);
		dataCharacterCountErrorLabel.minimumHeight = 20;
		characterCountErrorLabel.setLayoutData(dataCharacterCountErrorLabel);
		characterCountErrorLabel.setBackground(parent.getBackground());
		characterCountErrorLabel.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));

		commentFieldHelpLabel = new Label(textAreaComposite, SWT.NONE);
		commentFieldHelpLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
		commentFieldHelpLabel.setBackground(parent.getBackground());
		commentFieldHelpLabel.setText(Messages.getMessage(messagePrefix + "DialogTextFieldHelpText"));
		commentFieldHelpLabel.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_GRAY));	
		commentFieldHelpLabel.setFont(UIUtils.getFontWithStyle(commentFieldHelpLabel, SWT.ITALIC));
	}

	@Override
	public void setModel(Issue model) {
		// The prefix picks every message key used by the dialog, so an issue that is already
		// dismissed gets the undismiss wording.
		messagePrefix = model.isDismissed() ? "UnDismiss" : "Dismiss";
		this.issueType = model.getTypeDisplayText();
		if (model instanceof SASTIssue) {
			// Only SAST issues carry an occurrence list; its size drives the optional count label.
			this.occurrenceCount = ((SASTIssue) model).getOccurrences().size();
		} else {
			this.occurrenceCount = 0;
		}
	}

	public String showAndReturnComment() {
		// JFace blocks here by default until the dialog closes; the listener has kept comment up
		// to date by then.
		open();
		String retVal = comment.trim();
		// Clearing the stored comment keeps text from this showing out of the next one.
		comment = "";
		// Only the OK return code yields the trimmed comment; for example, "  ok  " confirmed
		// returns "ok", and cancel returns "".
		return getReturnCode() == IDialogConstants.OK_ID ? retVal : "";
	}

	public TestAccessor getTestAccessor() {
		return new TestAccessor();
	}

	/**
	 * Test accessor
	 */
	public class TestAccessor {

		public Label getIssueTypeLabel() {
			return DismissDialogImpl.this.issueTypeLabel;
		}

		public Text getCommentTextArea() {
			return DismissDialogImpl.this.commentTextArea;			
		}

		public Label getCommentFieldLabel() {
			return DismissDialogImpl.this.commentFieldLabel;
		}

		public Label getCommentFieldHelpLabel() {
			return DismissDialogImpl.this.commentFieldHelpLabel;
		}

		public Label getIntroLabel() {
			return DismissDialogImpl.this.introLabel;
		}
		
		public Label getIntroToolTip() {
			return DismissDialogImpl.this.introToolTip;
		}
		
		public Label getIssueOccurrenceCountLabel() {
			return DismissDialogImpl.this.issueOccurrenceCountLabel;
		}
		
		public boolean okButtonEnabled() {
			return DismissDialogImpl.this.getButton(IDialogConstants.OK_ID).isEnabled();
		}

		public String getCharacterCountErrorLabelText() {
			return DismissDialogImpl.this.characterCountErrorLabel.getText();
		}
	}
}
