/*
 * Runs the preferences page for a local Sigma binary. A chosen file is checked on disk, added as a
 * tool installation through the controller's tool service, and its version is shown on the view;
 * Apply then writes the chosen path into the user configuration. The model keeps an original path
 * seeded from ToolStateService, a chosen path and a modified flag, and reset copies original back
 * over chosen. Controller calls run on a background thread through Fluent and are joined, while
 * every view update is posted asynchronously to the main thread. initView must run first, since it
 * registers the file-chosen handler and seeds the model.
 */
package com.telnovia.desktop.core.scan.view;

import com.google.common.base.Function;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.controller.ToolService;
import com.telnovia.desktop.core.models.products.strategies.ProductStrategy;
import com.telnovia.desktop.core.models.products.strategies.ProductStrategyProvider;
import com.telnovia.desktop.core.models.tools.InstalledToolInfo;
import com.telnovia.desktop.core.models.view.RapidScanStaticLocalBinaryModel;
import com.telnovia.desktop.core.models.view.RapidScanStaticLocalBinaryView;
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
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Only Sigma is handled end to end: the tool-type parameters on the helpers reach the view only
 * when they equal Sigma, and validateChosenPath is the one place that also distinguishes
 * Blackduck.
 */
public class RapidScanStaticPreferencesViewPresenter extends AbstractViewPresenter<RapidScanStaticLocalBinaryView, RapidScanStaticLocalBinaryModel> {

    private static final CSLogger logger = Logger.getLogger(RapidScanStaticPreferencesViewPresenter.class);

    /**
     * View and model may be null; every later access goes through the getView and getModel
     * Optionals, so steps needing an absent one are skipped.
     */
    public RapidScanStaticPreferencesViewPresenter(@NotNull final ServiceProvider serviceProvider,
            @Nullable final RapidScanStaticLocalBinaryView view,
            @Nullable final RapidScanStaticLocalBinaryModel model) {
        super(serviceProvider, view, model);
    }

    /**
     * Initializes the view.
     *
     * @param model
     *         A reference to the view model object.
     */
    @Override
    protected void initView(final RapidScanStaticLocalBinaryModel model) {
        super.initView(model);
        // Binaries picked in the view's file chooser are routed into validateAndInstallSigma.
        getView().ifPresent(view -> view.setOnSigmaChosenFile(this::validateAndInstallSigma));
        // Must precede the next step, which reads the chosen path that initializeModel copies from
        // the installed tool state.
        initializeModel();
        getModel().ifPresent(this::initializeSigmaPathAndVersionInfo);
    }

    /**
     * Pushes the chosen path into the view's input field and, if it is non-empty, a "currently
     * configured" status with the version recorded in ToolStateService rather than one looked up
     * for that path.
     */
    private void initializeSigmaPathAndVersionInfo(RapidScanStaticLocalBinaryModel rapidScanStaticLocalBinaryModel) {
        sendSigmaFilePathToView(rapidScanStaticLocalBinaryModel.getChosenSigmaPath());

        // A null or empty path leaves the status message untouched and only updates the input
        // field.
        if (StringUtils.isNotEmpty(rapidScanStaticLocalBinaryModel.getChosenSigmaPath())) {
            sendInstallInfoForToolToView(getInstalledTool(LicensedToolsConfig.Type.Sigma).getVersion(),
                    "PreferencesViewScanEnginesStaticCurrentlyConfigured", LicensedToolsConfig.Type.Sigma);
        }
    }

    /**
     * Seeds the model from ToolStateService and clears the modified flag. Both paths are
     * overwritten only when an install path is known, so with no installed Sigma the model keeps
     * its previous paths. For example, an install path of /opt/sigma sets original and chosen to
     * it, and reset then returns there.
     */
    private void initializeModel() {
        final String sigmaInstallPath = getInstalledTool(LicensedToolsConfig.Type.Sigma).getInstallPath();

        getModel().ifPresent(rapidScanStaticLocalBinaryModel -> rapidScanStaticLocalBinaryModel.setModified(false));

        if (StringUtils.isNotEmpty(sigmaInstallPath)) {
            getModel().ifPresent(rapidScanStaticLocalBinaryModel -> {
                rapidScanStaticLocalBinaryModel.setOriginalSigmaPath(sigmaInstallPath);
                rapidScanStaticLocalBinaryModel.setChosenSigmaPath(sigmaInstallPath);
            });
        }
    }

    /**
     * The spinner stays until updateSigmaConfig's asynchronous response callback replaces it with
     * a success or failure status.
     */
    public void apply() {
        showSpinner(LicensedToolsConfig.Type.Sigma);
        getModel().ifPresent(rapidScanStaticLocalBinaryModel -> updateSigmaConfig(rapidScanStaticLocalBinaryModel.getChosenSigmaPath()));
    }

    public boolean isModified() {
        // Reports no pending change when there is no model.
        return getModel().map(RapidScanStaticLocalBinaryModel::isModified).orElse(false);
    }

    /**
     * Discards an unapplied choice by restoring the original path; the view is refreshed
     * afterwards on the main thread by resetSigmaStatusMessages.
     */
    public void reset() {
        getModel().ifPresent(rapidScanStaticLocalBinaryModel -> {
            rapidScanStaticLocalBinaryModel.setChosenSigmaPath(rapidScanStaticLocalBinaryModel.getOriginalSigmaPath());
            rapidScanStaticLocalBinaryModel.setModified(false);
        });

        resetSigmaStatusMessages();
    }

    /**
     * The callback passed below runs only after the controller accepts the Add request. It then
     * shows the version found for this exact path, stores the path as chosen and sets modified, so
     * isModified reports a change until Apply or reset.
     */
    private void validateAndInstallSigma(String location) {
        validateAndInstallTool(location, LicensedToolsConfig.Type.Sigma, "PreferencesViewScanEnginesStaticInstallationUnsuccessful",
                () -> {
                    sendInstallInfoForToolToView(findImportedSigmaVersion(location),
                            "PreferencesViewScanEnginesStaticInstalledSuccessfully", LicensedToolsConfig.Type.Sigma);
                    getModel().ifPresent(rapidScanStaticLocalBinaryModel ->
                    {
                        rapidScanStaticLocalBinaryModel.setChosenSigmaPath(location);
                        rapidScanStaticLocalBinaryModel.setModified(true);
                        sendSigmaFilePathToView(rapidScanStaticLocalBinaryModel.getChosenSigmaPath());
                    });
                });
    }

    private void showSpinner(LicensedToolsConfig.Type tool) {
        runViewUpdateForToolOnMain(tool, view -> view.showSigmaLoadingSpinner(Messages.getMessage("PreferencesViewScanEnginesValidatingBinary")));
    }

    /**
     * Local checks come first. A missing file or a non-file path shows its message and returns
     * before any spinner or controller request.
     */
    private void validateAndInstallTool(String location, LicensedToolsConfig.Type tool, String unsuccessfulToolInstallMessage, Runnable updateModelAndViewForToolCallback) {

        BasicValidationInfo validation = validateChosenPath(location, tool);

        // if sigma install path fails basic validation checks
        if (!validation.getIsValid()) {
            showFileValidationErrorMessage(validation, tool);
            return;
        }

        // show spinner while validation in progress
        showSpinner(tool);

        // The install request is sent only when a model is present.
        getModel().ifPresent(model ->
                modifyToolInstall(location, tool, unsuccessfulToolInstallMessage, updateModelAndViewForToolCallback)
        );
    }

    private void showFileValidationErrorMessage(BasicValidationInfo validation, LicensedToolsConfig.Type tool) {
        runViewUpdateForToolOnMain(tool, view -> view.updateSigmaStatusMessage(validation.getIsValid(), validation.getMessage()));
    }

    private void sendValidationToView(final Boolean valid, final String validationMessage, LicensedToolsConfig.Type tool) {
        runViewUpdateForToolOnMain(tool, view -> view.updateSigmaStatusMessage(valid, validationMessage));
    }

    /**
     * Posts the update to the main thread and returns before it runs; the consumer is applied only
     * for Sigma, so any other tool type produces no view change.
     */
    private void runViewUpdateForToolOnMain(LicensedToolsConfig.Type tool, Consumer<RapidScanStaticLocalBinaryView> sigmaUpdate) {
        getView().ifPresent(view -> {
            Threading.runOnMainThreadAsync((Function<Void, Void>) ignored -> {
                if (tool == LicensedToolsConfig.Type.Sigma) {
                    sigmaUpdate.accept(view);
                }
                return null;
            });
        });
    }

    /**
     * Sends the Add request on a background thread and joins, so the calling thread waits until
     * the response handler has finished. Three outcomes count as failure and all show the given
     * unsuccessful message: a null response, a non-empty error message, and an ExecutionException
     * from the join.
     */
    private void modifyToolInstall(String location, LicensedToolsConfig.Type tool,
            String unsuccessfulMessageKey, Runnable updateModelAndViewForToolCallback) {
        try {
            Fluent.beginOnBackgroundThread().thenAsync(ignored -> modifyToolInstall(tool, location)).then((Consumer<ModifyToolInstallationsResponse>) response -> {
                if (response != null) {
                    // Success is judged only by the error message text being empty.
                    if (response.getError().getMessage().isEmpty()) {
                        updateModelAndViewForToolCallback.run();
                    } else {
                        logger.warn("Error occurred in response when modify tool install of" + tool.name() +
                                response.getError().getMessage());
                        sendValidationToView(false, Messages.getMessage(unsuccessfulMessageKey), tool);
                    }
                } else {
                    logger.warn("Unable to get response during modify tool install of " + tool.name());
                    sendValidationToView(false, Messages.getMessage(unsuccessfulMessageKey), tool);
                }
            }).join();
        } catch (final ExecutionException e) {
            logger.warn("Exception while modifying tool install ", e);
            sendValidationToView(false, Messages.getMessage(unsuccessfulMessageKey), tool);
        }
    }

    /**
     * Reads the cached tool state; it reflects a new install only after
     * updateStateOfInstalledTools has refreshed it.
     */
    private InstalledToolInfo getInstalledTool(LicensedToolsConfig.Type tool) {
        return getServiceProvider().getService(ToolStateService.class).getToolInfo(tool);
    }

    /**
     * Looks up the version of the tool installed at exactly this path. The AtomicReference lets
     * the lambda hand back the result, and the join ensures it is set before the return. The
     * result is "" when there is no tool service, the response is null, no install path matches,
     * or the call fails.
     */
    private String findImportedSigmaVersion(String location) {
        AtomicReference<String> version = new AtomicReference<>("");

        // Inactive installations are requested too, so a just-added binary is found even if it is
        // not the active one.
        GetInstalledToolsRequest.InstalledToolsFilter installedToolsFilter = GetInstalledToolsRequest.InstalledToolsFilter.newBuilder()
                .setReturnActiveOnly(false)
                .build();
        GetInstalledToolsRequest installedToolsRequest = GetInstalledToolsRequest.newBuilder()
                .setContextId(getServiceProvider().getService(AnalysisContextService.class).getContextId())
                .setFilter(installedToolsFilter)
                .build();

        getServiceProvider().getService(ControllerClientService.class).getToolService().ifPresent(ts -> {
            try {
                Fluent.beginOnBackgroundThread().thenAsync(ignored -> ts.getInstalledToolsAsync(installedToolsRequest))
                        .then((Consumer<GetInstalledToolsResponse>) response -> {
                            if (response != null) {
                                version.set(response.getInstalledToolsList().stream()
                                        .filter(tool -> Objects.equals(tool.getFoundTool().getInstallPath(), location))
                                        .findAny()
                                        .map(tool -> tool.getFoundTool().getVersion())
                                        .orElse(""));
                            }
                        }).join();
            } catch (final ExecutionException e) {
                logger.warn("Error occurred in response when determining install rapid static version");
            }
        });
        return version.get();
    }

    /**
     * Refreshes the installed-tool state for the current analysis context, which later
     * getInstalledTool calls then read.
     */
    private ArrayList<InstalledToolInfo> updateStateOfInstalledTools() {
        return getServiceProvider().getService(AnalysisContextObservationService.class).updateStateOfInstalledTools(
                getServiceProvider().getService(AnalysisContextService.class).getContextId()
        );
    }

    /**
     * Fetches the current user configuration, replaces only the Sigma installation location and
     * sends the whole config back, keeping every other field. On success it refreshes tool state,
     * reseeds the model, shows the applied version and advances any onboarding flow.
     */
    private void updateSigmaConfig(String location) {
        ConfigurationService configurationService = getServiceProvider().getService(ConfigurationService.class);

        configurationService.getUserConfigurationAndHandleResponse(originalConfig -> {
            if (originalConfig == null) {
                // A null fetched configuration falls back to the default instance, so the builder
                // chain below still works and the update carries only the new Sigma location.
                originalConfig = UserConfig.getDefaultInstance();
            }

            // The new location is tagged as user-sourced through the code_sight_user value source
            // type.
            StringValue installLocation = StringValue.newBuilder()
                    .setValue(location)
                    .setSource(ValueSource.newBuilder()
                            .setType(ValueSource.Type.code_sight_user)
                            .build())
                    .build();
            UserConfig updatedUserConfig = originalConfig.toBuilder()
                    .setSigmaConfig(originalConfig.getSigmaConfig().toBuilder()
                            .setInstallationLocation(installLocation)
                    ).build();

            configurationService.updateConfigurationAndHandleResponse(
                    UpdateConfigurationRequest.newBuilder()
                            .setUserConfig(updatedUserConfig)
                            .build(),
                    response -> {
                        if (response != null) {
                            // The tool state must be refreshed before initializeModel and the
                            // version lookup, or both would read the state from before the update.
                            if (response.getErrorCount() == 0) {
                                updateStateOfInstalledTools();
                                initializeModel();
                                sendValidationToView(true, MessageFormat.format(Messages.getMessage("PreferencesViewScanEnginesStaticAppliedSuccessfully"),
                                        getInstalledTool(LicensedToolsConfig.Type.Sigma).getVersion()), LicensedToolsConfig.Type.Sigma);
                                continueFlowIfOnboarding(LicensedToolsConfig.Type.Sigma);
                            } else {
                                // All error messages from the response are joined with ", " into
                                // one warning.
                                logger.warn(
                                        "Error occurred in response when updating Rapid Static config" + response.getErrorList().stream()
                                                .map(com.telnovia.sig.desktop.controller.services.tool.Error::getMessage)
                                                .collect(Collectors.joining(", "))
                                );
                                sendValidationToView(false, Messages.getMessage("PreferencesViewScanEnginesStaticInstallationUnsuccessful"), LicensedToolsConfig.Type.Sigma);
                            }
                        } else {
                            logger.warn("response null during applying of Rapid Static custom configuration");
                            sendValidationToView(false, Messages.getMessage("PreferencesViewScanEnginesStaticInstallationUnsuccessful"), LicensedToolsConfig.Type.Sigma);
                        }
                    });
        });
    }

    /**
     * Builds an Add request carrying the path and tool type. It returns null when the controller
     * exposes no tool service.
     */
    @Nullable
    private ListenableFuture<ModifyToolInstallationsResponse> modifyToolInstall(LicensedToolsConfig.Type tool, String location) {
        Optional<ToolService> toolService =
                getServiceProvider().getService(ControllerClientService.class).getToolService();
        final ModifyToolInstallationsRequest.Builder modifyToolInstallationsRequestBuilder
                = ModifyToolInstallationsRequest.newBuilder();
        modifyToolInstallationsRequestBuilder.setAction(ModifyToolInstallationsRequest.Action.Add);
        final LicensedToolsConfig licensedToolsConfig = LicensedToolsConfig.newBuilder()
                .setInstallPath(location)
                .setType(tool)
                .build();
        final ModifyToolInstallationsRequest modifyToolInstallationsRequest = modifyToolInstallationsRequestBuilder
                .setToolConfig(licensedToolsConfig)
                .build();
        return toolService.map(service -> service.modifyToolInstallations(modifyToolInstallationsRequest)).orElse(null);
    }

    /**
     *
     * @param location the chosen path to the Sigma or Blackduck binary.
     * @return validation info whose message explains why the path is invalid, or is empty if the path
     * points to an existing file.
     */
    protected BasicValidationInfo validateChosenPath(final String location, LicensedToolsConfig.Type tool) {
        // A missing path gets a shared message. An existing non-file such as a directory gets a
        // message chosen by tool: Blackduck has its own key and every other type, Sigma included,
        // uses the static key. A valid path returns true with an empty message.
        File file = new File(location);
        if (!file.exists()) {
            return new BasicValidationInfo(false, Messages.getMessage("PreferencesViewScanEnginesProvidedPathDoesNotExists"));

        } else if (!file.isFile()) {
            String invalidPathMessageKey = (tool == LicensedToolsConfig.Type.Blackduck)
                    ? "PreferencesViewScanEnginesBDInvalidFileProvidedPathDoesNotExists"
                    : "PreferencesViewScanEnginesStaticInvalidFileProvidedPathDoesNotExists";

            return new BasicValidationInfo(false, Messages.getMessage(invalidPathMessageKey));
        }
        return new BasicValidationInfo(true, "");
    }


    /**
     * Brings the products tab forward and closes the product and notification popovers.
     */
    private void hidePopoversAndShowPLTab() {
        getServiceProvider().getService(ProductsCoordinator.class).forceShowProductsTab();
        getServiceProvider().getService(ProductsCoordinator.class).hideCurrentPopover();
        getServiceProvider().getService(NotificationsCoordinator.class).hideNotificationMessagePopover();
    }

    /**
     * When a product strategy is in its onboarding flow, that flow continues the tool-install
     * step. Otherwise the products tab is shown instead. In both cases the setup-error
     * notification for the tool is removed.
     */
    private void continueFlowIfOnboarding(LicensedToolsConfig.Type tool) {
        ProductStrategyProvider productStrategyProvider = getServiceProvider().getService(ProductStrategyProvider.class);
        Optional<ProductStrategy> productStrategyInOnboardingFlow = productStrategyProvider.getProductStrategyInOnboardingFlow();
        productStrategyInOnboardingFlow.ifPresent(onboardingFlow -> {
            onboardingFlow.continueOnboardingToolInstallFlow(tool);
        });

        // If no onboarding flow is in progress
        if (productStrategyInOnboardingFlow.isEmpty() || productStrategyInOnboardingFlow == null) {
            hidePopoversAndShowPLTab();
        }
        getServiceProvider().getService(NotificationsCoordinator.class).removeSetupErrorNotification(tool);
    }

    private void sendInstallInfoForToolToView(final String installInfo, final String installInfoMessageKey, LicensedToolsConfig.Type toolType) {
        // The install info is passed to MessageFormat as the first argument of the looked-up
        // message pattern.
        sendValidationToView(true, MessageFormat.format(Messages.getMessage(installInfoMessageKey), installInfo), toolType);
    }

    /**
     * Unlike runViewUpdateForToolOnMain, this update is not filtered by tool type.
     */
    private void sendSigmaFilePathToView(final String installedLocation) {
        getView().ifPresent(view -> {
            Threading.runOnMainThreadAsync((Function<Void, Void>) ignored -> {
                view.updateSigmaInput(installedLocation);
                return null;
            });
        });
    }

    /**
     * On the main thread it first clears the Sigma status and then re-renders the path and the
     * "currently configured" line from the model, which reset has already restored.
     */
    private void resetSigmaStatusMessages() {
        getView().ifPresent(view -> {
            Threading.runOnMainThreadAsync((Function<Void, Void>) ignored -> {
                view.resetSigmaStatus();
                getModel().ifPresent(this::initializeSigmaPathAndVersionInfo);
                return null;
            });
        });
    }
}
