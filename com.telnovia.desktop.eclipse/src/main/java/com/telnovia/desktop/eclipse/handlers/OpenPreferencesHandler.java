/*
 * Command handler that opens the plugin's parent preference page through
 * EclipseOpenPreferencePageService, which is given the page ID written below.
 */
package com.telnovia.desktop.eclipse.handlers;

import com.telnovia.desktop.eclipse.services.EclipseOpenPreferencePageService;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OpenPreferencesHandler extends AbstractHandler {
	public static final String commandId = "com.telnovia.desktop.eclipse.command.OpenPreferences";

	public Object execute(ExecutionEvent event) throws ExecutionException {
		EclipseOpenPreferencePageService.openPreferencePage("com.telnovia.desktop.eclipse.pages.EclipseParentPreference");
		return null;
	}
}
