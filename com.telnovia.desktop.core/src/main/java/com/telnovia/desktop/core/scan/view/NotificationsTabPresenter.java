/*
 * Keeps the notifications tab's alert list and its single open popover in step with incoming
 * notification messages. Messages enter through addOrUpdateAlert, which drops standard edition
 * license messages, routes setup messages by state to handlers that add or remove alerts and
 * replace, refresh or hide the popover, and stores all other messages as alerts. The model holds
 * the alerts and the selection, and each add or removal is followed by updateAlertsInView so the
 * view's list, count and highlight are redrawn. currentPopoverPresenter is the shared state that
 * records which popover is open, and hidePopover clears it. Clicks and forced requests select an
 * alert and pick a popover kind from the message's type.
 */
package com.telnovia.desktop.core.scan.view;

import com.google.common.base.Function;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.utils.NotificationMessageUtils;
import com.telnovia.desktop.core.models.view.NotificationsTabModel;
import com.telnovia.desktop.core.models.view.NotificationsTabView;
import com.telnovia.desktop.core.models.view.PopoverDisplayingView;
import com.telnovia.desktop.core.models.view.ProductTileEnum;
import com.telnovia.desktop.core.models.view.StatusViewTabEnum;
import com.telnovia.desktop.core.scan.ProductsCoordinator;
import com.telnovia.desktop.core.services.AuthenticationService;
import com.telnovia.desktop.core.services.EntitlementService;
import com.telnovia.desktop.core.services.PluginStateService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.UiComponentFactory;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.impl.ToolStateService;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.services.view.StatusViewPresenterProvider;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NotificationsTabPresenter extends AbstractViewPresenter<NotificationsTabView, NotificationsTabModel> {
    private static final CSLogger logger = Logger.getLogger(NotificationsTabPresenter.class);
    /**
     * Presenter of the popover this class most recently opened, or null before any is shown and
     * after hidePopover; the error, success, update and download handlers read its message to
     * decide whether to replace, refresh or close the popover.
     */
    private PopoverPresenter<?, ?> currentPopoverPresenter;

    public NotificationsTabPresenter(@NotNull ServiceProvider serviceProvider, @Nullable NotificationsTabView view) {
        super(serviceProvider, view, new NotificationsTabModel());
        // A failed controller startup forces a working directory message, which opens the products
        // tab only if the message reports itself as a custom working directory message; any other
        // message is just logged as an error by forceShowNotificationMessagePopover.
        serviceProvider.getService(PluginStateService.class).addPluginStateChangedListener(changeType -> {
            if (changeType == PluginStateService.PluginStateTypeEnum.CONTROLLER_STARTUP_FAILED) {
                forceShowNotificationMessagePopover(NotificationMessageUtils.newWorkingDirectoryMessage(getServiceProvider()));
            }
        });
    }

    private UiComponentFactory getUiComponentService() {
        return getServiceProvider().getService(UiComponentFactory.class);
    }

    @Override
    protected void initView(NotificationsTabModel model) {
        super.initView(model);
        getView().ifPresent(view -> {
            // Clicks on the view pass the clicked alert's index to openAlertPopoverComponent.
            view.setOnMouseClickAction(this::openAlertPopoverComponent);
            view.updateAlertsCount();
            // -1 means nothing is selected; a selection already in the model is restored in the
            // view and its popover is reopened.
            if (model.getSelectedIndex() != -1) {
                view.selectAlertAtIndex(model.getSelectedIndex());
                showPopoverForSelectedAlert();
            }

            // Selection changes coming from the view only update the model and do not open a
            // popover.
            view.setOnAlertSelected(index -> getModel().ifPresent(alertsModel -> alertsModel.setSelection(index)));
        });
    }

    private void showPopoverForSelectedAlert() {
        getModel().ifPresent(model -> getView().ifPresent(view -> {
            NotificationMessage selectedAlert = model.getSelectedAlert();
            showPopoverForAlert(selectedAlert);
        }));
    }

    /**
     * Picks the popover by the first matching type in the order update, download setup, welcome,
     * error, so an update message gets the default popover even if it is also in an error state.
     * If no type matches, the field keeps its previous presenter, and showPopover runs only when
     * that presenter is non-null.
     */
    private void showPopoverForAlert(NotificationMessage selectedAlert) {
        getModel().flatMap(model -> getView()).ifPresent(view -> {
            if (selectedAlert.isUpdateMessage()) {
                currentPopoverPresenter = getUiComponentService().showDefaultPopover(view, selectedAlert);
            } else if (selectedAlert.isDownloadRelatedSetupMessage()) {
                currentPopoverPresenter = getUiComponentService().showDownloadPopover(view, selectedAlert);
            } else if (selectedAlert.isWelcomeMessage()) {
                currentPopoverPresenter = getUiComponentService().showWelcomePopover(view, selectedAlert);
            } else if (selectedAlert.isErrorState()) {
                currentPopoverPresenter = getUiComponentService().showDefaultPopover(view, selectedAlert);
            }

            if (currentPopoverPresenter != null) {
                view.showPopover();
            }
        });
    }

    /**
     * Does nothing when the model has no auth or tool setup message for the product.
     */
    public void openAuthOrToolSetupRelatedAlert(ProductTileEnum product) {
        getModel().ifPresent(model -> getView().ifPresent(view -> {
            NotificationMessage message = model.getAuthOrToolSetupRelatedMessage(product);
            if (message != null) {
                // With a connected server for the tool, set the tool up directly instead of showing the popover
                AuthenticationService authService = getServiceProvider().getService(AuthenticationService.class);
                LicensedToolsConfig.Type toolType = message.getToolType();
                // Update messages always show the popover, even when a connected server exists for
                // their tool.
                if (authService.getConnectedServerFoundForType(toolType) && !message.isUpdateMessage()) {
                    authService.setUpToolAsync(toolType, false, false);
                }
                else {
                    showPopoverForAlert(message);
                }
            }
        }));
    }

    /**
     * Only welcome messages and custom working directory messages can be forced open; null or any
     * other type is logged as an error and ignored.
     */
    public void forceShowNotificationMessagePopover(NotificationMessage message) {
        if (message != null) {
            if (message.isWelcomeMessage()) {
                forceOpenWelcomeMessage();
            } else if (message.isCustomWorkingDirectoryMessage()) {
                forceOpenCustomWorkingDirectoryMessage(message);
            } else {
                logger.error("Popover for notification message of type " + message.getId() + " is not supported to be force shown");
            }
        } else {
            logger.error("Notification message is null");
        }
    }

    /**
     * Listeners are notified of UPDATE_WARNING_MSG even when handleSetupMessage returns early for
     * an empty state, but not for the standard edition messages skipped below.
     */
    public void addOrUpdateAlert(NotificationMessage notificationMessage) {
        // Standard edition license state messages are not displayed in the Notification panel
        if(notificationMessage.isStandardEditionLicenseStateMessage()) {
            return;
        }

        if (notificationMessage.isSetupMessage()) {
            handleSetupMessage(notificationMessage);
        } else {
            addAlert(notificationMessage);
        }

        getPluginStateService().notifyListenersOfStateChange(PluginStateService.PluginStateTypeEnum.UPDATE_WARNING_MSG);
    }

    /**
     * A setup message with no state is logged and dropped without any alert change.
     */
    private void handleSetupMessage(NotificationMessage notificationMessage) {
        if (!notificationMessage.hasState()) {
            logger.info("State was empty for a tool.setup message.");
            return;
        }

        // The installed-versions flag is raised when a success message carries a local tool
        // version and the message's own tool is not available locally while the other tool is. For
        // example, a Black Duck message with a non-empty local version, no local Black Duck tools
        // and local Coverity tools gives true.
        if (notificationMessage.isSuccessState()) {
            ToolStateService toolStateService = getToolStateService();
            boolean toolVersionInstalled;
            if (notificationMessage.isBlackDuckMessage()) {
                toolVersionInstalled = !notificationMessage.getLocalToolVersion().isEmpty() &&
                        !toolStateService.isLocalBlackDuckToolsAvailable() &&
                        toolStateService.isLocalCoverityToolsAvailable();
            } else {
                toolVersionInstalled = !notificationMessage.getLocalToolVersion().isEmpty() &&
                        !toolStateService.isLocalCoverityToolsAvailable() &&
                        toolStateService.isLocalBlackDuckToolsAvailable();
            }

            if (toolVersionInstalled) {
                getPluginStateService().setShouldForceShowInstalledVersionsMessage(true);
            }
        }

        // Only the first matching branch runs. An installed message without local tools sets the
        // welcome flag and adds no alert. After that the order is update, success, error, download
        // setup. A success message can raise the flag above and still reach handleSuccessMessage,
        // and a message matching no branch is dropped silently.
        if (notificationMessage.isInstalledState() && !notificationMessage.isLocalToolsFound()) {
            getPluginStateService().setShouldForceShowWelcomeMessage(true);
        } else if (notificationMessage.isUpdateMessage()) {
            handleUpdateMessage(notificationMessage);
        } else if (notificationMessage.isSuccessState()) {
            handleSuccessMessage(notificationMessage);
        } else if (notificationMessage.isErrorState()) {
            handleErrorMessage(notificationMessage);
        } else if (notificationMessage.isDownloadRelatedSetupMessage()) {
            handleDownloadSetupMessage(notificationMessage);
        }
    }

    /**
     * Adds the alert and then passes the message to any visible popover so its content is
     * refreshed.
     */
    private void handleDownloadSetupMessage(NotificationMessage notificationMessage) {
        addAlert(notificationMessage);
        getView()
                .ifPresent(view -> Threading.runOnMainThreadAsync((Function<Void, Void>) ignored -> {
                    if (view.isPopoverVisible() && currentPopoverPresenter != null) {
                        currentPopoverPresenter.parseNotification(notificationMessage);
                    }
                    return null;
                }));
    }

    private void handleErrorMessage(NotificationMessage notificationMessage) {
        handlePluginSideMessages();
        // Atomic flags let the view lambda report results back, because a lambda cannot assign
        // local variables.
        AtomicBoolean isUserViewingSameToolAuthError = new AtomicBoolean(false);
        AtomicBoolean isUserViewingAnAuthError = new AtomicBoolean(false);
        AtomicBoolean isUserViewingBeginningInstallation = new AtomicBoolean(false);
        getView().ifPresent(view -> {
            if (view.isPopoverVisible() && currentPopoverPresenter != null) {
                NotificationMessage currentNotificationMessage = currentPopoverPresenter.getNotificationMessage();
                if (notificationMessage.isAuthenticationError() && currentNotificationMessage.isAuthenticationError()) {
                    isUserViewingAnAuthError.set(true);

                    // Tools are matched by equal isBlackDuckMessage values, so any two non-Black
                    // Duck messages count as the same tool.
                    if (currentNotificationMessage.isBlackDuckMessage() == notificationMessage.isBlackDuckMessage()) {
                        isUserViewingSameToolAuthError.set(true);
                    }
                }

                if (currentNotificationMessage.isBeginningInstallationMessage() &&
                        currentNotificationMessage.isBlackDuckMessage() == notificationMessage.isBlackDuckMessage()) {
                    isUserViewingBeginningInstallation.set(true);
                }
            }
        });

        // When the visible popover already shows an auth error for the same tool, it is only
        // refreshed with the new message, and no alert is added or replaced.
        if (isUserViewingSameToolAuthError.get()) {
            currentPopoverPresenter.parseNotification(notificationMessage);
            return;
        }

        // Coverity auth errors are never stored as alerts, and Black Duck auth errors are stored
        // only when the cached entitlement allows Black Duck. Either kind can still replace the
        // popover below.
        boolean preventBlackDuckAuthErrorNotification =
                notificationMessage.isAuthenticationError() &&
                        notificationMessage.isBlackDuckMessage() &&
                        !getServiceProvider().getService(EntitlementService.class).getCachedProductEntitlement().isBlackDuckEntitled();
        boolean preventCoverityAuthErrorNotification = notificationMessage.isAuthenticationError() && notificationMessage.isCoverityMessage();
        if (!preventBlackDuckAuthErrorNotification && !preventCoverityAuthErrorNotification) {
            addAlert(notificationMessage);
        }

        // A download popover, or an auth error popover for the same tool, is replaced by the new error
        if (currentPopoverPresenter != null && currentPopoverPresenter.getNotificationMessage().isDownloadRelatedSetupMessage()) {
            getView().ifPresent(view -> currentPopoverPresenter = getUiComponentService().showDefaultPopover(view, notificationMessage));
        } else if (currentPopoverPresenter != null && currentPopoverPresenter.getNotificationMessage().isAuthenticationError()
                && currentPopoverPresenter.getNotificationMessage().getToolName().equals(notificationMessage.getToolName())) {
            getView().ifPresent(view -> currentPopoverPresenter = getUiComponentService().showDefaultPopover(view, notificationMessage));
        }
    }

    /**
     * Closes a visible auth error or download popover, removes the message from the alerts, then
     * adds the welcome alert if a local tool is available.
     */
    private void handleSuccessMessage(NotificationMessage notificationMessage) {
        getView().ifPresent(view -> {
            if (view.isPopoverVisible() && currentPopoverPresenter != null &&
                    (currentPopoverPresenter.getNotificationMessage().isAuthenticationError() || currentPopoverPresenter.getNotificationMessage().isDownloadRelatedSetupMessage())) {
                hidePopover();
            }
        });
        // removeAlert checks for the model again; this outer check only skips the call when there
        // is no model.
        getModel().ifPresent(model -> removeAlert(notificationMessage));
        handlePluginSideMessages();
    }

    /**
     * Adds the update alert first. A visible update or tool download error popover is then
     * replaced by a default popover for the new message. Otherwise, any current setup popover for
     * the same tool is hidden, whether visible or not, with the tool matched by
     * isBlackDuckMessage.
     */
    private void handleUpdateMessage(NotificationMessage notificationMessage) {
        handlePluginSideMessages();
        addAlert(notificationMessage);
        getView().ifPresent(view -> {
            if (view.isPopoverVisible() && currentPopoverPresenter != null &&
                    (currentPopoverPresenter.getNotificationMessage().isUpdateMessage() || currentPopoverPresenter.getNotificationMessage().isToolDownloadError())) {
                currentPopoverPresenter = getUiComponentService().showDefaultPopover(view, notificationMessage);
            } else if (currentPopoverPresenter != null) {
                NotificationMessage currentNotification = currentPopoverPresenter.getNotificationMessage();
                if (currentNotification.isBlackDuckMessage() == notificationMessage.isBlackDuckMessage() && currentNotification.isSetupMessage()) {
                    hidePopover();
                }
            }
        });
    }

    /**
     * Ensures a welcome alert exists once at least one local tool is available;
     * addWelcomeMessageIfNecessary reuses an existing welcome alert.
     */
    private void handlePluginSideMessages() {
        boolean isAnyToolAvailable = getToolStateService().isAnyLocalToolAvailable();

        if (isAnyToolAvailable) {
            addWelcomeMessageIfNecessary();
        }
    }

    /**
     * Chooses the popover for a clicked alert. For a setup auth error no popover is created and
     * currentPopoverPresenter keeps its previous value, yet view.showPopover still runs.
     */
    private void setAlertPopover(NotificationsTabView view, NotificationMessage notificationMessage) {
        if (notificationMessage.isSetupMessage()) {
            if (notificationMessage.isDownloadRelatedSetupMessage()) {
                currentPopoverPresenter = getUiComponentService().showDownloadPopover(view, notificationMessage);
            } else if (notificationMessage.isErrorState()) {
                if (!notificationMessage.isAuthenticationError()) {
                    currentPopoverPresenter = getUiComponentService().showDefaultPopover(view, notificationMessage);
                }
            } else {
                currentPopoverPresenter = getUiComponentService().showDefaultPopover(view, notificationMessage);
            }
        } else if (notificationMessage.isWelcomeMessage()) {
            currentPopoverPresenter = getUiComponentService().showWelcomePopover(view, notificationMessage);
        } else {
            currentPopoverPresenter = getUiComponentService().showDefaultPopover(view, notificationMessage);
        }

        view.showPopover();
    }

    private void removeAlert(NotificationMessage notificationMessage) {
        if (notificationMessage == null) {
            return;
        }

        getModel().ifPresent(model -> {
            model.removeAlert(notificationMessage);
            updateAlertsInView();
        });
    }

    public void removeSetupErrorNotification(LicensedToolsConfig.Type tool) {
        getModel().ifPresent(model -> {
            model.removeSetupErrorNotification(tool);
            updateAlertsInView();
        });
    }

    /**
     * Installed version, configuration and tool available messages are never stored, but the view
     * is still refreshed.
     */
    private void addAlert(NotificationMessage notificationMessage) {
        if (notificationMessage == null) {
            return;
        }

        getModel().ifPresent(model -> {
            if (!notificationMessage.isInstalledVersionMessage() && !notificationMessage.isCodeSightConfigurationMessage() && !notificationMessage.isToolAvailableMessage()) {
                model.addOrUpdateAlert(notificationMessage);
            }

            updateAlertsInView();
        });
    }

    /**
     * The selection is read before updateAlerts replaces the list and is then reapplied through
     * selectMessage, so the view highlight follows the same message even if its index changed.
     */
    private void updateAlertsInView() {
        getModel().ifPresent(model -> getView().ifPresent(view -> {
            NotificationMessage selected = model.getSelectedAlert();
            view.updateAlerts(model.getAlerts());
            view.updateAlertsCount();
            if (selected != null) {
                selectMessage(selected);
            }
        }));
    }

    /**
     * Negative indexes are ignored.
     */
    private void openAlertPopoverComponent(int index) {
        getModel().ifPresent(model -> {
            if (index < 0) {
                return;
            }
            model.setSelection(index);
            // Update available alerts open the products tab instead of a popover.
            if (model.getSelectedAlert().isUpdateAvailableMessage()) {
                getServiceProvider().getService(ProductsCoordinator.class).forceShowProductsTab();
                return;
            }

            getView().ifPresent(view -> setAlertPopover(view, model.getSelectedAlert()));
        });
    }

    /**
     * Switches to the notifications tab, reuses or creates the welcome alert, selects it and opens
     * the welcome popover. It then clears the force-show flag.
     */
    private void forceOpenWelcomeMessage() {
        forceShowNotificationsTab();
        NotificationMessage welcomeMessage = addWelcomeMessageIfNecessary();
        AtomicReference<NotificationMessage> reference = new AtomicReference<>();
        reference.set(welcomeMessage);
        selectMessage(reference.get());
        getView().ifPresent(view -> {
            currentPopoverPresenter = getUiComponentService().showWelcomePopover(view, reference.get());
            view.showPopover();
        });
        getPluginStateService().setShouldForceShowWelcomeMessage(false);
    }

    /**
     * Opens the products tab and shows the working directory message unless the current popover
     * already shows a message with the same id.
     */
    private void forceOpenCustomWorkingDirectoryMessage(NotificationMessage workingDirMessage) {
        if (currentPopoverPresenter == null || !currentPopoverPresenter.getNotificationMessage().getId().equals(workingDirMessage.getId())) {
            forceShowProductsTab();
            getServiceProvider().getService(ProductsCoordinator.class).showCustomWorkingDirMessage(workingDirMessage);
        }
    }

    private void forceShowNotificationsTab() {
        getServiceProvider().getService(StatusViewPresenterProvider.class).openSelectedNavigationPanel(StatusViewTabEnum.NOTIFICATIONS);
    }

    private void forceShowProductsTab() {
        getServiceProvider().getService(StatusViewPresenterProvider.class).openSelectedNavigationPanel(StatusViewTabEnum.PRODUCTS);
    }

    /**
     * model.setSelection returns the index the view should highlight. The first call sets the
     * model's selection even when there is no view.
     */
    private void selectMessage(NotificationMessage message) {
        getModel().ifPresent(model -> {
            model.setSelection(message);
            getView().ifPresent(view -> view.selectAlertAtIndex(model.setSelection(message)));
        });
    }

    /**
     * Returns the existing welcome alert, or creates one and adds it through addAlert.
     */
    private NotificationMessage addWelcomeMessageIfNecessary() {
        NotificationMessage welcomeMessage = this.getWelcomeMessage();
        if (welcomeMessage == null) {
            welcomeMessage = addWelcomeMessage();
        }
        return welcomeMessage;
    }

    private NotificationMessage addWelcomeMessage() {
        NotificationMessage welcomeMessage = NotificationMessageUtils.newWelcomeMessage(getServiceProvider());
        addAlert(welcomeMessage);
        return welcomeMessage;
    }

    /**
     * Clears currentPopoverPresenter even without a view, so later handlers treat no popover as
     * open.
     */
    public void hidePopover() {
        getView().ifPresent(PopoverDisplayingView::hidePopover);
        currentPopoverPresenter = null;
    }

    private ToolStateService getToolStateService() {
        return getServiceProvider().getService(ToolStateService.class);
    }

    private PluginStateService getPluginStateService() {
        return getServiceProvider().getService(PluginStateService.class);
    }

    /**
     * Linear scan that returns the first welcome alert, or null when there is none or no model.
     */
    private NotificationMessage getWelcomeMessage() {
        if (getModel().isPresent()) {
            NotificationsTabModel model = getModel().get();
            for (NotificationMessage message : model.getAlerts()) {
                if (message.isWelcomeMessage()) {
                    return message;
                }
            }
        }
        return null;
    }
}
