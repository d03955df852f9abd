/*
 * Shows notification alerts in a tab and manages the one popover that can be open over it. Each
 * incoming message goes through addOrUpdateAlert. License-state messages are dropped, setup
 * messages are routed by their state to a handler, and all others are stored in the model. After
 * that, plugin-state listeners are notified. The model holds the alert list and the selection, and
 * updateAlertsInView copies both into the view. currentPopoverPresenter tracks the open popover;
 * the handlers read it to decide whether to forward a new message to that popover, replace it or
 * hide it. A controller startup failure forces a working-directory message through
 * forceShowNotificationMessagePopover.
 */
package com.telnovia.desktop.core.scan.view;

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

public class NotificationsTabPresenterCSSE extends AbstractViewPresenter<NotificationsTabView, NotificationsTabModel> {

	private static final CSLogger logger = Logger.getLogger(NotificationsTabPresenterCSSE.class);

	/**
	 * The popover that was last opened. It is set back to null only in hidePopover, so handlers
	 * that need the popover to be on screen also check view.isPopoverVisible().
	 */
	private PopoverPresenter<?, ?> currentPopoverPresenter;
	private boolean showDownloadFromError = false;

	public NotificationsTabPresenterCSSE(@NotNull ServiceProvider serviceProvider, @Nullable NotificationsTabView view) {
		super(serviceProvider, view, new NotificationsTabModel());

		// show popover when the controller fails to start
		PluginStateService stateService = serviceProvider.getService(PluginStateService.class);
		// The listener fires for every plugin state change, but only CONTROLLER_STARTUP_FAILED
		// builds and force-shows a message.
		stateService.addPluginStateChangedListener(stateChangedType -> {
			if (stateChangedType == PluginStateService.PluginStateTypeEnum.CONTROLLER_STARTUP_FAILED) {
				NotificationMessage startupErrorMessage = NotificationMessageUtils.newWorkingDirectoryMessage(getServiceProvider());
				forceShowNotificationMessagePopover(startupErrorMessage);
			}
		});
	}

	/**
	 * The factory is looked up from the service provider on every call rather than cached.
	 */
	private UiComponentFactory getUiComponentService() {
		return getServiceProvider().getService(UiComponentFactory.class);
	}

	@Override
	protected void initView(NotificationsTabModel model) {
		super.initView(model);

		getView().ifPresent(view -> {
			// A click on an alert selects it in the model and opens the popover that
			// setAlertPopover picks for it.
			view.setOnMouseClickAction(this::openAlertPopoverComponent);
			view.updateAlertsCount();
			// A selection index of -1 means nothing is selected. Otherwise the earlier selection
			// and its popover are restored when the view is attached.
			if (model.getSelectedIndex() != -1) {
				view.selectAlertAtIndex(model.getSelectedIndex());
				showPopoverForSelectedAlert();
			}
			// Selecting through the view only updates the model's selection; it opens no popover.
			view.setOnAlertSelected(index -> {
				getModel().ifPresent(mode -> mode.setSelection(index.intValue()));
			});
		});

	}

	private void showPopoverForSelectedAlert() {
		getModel().ifPresent(model -> getView().ifPresent(view -> {
			NotificationMessage selectedAlert = model.getSelectedAlert();
			this.showPopoverForAlert(selectedAlert);
		}));
	}

	/**
	 * The checks run in order, so a message that is both an update and an auth error gets the
	 * default popover. If no branch matches, currentPopoverPresenter keeps its earlier value, and
	 * the popover is still shown whenever that value is non-null.
	 */
	private void showPopoverForAlert(final NotificationMessage selectedAlert) {
		getModel().ifPresent(model -> getView().ifPresent(view -> {
			if (selectedAlert.isUpdateMessage()) {
				currentPopoverPresenter = getUiComponentService().showDefaultPopover(view, selectedAlert);
			} else if (selectedAlert.isAuthenticationError()) {
				currentPopoverPresenter = getUiComponentService().showAuthenticationPopover(view, selectedAlert, false);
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
		}));
	}

	public void openAuthOrToolSetupRelatedAlert(ProductTileEnum product) {
		getModel().ifPresent(model -> getView().ifPresent(view -> {
			NotificationMessage message = model.getAuthOrToolSetupRelatedMessage(product);
			if (message != null) {
				AuthenticationService authService = getServiceProvider().getService(AuthenticationService.class);
				LicensedToolsConfig.Type toolType = message.getToolType();
				boolean connectedServerFound = authService.getConnectedServerFoundForType(toolType);
				// If a connected server is known for the tool, setup is restarted in the
				// background and no popover opens. Update messages always open their popover.
				if (connectedServerFound && !message.isUpdateMessage()) {
					authService.setUpToolAsync(toolType, false, false);
				} else {
					this.showPopoverForAlert(message);
				}
			}

		}));
	}

	/**
	 * Only welcome and custom working-directory messages can be forced open. Any other type, or
	 * null, is only logged.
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

	public void addOrUpdateAlert(NotificationMessage notificationMessage) {
		// Filter out the CSSE license state messages.
		if (notificationMessage.isCSSELicenseStateMessage()) {
			return;
		}

		if (notificationMessage.isSetupMessage()) {
			handleSetupMessage(notificationMessage);
		} else {
			this.addAlert(notificationMessage);
		}

		// This runs after every message that was not dropped, including setup messages that
		// handleSetupMessage ignores because they have no state.
		getPluginStateService().notifyListenersOfStateChange(PluginStateService.PluginStateTypeEnum.UPDATE_WARNING_MSG);
	}

	private void handleSetupMessage(NotificationMessage notificationMessage) {
		if (!notificationMessage.hasState()) {
			logger.info("State was empty for a tool.setup message.");
			return;
		}

		// A success message can set the force-show flag for installed versions before the dispatch
		// below runs.
		if (notificationMessage.isSuccessState()) {
			ToolStateService toolStateService = getToolStateService();
			boolean toolVersionInstalled;
			// Take a Black Duck success message with a non-empty local tool version, while Black
			// Duck tools are not yet available locally but Coverity tools are. The result is true.
			// The else branch mirrors this with the two tools swapped.
			if (notificationMessage.isBlackDuckMessage()) {
				toolVersionInstalled = !notificationMessage.getLocalToolVersion().isEmpty()
						&& !toolStateService.isLocalBlackDuckToolsAvailable() && toolStateService.isLocalCoverityToolsAvailable();
			} else {
				toolVersionInstalled = !notificationMessage.getLocalToolVersion().isEmpty()
						&& !toolStateService.isLocalCoverityToolsAvailable() && toolStateService.isLocalBlackDuckToolsAvailable();
			}

			if (toolVersionInstalled) {
				getPluginStateService().setShouldForceShowInstalledVersionsMessage(true);
			}
		}

		// Only the first matching branch runs. A message that is both an update and an error is
		// therefore handled only as an update, and an installed message with no local tools only
		// sets the welcome flag.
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

	private void handleDownloadSetupMessage(NotificationMessage notificationMessage) {
		this.addAlert(notificationMessage);

		// Send download messages to Popover if it's already open
		this.getView().ifPresent(view -> Threading.runOnMainThreadAsync(unused -> {
			if (view.isPopoverVisible() && currentPopoverPresenter != null) {
				currentPopoverPresenter.parseNotification(notificationMessage);
			}
			return null;
		}));
	}

	private void handleErrorMessage(NotificationMessage notificationMessage) {
		handlePluginSideMessages();

		// These are atomics because the view lambda below cannot assign local variables.
		AtomicBoolean isUserViewingSameToolAuthError = new AtomicBoolean(false);
		AtomicBoolean isUserViewingAnAuthError = new AtomicBoolean(false);
		AtomicBoolean isUserViewingBeginningInstallation = new AtomicBoolean(false);
		this.getView().ifPresent(view -> {
			if (view.isPopoverVisible() && currentPopoverPresenter != null) {
				NotificationMessage currentNotificationMessage = currentPopoverPresenter.getNotificationMessage();
				if (notificationMessage.isAuthenticationError() && currentNotificationMessage.isAuthenticationError()) {
					isUserViewingAnAuthError.set(true);
					// "Same tool" is judged only by isBlackDuckMessage, so any two non-Black Duck
					// auth errors count as the same tool.
					if (currentNotificationMessage.isBlackDuckMessage() == notificationMessage.isBlackDuckMessage()) {
						isUserViewingSameToolAuthError.set(true);
					}
				}
				if (currentNotificationMessage.isBeginningInstallationMessage()
						&& currentNotificationMessage.isBlackDuckMessage() == notificationMessage.isBlackDuckMessage()) {
					isUserViewingBeginningInstallation.set(true);
				}
			}
		});

		// pass the error straight to the popover already showing this tool's auth error
		if (isUserViewingSameToolAuthError.get()) {
			// The error is forwarded to the popover already on screen and returns early, so no
			// alert is added to the list.
			currentPopoverPresenter.parseNotification(notificationMessage);
			return;
		}

		// A Black Duck auth error is kept out of the list when the cached entitlement says the
		// user is not entitled to Black Duck.
		boolean preventBlackDuckAuthErrorNotification = notificationMessage.isAuthenticationError()
				&& notificationMessage.isBlackDuckMessage()
				&& !getServiceProvider().getService(EntitlementService.class).getCachedProductEntitlement().isBlackDuckEntitled();

		if (!preventBlackDuckAuthErrorNotification) {
			addAlert(notificationMessage);
		}

		if (notificationMessage.isAuthenticationError()) {
			// A new auth popover opens only when the visible popover shows a
			// beginning-installation message for the same tool kind, and no auth error is on
			// screen.
			if (!isUserViewingAnAuthError.get() && isUserViewingBeginningInstallation.get()) {
				this.getView().ifPresent(view -> {
					currentPopoverPresenter = getUiComponentService().showAuthenticationPopover(view, notificationMessage, true);
					view.showPopover();
				});
			}
		} else if (currentPopoverPresenter != null
				&& currentPopoverPresenter.getNotificationMessage().isDownloadRelatedSetupMessage()) {
			// replace the download popover with the error
			this.getView().ifPresent(view -> currentPopoverPresenter = getUiComponentService().showDefaultPopover(view, notificationMessage));
		} else if (currentPopoverPresenter != null
				&& currentPopoverPresenter.getNotificationMessage().isAuthenticationError()
				&& currentPopoverPresenter.getNotificationMessage().getToolName().equals(notificationMessage.getToolName())) {
			// Only update the popover text when the tool name matches
			this.getView().ifPresent(view -> currentPopoverPresenter = getUiComponentService().showDefaultPopover(view, notificationMessage));
		}

		if (currentPopoverPresenter != null) {
			showDownloadFromError = true;
		}
	}

	private void handleSuccessMessage(NotificationMessage notificationMessage) {
		// close current popover in case its an error related message
		getView().ifPresent(view -> {
			// Only auth-error and download popovers are closed here, and only while they are
			// visible. Other popovers stay open after a success.
			if (view.isPopoverVisible() && currentPopoverPresenter != null
					&& (currentPopoverPresenter.getNotificationMessage().isAuthenticationError()
					|| currentPopoverPresenter.getNotificationMessage().isDownloadRelatedSetupMessage())) {
		 		hidePopover();
			}
		});

		// always remove the alert for a successful setup message
		getModel().ifPresent(model -> removeAlert(notificationMessage));

		handlePluginSideMessages();
	}

	private void handleUpdateMessage(NotificationMessage notificationMessage) {
		handlePluginSideMessages();

		addAlert(notificationMessage);
		getView().ifPresent(view -> {
			// A visible popover showing an update or a tool-download error is redrawn with the new
			// update message.
			if (view.isPopoverVisible() && currentPopoverPresenter != null
					&& (currentPopoverPresenter.getNotificationMessage().isUpdateMessage()
					|| currentPopoverPresenter.getNotificationMessage().isToolDownloadError())) {
				// clean the popover in case there was another message shown
				currentPopoverPresenter = getUiComponentService().showDefaultPopover(view, notificationMessage);
			} else if (currentPopoverPresenter != null) {
				NotificationMessage currentNotification = currentPopoverPresenter.getNotificationMessage();
				// If the popover is not visible, or shows some other message, it is hidden when it
				// belongs to the same tool kind and shows a setup message. The field is then
				// cleared even if nothing was on screen.
				if (currentNotification.isBlackDuckMessage() == notificationMessage.isBlackDuckMessage() && currentNotification.isSetupMessage()) {
					hidePopover();
				}
			}
		});
	}

	private void handlePluginSideMessages() {
		// A welcome alert is added only while at least one local tool is available. An existing
		// welcome alert is reused, never duplicated.
		boolean isAnyToolAvailable = this.getToolStateService().isAnyLocalToolAvailable();
		if (isAnyToolAvailable) {
			addWelcomeMessageIfNecessary();
		}
	}

	/**
	 * Unlike showPopoverForAlert, every path here assigns a presenter. The auth popover also
	 * receives isLocalToolsFound as its flag.
	 */
	private void setAlertPopover(NotificationsTabView view, NotificationMessage alert) {
		if (alert.isSetupMessage()) {
			if (alert.isDownloadRelatedSetupMessage()) {
				currentPopoverPresenter = getUiComponentService().showDownloadPopover(view, alert);
			} else if (alert.isErrorState()) {
				if (alert.isAuthenticationError()) {
					currentPopoverPresenter = getUiComponentService().showAuthenticationPopover(view, alert, alert.isLocalToolsFound());
				} else {
					currentPopoverPresenter = getUiComponentService().showDefaultPopover(view, alert);
				}
			} else {
				currentPopoverPresenter = getUiComponentService().showDefaultPopover(view, alert);
			}
		} else if (alert.isWelcomeMessage()) {
			currentPopoverPresenter = getUiComponentService().showWelcomePopover(view, alert);
		} else {
			currentPopoverPresenter = getUiComponentService().showDefaultPopover(view, alert);
		}
		view.showPopover();
	}

	/**
	 * Removes a single notification message.
	 *
	 * @param notificationMessage The one to remove.
	 */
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
	 * Installed-version, configuration and tool-available messages are never stored. The view is
	 * still refreshed for them.
	 */
	private void addAlert(NotificationMessage notificationMessage) {
		if (notificationMessage == null) {
			return;
		}

		getModel().ifPresent(model -> {
			if (!notificationMessage.isInstalledVersionMessage() && !notificationMessage.isCodeSightConfigurationMessage()
					&& !notificationMessage.isToolAvailableMessage()) {
				model.addOrUpdateAlert(notificationMessage);
			}
			updateAlertsInView();
		});
	}

	private void updateAlertsInView() {
		getModel().ifPresent(model -> getView().ifPresent(view -> {
			// The selection is read before the view's list is replaced, so it can be applied again
			// afterwards by matching the message.
			NotificationMessage selected = model.getSelectedAlert();
			view.updateAlerts(model.getAlerts());
			view.updateAlertsCount();
			if (selected != null) {
				selectMessage(selected);
			}
		}));
	}

	private void openAlertPopoverComponent(int index) {
		getModel().ifPresent(model -> {
			// Negative indexes are ignored, including -1 when nothing is selected.
			if (index < 0) {
				return;
			}

			model.setSelection(index);

			// Update-available alerts open the products tab instead of a popover.
			if (model.getSelectedAlert().isUpdateAvailableMessage()) {
				ProductsCoordinator coordinator = this.getServiceProvider().getService(ProductsCoordinator.class);
				coordinator.forceShowProductsTab();
			} else {
				getView().ifPresent(view -> setAlertPopover(view, model.getSelectedAlert()));
			}
		});
	}

	/**
	 * The order is: switch to the notifications tab, make sure a welcome alert exists, select it,
	 * open its popover, then clear the force-show flag so it is not forced again.
	 */
	private void forceOpenWelcomeMessage() {
		forceShowNotificationsTab();
		NotificationMessage welcomeMessage = addWelcomeMessageIfNecessary();
		AtomicReference<NotificationMessage> reference = new AtomicReference<>();
		reference.set(welcomeMessage);
		selectMessage(reference.get());
		this.getView().ifPresent(view -> {
			currentPopoverPresenter = getUiComponentService().showWelcomePopover(view, reference.get());
			view.showPopover();
		});
		getPluginStateService().setShouldForceShowWelcomeMessage(false);
	}

	private void forceOpenCustomWorkingDirectoryMessage(NotificationMessage workingDirMessage) {
		// if the same message is already shown in the popover, do not show it again
		boolean needsToForceShow = true;
		// Ids are compared against the current presenter even when its popover is not visible, so
		// a stale presenter with the same id also blocks the force-show.
		if (currentPopoverPresenter != null
				&& currentPopoverPresenter.getNotificationMessage().getId().equals(workingDirMessage.getId())) {
			needsToForceShow = false;
		}

		if (needsToForceShow) {
			forceShowProductsTab();
			ProductsCoordinator coordinator = getServiceProvider().getService(ProductsCoordinator.class);
			coordinator.showCustomWorkingDirMessage(workingDirMessage);
		}
	}

	private void forceShowNotificationsTab()  {
		StatusViewPresenterProvider svPresenterProvider = getServiceProvider().getService(StatusViewPresenterProvider.class);
		svPresenterProvider.openSelectedNavigationPanel(StatusViewTabEnum.NOTIFICATIONS);
	}

	private void forceShowProductsTab() {
		StatusViewPresenterProvider svPresenterProvider = getServiceProvider().getService(StatusViewPresenterProvider.class);
		svPresenterProvider.openSelectedNavigationPanel(StatusViewTabEnum.PRODUCTS);
	}

	/**
	 * setSelection(message) returns an index, and that index is passed to the view so the view
	 * highlights the same row the model selected.
	 */
	private void selectMessage(NotificationMessage message) {
		getModel().ifPresent(model -> {
			model.setSelection(message);
			getView().ifPresent(view -> {
				view.selectAlertAtIndex(model.setSelection(message));
			});
		});
	}

	private NotificationMessage addWelcomeMessageIfNecessary() {
		NotificationMessage welcome = getWelcomeMessage();
		if (welcome == null) {
			return addWelcomeMessage();
		} else {
			return welcome;
		}
	}

	private NotificationMessage addWelcomeMessage() {
		NotificationMessage welcomeMessage = NotificationMessageUtils.newWelcomeMessage(getServiceProvider());
		addAlert(welcomeMessage);
		return welcomeMessage;
	}

	/**
	 * Hides the popover in the view, if there is one, and always forgets the presenter, so later
	 * handlers treat no popover as open.
	 */
	public void hidePopover() {
		this.getView().ifPresent(PopoverDisplayingView::hidePopover);
		currentPopoverPresenter = null;
	}

	// util methods

	private ToolStateService getToolStateService() {
		return getServiceProvider().getService(ToolStateService.class);
	}

	private PluginStateService getPluginStateService() {
		return getServiceProvider().getService(PluginStateService.class);
	}

	/**
	 * Returns the first welcome alert in the model's list, or null when there is none or the model
	 * is absent.
	 */
	private NotificationMessage getWelcomeMessage() {
		NotificationMessage welcomeToolMessage = null;
		if (getModel().isPresent()) {
			NotificationsTabModel model = getModel().get();
			for (NotificationMessage alert : model.getAlerts()) {
				if (alert.isWelcomeMessage()) {
					welcomeToolMessage = alert;
					break;
				}
			}
		}
		return welcomeToolMessage;
	}

}
