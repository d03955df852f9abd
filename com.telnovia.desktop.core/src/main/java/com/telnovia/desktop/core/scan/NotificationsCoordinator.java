/*
 * Contract for the notification area. It adds or updates alerts, shows or hides the message
 * popover, and opens the alert tied to an auth or tool-setup tile. It also removes a tool type's
 * setup error and exposes the underlying NotificationsTabPresenter.
 */
package com.telnovia.desktop.core.scan;

import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.view.ProductTileEnum;
import com.telnovia.desktop.core.scan.view.NotificationsTabPresenter;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

public interface NotificationsCoordinator {

    void addOrUpdateAlert(NotificationMessage notificationMessage);

    void hideNotificationMessagePopover();

    void openAuthOrToolSetupRelatedAlert(ProductTileEnum displayType);

    void forceShowNotificationMessagePopover(NotificationMessage message);

    void removeSetupErrorNotification(LicensedToolsConfig.Type type);

    NotificationsTabPresenter getNotificationsTabPresenter();
}
