/*
 * Connects a local scan-engine binary picker view to the controller so a chosen file can be
 * registered as an installed tool. A chosen path is first checked on disk. If it passes, a spinner
 * is shown and an Add request carrying the path and tool type is sent on a background thread
 * through the controller's tool service. A response with an empty error message triggers a success
 * callback, which refreshes installed-tool state, shows the install path and continues onboarding.
 * Every other outcome is logged and turned into a failure message. All view changes are posted to
 * the main thread through one helper, which applies them only for the Blackduck tool type.
 */
package com.telnovia.desktop.core.scan.view;

import com.google.common.base.Function;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.controller.ToolService;
import com.telnovia.desktop.core.models.products.strategies.ProductStrategy;
import com.telnovia.desktop.core.models.products.strategies.ProductStrategyProvider;
import com.telnovia.desktop.core.models.tools.InstalledToolInfo;
import com.telnovia.desktop.core.models.view.RapidScanSCALocalBinaryView;
import com.telnovia.desktop.core.models.view.RapidScanSCAModel;
import com.telnovia.desktop.core.scan.NotificationsCoordinator;
import com.telnovia.desktop.core.scan.ProductsCoordinator;
import com.telnovia.desktop.core.services.AnalysisContextObservationService;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.impl.ToolStateService;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.core.utils.validators.BasicValidationInfo;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.services.tool.ModifyToolInstallationsRequest;
import com.telnovia.sig.desktop.controller.services.tool.ModifyToolInstallationsResponse;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RapidScanSCAPreferencesViewPresenter extends AbstractViewPresenter<RapidScanSCALocalBinaryView, RapidScanSCAModel> {
    /**
     * Shared by every instance; warnings from failed installs are written here.
     */
    private static final CSLogger logger = Logger.getLogger(RapidScanSCAPreferencesViewPresenter.class);

    /**
     * View and model may both be null, so later code reaches them only through the
     * Optional-returning getView and getModel, and each step silently skips when they are missing.
     */
    public RapidScanSCAPreferencesViewPresenter(@NotNull ServiceProvider serviceProvider, @Nullable RapidScanSCALocalBinaryView view, @Nullable RapidScanSCAModel model) {
        super(serviceProvider, view, model);
    }

    /**
     * Binds the view's user actions to presenter methods once the model is attached; with no view,
     * no callbacks are registered and nothing in this class is ever triggered.
     */
    @Override
    protected void initView(RapidScanSCAModel model) {
        super.initView(model);
        getView().ifPresent(rapidScanSCALocalBinaryView -> {
            rapidScanSCALocalBinaryView.setOnBDChosenFile(this::validateAndInstallBlackDuck);
            rapidScanSCALocalBinaryView.setOnProductAndLicensesLinkClicked(this::hidePopoversAndShowPLTab);
            rapidScanSCALocalBinaryView.setEditButtonAction(this::editPackageSelection);
            rapidScanSCALocalBinaryView.setResetButtonAction(this::resetPackageSelection);
        });
    }

    /**
     * Entry point for a file chosen in the view; the success callback refreshes installed-tool
     * state before reading the Blackduck install path for the message, then moves the onboarding
     * or products-tab flow on.
     */
    private void validateAndInstallBlackDuck(String location) {
        validateAndInstallTool(location, LicensedToolsConfig.Type.Blackduck, "PreferencesViewScanEnginesBDInstallationUnsuccessful", () -> {
            updateStateOfInstalledTools();
            sendInstallInfoForToolToView(getInstalledTool(LicensedToolsConfig.Type.Blackduck).getInstallPath(), "PreferencesViewScanEnginesBDInstalledSuccessfully", LicensedToolsConfig.Type.Blackduck);
            continueFlowIfOnboarding(LicensedToolsConfig.Type.Blackduck);
        });
    }

    /**
     * The spinner text comes from a message key, not from the tool, so every tool type would show
     * the same text.
     */
    private void showSpinner(LicensedToolsConfig.Type tool) {
        runViewUpdateForToolOnMain(tool, view -> view.showBDLoadingSpinner(Messages.getMessage("PreferencesViewScanEnginesApplyingSettings")));
    }

    /**
     * Validation runs on the calling thread before any background work, so a bad path never
     * reaches the controller. When the model is absent after a valid path, the spinner is still
     * shown but no request is sent.
     */
    private void validateAndInstallTool(
            String location,
            LicensedToolsConfig.Type tool,
            String unsuccessfulToolInstallMessage,
            Runnable updateModelAndViewForToolCallback
    ) {
        BasicValidationInfo validation = validateChosenPath(location, tool);
        if (validation.getIsValid()) {
            showSpinner(tool);
            getModel().ifPresent(model ->
                modifyToolInstall(location, tool, unsuccessfulToolInstallMessage, updateModelAndViewForToolCallback)
            );
        } else {
            showFileValidationErrorMessage(validation, tool);
        }
    }

    /**
     * Only reached after validation fails, so the flag passed on is always false and the message
     * explains which check failed.
     */
    private void showFileValidationErrorMessage(BasicValidationInfo validation, LicensedToolsConfig.Type tool) {
        runViewUpdateForToolOnMain(tool, view -> view.updateBDStatusMessage(
                validation.getIsValid(),
                validation.getMessage()
        ));
    }

    private void sendValidationToView(Boolean valid, String validationMessage, LicensedToolsConfig.Type tool) {
        runViewUpdateForToolOnMain(tool, view -> view.updateBDStatusMessage(valid, validationMessage));
    }

    /**
     * Wraps every view change: with no view nothing is posted, and for any tool type other than
     * Blackduck the posted task runs but leaves the view untouched.
     */
    private void runViewUpdateForToolOnMain(LicensedToolsConfig.Type tool, Consumer<RapidScanSCALocalBinaryView> blackduckUpdate) {
        getView().ifPresent(view -> Threading.runOnMainThreadAsync((Function<Void, Void>) (task) -> {
            if (tool == LicensedToolsConfig.Type.Blackduck) {
                blackduckUpdate.accept(view);
            }
            return null;
        }));
    }

    /**
     * The join waits for the whole background chain to finish, so the caller returns only after
     * the success callback or a failure message has been dispatched. An ExecutionException from
     * that chain is reported with the same failure message as an error response.
     */
    private void modifyToolInstall(String location, LicensedToolsConfig.Type tool, String unsuccessfulMessageKey, Runnable updateModelAndViewForToolCallback) {
        try {
            Fluent.beginOnBackgroundThread()
                  .thenAsync((task) -> modifyToolInstall(tool, location))
                  .then(response -> {
                      if (response != null) {
                          // An empty error message in the response is the sole success signal; any
                          // non-empty text is logged and shown as a failure.
                          if (response.getError().getMessage().isEmpty()) {
                              updateModelAndViewForToolCallback.run();
                          } else {
                              logger.warn("Error occurred in response when modify tool install of" +
                                              tool.name() +
                                              response.getError().getMessage()
                              );
                              sendValidationToView(false, Messages.getMessage(unsuccessfulMessageKey), tool);
                          }
                      } else {
                          // A null response is treated like a failed install and reported with the
                          // same message key.
                          logger.warn("Unable to get response during modify tool install of " + tool.name());
                          sendValidationToView(false, Messages.getMessage(unsuccessfulMessageKey), tool);
                      }
                  }).join();
        } catch (ExecutionException e) {
            logger.warn("Exception while modifying tool install ", e);
            sendValidationToView(false, Messages.getMessage(unsuccessfulMessageKey), tool);
        }
    }

    /**
     * Reads the stored info for one tool type from the tool state service; the caller uses only
     * its install path.
     */
    private InstalledToolInfo getInstalledTool(LicensedToolsConfig.Type tool) {
        return getServiceProvider().getService(ToolStateService.class).getToolInfo(tool);
    }

    /**
     * Refreshes installed-tool state for the current analysis context id; the returned list is not
     * used by this class.
     */
    private ArrayList<InstalledToolInfo> updateStateOfInstalledTools() {
        return getServiceProvider().getService(AnalysisContextObservationService.class)
                                   .updateStateOfInstalledTools(getServiceProvider().getService(AnalysisContextService.class).getContextId());
    }

    /**
     * Asks the controller to add the tool installed at the given location.
     * Returns null when no tool service is available.
     */
    @Nullable
    private ListenableFuture<ModifyToolInstallationsResponse> modifyToolInstall(LicensedToolsConfig.Type tool, String location) {
        // Stays empty when the controller client has no tool service, which makes this method
        // return null instead of a future.
        Optional<ToolService> toolService = getServiceProvider().getService(ControllerClientService.class).getToolService();

        ModifyToolInstallationsRequest.Builder modifyToolInstallationsRequestBuilder = ModifyToolInstallationsRequest.newBuilder();
        // Always requests an Add; this presenter never asks to remove or change an installation.
        modifyToolInstallationsRequestBuilder.setAction(ModifyToolInstallationsRequest.Action.Add);
        LicensedToolsConfig licensedToolsConfig = LicensedToolsConfig.newBuilder()
                                                                     .setInstallPath(location)
                                                                     .setType(tool).build();
        ModifyToolInstallationsRequest modifyToolInstallationsRequest = modifyToolInstallationsRequestBuilder
                .setToolConfig(licensedToolsConfig)
                .build();

        return toolService.map(service -> service.modifyToolInstallations(modifyToolInstallationsRequest)).orElse(null);

    }

    /**
     * Checks, in order, that the path exists and that it is a regular file. For example, an
     * existing directory passes the first check but fails the second and gets the
     * Blackduck-specific message when the tool is Blackduck. A missing path gets the same message
     * for every tool.
     */
    protected BasicValidationInfo validateChosenPath(String location, LicensedToolsConfig.Type tool) {
        File file = new File(location);
        if (!file.exists()) {
            return new BasicValidationInfo(false, Messages.getMessage("PreferencesViewScanEnginesProvidedPathDoesNotExists"));
        } else if (!file.isFile()) {
            return new BasicValidationInfo(false, Messages.getMessage(
                    tool == LicensedToolsConfig.Type.Blackduck ? "PreferencesViewScanEnginesBDInvalidFileProvidedPathDoesNotExists"
                            : "PreferencesViewScanEnginesStaticInvalidFileProvidedPathDoesNotExists"));
        }
        // A valid result carries an empty message; callers check only the flag in that case.
        return new BasicValidationInfo(true, "");
    }

    /**
     * Switches to the products tab and then closes both the product and notification popovers, so
     * the tab is not left hidden behind a popover.
     */
    private void hidePopoversAndShowPLTab() {
        getServiceProvider().getService(ProductsCoordinator.class).forceShowProductsTab();
        getServiceProvider().getService(ProductsCoordinator.class).hideCurrentPopover();
        getServiceProvider().getService(NotificationsCoordinator.class).hideNotificationMessagePopover();
    }

    /**
     * With a product strategy in an onboarding flow, that flow is told the tool was installed;
     * without one, the products tab is shown instead.
     */
    private void continueFlowIfOnboarding(LicensedToolsConfig.Type tool) {
        ProductStrategyProvider productStrategyProvider =
                getServiceProvider().getService(ProductStrategyProvider.class);
        Optional<ProductStrategy> productStrategyInOnboardingFlow = productStrategyProvider.getProductStrategyInOnboardingFlow();

        // Only the strategy currently in onboarding is advanced; other products are not notified
        // here.
        productStrategyInOnboardingFlow.ifPresent(onboardingFlow -> onboardingFlow.continueOnboardingToolInstallFlow(tool));

        if(productStrategyInOnboardingFlow.isEmpty() || productStrategyInOnboardingFlow == null) {
            hidePopoversAndShowPLTab();
        }
        // Remove the setup error notification for this tool.
        getServiceProvider().getService(NotificationsCoordinator.class).removeSetupErrorNotification(tool);
    }

    /**
     * The message pattern is filled with the install info as its first argument, so a pattern with
     * a {0} slot and the path /opt/tool gives a message containing /opt/tool. The status is always
     * marked valid.
     */
    private void sendInstallInfoForToolToView(String installInfo, String installInfoMessageKey, LicensedToolsConfig.Type toolType) {
        sendValidationToView(
                true,
                MessageFormat.format(Messages.getMessage(installInfoMessageKey), installInfo),
                toolType
        );
    }

    private void editPackageSelection() {
    }

    private void resetPackageSelection() {
    }
}
