package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.messages.NotificationMessage;

import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * The connected platform's plug-in status, which contains the alerts that are displayed as table rows.
 */
public interface PluginStatusView extends PopoverDisplayingView<PluginStatusModel> {
    /**
     * The consumer receives the index of the double-clicked alert row.
     */
    void setOnMouseDoubleClickAction(@NotNull Consumer<Integer> onMouseDoubleClickAction);
    void selectAlertAtIndex(int index);

    /**
     * The list is expected in the same order as PluginStatusModel.getAlerts, so that row indexes
     * match the model.
     */
    void updateAlerts(List<NotificationMessage> alerts);

    int getSelectedAlertIndex();
    public void updateAlertsCount();
    public void setOnAlertsCountChanged(Consumer<Integer> onAlertsCountChanged);
}
