/*
 * Connects an export-logs view to the controller's diagnostic service. Clicking export builds a
 * collect-logs request naming the local log folder and the current analysis context, sends it
 * asynchronously, and passes the result back to the view. Clicking the open-folder action opens
 * the given path on the desktop. The view and model may be null, so every view access goes through
 * the optional returned by getView.
 */
package com.telnovia.desktop.core.services.view;

import com.telnovia.desktop.core.annotations.CovIgnoreTa;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.models.view.ExportLogsView;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.utils.DesktopIOUtils;
import com.telnovia.desktop.core.utils.LoggerUtils;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.CollectLogsRequest;
import com.telnovia.sig.desktop.controller.CollectLogsResponse;

import java.nio.file.AccessDeniedException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExportLogsPresenter extends AbstractViewPresenter<ExportLogsView, Model> {
	private static final org.apache.log4j.Logger logger = Logger.getLogger(ExportLogsPresenter.class);

	public ExportLogsPresenter(@NotNull ServiceProvider serviceProvider,
							   @Nullable ExportLogsView view,
							   @Nullable Model model) {
		super(serviceProvider, view, model);
	}

	@Override
	protected void initView(Model model) {
		super.initView(model);
		// Handlers are registered only when a view is present; without one, neither action is ever
		// wired.
		getView().ifPresent(view -> view.setExportLogsClicked(aVoid -> sendCollectLogsRequest()));
		getView().ifPresent(view -> view.setOpenLogsFolderClicked(path -> onOpenFolderClicked(path)));
	}

	private void sendCollectLogsRequest() {
		AnalysisContextService acService = getServiceProvider().getService(AnalysisContextService.class);
		try {
			// The parent of the generated log file path is added as an extra location, so the
			// collection includes this desktop's own log directory alongside whatever the service
			// gathers.
			CollectLogsRequest collectLogsRequest = CollectLogsRequest.newBuilder()
					.addAdditionalLocations(LoggerUtils.generateLogFilePath().toFile().getParent())
					.setContextId(acService.getContextId())
					.build();

			// If no diagnostic service is available, nothing is sent and nothing is reported. The
			// callback runs when the future completes and returns null because the transformed
			// result is not used.
			getServiceProvider().getService(ControllerClientService.class).getDiagnosticService()
					.ifPresent(diagnosticService -> MoreFutures.transform(diagnosticService.collectLogs(collectLogsRequest), (CollectLogsResponse collectLogsResponse) -> {
						getView().ifPresent(view -> processExportLogsResponse(view, collectLogsResponse));
						return null;
					}));
		} catch (AccessDeniedException e) {
			// Generating the log path can be refused; then no request is sent and only a warning
			// is logged.
			logger.warn("Was not able to generate the file path to the log files", e);
		}
	}

	@CovIgnoreTa(author = "devuser", reason = "Can not close the folder after we open it", cimpop = 390020)
	private void onOpenFolderClicked(String path) {
		DesktopIOUtils.openFolder(path);
	}

	private void processExportLogsResponse(ExportLogsView exportLogsView, CollectLogsResponse collectLogsResponse) {
		// The status picks which text the view gets: Success yields the archive location, while
		// any other status yields the response message.
		String response = collectLogsResponse.getStatus().equals(CollectLogsResponse.Status.Success)
				? collectLogsResponse.getArchiveLocation() : collectLogsResponse.getMessage();
		exportLogsView.handleExportLogsResponse(response, collectLogsResponse.getStatus());
	}
}
