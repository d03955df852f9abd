/*
 * Gates editor features on three conditions: the Sigma tool is entitled to scan, it is installed,
 * and the running LSP4E bundle is older than SigmaServiceImpl.UNSUPPORTED_LSP4E_VERSION. The
 * constructor seeds the two flags from cached entitlement and tool state, then registers listeners
 * that overwrite them whenever entitlement or tool-state events arrive. test() only reads these
 * flags and the bundle version captured at construction, so it makes no service calls when it is
 * evaluated.
 */
package com.telnovia.desktop.eclipse.sigma;

import com.telnovia.desktop.core.models.tools.InstalledToolInfo;
import com.telnovia.desktop.core.services.AnalysisContextObservationService;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.EntitlementService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.events.PluginEventService;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEvent;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEventFilter;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEventListener;
import com.telnovia.desktop.core.services.events.types.toolstate.ToolStateEvent;
import com.telnovia.desktop.core.services.events.types.toolstate.ToolStateEventFilter;
import com.telnovia.desktop.core.services.events.types.toolstate.ToolStateEventListener;
import com.telnovia.desktop.core.services.impl.ToolStateService;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.EclipseIDE;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;

import java.text.MessageFormat;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Version;

public class HasLanguageServerPropertyTester extends PropertyTester {
	private static final CSLogger logger = Logger.getLogger(HasLanguageServerPropertyTester.class.getName());

	/**
	 * Atomic because listener callbacks write these flags while test() reads them, possibly on
	 * another thread.
	 */
	private AtomicBoolean isSigmaEntitled = new AtomicBoolean();
	private AtomicBoolean isSigmaInstalled = new AtomicBoolean();

	Version lsp4eVersion = null;

	public HasLanguageServerPropertyTester() {
		ServiceProvider serviceProvider = EclipseIDE.getServiceProvider();

		isSigmaEntitled.set(
				serviceProvider.getService(EntitlementService.class).getCachedProductEntitlement().isSigmaReadyToScan());
		isSigmaInstalled.set(
				serviceProvider.getService(ToolStateService.class).getToolInfo(LicensedToolsConfig.Type.Sigma).isInstalled());

		logger.trace(MessageFormat.format("Cached status: Sigma installed: {0}, Sigma entitled: {1}", isSigmaInstalled.get(), isSigmaEntitled.get()));

		// Registered before the asynchronous refresh below, so events published after construction
		// keep the cached flags current.
		serviceProvider.getService(PluginEventService.class).addPluginEventListener(
				(EntitlementStateEventListener) event -> handleSigmaEntitlementEvent(event),
				EntitlementStateEventFilter.SAST_FEATURE);

		serviceProvider.getService(PluginEventService.class).addPluginEventListener(
				(ToolStateEventListener) event -> handleToolStateEvent(event),
				ToolStateEventFilter.SAST);

		// Refreshes installed-tool state for the current analysis context on the common pool; the
		// constructor does not wait for it, and the returned future is discarded.
		CompletableFuture.supplyAsync(() -> {
			AnalysisContext.Id contextId = serviceProvider.getService(AnalysisContextService.class).getContextId();
			serviceProvider.getService(AnalysisContextObservationService.class).updateStateOfInstalledTools(contextId);
			return null;
		});

		// Read once here; test() compares against this value on every call.
		this.lsp4eVersion = Platform.getBundle("org.eclipse.lsp4e").getVersion();
		if (lsp4eVersion != null) {
			logger.trace("lsp4e version: " + lsp4eVersion.toString());
		}
	}

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		// True only when the installed LSP4E is strictly older than the unsupported version: for
		// example 0.17.0 compares below it and passes, while 0.17.1.202308231210 itself or
		// anything newer gives compareTo <= 0, so the test returns false.
		boolean compatibleEclipseVersion = SigmaServiceImpl.UNSUPPORTED_LSP4E_VERSION.compareTo(lsp4eVersion) > 0;
		if (compatibleEclipseVersion && isSigmaEntitled.get() && isSigmaInstalled.get()) {
			return true;
		}
		
		return false;
	}

	private void handleSigmaEntitlementEvent(EntitlementStateEvent event) {
		boolean entitled = event.entitlement.isSigmaReadyToScan();
		logger.debug(MessageFormat.format("Sigma entitled to scan: {0}", entitled));
		isSigmaEntitled.set(entitled);
	}

	private void handleToolStateEvent(ToolStateEvent event) {
		InstalledToolInfo sigmaInfo = event.getToolInfo(LicensedToolsConfig.Type.Sigma);
		// A missing Sigma entry in the event counts as not installed.
		boolean installed = sigmaInfo != null && sigmaInfo.isInstalled();
		logger.debug(MessageFormat.format("Sigma installed: {0}", installed));
		isSigmaInstalled.set(installed);
	}
}
