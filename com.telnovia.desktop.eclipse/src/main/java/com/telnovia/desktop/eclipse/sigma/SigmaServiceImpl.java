/*
 * Runs the language server as an external process through LSP4E, and through static methods
 * connects already open editors to it once it becomes usable. The constructor assembles the
 * command line from the analysis context id, the binary path, a log file path and the controller
 * address, and sets the context root as the working directory. start() then launches the process
 * and reports success or failure to SigmaErrorService, and an entitlement listener stops the
 * server when scanning is no longer allowed. initialize() caches entitlement and install state;
 * when both hold it opens the editors, otherwise event listeners update the flags and retry until
 * both hold, after which syncOpenFiles makes further calls do nothing.
 */
package com.telnovia.desktop.eclipse.sigma;

import com.google.common.base.Function;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.models.entitlement.Entitlement;
import com.telnovia.desktop.core.models.lsp.LSPCommandOptions;
import com.telnovia.desktop.core.models.tools.InstalledToolInfo;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.EntitlementService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.SigmaService;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.events.PluginEventService;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEvent;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEventFilter;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEventListener;
import com.telnovia.desktop.core.services.events.types.toolstate.ToolStateEvent;
import com.telnovia.desktop.core.services.events.types.toolstate.ToolStateEventFilter;
import com.telnovia.desktop.core.services.events.types.toolstate.ToolStateEventListener;
import com.telnovia.desktop.core.services.impl.ToolStateService;
import com.telnovia.desktop.core.services.view.SigmaErrorService;
import com.telnovia.desktop.core.utils.EnvironmentUtils;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.EclipseIDE;
import com.telnovia.desktop.eclipse.utils.EclipseProjectUtils;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;

import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4e.LanguageServiceAccessor;
import org.eclipse.lsp4e.server.ProcessStreamConnectionProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.jetbrains.annotations.NotNull;
import org.osgi.framework.Version;

@SuppressWarnings("Unused")
public class SigmaServiceImpl extends ProcessStreamConnectionProvider implements SigmaService {
	private static final CSLogger logger = Logger.getLogger(SigmaServiceImpl.class.getName());
	public static final String ANALYZE_ON_CHANGE = "analyze_on_change";

	/**
	 * Versions equal to or above this are treated as incompatible by
	 * HasLanguageServerPropertyTester.
	 */
	static final Version UNSUPPORTED_LSP4E_VERSION = new Version("0.17.1.202308231210");
	/**
	 * Static state shared by the static methods: syncOpenFiles latches true once open editors have
	 * been queued for connection, and the other two flags cache the latest entitlement and install
	 * state.
	 */
	private static AtomicBoolean syncOpenFiles = new AtomicBoolean();
	private static AtomicBoolean sigmaEntitled = new AtomicBoolean();
	private static AtomicBoolean sigmaInstalled = new AtomicBoolean();

	/**
	 * Stops the running server as soon as an entitlement event reports that scanning is not
	 * allowed; stop() unregisters this listener.
	 */
	private EntitlementStateEventListener entitlementStateListner = event -> {
		if (!event.entitlement.isSigmaReadyToScan()) {
			this.stop();
		}
	};

	public SigmaServiceImpl() {

		ServiceProvider serviceProvider = EclipseIDE.getServiceProvider();
		Optional<String> controllerAddress = serviceProvider.getService(ControllerClientService.class)
				.getControllerAddress();
		AnalysisContext.Id contextId = serviceProvider.getService(AnalysisContextService.class)
				.getContextId();
		String workspaceDir = serviceProvider.getService(AnalysisContextService.class)
				.getContextRoot();

		// An environment override wins; when it is null or empty, the path comes from the
		// installed tool info.
		String sigmaBinaryLocation = EnvironmentUtils.getFirstResolvedEnv("SYNOPSYS_DESKTOP_SIGMA_LOCATION");
		if (StringUtils.isEmpty(sigmaBinaryLocation)) {
			sigmaBinaryLocation = serviceProvider
					.getService(ToolStateService.class)
					.getToolInfo(LicensedToolsConfig.Type.Sigma)
					.getInstallPath();
		}
		logger.debug(MessageFormat.format("Using sigma from location {0}", sigmaBinaryLocation));

		// A non-null environment value is used as is. Otherwise the controller is asked for the
		// log file, response.get() blocks until it answers, and any failure is logged and yields
		// an empty path.
		String sigmaLogFile = Optional
				.ofNullable(EnvironmentUtils.getFirstResolvedEnv("SYNOPSYS_CODE_SIGHT_SIGMA_LOG_PATH"))
				.orElseGet(() -> serviceProvider.getService(ControllerClientService.class)
						.getSigmaService()
						.map(sigmaService -> sigmaService.GetLogFile(contextId))
						.map(response -> {
							try {
								return response.get().getPath();
							} catch (Exception e) {
								logger.error("unable to get sigma log file location", e);
								return "";
							}
						})
						.get());

		// The controller address must be present here, since Optional.get throws when it is empty.
		LSPCommandOptions lspComandOptions = new LSPCommandOptions(contextId.getValue(), sigmaBinaryLocation, sigmaLogFile, controllerAddress.get());

		// The superclass uses these commands and this directory when start() launches the process,
		// so they must be set before start().
		this.setCommands(lspComandOptions.toCommandList());
		this.setWorkingDirectory(workspaceDir);

		serviceProvider.getService(PluginEventService.class).addPluginEventListener(entitlementStateListner,
				EntitlementStateEventFilter.SAST_FEATURE);
	}

	@Override
	public void start() {
		// An IOException from launching is caught rather than propagated; the error service flag
		// is set to true on failure and cleared on success.
		try {
			super.start();
			setSigmaStartUpIssue(false);
		} catch (IOException e) {
			logger.error("failed to start sigma language server", e);
			setSigmaStartUpIssue(true);
		}
	}

	private void setSigmaStartUpIssue(Boolean error) {
		SigmaErrorService sigmaErrorService = EclipseIDE.getServiceProvider()
				.getService(SigmaErrorService.class);
		sigmaErrorService.setSigmaError(error);
	}

	// Delegates to stop()
	@Override
	public void stop(String workingDirectory) {
		this.stop();
	}

	@Override
	public void stop() {
		// The entitlement listener is removed before the process is stopped, so a later
		// entitlement event does not call stop() again.
		EclipseIDE.getServiceProvider().getService(PluginEventService.class)
				.removePluginEventListener(entitlementStateListner);
		super.stop();
	}

	// Intentionally empty
	@Override
	public void register() {
	}

	@Override
	public Object getInitializationOptions(URI rootUri) {
		Map<String, Object> initConfig = new HashMap<>();
		// Passes analyze_on_change=false in the options of the initialize request.
		initConfig.put(ANALYZE_ON_CHANGE, false);
		return initConfig;
	}

	/**
	 * Hands the editor's document to LSP4E, which connects it to the language servers that serve
	 * it (this one while HasLanguageServerPropertyTester allows it). Nothing is done for a null
	 * editor or one without a document.
	 */
	public static void documentOpened(ITextEditor editor) {
		if (editor == null || editor.getDocumentProvider() == null) {
			return;
		}
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		if (document != null) {
			LanguageServiceAccessor.getLanguageServers(document, null);
		}
	}

	private static void connectOpenFiles() {
		// Set the status to determine if open files should be connected on textEditor open
		boolean isSigmaReady = sigmaEntitled.get() && sigmaInstalled.get();
		if (isSigmaReady) {
			// syncOpenFiles is set before scheduling, so initialize() and the event handlers
			// return early from now on; the editors are then enumerated and opened on the main
			// thread.
			syncOpenFiles.set(true);
			Threading.runOnMainThreadAsync((Function<Void, Void>) arg -> {
				EclipseProjectUtils.getOpenTextEditors().forEach(SigmaServiceImpl::documentOpened);
				return null;
			});
		}
	}

	public static void initialize() {
		// Once open files have been connected, there is nothing left to do.
		if (syncOpenFiles.get()) {
			return;
		}

		@NotNull ServiceProvider serviceProvider = EclipseIDE.getServiceProvider();

		Entitlement entitlement = serviceProvider.getService(EntitlementService.class)
				.getCachedProductEntitlement();
		boolean installed = serviceProvider.getService(ToolStateService.class)
				.getToolInfo(LicensedToolsConfig.Type.Sigma).isInstalled();
		sigmaEntitled.set(entitlement.isSigmaReadyToScan());
		sigmaInstalled.set(installed);

		// Example: entitled but not installed registers both listeners; a later tool-state event
		// reporting the tool installed makes both flags true, connectOpenFiles() runs and sets
		// syncOpenFiles, and the handlers ignore every event after that.
		if (sigmaEntitled.get() && sigmaInstalled.get()) {
			logger.trace("Entitled for sigma. Triggering a scan of all open editors");
			connectOpenFiles();
		} else {
			serviceProvider.getService(PluginEventService.class).addPluginEventListener(
					(EntitlementStateEventListener) event -> handleEntitlementEvent(event),
					EntitlementStateEventFilter.SAST_FEATURE);
			serviceProvider.getService(PluginEventService.class).addPluginEventListener(
					(ToolStateEventListener) event -> handleToolStateEvent(event),
					ToolStateEventFilter.SAST);
		}
	}

	private static void handleEntitlementEvent(EntitlementStateEvent event) {
		// Events arriving after the editors were connected are ignored, though the listeners stay
		// registered.
		if (syncOpenFiles.get()) {
			return;
		}

		boolean entitled = event.entitlement.isSigmaReadyToScan();
		logger.trace(MessageFormat.format("Sigma entitled to scan: {0}", entitled));
		sigmaEntitled.set(entitled);
		// Retries the connection, which acts only when both cached flags are now true.
		connectOpenFiles();
	}

	private static void handleToolStateEvent(ToolStateEvent event) {
		if (syncOpenFiles.get()) {
			return;
		}

		InstalledToolInfo sigmaInfo = event.sigmaInfo;
		// A null sigmaInfo is treated as not installed, which keeps connectOpenFiles() from
		// acting.
		boolean installed = sigmaInfo == null ? false : sigmaInfo.isInstalled();
		logger.trace(MessageFormat.format("Sigma installed: {0}", installed));
		sigmaInstalled.set(installed);
		connectOpenFiles();
	}
}
