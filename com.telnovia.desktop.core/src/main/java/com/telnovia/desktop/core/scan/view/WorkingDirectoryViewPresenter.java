/*
 * Handles the working-directory view's events once bindListeners has run. A successful directory
 * change stores the path in the model and clears its problem. A selected directory is validated on
 * a background thread and the result is shown in the view. Continue saves the directory to the
 * plugin configuration, marks the analysis capture stale, runs plugin initialization and then
 * tells the view the controller has started.
 */
package com.telnovia.desktop.core.scan.view;

import com.google.common.base.Function;
import com.telnovia.desktop.core.models.view.WorkingDirectoryModel;
import com.telnovia.desktop.core.models.view.WorkingDirectoryView;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.PluginConfigurationService;
import com.telnovia.desktop.core.services.PluginInitializationService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.impl.PluginConfigurationServiceImpl;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.utils.validators.ValidationInfo;
import com.telnovia.desktop.core.utils.validators.WorkingDirectoryPathValidator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorkingDirectoryViewPresenter extends AbstractViewPresenter<WorkingDirectoryView, WorkingDirectoryModel> {

    protected WorkingDirectoryViewPresenter(@NotNull ServiceProvider serviceProvider,
                                            @Nullable WorkingDirectoryView view, @Nullable WorkingDirectoryModel data) {
        super(serviceProvider, view, data);
    }

    void bindListeners() {
        getView().ifPresent(view -> {
            // The path is set first and the problem cleared after it, so after a successful change
            // the model holds the new path with no leftover problem text.
            view.setOnDirectorySuccessfullyChanged(suggestedPath -> {
                getModel().ifPresent(model -> model.setPath(suggestedPath));
                getModel().ifPresent(model -> model.setProblem(null));
            });
            view.setOnDirectorySelected(this::onDirectorySelected);
            view.setOnContinueClicked(this::onContinueClicked);
        });
    }

    private void onContinueClicked(String workingDirectoryPath) {
        // Three stages run in order, each returning an immediate null future so the next can
        // start: save the directory, then mark the capture stale and initialize, then notify the
        // view. The save comes first so the new directory is stored before initialization runs.
        Fluent.beginOnBackgroundThread().thenAsync(given -> {
            // Set and save
            PluginConfigurationService pluginConfigService = PluginConfigurationServiceImpl.getInstance();
            pluginConfigService.setWorkingDirectory(workingDirectoryPath);
            pluginConfigService.savePluginConfigurationFile();
            return MoreFutures.immediateNull();

        }).thenAsync(aVoid -> {
            // Reset the analysis context capture
            getServiceProvider().getService(AnalysisContextService.class).markCaptureAsStale();

            // Initialize
            getServiceProvider().getService(PluginInitializationService.class).initialize();
            return MoreFutures.immediateNull();

        }).thenAsync(aVoid -> {
            // Runs after the stage that calls initialize().
            getView().ifPresent(WorkingDirectoryView::onControllerStarted);
            return MoreFutures.immediateNull();
        });
    }

    private void onDirectorySelected(String workingDirectoryPath) {
        // The validator runs on a background thread. transform then passes the resulting
        // ValidationInfo, its validity flag and its message, to the view's status display.
        MoreFutures.transform(
                Threading.runOnBackgroundThreadAsync((Function<Void, ValidationInfo>) given -> getServiceProvider()
                        .getService(WorkingDirectoryPathValidator.class)
                        .isValidPath(workingDirectoryPath)),
                given -> {
                    ValidationInfo response = given;
                    getView().ifPresent(view -> view.updateDirectoryStatusUI(response.getIsValid(), response.getMessage()));
                    // The transformed value is not used, so null is returned.
                    return null;
                });
    }
}
