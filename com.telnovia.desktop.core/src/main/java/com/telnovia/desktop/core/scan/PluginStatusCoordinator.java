package com.telnovia.desktop.core.scan;

import com.telnovia.desktop.core.models.messages.NotificationMessage;

/**
 * Status bar alerts and the popover that shows them.
 */
public interface PluginStatusCoordinator {
  /**
   * Adds or updates an alert in the status bar
   *
   * @param alert Alert to add to the status bar
   */
  void addOrUpdateAlert(NotificationMessage alert);

  /**
   * Hides the notification message popover in the status bar.
   */
  void hideNotificationMessagePopover();
}
