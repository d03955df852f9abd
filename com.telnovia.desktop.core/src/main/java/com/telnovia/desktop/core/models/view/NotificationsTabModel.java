/*
 * Holds the Notifications tab's alerts keyed by message ID in insertion order, plus the selected
 * alert. Indexes are worked out on each call by copying the values into an immutable list and
 * searching it, so positions follow insertion order and shift down when an alert is removed. The
 * public lookups for setup errors and product messages are not synchronized themselves and take
 * the lock only inside each accessor they call.
 */
package com.telnovia.desktop.core.models.view;

import com.google.common.collect.ImmutableList;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The model for the Notifications tab.
 */
public class NotificationsTabModel implements Model {
    /**
     * LinkedHashMap keeps insertion order; re-adding an existing ID replaces the value but keeps
     * its original position.
     */
    private final LinkedHashMap<String, NotificationMessage> alerts;
    private       NotificationMessage                        selected;

    public NotificationsTabModel() {
        this.alerts = new LinkedHashMap<>();
    }

    public synchronized List<NotificationMessage> getAlerts() {
        // Returns a snapshot copy, so callers can iterate it while the map changes.
        return ImmutableList.copyOf(alerts.values());
    }

    public synchronized void addOrUpdateAlert(final NotificationMessage newAlert) {
        final String id = newAlert.getId();
        alerts.put(id, newAlert);
    }

    private synchronized int getIndexOfAlert(final NotificationMessage alert) {
        // Relies on NotificationMessage equality and gives -1 when the alert is absent or null.
        return getAlerts().indexOf(alert);
    }

    public synchronized void removeAlert(final NotificationMessage alert) {
        // Both positions are computed before the removal, because removing shifts the indexes
        // after it.
        final int index = getIndexOfAlert(alert);
        final int indexOfSelected = getIndexOfAlert(this.selected);

        // Clears the selection when the removed alert sits at the selected position.
        if (index == indexOfSelected) {
            this.selected = null;
        }

        final String id = alert.getId();
        alerts.remove(id);
    }

    public void removeSetupErrorNotification(final LicensedToolsConfig.Type tool) {
        // The count is re-read on each pass because removals shrink the map.
        for (int i = 0; i < this.getAlertsCount(); i++) {
            NotificationMessage message = this.getAlertAtIndex(i);
            if (message != null && message.isErrorState()) {
                // Only error-state messages for the given tool are removed; any other tool type
                // leaves every alert in place.
                if (message.isBlackDuckMessage() && tool == LicensedToolsConfig.Type.Blackduck) {
                    removeAlert(message);
                    // the next alert has moved into this index
                    i--;
                } else if (message.isSigmaMessage() && tool == LicensedToolsConfig.Type.Sigma) {
                    removeAlert(message);
                    i--;
                }
            }
        }
    }

    public synchronized int getSelectedIndex() {
        return getIndexOfAlert(this.selected);
    }

    public synchronized void setSelection(final int index) {
        // Only -1 and indexes at or past the end clear the selection.
        if (index == -1 || index >= getAlertsCount()) {
            selected = null;
            return;
        }

        final NotificationMessage message = getAlertAtIndex(index);
        this.setSelection(message);
    }

    private NotificationMessage getAlertAtIndex(final int index) {
        final List<NotificationMessage> alertList = getAlerts();
        // Returns null past the end instead of throwing, since the list is copied afresh on each
        // call and may be shorter than a count read earlier.
        if (alertList.size() <= index) {
            return null;
        }
        return alertList.get(index);
    }

    private synchronized int getAlertsCount() {
        return alerts.size();
    }

    /**
     * A null message leaves the current selection unchanged and returns -1.
     */
    public synchronized int setSelection(final NotificationMessage message) {
        if (message == null) {
            return -1;
        }

        this.selected = message;

        // Returns the new position, or -1 when the message is not among the alerts, though it is
        // still stored as the selection.
        return this.getSelectedIndex();
    }

    public synchronized NotificationMessage getSelectedAlert() {
        return selected;
    }

    /**
     * Scans in insertion order and returns the first match, or null; any tile other than Black
     * Duck or Coverity gets null.
     */
    public NotificationMessage getAuthOrToolSetupRelatedMessage(final ProductTileEnum productTileEnum) {
        final boolean isBlackDuck = (productTileEnum == ProductTileEnum.BLACKDUCK);
        final boolean isCoverity = (productTileEnum == ProductTileEnum.COVERITY);
        for (int i = 0; i < getAlertsCount(); i++) {
            final NotificationMessage message = getAlertAtIndex(i);
            // Matches error-state authentication or setup messages, and update-available messages
            // whatever their error state.
            if (message != null &&
                    ((message.isErrorState() && (
                            message.isAuthenticationError() ||
                                    message.isSetupMessage())) ||
                    message.isUpdateAvailableMessage())) {
                if (isBlackDuck && message.isBlackDuckMessage()) {
                    return message;
                }
                if (isCoverity && message.isCoverityMessage()) {
                    return message;
                }
            }
        }

        return null;
    }
}
