package com.telnovia.desktop.eclipse.ui.components;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Base class that all IDE Configuration Eclipse dialogs should extend to ensure common formatting and behavior. This
 * should be used instead of JFaces TitleAreaDialog.
 *
 */
public abstract class EclipseDialog extends Dialog {

	protected Composite dialogComposite;
	protected String dialogTitle;

	/**
	 * Constructor to create an EclipseDialog with a title
	 *
	 * @param title Dialog box title
	 */
	protected EclipseDialog(String title) {
		// Requires an active workbench window at construction time; the dialog is parented to its
		// shell.
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		dialogTitle = title;
	}

	/**
	 * Positions the given shell relative to the parent shell location
	 *
	 * @param shell the shell to position
	 */
	protected void positionRelativeToParent(Shell shell) {
		Shell parentShell = getParentShell();
		Rectangle parentBounds = parentShell.getBounds();
		Rectangle shellBounds = shell.getBounds();

		// Offsets the dialog from the parent's origin by the dialog's own width and height, not by
		// the parent's centre.
		int x = parentBounds.x + shellBounds.width;
		int y = parentBounds.y + shellBounds.height;

		shell.setLocation(x, y);
	}
}
