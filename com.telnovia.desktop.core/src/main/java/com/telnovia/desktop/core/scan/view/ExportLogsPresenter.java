/*
 * Connects the export-logs view to two actions: collecting logs through the controller's
 * diagnostic service and opening a folder on disk. Exporting builds a CollectLogsRequest from the
 * analysis context id and the plugin's log files and sends it. When the returned future completes,
 * the reply is turned into the text shown in the view. Handlers are attached in initView, after
 * the base class has initialised the view with the model.
 */
package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.models.view.ExportLogsView;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.utils.DesktopIOUtils;
import com.telnovia.desktop.core.utils.LoggerUtils;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.CollectLogsRequest;
import com.telnovia.sig.desktop.controller.CollectLogsResponse;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Presenter for the Export Logs View.
 */
public class ExportLogsPresenter extends AbstractViewPresenter<ExportLogsView, Model> {

    private static final CSLogger logger = Logger.getLogger(ExportLogsPresenter.class.getName());

    /**
     * Creates a new instance of Export Logs View Presenter.
     *
     * @param serviceProvider  The {@link ServiceProvider} for the plugin.
     * @param exportLogsView   The view associated with this presenter.
     * @param exportLogsModel  The model for Export Logs View.
     */
    public ExportLogsPresenter(@NotNull ServiceProvider serviceProvider,
            @Nullable ExportLogsView exportLogsView,
            @Nullable Model exportLogsModel) {

        super(serviceProvider, exportLogsView, exportLogsModel);
    }

    @Override
    protected void initView(Model model) {
        // The base initialisation runs first, and only then are the two click handlers attached to
        // the view.
        super.initView(model);
        getView().ifPresent(view -> {
            view.setExportLogsClicked(this::sendCollectLogsRequest);
            view.setOpenLogsFolderClicked(this::onOpenFolderClicked);
        });
    }

    /**
     * Builds and sends the collect-logs request; when the diagnostic service is absent nothing is
     * sent and the view gets no response.
     */
    private void sendCollectLogsRequest() {
        AnalysisContextService acService = getServiceProvider().getService(AnalysisContextService.class);
        CollectLogsRequest.Builder collectLogsRequestBuilder = CollectLogsRequest.newBuilder();
        try {
            // If either call throws IOException the error is logged and the request is still sent
            // with whatever the builder already holds, possibly without the context id or the
            // extra log locations.
            collectLogsRequestBuilder.setContextId(acService.getContextId()).addAllAdditionalLocations(LoggerUtils.getAllPluginLogFiles());
        } catch (IOException e) {
            logger.error("Exception while exporting logs", e);
        }

        getServiceProvider().getService(ControllerClientService.class).getDiagnosticService().ifPresent(
                diagnosticService -> MoreFutures.transform(diagnosticService.collectLogs(collectLogsRequestBuilder.build()), result -> {
                    if (result != null) {
                        // The result is cast to CollectLogsResponse; a null result produces no
                        // view update.
                        processExportLogsResponse((CollectLogsResponse) result);
                    }
                    return null;
                }));
    }

    /**
     * The view supplies the folder path, typically the archive location it was given after a
     * successful export.
     */
    private void onOpenFolderClicked(String path) {
        DesktopIOUtils.openFolder(path);
    }

    private void processExportLogsResponse(CollectLogsResponse collectLogsResponse) {
        getView().ifPresent(view -> {
            // On Success the view shows the archive location, otherwise the server's message, and
            // the status is passed along so the view can tell the two apart.
            String responseText = collectLogsResponse.getStatus().equals(CollectLogsResponse.Status.Success) ? collectLogsResponse.getArchiveLocation() : collectLogsResponse.getMessage();
            view.handleExportLogsResponse(responseText, collectLogsResponse.getStatus());
        });
    }
}
