package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.view.PluginStatusModel;
import com.telnovia.desktop.core.models.view.PluginStatusView;
import com.telnovia.desktop.core.models.view.PopoverDisplayingView;
import com.telnovia.desktop.core.services.PluginStateService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.UiComponentFactory;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.utils.log.Logger;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Presenter for the plugin status alerts.
 * It keeps the list of alerts in the model and shows the matching popover
 * (welcome, download, authentication or default) for the selected alert.
 */
public class PluginStatusPresenter extends AbstractViewPresenter<PluginStatusView, PluginStatusModel> {
	private com.telnovia.desktop.core.utils.log.CSLogger logger = Logger.getLogger(PluginStatusPresenter.class.getName());

	private UiComponentFactory uiComponentService;
	private PopoverPresenter<?,?> currentPopoverPresenter;
	/**
	 * Set once an error popover is shown, and cleared when a download tip replaces that error
	 * popover, so the replacement happens at most once per error.
	 */
	private boolean showDownloadFromError = false;

	public PluginStatusPresenter(@NotNull ServiceProvider serviceProvider, @Nullable PluginStatusView view) {
		super(serviceProvider, view, new PluginStatusModel());
		this.uiComponentService = getServiceProvider().getService(UiComponentFactory.class);
	}

	@Override
	protected void initView(PluginStatusModel model) {
		super.initView(model);

		getView().ifPresent(view -> {
			view.setOnMouseDoubleClickAction(this::openAlertPopoverComponent);
			view.updateAlertsCount();
		});
	}

	/**
	 * Adds or updates a warning/error/successful alert in the list of alerts.
	 * A successful setup message removes its alert from the list.
	 * @param notificationMessage
	 */
	public void addOrUpdateAlert(NotificationMessage notificationMessage) {

		// Non-setup messages skip all popover handling and are only added to the alert list.
		if(notificationMessage.isSetupMessage()) {
			// A setup message without a state cannot be classified, so it is dropped before any
			// tool version or availability is recorded.
			if(!notificationMessage.hasState()) {
				logger.info("State was empty for a tool.setup message.");
				return;
			}

			updateToolsVersion(notificationMessage);

			// This is recorded for every setup message with a state; the success branch below
			// overrides it with true.
			getPluginStateService().setLocalToolsAvailable(notificationMessage.isLocalToolsFound());

			//update the component if it is already being shown and we're modifying the current alert
			if(notificationMessage.isUpdateAvailableMessage()) {
				addAlert(notificationMessage);

				//Hide popover if user is viewing an auth error popover, but a downloadable
				//tool is found.
				getView().ifPresent(view -> {
					// An update becoming available dismisses an open authentication popover, while
					// an open setup popover is replaced with one for the new message.
					if(view.isPopoverVisible() && currentPopoverPresenter != null && currentPopoverPresenter.getNotificationMessage().isAuthenticationError()) {
						hidePopover();
					} else if(view.isPopoverVisible() && currentPopoverPresenter != null && currentPopoverPresenter.getNotificationMessage().isSetupMessage()) {
						currentPopoverPresenter = uiComponentService.showDefaultPopover(view, notificationMessage);
					}
				});

			} else if(notificationMessage.isSuccessState()) {
				getPluginStateService().setLocalToolsAvailable(true);
				getView().ifPresent(view -> {
					if(view.isPopoverVisible() && currentPopoverPresenter != null && (currentPopoverPresenter.getNotificationMessage().isAuthenticationError() || currentPopoverPresenter.getNotificationMessage().isDownloadRelatedSetupMessage())) {
						hidePopover();
					}
				});

				// A successful setup removes its alert instead of adding one, so the list only
				// holds outstanding problems.
				getModel().ifPresent(model -> {
					model.removeAlert(notificationMessage);
					updateAlertsInView();
				});

				// always show the welcome message if flag is set
				if(getPluginStateService().shouldForceShowWelcomeMessage()) {
					forceOpenWelcomeMessage();

					//be sure to reset the util variable now
					getPluginStateService().setShouldForceShowWelcomeMessage(false);
				}

			} else if(notificationMessage.isErrorState()) {

				// AtomicBoolean lets the lambda pass a result out, since captured locals must be
				// effectively final.
				AtomicBoolean isUserViewingAuthError = new AtomicBoolean(false);
				getView().ifPresent(view -> {
					if(view.isPopoverVisible() && notificationMessage.isAuthenticationError() && currentPopoverPresenter != null && currentPopoverPresenter.getNotificationMessage().isAuthenticationError()) {
						isUserViewingAuthError.set(true);
					}
				});

				//Do not replace correct notification message if user is viewing an auth error.
				if(isUserViewingAuthError.get()) {
					currentPopoverPresenter.parseNotification(notificationMessage);
					return;
				}

				addAlert(notificationMessage);

				//Select current notification
				getView().ifPresent(view -> getModel().ifPresent(model -> view.selectAlertAtIndex(model.getIndexOfAlert(notificationMessage))));

				//Show the authentication tip only when no local tools are available
				if(notificationMessage.isAuthenticationError() && !notificationMessage.isLocalToolsFound()) {
					//Setup authentication popover
					getView().ifPresent(view -> {
						currentPopoverPresenter = uiComponentService.showAuthenticationPopover(view, notificationMessage);
						view.showPopover();
					});

				} else {
					// fallback for multiple download errors
					if(currentPopoverPresenter != null && currentPopoverPresenter.getNotificationMessage().isDownloadRelatedSetupMessage()) {
						getView().ifPresent(view -> currentPopoverPresenter = uiComponentService.showDefaultPopover(view, notificationMessage));
					}
				}

				//Remember that a popover was shown for an error, so a later download tip can replace it
				if(currentPopoverPresenter != null) {
					showDownloadFromError = true;
				}

			} else if(notificationMessage.isDownloadRelatedSetupMessage()) {
				//set flag so that when tools are valid, the welcome message is shown
				getPluginStateService().setShouldForceShowWelcomeMessage(true);

				addAlert(notificationMessage);

				getView().ifPresent(view -> {
					//If the download tip is already showing, just update the tip
					if(currentPopoverPresenter != null && view.isPopoverVisible() && currentPopoverPresenter.getNotificationMessage().isDownloadRelatedSetupMessage()) {
						currentPopoverPresenter.parseNotification(notificationMessage);
					} else if(notificationMessage.isLocalToolsFound() && (currentPopoverPresenter == null || !currentPopoverPresenter.getNotificationMessage().isUpdateAvailableMessage())) {
						//Local tools found: only replace a visible error popover with the download tip
						if(currentPopoverPresenter != null && view.isPopoverVisible() && currentPopoverPresenter.getNotificationMessage().isErrorState() && showDownloadFromError) {
							showDownloadFromError = false;
							getModel().ifPresent(model -> view.selectAlertAtIndex(model.getIndexOfAlert(notificationMessage)));
							currentPopoverPresenter = uiComponentService.showDownloadPopover(view, notificationMessage);
						}
					} else {
						// Without local tools, or when an update popover is current, the download
						// tip is forced open and selected.
						getPluginStateService().setLocalToolsAvailable(notificationMessage.isLocalToolsFound());
						getModel().ifPresent(model -> view.selectAlertAtIndex(model.getIndexOfAlert(notificationMessage)));
						currentPopoverPresenter = uiComponentService.showDownloadPopover(view, notificationMessage);
						view.showPopover();
					}
				});
			}
		} else {
			//Add warning message or relevant alerts
			addAlert(notificationMessage);
		}

		//update the AlertMessage state in the plugin service
		getPluginStateService().notifyListenersOfStateChange(PluginStateService.PluginStateTypeEnum.UPDATE_WARNING_MSG);
	}


	/**
	 * Sets the current tip that is displayed to the user.
	 * @param alert
	 */
	private void setAlertPopover(PluginStatusView notificationComponent, NotificationMessage alert) {
		// Download setup messages take precedence over their error state when picking the popover.
		if(alert.isSetupMessage()) {
			if(alert.isDownloadRelatedSetupMessage()) {
				currentPopoverPresenter = uiComponentService.showDownloadPopover(notificationComponent, alert);
			} else if(alert.isErrorState()) {
				if(alert.isAuthenticationError()) {
					currentPopoverPresenter = uiComponentService.showAuthenticationPopover(notificationComponent, alert);
				} else {
					currentPopoverPresenter = uiComponentService.showDefaultPopover(notificationComponent, alert);
				}
			} else {
				currentPopoverPresenter = uiComponentService.showDefaultPopover(notificationComponent, alert);
			}
		} else if(alert.isWelcomeMessage()) {
			currentPopoverPresenter = uiComponentService.showWelcomePopover(notificationComponent, alert);
		} else {
			currentPopoverPresenter = uiComponentService.showDefaultPopover(notificationComponent, alert);
		}

		//Show popover
		notificationComponent.showPopover();
	}

	private void addAlert(NotificationMessage msg) {
		getModel().ifPresent(model -> {
			model.addOrUpdateAlert(msg);
			updateAlertsInView();
		});
	}

	private void updateAlertsInView() {
		getModel().ifPresent(model -> getView().ifPresent(view -> {
			view.updateAlerts(model.getAlerts());
			view.updateAlertsCount();
		}));
	}

	//Action method when user double clicks a message
	private void openAlertPopoverComponent(int index) {
		getModel().ifPresent(model -> {
			// A negative index means nothing is selected; the index is otherwise assumed to be
			// within the alert list.
			if(index < 0) return;

			getView().ifPresent(view -> {
				setAlertPopover(view, model.getAlerts().get(index));
			});
		});
	}

	/**
	 * Open up the welcome message on action from other classes
	 */
	public void forceOpenWelcomeMessage() {
		NotificationMessage welcomeMessage = getWelcomeMessage();

		if(welcomeMessage != null) {
			getView().ifPresent(view -> {
				getModel().ifPresent(model -> view.selectAlertAtIndex(model.getIndexOfAlert(welcomeMessage)));
				currentPopoverPresenter = uiComponentService.showWelcomePopover(view, welcomeMessage);
				view.showPopover();
			});
		}
	}

	/**
	 * Hides the currently displayed popover.
	 */
	public void hidePopover() {
		getView().ifPresent(PopoverDisplayingView::hidePopover);
		// Clearing the reference keeps later checks from acting on a popover that is no longer
		// open.
		currentPopoverPresenter = null;
	}

	private PluginStateService getPluginStateService() {
		return getServiceProvider().getService(PluginStateService.class);
	}

	/**
	 * @return The first NotificationMessage that is a welcome message, or null if there is none.
	 */
	private NotificationMessage getWelcomeMessage() {
		if(getModel().isPresent()) {
			PluginStatusModel model = getModel().get();
			for(NotificationMessage msg : model.getAlerts()) {
				if(msg.isWelcomeMessage()) {
					return msg;
				}
			}
		}
		return null;
	}

	private void updateToolsVersion(NotificationMessage alert) {
		String toolVersion = alert.getLocalToolVersion();
		// The local tool version wins; the other version is used only when the local one is null
		// or empty.
		toolVersion = StringUtils.isEmpty(toolVersion) ? alert.getToolVersion() : toolVersion;
		getPluginStateService().setCoverityToolVersion(toolVersion);
	}
}
