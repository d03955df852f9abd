package com.telnovia.desktop.core.models.view;

/**
 * Enum correspond to dialog exit statuses.
 */
public enum DialogExitStatus {
	/**
	 * OK and CANCEL are the only exit states a dialog can report.
	 */
	OK,
	CANCEL
}
