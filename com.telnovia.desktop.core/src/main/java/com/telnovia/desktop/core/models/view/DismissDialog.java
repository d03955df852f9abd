package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.issues.Issue;

/**
 * This interface provides methods needed for interacting with the {@link DismissDialog}
 */
public interface DismissDialog extends View<Issue> {

	/**
	 * Shows the dialog for adding a comment when dismissing an issue
	 * and returns the result.
	 *
	 * @return the dismiss message returned by the dialog.
	 */
	String showAndReturnComment();
}
