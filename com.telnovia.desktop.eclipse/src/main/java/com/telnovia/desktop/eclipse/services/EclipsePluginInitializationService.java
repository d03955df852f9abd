/*
 * Runs the plugin's startup work unless the test skip flag from EnvironmentUtils is enabled.
 * initialize starts a chain of steps on a background thread in this order: the migration popup, a
 * startup telemetry event, observing the analysis context, restoring the last manual scan state
 * for SAST and SCA, and requesting issue reloads for both tabs. The chain ends by fetching the
 * notifications presenter and starting SigmaServiceImpl. loadLastManualScanState decides, for each
 * domain, whether manual-mode issue reloads are allowed, based on how the last completed manual
 * scan ended.
 */
package com.telnovia.desktop.eclipse.services;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.issues.Domain;
import com.telnovia.desktop.core.models.scan.FileScanInfo;
import com.telnovia.desktop.core.models.scan.ScanMode;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.scan.IssueCoordinator;
import com.telnovia.desktop.core.scan.IssueCoordinator.IssueReloadState;
import com.telnovia.desktop.core.scan.NotificationsCoordinator;
import com.telnovia.desktop.core.scan.ScansCoordinator;
import com.telnovia.desktop.core.services.AnalysisContextObservationService;
import com.telnovia.desktop.core.services.NotificationPopupService;
import com.telnovia.desktop.core.services.PluginInitializationService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.TelemetryService;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.services.view.IssuesPresenterProvider;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;
import com.telnovia.desktop.core.utils.ConversionUtils;
import com.telnovia.desktop.core.utils.EnvironmentUtils;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.sigma.SigmaServiceImpl;
import com.telnovia.sig.desktop.controller.services.telemetry.TrackRequest;

import java.text.MessageFormat;

public class EclipsePluginInitializationService extends ProviderBase implements PluginInitializationService {
	private static final CSLogger logger = Logger.getLogger(EclipsePluginInitializationService.class.getName());

	public EclipsePluginInitializationService(ServiceProvider serviceProvider) {
		super(serviceProvider);
	}

	@Override
	public void initialize() {
		if (!EnvironmentUtils.SYNOPSYS_DESKTOP_TEST_SKIP_LOAD_ON_STARTUP.isEnabled()) {
			// The steps are chained with then in the order written. initialize does not keep the
			// chain's result, so nothing is returned to the caller.
			Fluent.beginOnBackgroundThread().then(() -> getServiceProvider().getService(NotificationPopupService.class).notifyBlackDuckMarketplaceMigrationRequired())
				.then(() -> getServiceProvider().getService(TelemetryService.class).track(TrackRequest.Event.Startup))
				.then(() -> getServiceProvider().getService(AnalysisContextObservationService.class).observeCurrentContext())
				.then((Void ignore) -> {
					this.loadLastManualScanState(getServiceProvider(), Domain.SAST);
					this.loadLastManualScanState(getServiceProvider(), Domain.SCA);
				})
				.then((Void ignore) -> {
					getServiceProvider().getService(IssueCoordinator.class).requestReloadIssuesAsync(null, CodeSightIssuesTab.CODE_ANALYSIS);
					getServiceProvider().getService(IssueCoordinator.class).requestReloadIssuesAsync(null, CodeSightIssuesTab.OPEN_SOURCE_ANALYSIS);
				})
				.then((Void ignore) -> {
					// The presenter is fetched without its result being used.
					getServiceProvider().getService(NotificationsCoordinator.class).getNotificationsTabPresenter();
					SigmaServiceImpl.initialize();
				});

		}

	}

	/**
	 * Reloads the last completed manual scan info for one domain and sets the reload flag for that
	 * domain's tab. The returned future completes with null once the flag is set.
	 */
	private ListenableFuture<Void> loadLastManualScanState(ServiceProvider serviceProvider, final Domain domain) {
		return Fluent.begin(
			serviceProvider.getService(ScansCoordinator.class).reloadLastCompletedManualScanInfoAsync(domain)
		).thenAsync((FileScanInfo result) -> {
			// ALLOW stays when there is no earlier scan (a null result) or when the last scan
			// succeeded.
			IssueReloadState issueReload = IssueReloadState.ALLOW;
			IssuesPresenterProvider issuesPresenterProvider = getServiceProvider().getService(IssuesPresenterProvider.class);
			if (result != null) {
				com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.Result scanResult = result.getLastResult();
				// Any other outcome, including Cancelled, denies the reload.
				if (scanResult != com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.Result.Succeeded) {
					issueReload = IssueReloadState.DENY_LAST_SCAN_ERRORED;
					IssuesViewStateService issuesViewStateService = serviceProvider.getService(IssuesViewStateService.class);
					if (
						issuesViewStateService.getScanMode(ConversionUtils.domainToTab(domain)) == ScanMode.MANUAL
					) {
						// The table is hidden only when the tab is in MANUAL mode. The argument is
						// true for any unsuccessful result except Cancelled. For example, a
						// Cancelled last scan gives DENY_LAST_SCAN_ERRORED and
						// hideIssuesTableForErroredScanAsync(false).
						issuesPresenterProvider.getIssuesScanViewPresenterForTool(ConversionUtils.domainToTab(domain))
							.hideIssuesTableForErroredScanAsync(scanResult != com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.Result.Cancelled);
					}
				}
			}

			logger.info(MessageFormat.format("Allow manual scan issue reload for domain {0}? {1}.", domain, issueReload));
			IssueCoordinator issueCoordinator = serviceProvider.getService(IssueCoordinator.class);
			// The flag is set whatever the scan mode, so a tab in automatic mode still records the
			// denial.
			issueCoordinator.setAllowManualModeIssueReload(issueReload, ConversionUtils.domainToTab(domain));
			return Futures.<Void>immediateFuture(null);
		}).toFuture();
	}

}
