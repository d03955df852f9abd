package com.telnovia.desktop.core.models.view;

import com.google.common.collect.ImmutableList;
import com.telnovia.desktop.core.models.messages.NotificationMessage;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The {@link View} model for a connected platform's {@link PluginStatusView}.
 */
public class PluginStatusModel implements Model {

    /**
     * The map is keyed by alert ID. LinkedHashMap keeps first-insertion order, so replacing an
     * alert with an existing ID keeps its position.
     */
    private final LinkedHashMap<String, NotificationMessage> alerts = new LinkedHashMap<>();

    public List<NotificationMessage> getAlerts() {
        // Each call returns a new immutable snapshot copy.
        return ImmutableList.copyOf(alerts.values());
    }

    /**
     * Adds (or updates, if there is an existing alert with the given ID) the {@link NotificationMessage} to the model.
     * If the new alert has the same ID as an existing alert, then it replaces the existing alert at the same index.
     *
     * @param newAlert The {@link NotificationMessage} to update in the model.
     */
    public void addOrUpdateAlert(NotificationMessage newAlert) {
        alerts.put(newAlert.getId(), newAlert);
    }

    public int getIndexOfAlert(NotificationMessage alert) {
        // The lookup uses NotificationMessage.equals against the current snapshot and returns -1
        // if there is no match. Because it builds a fresh copy, each call costs time linear in the
        // number of alerts.
        return getAlerts().indexOf(alert);
    }

    /**
     * Removes the {@link NotificationMessage} from the model if the message has the same ID as an alert in the model.
     *
     * @param messageToRemove The {@link NotificationMessage} to remove in the model.
     */
    public void removeAlert(NotificationMessage messageToRemove) {
        // Removal is by ID only, so any alert with the same ID is removed, even if its other
        // fields differ.
        alerts.remove(messageToRemove.getId());
    }
}
