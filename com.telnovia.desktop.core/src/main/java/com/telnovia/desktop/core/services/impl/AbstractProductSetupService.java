/*
 * Drives a product's onboarding install of up to two tools, a required first tool and an optional
 * second one, in that order. startSetup picks the tool to install. setupTool or
 * updateOrInstallTool then records the step and tool in currentStep and currentTool before asking
 * AuthenticationService to install or update asynchronously. The outcome comes back as
 * NotificationMessage events through handleToolSetupEvent, which this instance receives after the
 * constructor registers it with ToolSetupEventService. A success for the first tool starts the
 * second, and a success that ends the flow resets the state to NOT_STARTED and Unknown and closes
 * or replaces the popover.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.models.entitlement.Entitlement;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.view.ProductTileEnum;
import com.telnovia.desktop.core.scan.NotificationsCoordinator;
import com.telnovia.desktop.core.scan.ProductsCoordinator;
import com.telnovia.desktop.core.services.AuthenticationService;
import com.telnovia.desktop.core.services.EntitlementService;
import com.telnovia.desktop.core.services.ProductSetupService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.ToolSetupEventListener;
import com.telnovia.desktop.core.services.ToolSetupEventService;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.services.CheckLicenseResponse;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractProductSetupService extends ProviderBase implements ProductSetupService, ToolSetupEventListener {
    private static final CSLogger logger = Logger.getLogger(AbstractProductSetupService.class.getName());

    public enum SetupStep {NOT_STARTED, AUTHENTICATE, INSTALL, UPDATE_OR_INSTALL}

    /**
     * Together with currentTool, this decides which in-flight events belong to this service:
     * NOT_STARTED means nothing is running, INSTALL marks the onboarding path from setupTool, and
     * UPDATE_OR_INSTALL marks the single-tool path from updateOrInstallTool, which ends after one
     * success.
     */
    protected final AtomicReference<SetupStep> currentStep = new AtomicReference<>(SetupStep.NOT_STARTED);

    protected final AtomicReference<LicensedToolsConfig.Type> currentTool = new AtomicReference<>(LicensedToolsConfig.Type.Unknown);

    private final ProductTileEnum product;

    private final LicensedToolsConfig.Type firstTool;
    private final LicensedToolsConfig.Type secondTool;
    /**
     * Set only by startSetup when the Standard Edition license has expired; when the flow later
     * finishes, handleSuccessMessage then hides the popover instead of showing the welcome
     * message.
     */
    private Boolean updatedExpiredLicense = false;

    /**
     * secondTool may be null, which the install-state and connection checks treat as a one-tool
     * product. Registering as a listener here means events can reach handleToolSetupEvent as soon
     * as construction finishes.
     */
    public AbstractProductSetupService(@NotNull ServiceProvider serviceProvider, ProductTileEnum product, LicensedToolsConfig.Type firstTool, LicensedToolsConfig.Type secondTool) {
        super(serviceProvider);
        this.product = product;
        this.firstTool = firstTool;
        this.secondTool = secondTool;
        serviceProvider.getService(ToolSetupEventService.class).addListener(this);
    }

    /**
     * Runs the setup for a product.
     */
    @Override
    public void startSetup() {
        getProductsTabCoordinator().showBeginningInstallation(product);
        Entitlement entitlement = getServiceProvider().getService(EntitlementService.class).getCachedProductEntitlement();
        // && binds tighter than ||, so setup is skipped either when both tools are ready or when
        // the subclass disallows setup.
        if (bothToolsAreInstalled() && bothToolsAreConnected() || !allowSetup()) {
            // Here any one of the three entitlements is enough to just close the popover; with
            // none, the welcome message is shown instead.
            boolean otherProductIsEntitled = entitlement.isBlackDuckEntitled() || entitlement.isStandardEditionEntitled() || entitlement.isCoverityEntitled();
            if (otherProductIsEntitled) {
                getProductsTabCoordinator().hideCurrentPopover();
            } else {
                getProductsTabCoordinator().showWelcomeMessage();
            }

            return;
        }

        // Only recorded here; the flag changes how the end of the flow is presented, not which
        // tool is installed.
        if (entitlement.getStandardEditionLicense().getLicenseState() == CheckLicenseResponse.LicenseState.Expired) {
            updatedExpiredLicense = true;
        }

        // Having passed the check above, a ready first tool implies that a second tool exists and
        // is not ready, so setup resumes at the second tool; otherwise it starts at the first.
        if (isToolInstalled(firstTool) && isToolConnected(firstTool)) {
            setupTool(secondTool);
        } else {
            setupTool(firstTool);
        }
    }

    /**
     * Overridden by products to decide if this product should run the setup
     *
     * @return boolean for if setup is allowed
     */
    protected abstract boolean allowSetup();

    /**
     * Overridden by products to update or install the main tool.
     */
    @Override
    public abstract void updateOrInstallMainTool();

    /**
     * Overridden by products to update or install their supplementary tool.
     */
    @Override
    public abstract void updateOrInstallSecondaryTool();

    /**
     * Listens for Tool setup events and handles them if they are for the product that the setup service is for.
     */
    @Override
    public void handleToolSetupEvent(NotificationMessage message) {
        // Messages whose tool type is neither of this product's tools are ignored.
        if (!isMessageRelatedToThisProduct(message)) {
            return;
        }

        // Only events for the tool currently being installed or updated are acted on, so a late
        // message for a tool the flow has moved past, or any message while NOT_STARTED, is
        // dropped. Success is tested first, so a success message is never treated as a download
        // update.
        if (isInstallingTool(message.getToolType())) {
            if (message.isSuccessState()) {
                handleSuccessMessage(message);
            } else if (message.isDownloadRelatedSetupMessage()) {
                getProductsTabCoordinator().updateDownloadPopOver(message);
            } else if (message.isErrorState()) {
                handleErrorSetupMessage(message);
            }
        }
    }

    /**
     * True when the tool is the one recorded by setupTool or updateOrInstallTool and that step is
     * still active.
     */
    private boolean isInstallingTool(LicensedToolsConfig.Type tool) {
        return currentTool.get() == tool && (currentStep.get() == SetupStep.INSTALL || currentStep.get() == SetupStep.UPDATE_OR_INSTALL);
    }

    /**
     * Narrower than isInstallingTool: only the INSTALL step set by setupTool counts, not
     * UPDATE_OR_INSTALL.
     */
    private boolean isOnboardingTool(LicensedToolsConfig.Type tool) {
        return currentTool.get() == tool && currentStep.get() == SetupStep.INSTALL;
    }

    /**
     * Continues the onboarding install flow after the given tool has been handled.
     *
     * @param tool licensedTool component that is finished installing
     */
    @Override
    public void continueOnboardingToolInstallFlow(LicensedToolsConfig.Type tool) {
        // Outside the onboarding flow for this tool, only the notification popover is closed.
        boolean onboardingTool = isOnboardingTool(tool);
        if (onboardingTool) {
            if (tool == firstTool) {
                // The second tool is installed only when it exists and is not installed yet;
                // otherwise onboarding ends after the first tool.
                if (secondTool != null && !getServiceProvider().getService(ToolStateService.class).isToolInstalled(secondTool)) {
                    continueInstallingSecondTool();
                } else {
                    showWelcomeMessageOrProductsTab();
                }
            } else if (tool == secondTool) {
                getServiceProvider().getService(NotificationsCoordinator.class).hideNotificationMessagePopover();
                showWelcomeMessageOrProductsTab();
            }
        } else {
            getServiceProvider().getService(NotificationsCoordinator.class).hideNotificationMessagePopover();
        }
    }

    /**
     * Overridden by products to tell whether the given tool needs authentication
     *
     * @param toolType tool to check
     * @return boolean
     */
    protected abstract boolean needsAuthentication(LicensedToolsConfig.Type toolType);

    private boolean bothToolsAreConnected() {
        // Without a second tool only the first must be connected; for example, a connected
        // firstTool with a null secondTool gives true.
        return isToolConnected(firstTool) && secondTool == null || isToolConnected(firstTool) && isToolConnected(secondTool);
    }

    private boolean bothToolsAreInstalled() {
        return isToolInstalled(firstTool) && secondTool == null || isToolInstalled(firstTool) && isToolInstalled(secondTool);
    }

    private boolean isToolConnected(LicensedToolsConfig.Type toolType) {
        // Tools that need no authentication count as connected.
        if (needsAuthentication(toolType)) {
            AtomicBoolean connectedServerFoundForType = new AtomicBoolean();
            try {
                // The server lookup runs through Threading.runOnBackgroundThread, and its answer
                // is passed out through the AtomicBoolean. If the call throws ExecutionException,
                // the warning is logged and the flag keeps its initial false, so the tool is
                // treated as not connected.
                Threading.runOnBackgroundThread(t -> {
                    connectedServerFoundForType.set(getAuthenticationService().getConnectedServerFoundForType(toolType));
                    return null;
                });
            } catch (ExecutionException e) {
                logger.warn("An exception occurred while checking if " + toolType.name() + " is connected.", e);
            }

            return connectedServerFoundForType.get();
        }

        return true;
    }

    @Override
    public boolean isProductInstallingInOnboardingFlow() {
        // True only while the INSTALL step from setupTool is active, not during
        // updateOrInstallTool.
        return currentStep.get() == SetupStep.INSTALL;
    }

    private void handleSuccessMessage(NotificationMessage message) {
        // Checked first because, in the UPDATE_OR_INSTALL step, handleToolSetupEvent has already
        // matched the message to currentTool. A success therefore always ends that flow here,
        // without moving on to the second tool.
        if (isInstallOrUpdateOver(message)) {
            setCurrentStep(SetupStep.NOT_STARTED, LicensedToolsConfig.Type.Unknown);
            getProductsTabCoordinator().hideCurrentPopover();
            return;
        }

        // Reached only in the INSTALL step, since UPDATE_OR_INSTALL successes returned above.
        if (isSetupOver(message)) {
            setCurrentStep(SetupStep.NOT_STARTED, LicensedToolsConfig.Type.Unknown);
            Entitlement entitlement = getServiceProvider().getService(EntitlementService.class).getCachedProductEntitlement();
            // True when at least two of the three products are entitled, for example BlackDuck and
            // Coverity; this is stricter than the any-one check in startSetup.
            boolean otherProductIsEntitled = entitlement.isBlackDuckEntitled() && (entitlement.isStandardEditionEntitled() || entitlement.isCoverityEntitled()) || entitlement.isStandardEditionEntitled() && entitlement.isCoverityEntitled();
            if (otherProductIsEntitled) {
                getProductsTabCoordinator().hideCurrentPopover();
            } else if (updatedExpiredLicense) {
                getProductsTabCoordinator().hideCurrentPopover();
            } else {
                showWelcomeMessageOrProductsTab();
            }
            return;
        }

        // isSetupOver has already caught first-tool messages when there is no second tool or it is
        // installed, so reaching here means a second tool still needs installing.
        if (isMessageRelatedToTool(message, firstTool)) { // first tool is done, move on to the second tool
            setupTool(secondTool);
        }
    }

    private void showWelcomeMessageOrProductsTab() {
        EntitlementService entitlementService = getServiceProvider().getService(EntitlementService.class);
        // Zero or one entitled product shows the welcome message; two or more just close the
        // popover.
        int entitlementCount = entitlementService.getCachedProductEntitlement().getNumberOfEntitledProducts();
        if (entitlementCount <= 1) {
            getProductsTabCoordinator().showWelcomeMessage();
        } else {
            getProductsTabCoordinator().hideCurrentPopover();
        }
    }

    private void handleErrorSetupMessage(NotificationMessage errorMessage) {
        if (isMessageRelatedToTool(errorMessage, currentTool.get())) {
            // An authentication error restarts the install for the same tool through setupTool,
            // which runs customSetup and installToolAsync again. Any other error is shown, and the
            // step is left unchanged.
            if (errorMessage.isAuthenticationError()) {
                setupTool(currentTool.get());
            } else {
                getProductsTabCoordinator().showSetupErrorMessage(errorMessage);
            }
        }
    }

    /**
     * This is used to keep track if both products are installed. If the second product is not to be installed then there is no need to keep track of this and we can assume it is installed.
     *
     * @param message message that indicates that installation is being handled.
     * @return boolean indicating that all products are installed.
     */
    private boolean isSetupOver(NotificationMessage message) {
        // For example, with secondTool null a success for firstTool ends setup; with a second tool
        // that is not installed it does not; a success for secondTool always does.
        return isMessageRelatedToTool(message, firstTool) && secondTool == null
                || isMessageRelatedToTool(message, firstTool) && getToolStateService().isToolInstalled(secondTool)
                || isMessageRelatedToTool(message, secondTool);
    }

    private ToolStateService getToolStateService() {
        return getServiceProvider().getService(ToolStateService.class);
    }

    private boolean isInstallOrUpdateOver(NotificationMessage message) {
        return currentStep.get() == SetupStep.UPDATE_OR_INSTALL && isMessageRelatedToTool(message, currentTool.get());
    }

    private boolean isMessageRelatedToThisProduct(NotificationMessage message) {
        return isMessageRelatedToTool(message, firstTool) || isMessageRelatedToTool(message, secondTool);
    }

    private boolean isMessageRelatedToTool(NotificationMessage message, LicensedToolsConfig.Type toolType) {
        return message.getToolType() == toolType;
    }

    protected void updateOrInstallTool(LicensedToolsConfig.Type toolType) {
        // The step is recorded before the async call so that events arriving for this tool pass
        // isInstallingTool.
        setCurrentStep(SetupStep.UPDATE_OR_INSTALL, toolType);
        getProductsTabCoordinator().showBeginningInstallation(product);

        // An installed tool is updated without customSetup; only a fresh install gets the
        // product-specific preparation.
        if (isToolInstalled(toolType)) {
            getAuthenticationService().updateToolAsync(toolType);
        } else {
            customSetup(toolType);
            getAuthenticationService().installToolAsync(toolType);
        }
    }

    /**
     * This method is called when the given product is about to be installed or updated
     *
     * @param type LicensedToolType for the tool that will be installed or updated.
     */
    protected abstract void customSetup(LicensedToolsConfig.Type type);

    private boolean isToolInstalled(LicensedToolsConfig.Type toolType) {
        return getToolStateService().isToolInstalled(toolType);
    }

    protected ProductsCoordinator getProductsTabCoordinator() {
        return getServiceProvider().getService(ProductsCoordinator.class);
    }

    protected AuthenticationService getAuthenticationService() {
        return getServiceProvider().getService(AuthenticationService.class);
    }

    private void setupTool(LicensedToolsConfig.Type toolType) {
        // As in updateOrInstallTool, state is set before the async install. The INSTALL step is
        // what lets a later success advance to the second tool or finish onboarding.
        setCurrentStep(SetupStep.INSTALL, toolType);
        getProductsTabCoordinator().showBeginningInstallation(product);
        customSetup(toolType);
        getAuthenticationService().installToolAsync(toolType);
    }

    /**
     * Sets the current setup step and the tool it applies to.
     */
    public void setCurrentStep(SetupStep step, LicensedToolsConfig.Type type) {
        // handleSuccessMessage calls this with NOT_STARTED and Unknown to end a flow.
        currentStep.set(step);
        currentTool.set(type);
    }

    @Override
    public void continueInstallingSecondTool() {
        // Used by continueOnboardingToolInstallFlow when the first tool is done and the second is
        // missing; it goes through the same INSTALL step as the first tool.
        setupTool(secondTool);
    }
}
