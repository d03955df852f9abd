/*
 * Presents the scan-engines preferences view, where the user points Sigma or Blackduck at a local
 * binary file. A chosen file is checked for existing and being a regular file. A valid file is
 * then sent to the controller tool service as an Add request on a background thread, and the
 * calling thread waits for the reply. For Sigma, a successful install also writes the chosen path
 * into the user configuration; when that update is confirmed, the model is rebuilt from the tool
 * state service. The model keeps the original and chosen Sigma paths plus a modified flag, which
 * reset uses to roll back, and every view update is posted to the main thread.
 */
package com.telnovia.desktop.core.scan.view;

import com.google.common.base.Function;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.controller.ToolService;
import com.telnovia.desktop.core.models.products.strategies.ProductStrategyProvider;
import com.telnovia.desktop.core.models.tools.InstalledToolInfo;
import com.telnovia.desktop.core.models.view.ScanEnginesLocalBinaryModel;
import com.telnovia.desktop.core.models.view.ScanEnginesLocalBinaryView;
import com.telnovia.desktop.core.scan.NotificationsCoordinator;
import com.telnovia.desktop.core.scan.ProductsCoordinator;
import com.telnovia.desktop.core.services.AnalysisContextObservationService;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.ConfigurationService;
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
import com.telnovia.sig.desktop.controller.StringValue;
import com.telnovia.sig.desktop.controller.UserConfig;
import com.telnovia.sig.desktop.controller.ValueSource;
import com.telnovia.sig.desktop.controller.services.config.UpdateConfigurationRequest;
import com.telnovia.sig.desktop.controller.services.config.UpdateConfigurationResponse;
import com.telnovia.sig.desktop.controller.services.tool.GetInstalledToolsRequest;
import com.telnovia.sig.desktop.controller.services.tool.GetInstalledToolsResponse;
import com.telnovia.sig.desktop.controller.services.tool.ModifyToolInstallationsRequest;
import com.telnovia.sig.desktop.controller.services.tool.ModifyToolInstallationsResponse;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScanEnginesPreferencesViewPresenter extends AbstractViewPresenter<ScanEnginesLocalBinaryView, ScanEnginesLocalBinaryModel> {

    private static final CSLogger logger = Logger.getLogger(ScanEnginesPreferencesViewPresenter.class);

    public ScanEnginesPreferencesViewPresenter(@NotNull ServiceProvider serviceProvider,
                                               @Nullable ScanEnginesLocalBinaryView view, @Nullable ScanEnginesLocalBinaryModel model) {
        super(serviceProvider, view, model);
    }

    /**
     * Wires the view's three callbacks, then fills the model from tool state before pushing the
     * Sigma path and version, because initializeSigmaPathAndVersionInfo reads the chosen path that
     * initializeModel sets.
     */
    @Override
    protected void initView(ScanEnginesLocalBinaryModel model) {
        super.initView(model);
        getView().ifPresent(scanEnginesLocalBinaryView -> {
            scanEnginesLocalBinaryView.setOnSigmaChosenFile(this::validateAndInstallSigma);
            scanEnginesLocalBinaryView.setOnBDChosenFile(this::validateAndInstallBlackDuck);
            scanEnginesLocalBinaryView.setOnProductAndLicensesLinkClicked(this::hidePopoversAndShowPLTab);
        });
        initializeModel();
        getModel().ifPresent(this::initializeSigmaPathAndVersionInfo);
    }

    /**
     * The chosen path is always sent to the view, even when empty; the currently-configured
     * message appears only for a non-empty path, and it takes its version from the tool state
     * service rather than from the model.
     */
    private void initializeSigmaPathAndVersionInfo(ScanEnginesLocalBinaryModel scanEnginesLocalBinaryModel) {
        sendSigmaFilePathToView(scanEnginesLocalBinaryModel.getChosenSigmaPath());
        if (StringUtils.isNotEmpty(scanEnginesLocalBinaryModel.getChosenSigmaPath())) {
            sendInstallInfoForToolToView(getInstalledTool(LicensedToolsConfig.Type.Sigma).getVersion(),
                    "PreferencesViewScanEnginesStaticCurrentlyConfigured",
                    LicensedToolsConfig.Type.Sigma);
        }
    }

    /**
     * Always clears the modified flag, but copies the tool state install path into both original
     * and chosen only when it is non-empty; an empty install path leaves whatever paths the model
     * already held.
     */
    private void initializeModel() {
        final var sigmaInstallPath = getInstalledTool(LicensedToolsConfig.Type.Sigma).getInstallPath();
        getModel().ifPresent(scanEnginesLocalBinaryModel -> scanEnginesLocalBinaryModel.setModified(false));
        if (StringUtils.isNotEmpty(sigmaInstallPath)) {
            getModel().ifPresent(scanEnginesLocalBinaryModel -> {
                scanEnginesLocalBinaryModel.setOriginalSigmaPath(sigmaInstallPath);
                scanEnginesLocalBinaryModel.setChosenSigmaPath(sigmaInstallPath);
            });
        }
    }

    /**
     * Rolls the chosen path back to the original one, then clears and redraws the Sigma status
     * from that restored path.
     */
    public void reset() {
        getModel().ifPresent(scanEnginesLocalBinaryModel -> {
            scanEnginesLocalBinaryModel.setChosenSigmaPath(scanEnginesLocalBinaryModel.getOriginalSigmaPath());
            scanEnginesLocalBinaryModel.setModified(false);
        });
        resetSigmaStatusMessages();
    }

    /**
     * The Blackduck flow installs only; unlike Sigma, it makes no user-configuration update, and
     * its success message carries the install path rather than a version.
     */
    private void validateAndInstallBlackDuck(String location) {
        validateAndInstallTool(location,
                LicensedToolsConfig.Type.Blackduck,
                "PreferencesViewScanEnginesBDInstallationUnsuccessful",
                () -> {
                    // Refreshing installed-tool state first lets the following getInstalledTool
                    // call see the new Blackduck install path instead of the one cached before the
                    // install.
                    updateStateOfInstalledTools();
                    sendInstallInfoForToolToView(
                            getInstalledTool(LicensedToolsConfig.Type.Blackduck).getInstallPath(),
                            "PreferencesViewScanEnginesBDInstalledSuccessfully",
                            LicensedToolsConfig.Type.Blackduck);
                    continueFlowIfOnboarding(LicensedToolsConfig.Type.Blackduck);
                });
    }

    /**
     * The configuration update runs only when the install succeeded, which needs a valid path, and
     * it reads the chosen path from the model after the install step.
     */
    private void validateAndInstallSigma(String location) {
        // A local cannot be reassigned inside the callback lambda, so this flag records whether
        // the success callback ran.
        AtomicBoolean installed = new AtomicBoolean();
        validateAndInstallTool(location,
                LicensedToolsConfig.Type.Sigma,
                "PreferencesViewScanEnginesStaticInstallationUnsuccessful",
                () -> {
                    installed.set(true);
                    // The version is looked up from the controller by matching the exact location
                    // string; with no match, the message is formatted with an empty string.
                    sendInstallInfoForToolToView(findImportedSigmaVersion(location),
                            "PreferencesViewScanEnginesStaticInstalledSuccessfully",
                            LicensedToolsConfig.Type.Sigma);
                    getModel().ifPresent(scanEnginesLocalBinaryModel -> {
                        scanEnginesLocalBinaryModel.setChosenSigmaPath(location);
                        scanEnginesLocalBinaryModel.setModified(true);
                        sendSigmaFilePathToView(scanEnginesLocalBinaryModel.getChosenSigmaPath());
                    });
                });
        // modifyToolInstall joins its future, so by this point the success callback has already
        // stored the new path in the model when the install succeeded. The callback runs only for a
        // valid path; if the path was invalid or the install failed, the configuration is left as it was.
        if (installed.get()) {
            getModel().ifPresent(scanEnginesLocalBinaryModel -> updateSigmaConfig(scanEnginesLocalBinaryModel.getChosenSigmaPath()));
        }
    }

    /**
     * The type argument chooses the spinner: Sigma gets the validating-binary text and Blackduck
     * the applying-settings text.
     */
    private void showSpinner(LicensedToolsConfig.Type sigma) {
        runViewUpdateForToolOnMain(sigma ,
                (view) -> view.showSigmaLoadingSpinner(Messages.getMessage("PreferencesViewScanEnginesValidatingBinary")),
                (view) -> view.showBDLoadingSpinner(Messages.getMessage("PreferencesViewScanEnginesApplyingSettings")));
    }

    /**
     * Validates the chosen path and, if it is valid, installs the tool from it.
     *
     * @param location path specified
     * @return whether the path was valid
     */
    private Boolean validateAndInstallTool(String location, LicensedToolsConfig.Type tool, String unsuccessfulToolInstallMessage,
                                        Runnable updateModelAndViewForToolCallback) {
        // The spinner is shown before the install starts. The install request goes out only when a
        // model is present, though the model value itself is unused, and the returned true
        // reflects only that the path was valid, not whether the install worked.
        var validation = validateChosenPath(location, tool);
        if (validation.getIsValid()) {
            showSpinner(tool);
            getModel().ifPresent(model -> modifyToolInstall(location, tool, unsuccessfulToolInstallMessage, updateModelAndViewForToolCallback));
            return true;
        } else {
            showFileValidationErrorMessage(validation, tool);
            return false;
        }

    }

    /**
     * Shows a failed path check on the status line of the tool whose file was chosen, using the
     * message built by validateChosenPath.
     */
    private void showFileValidationErrorMessage(BasicValidationInfo validation, LicensedToolsConfig.Type tool) {
        runViewUpdateForToolOnMain(tool,
                view -> view.updateSigmaStatusMessage(validation.getIsValid(), validation.getMessage()),
                view -> view.updateBDStatusMessage(validation.getIsValid(), validation.getMessage())
        );
    }

    private void sendValidationToView(Boolean valid, String validationMessage, LicensedToolsConfig.Type tool) {
        runViewUpdateForToolOnMain(tool,
                view -> view.updateSigmaStatusMessage(valid, validationMessage),
                view -> view.updateBDStatusMessage(valid, validationMessage)
        );
    }

    /**
     * Does nothing without a view, and tool types other than Sigma and Blackduck run neither
     * consumer. The Guava Function must return something, hence the null.
     */
    private void runViewUpdateForToolOnMain(LicensedToolsConfig.Type tool,
                                            Consumer<ScanEnginesLocalBinaryView> updateForSigma,
                                            Consumer<ScanEnginesLocalBinaryView> updateForBD) {
        getView().ifPresent(view -> Threading.runOnMainThreadAsync((Function<Void, Void>) aVoid -> {
            if (tool == LicensedToolsConfig.Type.Sigma) {
                updateForSigma.accept(view);
            } else if (tool == LicensedToolsConfig.Type.Blackduck) {
                updateForBD.accept(view);
            }
            return null;
        }));
    }

    /**
     * Runs the Add request on a background thread and then handles the reply. join blocks the
     * caller until the handler has finished, so the success callback has run by the time this
     * method returns. A null reply, a non-empty error message and an ExecutionException all show
     * the same unsuccessful message for the tool.
     */
    private void modifyToolInstall(String location, LicensedToolsConfig.Type tool, String unsuccessfulMessageKey,
                                   Runnable updateModelAndViewForToolCallback) {
        try {
            Fluent.beginOnBackgroundThread().thenAsync(v -> modifyToolInstall(tool, location))
                    .then((Consumer<ModifyToolInstallationsResponse>) modifyToolInstallationsResponse -> {
                        if (modifyToolInstallationsResponse != null) {
                            // Success is decided only by the reply's error message being empty.
                            if (modifyToolInstallationsResponse.getError().getMessage().isEmpty()) {
                                    updateModelAndViewForToolCallback.run();
                                } else {
                                    logger.warn("Error occurred in response when modify tool install of" +
                                            tool.name() + modifyToolInstallationsResponse.getError().getMessage());
                                    sendValidationToView(false,
                                            Messages.getMessage(unsuccessfulMessageKey),
                                            tool);
                                }
                        } else {
                            logger.warn("Unable to get response during modify tool install of " + tool.name());
                            sendValidationToView(false,
                                    Messages.getMessage(unsuccessfulMessageKey),
                                    tool);
                        }
                    }).join();
        } catch (ExecutionException e) {
            logger.warn("Exception while modifying tool install ", e);
            sendValidationToView(false,
                    Messages.getMessage(unsuccessfulMessageKey),
                    tool);
        }
    }

    /**
     * Reads the install path and version held by ToolStateService for the given type, which may be
     * stale until updateStateOfInstalledTools runs.
     */
    private InstalledToolInfo getInstalledTool(LicensedToolsConfig.Type sigma) {
        return getServiceProvider().getService(ToolStateService.class).getToolInfo(sigma);
    }

    /**
     * Queries installed tools for the current analysis context, including inactive ones because
     * returnActiveOnly is false, and waits for the reply. It returns the version of any entry
     * whose install path equals location, as compared by Objects.equals, so a differently spelled
     * path to the same file does not match. The result is an empty string when there is no tool
     * service, the reply is null, nothing matches or the call throws.
     */
    private String findImportedSigmaVersion(String location) {
        AtomicReference<String> version = new AtomicReference<>("");
        var installedToolsFilter = GetInstalledToolsRequest.InstalledToolsFilter.newBuilder()
                .setReturnActiveOnly(false)
                .build();
        var installedToolsRequest = GetInstalledToolsRequest.newBuilder()
                .setContextId(getServiceProvider().getService(AnalysisContextService.class).getContextId())
                .setFilter(installedToolsFilter)
                .build();
        getServiceProvider().getService(ControllerClientService.class).getToolService()
                .ifPresent((ToolService ts) -> {
                    try {
                        Fluent.beginOnBackgroundThread().thenAsync(v -> ts.getInstalledToolsAsync(installedToolsRequest))
                                .then((Consumer<GetInstalledToolsResponse>) getInstalledToolsResponse -> {
                                    if (getInstalledToolsResponse != null) {
                                        version.set(getInstalledToolsResponse.getInstalledToolsList().stream()
                                                .filter(tool -> Objects.equals(tool.getFoundTool().getInstallPath(), location))
                                                .findAny()
                                                .map(fit -> fit.getFoundTool().getVersion())
                                                .orElse(""));
                                    }
                                }).join();
                    } catch (ExecutionException e) {
                        logger.warn("Error occurred in response when determining install rapid static version");
                    }
                });
        return version.get();
    }

    /**
     * Asks the observation service to refresh its installed-tool state for the current context;
     * callers here ignore the returned list.
     */
    private ArrayList<InstalledToolInfo> updateStateOfInstalledTools() {
        return getServiceProvider().getService(AnalysisContextObservationService.class)
                .updateStateOfInstalledTools(getServiceProvider().getService(AnalysisContextService.class).getContextId());
    }

    /**
     * Fetches the current user configuration, copies it with only the Sigma installation location
     * replaced, and sends it back. On an error-free reply it refreshes tool state, rebuilds the
     * model, shows success with the stored version and continues onboarding; any other outcome
     * shows the unsuccessful Sigma message.
     */
    private void updateSigmaConfig(String location) {
        var configurationService = getServiceProvider().getService(ConfigurationService.class);
        // Send retrieve config request
        configurationService.getUserConfigurationAndHandleResponse(originalUserConfig -> {
            // A missing configuration is replaced by the default instance, so the update still
            // carries a valid message to build from.
            if (originalUserConfig == null) {
                originalUserConfig = UserConfig.getDefaultInstance();
            }
            // Create a new user config and modify Sigma config
            var installLocation = StringValue.newBuilder()
                    .setValue(location)
                    .setSource(ValueSource.newBuilder().setType(ValueSource.Type.code_sight_user).build())
                    .build();
            // toBuilder keeps every other user-config field and every other Sigma setting; only
            // the installation location, tagged with the code_sight_user source, changes.
            final var updatedUserConfig = originalUserConfig.toBuilder()
                    .setSigmaConfig(originalUserConfig.getSigmaConfig().toBuilder()
                            .setInstallationLocation(installLocation)
                    )
                    .build();
            // Update User config with updated Sigma
            var updateUserConfigRequest = UpdateConfigurationRequest.newBuilder()
                    .setUserConfig(updatedUserConfig)
                    .build();
            configurationService.updateConfigurationAndHandleResponse(updateUserConfigRequest,
                    (UpdateConfigurationResponse response) -> {
                        if (response != null) {
                            if (response.getErrorCount() == 0) {
                                updateStateOfInstalledTools();
                                // Runs after the tool state refresh, so the original and chosen
                                // paths become the newly saved install path and the modified flag
                                // is cleared.
                                initializeModel();
                                sendValidationToView(true,
                                        MessageFormat.format(Messages.getMessage("PreferencesViewScanEnginesStaticInstalledSuccessfully"),
                                        getInstalledTool(LicensedToolsConfig.Type.Sigma).getVersion()), LicensedToolsConfig.Type.Sigma);
                                continueFlowIfOnboarding(LicensedToolsConfig.Type.Sigma);
                            } else {
                                // Every error message in the reply is joined with commas into one
                                // warning.
                                logger.warn("Error occurred in response when updating Rapid Static config" +
                                        response.getErrorList().stream()
                                                .map(com.telnovia.sig.desktop.controller.services.tool.Error::getMessage)
                                                .collect(Collectors.joining(", ")));
                                sendValidationToView(false,
                                        Messages.getMessage("PreferencesViewScanEnginesStaticInstallationUnsuccessful"),
                                        LicensedToolsConfig.Type.Sigma);
                            }
                        } else {
                            logger.warn("response null during applying of Rapid Static custom configuration");
                            sendValidationToView(false,
                                    Messages.getMessage("PreferencesViewScanEnginesStaticInstallationUnsuccessful"),
                                    LicensedToolsConfig.Type.Sigma);
                        }
                    });
        });
    }

    /**
     * Builds an Add request that carries the location and tool type, and returns null when the
     * controller has no tool service.
     */
    @Nullable
    private ListenableFuture<ModifyToolInstallationsResponse> modifyToolInstall(LicensedToolsConfig.Type toolType,
                                                                                String location) {
        Optional<ToolService> toolService = getServiceProvider().getService(ControllerClientService.class).getToolService();
        ModifyToolInstallationsRequest.Builder modifyToolInstallationsRequestBuilder = ModifyToolInstallationsRequest.newBuilder();
        modifyToolInstallationsRequestBuilder.setAction(ModifyToolInstallationsRequest.Action.Add);
        LicensedToolsConfig licensedToolsConfig = LicensedToolsConfig.newBuilder()
                .setInstallPath(location)
                .setType(toolType)
                .build();
        ModifyToolInstallationsRequest modifyToolInstallationsRequest = modifyToolInstallationsRequestBuilder
                .setToolConfig(licensedToolsConfig)
                .build();

        // Send request to Controller service
        return toolService.map(service -> service.modifyToolInstallations(modifyToolInstallationsRequest))
                .orElse(null);
    }

    /**
     * Checks run in order: a missing path fails first, and an existing path that is not a regular
     * file, such as a directory, fails with a message chosen by type (Blackduck or otherwise).
     * Contents and permissions are not checked, and a relative path resolves against the working
     * directory as usual for java.io.File.
     */
    protected BasicValidationInfo validateChosenPath(String location, LicensedToolsConfig.Type type) {
        final var file = new File(location);
        if (!file.exists()) {
            return new BasicValidationInfo(false, Messages.getMessage("PreferencesViewScanEnginesProvidedPathDoesNotExists"));
        } else if (!file.isFile()) {
            return new BasicValidationInfo(false,
                    Messages.getMessage(type == LicensedToolsConfig.Type.Blackduck ?
                            "PreferencesViewScanEnginesBDInvalidFileProvidedPathDoesNotExists" :
                            "PreferencesViewScanEnginesStaticInvalidFileProvidedPathDoesNotExists"));
        } else {
            return new BasicValidationInfo(true, "");
        }
    }

    /**
     * Brings the products tab forward and closes both the products popover and the notification
     * popover.
     */
    private void hidePopoversAndShowPLTab() {
        getServiceProvider().getService(ProductsCoordinator.class).forceShowProductsTab();
        getServiceProvider().getService(ProductsCoordinator.class).hideCurrentPopover();
        getServiceProvider().getService(NotificationsCoordinator.class).hideNotificationMessagePopover();
    }

    /**
     * When an onboarding strategy is active, it continues its tool-install flow; otherwise the
     * products tab is shown. In both cases, the setup error notification for this tool type is
     * removed.
     */
    private void continueFlowIfOnboarding(LicensedToolsConfig.Type toolType) {
        var productStrategyProvider = getServiceProvider().getService(ProductStrategyProvider.class);
        var productStrategyOption = productStrategyProvider.getProductStrategyInOnboardingFlow();
        productStrategyOption.ifPresent(strategy -> strategy.continueOnboardingToolInstallFlow(toolType));
        if (productStrategyOption.isEmpty() || productStrategyOption == null) {
            hidePopoversAndShowPLTab();
        }
        getServiceProvider().getService(NotificationsCoordinator.class).removeSetupErrorNotification(toolType);
    }

    /**
     * The value is placed in the message's first format slot; the Blackduck caller passes an
     * install path into that same slot.
     */
    private void sendInstallInfoForToolToView(String version, String messageKey, LicensedToolsConfig.Type configType) {
        sendValidationToView(true,
                MessageFormat.format(
                        Messages.getMessage(messageKey), version),
                configType);
    }

    /**
     * Only Sigma has a path input in the view, so this path is pushed there on the main thread.
     */
    private void sendSigmaFilePathToView(String location) {
        getView().ifPresent(view -> Threading.runOnMainThreadAsync((Function<Void, Void>) aVoid -> {
            view.updateSigmaInput(location);
            return null;
        }));
    }

    /**
     * The path and version are re-sent from inside the main-thread task, so they are scheduled
     * only after the status has been cleared.
     */
    private void resetSigmaStatusMessages() {
        getView().ifPresent(view -> Threading.runOnMainThreadAsync((Function<Void, Void>) aVoid -> {
            view.resetSigmaStatus();
            getModel().ifPresent(this::initializeSigmaPathAndVersionInfo);
            return null;
        }));
    }
}
