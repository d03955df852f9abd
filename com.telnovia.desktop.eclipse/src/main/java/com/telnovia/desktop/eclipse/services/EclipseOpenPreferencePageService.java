/*
 * Opens Eclipse preference dialogs at a page chosen by enum or by page id. The enum overload maps
 * the enum to an id and passes it to the static overload. That overload, like
 * openAuthenticationPreferencePage, queues dialog creation on the UI thread and returns without
 * waiting.
 */
package com.telnovia.desktop.eclipse.services;

import com.google.common.base.Function;
import com.telnovia.desktop.core.services.OpenPreferencePageService;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.eclipse.EclipseIDE;
import com.telnovia.sig.desktop.controller.ServerType;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class EclipseOpenPreferencePageService implements OpenPreferencePageService {

	@Override
	public void openPreferencePage(PreferencePageEnum page) {
		String id = "";
		// A constant that matches no case leaves id at its initial value, and that value is still
		// passed on.
		switch (page) {
			case AUTHENTICATION_PAGE:
				id = "com.telnovia.desktop.eclipse.pages.EclipseAuthenticationParentPreferencePage";
				break;
			case PROXY_CONFIGURATION_PAGE:
				id = "com.telnovia.desktop.eclipse.pages.EclipseProxySettingsPreferencePage";
				break;
			case RAPID_SCAN_SCA_PAGE:
				id = "com.telnovia.desktop.eclipse.pages.EclipseRapidScanSCAPreferencePage";
				break;
			case RAPID_SCAN_STATIC_PAGE:
				id = "com.telnovia.desktop.eclipse.pages.EclipseRapidScanStaticPreferencePage";
				break;
			case ANALYSIS_SETTINGS_PAGE:
				id = "com.telnovia.desktop.eclipse.pages.EclipseAnalysisSettingsPreferencePage";
				break;
			case SOURCES_PAGE:
				id = "com.telnovia.desktop.eclipse.pages.EclipseSourcesPreferencePage";
				break;
		}

		openPreferencePage(id);

	}

	public static void openPreferencePage(String id) {
		// The cast to the Guava Function selects the runOnMainThreadAsync overload. The null
		// displayedIds and data arguments mean that every page is listed and no data is applied.
		Threading.runOnMainThreadAsync((Function<Void, Void>) unused -> {
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(EclipseIDE.getShell(), id, null, null);

			// A non-blocking open lets dialog.open() return at once instead of running a nested
			// event loop on the UI thread.
			dialog.setBlockOnOpen(false);

			dialog.open();
			return null;
		});
	}

	@Override
	public void openAuthenticationPreferencePage(ServerType serverType) {
		Threading.runOnMainThreadAsync((Function<Void, Void>) unused -> {
			// serverType is passed as the dialog data, which the platform hands to the created
			// pages to apply.
			PreferenceDialog dialog =  PreferencesUtil.createPreferenceDialogOn(EclipseIDE.getShell(), "com.telnovia.desktop.eclipse.pages.EclipseAuthenticationParentPreferencePage", null, serverType);

			dialog.setBlockOnOpen(false);

			dialog.open();

			return null;
		});
	}


}
