/*
 * Keeps one controller result stream and one message stream open for each analysis context,
 * storing their observers in two concurrent maps keyed by context id. observeCurrentContext opens
 * whichever stream is missing for the current context. Each observer removes its own map entry
 * when its stream completes or errors, so a later call can reopen it. Result notifications become
 * scan state events, scan coordinator updates and issue reloads, while messages drive certificate
 * dialogs, progress indicators and alerts. stopObserving cancels and clears both maps, and the
 * installed-tools query publishes tool state to ToolStateService.
 */
package com.telnovia.desktop.core.services.impl;

import com.google.common.base.Function;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.AnalysisService;
import com.telnovia.desktop.core.controller.CancellingStreamObserver;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.models.converters.scan.RefreshStatusToScanResultConverter;
import com.telnovia.desktop.core.models.converters.scan.ScanModeConverter;
import com.telnovia.desktop.core.models.converters.scan.ScanStateConverter;
import com.telnovia.desktop.core.models.converters.scan.ScanTypeConverter;
import com.telnovia.desktop.core.models.issues.Domain;
import com.telnovia.desktop.core.models.scan.ScanMode;
import com.telnovia.desktop.core.models.scan.ScanModeV2;
import com.telnovia.desktop.core.models.scan.ScanResult;
import com.telnovia.desktop.core.models.scan.ScanState;
import com.telnovia.desktop.core.models.scan.ScanType;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.tools.InstalledToolInfo;
import com.telnovia.desktop.core.models.view.ErrorStateEnum;
import com.telnovia.desktop.core.scan.IssueCoordinator;
import com.telnovia.desktop.core.scan.NotificationsCoordinator;
import com.telnovia.desktop.core.scan.ScanLogCoordinator;
import com.telnovia.desktop.core.scan.ScansCoordinator;
import com.telnovia.desktop.core.scan.service.ScanStateChangedEvent;
import com.telnovia.desktop.core.scan.service.ScanStateService;
import com.telnovia.desktop.core.scan.view.AbstractIssuesScanViewPresenter;
import com.telnovia.desktop.core.services.AnalysisContextObservationService;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.CertificateDialogStateService;
import com.telnovia.desktop.core.services.DialogService;
import com.telnovia.desktop.core.services.PlugInStateProvider;
import com.telnovia.desktop.core.services.ProgressNotificationService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.ToolSetupEventService;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.events.PluginEventService;
import com.telnovia.desktop.core.services.events.types.license.LicenseStateEvent;
import com.telnovia.desktop.core.services.events.types.license.LicenseStateEventFilter;
import com.telnovia.desktop.core.services.view.IssuesPresenterProvider;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;
import com.telnovia.desktop.core.services.view.StatusViewPresenterProvider;
import com.telnovia.desktop.core.utils.ConversionUtils;
import com.telnovia.desktop.core.utils.FeatureFlag;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig.Type;
import com.telnovia.sig.desktop.controller.NotificationMessage;
import com.telnovia.sig.desktop.controller.ScanConfig;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;
import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo;
import com.telnovia.sig.desktop.controller.services.analysis.MonitorEventNotificationRequest;
import com.telnovia.sig.desktop.controller.services.analysis.MonitorResultsNotification;
import com.telnovia.sig.desktop.controller.services.analysis.MonitorResultsRequest;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshStatus;
import com.telnovia.sig.desktop.controller.services.config.UseBdSaasForContextRequest;
import com.telnovia.sig.desktop.controller.services.tool.GetInstalledToolsRequest;
import com.telnovia.sig.desktop.controller.services.tool.GetInstalledToolsResponse;
import com.telnovia.sig.desktop.controller.services.tool.SetupToolRequest;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

import org.jetbrains.annotations.NotNull;

import vendor.io.grpc.Status;
import vendor.io.grpc.StatusRuntimeException;

/**
 * AnalysisContextObservationServiceImpl implements
 * {@link AnalysisContextObservationService}
 *
 * @see AnalysisContextService
 */
public class AnalysisContextObservationServiceImpl extends ProviderBase
		implements AnalysisContextObservationService, PlugInStateProvider {

	private static final CSLogger logger = Logger.getLogger(AnalysisContextObservationServiceImpl.class.getName());

	/**
	 * At most one results observer per context id. The entry is added just before monitorResults
	 * and removed in the observer's onCompleted, which runs outside the synchronized
	 * observeCurrentContext, so the map must tolerate concurrent access. isCurrentContextObserved
	 * checks this map.
	 */
	private final Map<AnalysisContext.Id, CancellingStreamObserver<MonitorResultsNotification>> observers = new
			ConcurrentHashMap<>();

	/**
	 * Same lifecycle as observers, but for the event notification stream; the two are tracked
	 * separately so either stream can be reopened on its own.
	 */
	private final Map<AnalysisContext.Id, CancellingStreamObserver<NotificationMessage>> messageObservers = new ConcurrentHashMap<>();

	public AnalysisContextObservationServiceImpl(@NotNull ServiceProvider serviceProvider) {
		super(serviceProvider);
	}

	/**
	 * Synchronized so that two concurrent calls cannot both find an entry missing and open
	 * duplicate streams for the same context.
	 */
	@Override
	public synchronized void observeCurrentContext() {
		AnalysisContext context = getServiceProvider()
				.getService(AnalysisContextService.class)
				.getAnalysisContext();

		AnalysisContext.Id contextId = context.getRef().getId();
		boolean resultsObserved = observers.containsKey(contextId);
		boolean messagesObserved = messageObservers.containsKey(contextId);
		// Both streams already exist, so nothing is sent. If only one is missing,
		// addContextToBdSaas and setupTools run again along with reopening it.
		if (resultsObserved && messagesObserved) {
			return;
		}

		// Sent before the AnalysisService check, so the controller is told about the context even
		// when no stream can be opened.
		addContextToBdSaas();

		AnalysisService analysisService = getServiceProvider()
				.getService(ControllerClientService.class)
				.getAnalysisService()
				.orElse(null);

		// Returns without touching either map, so the next call retries both streams.
		if (analysisService == null) {
			logger.error(MessageFormat.format("Cannot observe {0} - AnalysisService is unavailable", contextId
					.getValue()));
			return;
		}

		if (!resultsObserved) {
			CancellingStreamObserver<MonitorResultsNotification> observer = getMonitorResultsNotificationStreamObserver
					(contextId);
			// Registered before the stream starts: if monitorResults reports a failure at once
			// through onError/onCompleted, the removal happens after this put instead of before
			// it, which would leave a stale entry that blocks reopening.
			observers.put(contextId, observer);

			MonitorResultsRequest request = MonitorResultsRequest.newBuilder().setContextId(contextId).build();
			analysisService.monitorResults(request, observer);
		}

		if (!messagesObserved) {
			CancellingStreamObserver<NotificationMessage> messageObserver = getNotificationMessageStreamObserver
					(contextId);
			messageObservers.put(contextId, messageObserver);
			analysisService.monitorEventNotifications(
					MonitorEventNotificationRequest.newBuilder().setContextId(contextId).build(), messageObserver);
		}

		// Runs a dry-run tool setup for the context after the streams are requested.
		setupTools(context);
	}

	/**
	 * Builds the observer for controller messages: certificate messages open a dialog and stop
	 * there, setup messages update progress indicators, and the severity switch decides whether
	 * the message also reaches alerts, tool setup and license listeners.
	 */
	@NotNull
	protected CancellingStreamObserver<NotificationMessage> getNotificationMessageStreamObserver(
			AnalysisContext.Id contextId) {
		return new CancellingStreamObserver<NotificationMessage>() {
			// Checked on each Debug or Trace message, so toggling the flag takes effect without
			// reopening the stream.
			@Deprecated
			private final FeatureFlag SYNOPSYS_DESKTOP_SHOW_DEBUG_MESSAGES =
					new FeatureFlag("SYNOPSYS_DESKTOP_SHOW_DEBUG_MESSAGES");

			@Override
			public void onNext(NotificationMessage notificationMessage) {
				com.telnovia.desktop.core.models.messages.NotificationMessage message;
				message = new com.telnovia.desktop.core.models.messages.NotificationMessage(notificationMessage);
				ProgressNotificationService notificationService = getServiceProvider().getService
						(ProgressNotificationService.class);

				// Certificate messages skip all other handling. trySetOpenDialog admits one dialog
				// per PEM value, and the close callback clears that state so the same certificate
				// can prompt again later.
				if (message.isUntrustedCertificateMessage()) {
					CertificateDialogStateService certificateDialogStateService = getServiceProvider().getService
							(CertificateDialogStateService.class);
					if (certificateDialogStateService.trySetOpenDialog(message.getCertificatePEMFormat())) {
						// The dialog must be shown on the main thread. The Function's Void result
						// is unused, hence the null return.
						Threading.runOnMainThreadAsync((Function<Void, Void>) (ignored) -> {
							getServiceProvider().getService(DialogService.class)
									.showUntrustedCertificateMessageDialog(message,
											() -> certificateDialogStateService.setClosedDialog(message
													.getCertificatePEMFormat()));
							return null;
						});
					}
					return;
				}

				if (message.isSetupMessage()) {
					// Keys the indicator by message id joined with tool name, so the same id for
					// two tools gives two separate indicators.
					String jobId = message.getId() + message.getToolName();
					// Complete stops the indicator. States that ask for one either update an
					// existing indicator or start a new one, and any other state leaves it as it
					// is.
					if (message.isCompleteState()) {
						notificationService.stopProgressIndicator(jobId);
					} else if (message.showProgressIndicatorForState()) {
						boolean registered = notificationService.isProgressIndicatorRegistered(jobId);
						String messageToDisplay =  message.getMessageForState();
						if (registered) {
							notificationService.updateProgressIndicatorMessage(jobId, messageToDisplay);
						} else {
							notificationService.startProgressIndicator(jobId, messageToDisplay, false);
						}
					}
				}

				// Setup messages also reach this switch, so they can be alerted as well.
				switch (notificationMessage.getSeverity()) {
				case Debug:
				// No break here on purpose: with the flag enabled, Debug and Trace fall through to
				// default and are handled like any other severity.
				case Trace:
					// Debug and trace messages are handled like all others only when the flag is enabled
					if (!SYNOPSYS_DESKTOP_SHOW_DEBUG_MESSAGES.isEnabled()) {
						break;
					}
				default:
					// Show the message in notifications view
					getServiceProvider()
							.getService(NotificationsCoordinator.class)
							.addOrUpdateAlert(message);

					// Alert tool setup that a message has been received
					getServiceProvider()
							.getService(ToolSetupEventService.class)
							.handleControllerMessage(message);

					// Alert plugin listeners that this is a License State message
					if (message.isStandardEditionLicenseStateMessage()) {
						// Fired only for standard-edition license messages, filtered so listeners
						// can tell it came from a controller message.
						getServiceProvider()
								.getService(PluginEventService.class)
								.notifyPluginEventListenersAsync(new LicenseStateEvent(),
										EnumSet.of(LicenseStateEventFilter
										.CONTROLLER_LICENSE_MESSAGE));
					}
					break;
				}
			}

			@Override
			public void onError(Throwable throwable) {
				// A CANCELLED status with no cause is how a cancel shows up and is logged at info.
				// Other status errors are warnings, and throwables of any other type are not
				// logged.
				if (throwable instanceof StatusRuntimeException) {
					StatusRuntimeException sre = (StatusRuntimeException) throwable;
					if (sre.getCause() == null && sre.getStatus().getCode() == Status.Code.CANCELLED) {
						// not an error, just logging it
						logger.info("Event Notification monitoring was cancelled");
					} else {
						logger.warn("Exception occurred while processing Event notification", throwable);
					}
				}

				// Complete this observer and remove it
				onCompleted();
			}

			@Override
			public void onCompleted() {
				// Dropping the entry lets the next observeCurrentContext call reopen the message
				// stream for this context.
				messageObservers.remove(contextId);
			}
		};

	}

	/**
	 * Builds the observer for scan result notifications. Each notification raises a scan state
	 * event, updates running or completed scan state for manual scans, and on Success asks
	 * IssueCoordinator to reload issues for the affected tab or for every tab.
	 */
	@NotNull
	protected CancellingStreamObserver<MonitorResultsNotification> getMonitorResultsNotificationStreamObserver(
			AnalysisContext.Id contextId) {
		return new CancellingStreamObserver<MonitorResultsNotification>() {
			@Override
			public void onNext(MonitorResultsNotification monitorResultsNotification) {
				RefreshStatus notificationStatus = monitorResultsNotification.getStatus();

				RefreshStatus.Status status = notificationStatus.getStatus();
				RefreshStatus.Reason reason = notificationStatus.getReason();
				String description = notificationStatus.getDescription();
				String jobId = notificationStatus.getJobId();
				Type toolType = notificationStatus.getToolType();
				ScanConfig.ScanType.Type scanType = notificationStatus.getScanType().getType();
				FileScanInfo.Source scanSource = notificationStatus.getScanSource();

				logger.info(MessageFormat.format("Received result notification: Job: {0}\t| Status: {1}\t| Scan type: {2}\t| Tool type: {3}\t| Reason: {4}\t| Description: {5}",
						jobId,
						status.name(),
						scanType.name(),
						toolType.name(),
						reason.name(),
						description));

				ScanStateService scanStateService = getServiceProvider().getService(ScanStateService.class);
				// If the type, state or mode conversion yields null, no ScanStateChangedEvent is
				// raised. A null scanResult does not block the event.
				ScanType convertedScanType = new ScanTypeConverter().convert(scanType);
				ScanState scanState = new ScanStateConverter().convert(status);
				ScanResult scanResult = new RefreshStatusToScanResultConverter().convert(status);
				ScanModeV2 scanMode = new ScanModeConverter().convert(scanSource);

				// Raise the scan state change event
				if (convertedScanType != null && scanState != null && scanMode != null) {
					scanStateService.raise(new ScanStateChangedEvent(jobId,
							convertedScanType,
							scanState,
							scanResult,
							scanMode,
							description,
							true));
				}

				IssuesViewStateService issuesViewStateService = getServiceProvider().getService
						(IssuesViewStateService.class);

				Domain domain = null;
				CodeSightIssuesTab scanTab = null;
				// If the notification's domain cannot be converted, domain and scanTab stay null.
				// A Success notification then reloads every tab further down.
				try {
					domain = Domain.fromToolDomainType(notificationStatus.getDomain());
					scanTab = ConversionUtils.domainToTab(domain);
				} catch (IllegalArgumentException e) {
					logger.trace("Domain must be specified in the notification");
				}

				ScansCoordinator scansCoordinator = getServiceProvider().getService(ScansCoordinator.class);
				// Looked up even when scanTab is null, and that same presenter is used for every
				// tab in the no-domain branch.
				AbstractIssuesScanViewPresenter issuesViewPresenter = getServiceProvider()
						.getService(IssuesPresenterProvider.class)
						.getIssuesScanViewPresenterForTool(scanTab);
				IssueCoordinator issueCoordinator = getServiceProvider().getService(IssueCoordinator.class);

				// In-progress statuses only mark a scan as running when the domain is known and
				// the scan was not an auto-scan.
				if (status == RefreshStatus.Status.Preparing
						|| status == RefreshStatus.Status.Running
						|| status == RefreshStatus.Status.Finalizing) {
					if (domain != null && scanSource != FileScanInfo.Source.Auto) {
						// Update the scan state to running for this domain
						scansCoordinator.updateRunningScanStateAsync(domain, jobId);
					}
				}

				// If the scan is complete and was not an auto-scan then refresh the last complete scan and get/set the latest scan issues.
				// If the status was errored or cancelled then hide the issues table instead.
				// The auto-scan logic is implemented separately below.
				else if ((reason == RefreshStatus.Reason.RefreshResults || reason == RefreshStatus.Reason.GenerateSummaries)
						&& domain != null && scanSource != FileScanInfo.Source.Auto) {
					// Update the scan state to complete for this domain
					scansCoordinator.updateCompleteScanStateAsync(domain);
					// Completion is recognised by reason, not status, so this branch also covers
					// failed and cancelled scans that report RefreshResults or GenerateSummaries.
					scansCoordinator.reloadLastCompletedManualScanInfoAsync(domain);
					// The scan log lists the files of the finished scan.
					getServiceProvider().getService(ScanLogCoordinator.class).reloadScanLogAsync();

					if (status == RefreshStatus.Status.Success) {
						logger.debug(MessageFormat.format("Allowing manual scan issue reload for domain {0} because a manual scan for that domain succeeded: {1}.", domain, IssueCoordinator.IssueReloadState.ALLOW));

						// Allow the issues of this tab to be reloaded
						issueCoordinator.setAllowManualModeIssueReload(IssueCoordinator.IssueReloadState.ALLOW, scanTab);
					} else {
						// Any status other than Success or Cancelled counts as failed, for example
						// an error status. Cancelled gives false, which the log shows as "was
						// cancelled" and which is passed to the presenter.
						boolean failed = status != RefreshStatus.Status.Cancelled;
						logger.debug(MessageFormat.format("Preventing manual scan issue reload for domain {0} because a manual scan for that domain {1}: {2}.", domain, failed ? "failed" : "was cancelled", IssueCoordinator.IssueReloadState.DENY_LAST_SCAN_ERRORED));

						// Deny reloading the issues of this tab because the last scan errored
						issueCoordinator.setAllowManualModeIssueReload(IssueCoordinator.IssueReloadState.DENY_LAST_SCAN_ERRORED, scanTab);

						// Hide the issues table for the errored scan
						issuesViewPresenter.hideIssuesTableForErroredScanAsync(failed);
					}
				}

				// Only Success goes on to reload issues. In-progress, failed and cancelled
				// notifications stop here after the state updates above.
				if (status != RefreshStatus.Status.Success) {
					return;
				}

				// With no domain, every tab is reloaded in its current scan mode, and the table is
				// shown for each reload that actually happened.
				if (domain == null) {
					// Update any necessary issue tables
					for (CodeSightIssuesTab tab : CodeSightIssuesTab.values()) {
						ScanMode mode = issuesViewStateService.getScanMode(tab);

						Fluent<Boolean> reloadFluent = Fluent
								.begin(issueCoordinator.requestReloadIssuesAsync(null, mode, tab));
						reloadFluent.then(reloadOccurred -> {
							if (reloadOccurred) {
								issuesViewPresenter.showIssueTableAsync();
							}
						});
					}

					return;
				}

				// Auto-scan results reload in AUTO mode and all other sources in MANUAL mode.
				ScanMode mode = scanSource == FileScanInfo.Source.Auto ?
						ScanMode.AUTO :
						ScanMode.MANUAL;

				// Dismissing or restoring an issue should not switch the tab's mode, so the tab's
				// existing mode replaces the one derived from the source.
				if (reason == RefreshStatus.Reason.DismissStatusChanged) {
					// An issue was dismissed or restored: keep the current scan mode of this tab
					mode = issuesViewStateService.getScanMode(scanTab);
				}

				// The future resolves true only when IssueCoordinator actually reloaded, and only
				// then is the table shown.
				Fluent<Boolean> reloadFluent = Fluent
						.begin(issueCoordinator.requestReloadIssuesAsync(null, mode, scanTab));
				reloadFluent.then(reloadOccurred -> {
					if (reloadOccurred) {
						issuesViewPresenter.showIssueTableAsync();
					}
				});
			}

			@Override
			public void onError(Throwable throwable) {
				// Same cancellation handling as the message observer. onCompleted then removes the
				// entry so the stream can be reopened.
				if (throwable instanceof StatusRuntimeException) {
					StatusRuntimeException sre = (StatusRuntimeException) throwable;
					if (sre.getCause() == null && sre.getStatus().getCode() == Status.Code.CANCELLED) {
						// not an error, just logging it
						logger.info("Results Notification monitoring was cancelled");
					} else {
						logger.warn("Exception occurred while processing result notification", throwable);
					}
				}

				onCompleted();
			}

			@Override
			public void onCompleted() {
				logger.info("stopping processing results notifications for " + contextId.getValue());
				// Stops every progress indicator, not only those tied to this context.
				getServiceProvider().getService(ProgressNotificationService.class).stopAllProgressIndicators();
				observers.remove(contextId);
			}
		};
	}

	@Override
	public boolean isCurrentContextObserved() {
		// Only the results stream is checked; a missing message stream alone still reports the
		// context as observed.
		AnalysisContext.Id contextId = getServiceProvider().getService(AnalysisContextService.class).getContextId();
		return observers.containsKey(contextId);
	}

	/**
	 * Asks the tool service for a dry-run setup at the context root. A null context or an absent
	 * tool service does nothing.
	 */
	private void setupTools(AnalysisContext context) {
		if (context == null) {
			return;
		}
		getServiceProvider()
				.getService(ControllerClientService.class)
				.getToolService()
				.ifPresent(service -> service.setupToolsAsync(SetupToolRequest.newBuilder()
						.setProjectRootPath(context.getContextRoot())
						.setIsDryRun(true)
						.setContextId(context.getRef().getId())
						.build()));
	}

	@Override
	public void stopObserving(String reason) {
		// Cancels a snapshot of the current observers, then clears the map so entries whose
		// onCompleted has not yet run are removed too.
		CancellingStreamObserver[] observersCopy = observers.values().toArray(new CancellingStreamObserver[0]);

		for (CancellingStreamObserver observer : observersCopy) {
			observer.cancel(reason);
		}

		observers.clear();

		observersCopy = messageObservers.values().toArray(new CancellingStreamObserver[0]);

		for (CancellingStreamObserver observer : observersCopy) {
			observer.cancel(reason);
		}

		messageObservers.clear();
	}

	@Override
	public ArrayList<InstalledToolInfo> updateStateOfInstalledTools(AnalysisContext.Id contextId) {
		// A null id yields an empty list without contacting the controller.
		if (contextId == null) {
			return new ArrayList<>();
		}

		HashMap<Type, InstalledToolInfo> installedTools = new HashMap<>();

		// Asks the controller for active tools only.
		GetInstalledToolsRequest.InstalledToolsFilter installedToolsFilter = GetInstalledToolsRequest.InstalledToolsFilter.newBuilder()
				.setReturnActiveOnly(true)
				.build();

		GetInstalledToolsRequest installedToolsRequest = GetInstalledToolsRequest.newBuilder()
				.setContextId(contextId)
				.setFilter(installedToolsFilter)
				.build();

		// If the tool service is absent nothing is queried and an empty list is returned.
		// Otherwise response.get() blocks the caller until the controller replies.
		getServiceProvider().getService(ControllerClientService.class).getToolService()
				.map(toolService -> toolService.getInstalledToolsAsync(installedToolsRequest))
				.ifPresent(response -> {
					try {
						ToolStateService toolStateService = getServiceProvider().getService(ToolStateService.class);
						for (GetInstalledToolsResponse.InstalledToolInfo installedTool : response.get().getInstalledToolsList()) {
							if (isSupportedTool(installedTool.getFoundTool().getType())) {
								InstalledToolInfo info = new InstalledToolInfo(installedTool.getFoundTool().getType(),
										installedTool.getFoundTool().getVersion(), installedTool.getSuggestedTool()
										.getVersion(), installedTool.getFoundTool().getInstallPath(), installedTool
										.getActive());
								// A later entry of the same tool type replaces an earlier one, so
								// each type keeps the last reported entry.
								if (installedTools.containsKey(info.getToolType())) {
									installedTools.replace(info.getToolType(), info);
								} else {
									installedTools.put(info.getToolType(), info);
								}
							}
						}
						// ToolStateService always receives all three supported types; a type that
						// was not found gets an InstalledToolInfo built from the type alone.
						Map<Type, InstalledToolInfo> allToolsInfo = new HashMap<>();
						allToolsInfo.put(Type.Coverity,
								installedTools.getOrDefault(Type.Coverity, new InstalledToolInfo(Type.Coverity)));
						allToolsInfo.put(Type.Blackduck,
								installedTools.getOrDefault(Type.Blackduck, new InstalledToolInfo(Type.Blackduck)));
						allToolsInfo.put(Type.Sigma,
								installedTools.getOrDefault(Type.Sigma, new InstalledToolInfo(Type.Sigma)));

						toolStateService.setLocalToolsAvailable(allToolsInfo);

					} catch (UnsupportedOperationException | InterruptedException | ExecutionException e) {
						// Any failure marks the status view as needing a restart. The returned
						// list still holds whatever tools were collected before the failure.
						logger.warn("Error occurred while retrieving installed tool info", e);
						getServiceProvider().getService(StatusViewPresenterProvider.class)
								.updateStatusView(ErrorStateEnum.RestartRequired);
					}
				});

		// Returns only the tools actually found, without the defaults. For example, if only
		// Coverity is found, this list has one entry while ToolStateService got three. Order
		// follows the HashMap.
		return new ArrayList<>(installedTools.values());
	}

	private boolean isSupportedTool(Type tool) {
		return tool == Type.Blackduck || tool == Type.Coverity || tool == Type.Sigma;
	}

	/**
	 * Uses the id from AnalysisContextService rather than a passed context. The request is skipped
	 * when no configuration service is present, and its result is not read.
	 */
	private void addContextToBdSaas() {
		AnalysisContextService analysisContextService = getServiceProvider().getService(AnalysisContextService.class);
		getServiceProvider().getService(ControllerClientService.class).getConfigurationService()
				.ifPresent(configurationService -> {
					configurationService.useBdSaasForContext(UseBdSaasForContextRequest.newBuilder()
							.setContextId(analysisContextService.getContextId()).build());
				});
	}


	@Override
	@NotNull
	public ListenableFuture<Void> resetAsync() {
		// Cancels synchronously and returns an already completed future.
		stopObserving("resetAsync");
		return MoreFutures.immediateNull();
	}

	/**
	 * Number of contexts with an open results stream.
	 */
	public int getObserverCount() {
		return observers.size();
	}

	public int getMessageObserverCount() {
		return messageObservers.size();
	}
}
