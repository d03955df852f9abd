/*
 * Command handler that opens the plugin's help documentation in a browser through
 * WebBrowserService. Any exception, such as a malformed URL or a failure in the browser service,
 * is only logged as a warning. The command still returns null, so no error reaches the user.
 */
package com.telnovia.desktop.eclipse.handlers;

import com.telnovia.desktop.core.services.WebBrowserService;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.EclipseIDE;

import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class PluginHelpHandler extends AbstractHandler {
	private static final CSLogger logger = Logger.getLogger(PluginHelpHandler.class.getName());
	public static final String commandId = "com.telnovia.desktop.eclipse.command.PluginHelpLink";

	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			WebBrowserService webBrowserService = EclipseIDE.getServiceProvider().getService(WebBrowserService.class);
			webBrowserService.browse(new URL("https://product-docs.example/bundle/plugin_latest"));
		} catch (Exception e) {
			logger.warn(e);
		}
		return null;
	}
}
