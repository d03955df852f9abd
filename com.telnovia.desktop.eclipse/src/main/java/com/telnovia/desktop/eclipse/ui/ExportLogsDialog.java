/*
 * Shows a modal JFace dialog that reports an export-logs result, parented to the active workbench
 * window's shell. The constructor flag decides whether an Open Folder button is added.
 * setExportLogStatus supplies the status and text that build the message row, so it must be called
 * before showDialog, because the dialog area is built only when open() runs. The Open Folder
 * button passes the stored text to the injected consumer. The Close button ends the dialog with
 * the OK result.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ExportLogsDialog extends Dialog
{
	private String exportLogsText = "";
	private StyledText exportLogsTextLabel;
	private boolean exportLogStatus;
	/**
	 * Set only by the constructor, and controls only whether the Open Folder button exists. The
	 * icon, colour and message come from exportLogStatus instead.
	 */
	boolean isExportSuccess;
	private Consumer<String> onOpenFolderAction = new EmptyConsumer();

	public ExportLogsDialog (boolean isSuccess)
	{
		// Uses the active workbench window's shell as parent. The constructor therefore needs a
		// workbench with an active window.
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		isExportSuccess = isSuccess;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		if (isExportSuccess)
		{
			// JFace's buttonPressed only acts on the OK and Cancel ids, so this button does not
			// close the dialog. It only runs the consumer with exportLogsText.
			Button openFolderButton = createButton(parent, 3, Messages.getMessage("ExportLogsOpenFolder"), false);
			openFolderButton.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					onOpenFolderAction.accept(exportLogsText);
				}
			});
		}
		// The Close button is the default button. Pressing it returns OK_ID and closes the dialog.
		createButton(parent, IDialogConstants.OK_ID, Messages.getMessage("ExportLogsDialogCloseButton"), true);
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText(Messages.getMessage("ExportLogsDialogTitle"));
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite) super.createDialogArea(parent);

		createExportLogsArea(composite);

		return composite;
	}

	private void createExportLogsArea(Composite parent)
	{
		// Export Logs Composite
		Composite exportLogsCompositeArea = new Composite(parent, SWT.NONE);
		exportLogsCompositeArea.setLayout(new GridLayout(2, false));
		exportLogsCompositeArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		exportLogsCompositeArea.setBackground(parent.getBackground());

		Label exportLogsStatusImage = new Label(exportLogsCompositeArea, SWT.NONE);

		exportLogsTextLabel = new StyledText(exportLogsCompositeArea,SWT.NONE );
		exportLogsTextLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
		exportLogsTextLabel.setEditable(false);
		exportLogsTextLabel.setCaret(null);
		exportLogsTextLabel.setBackground(exportLogsTextLabel.getParent().getBackground());

		// On failure, exportLogsText is shown alone in the alert colour. On success, it is
		// appended straight after the "ExportLogsSaved" message with no separator, in the success
		// colour.
		if (!exportLogStatus)
		{
			exportLogsTextLabel.setForeground(UIUtils.getAlertColor(parent));
			exportLogsTextLabel.setText(exportLogsText);
			exportLogsStatusImage.setImage(UIUtils.getErrorAlertIcon());
		} else
		{
			exportLogsStatusImage.setImage(UIUtils.getThumbsUpIcon());
			exportLogsTextLabel.setForeground(UIUtils.getSuccessColor(parent));
			exportLogsTextLabel.setText(Messages.getMessage("ExportLogsSaved") + exportLogsText);
		}

		exportLogsStatusImage.setBackground(parent.getBackground());
	}

	public void setExportLogStatus(boolean status, String logText)
	{
		// Both values are read when the dialog area is created, so calls made after showDialog do
		// not change the shown message.
		exportLogStatus = status;
		exportLogsText = logText;
	}

	public void setOpenFolderAction(Consumer<String> onOpenFolderAction)
	{
		this.onOpenFolderAction = onOpenFolderAction;
	}

	public void showDialog()
	{
		// A JFace Dialog blocks on open by default, so this returns only after the dialog closes.
		open();
	}

	public TestAccessor getTestAccessor() {
		return new TestAccessor();
	}

	public class TestAccessor {
		public String getExportLogsText()
		{
			return exportLogsText;
		}

		public StyledText getExportLogsTextLabel()
		{
			return exportLogsTextLabel;
		}
	}
}
