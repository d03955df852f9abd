/*
 * Contract for the Notifications tab view over NotificationsTabModel: callers register click,
 * count-change and selection handlers that receive integers, and push alert lists, selections and
 * count refreshes into the view.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.messages.NotificationMessage;

import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public interface NotificationsTabView extends PopoverDisplayingView<NotificationsTabModel> {
    void setOnMouseClickAction(@NotNull Consumer<Integer> onMouseClickAction);

    void selectAlertAtIndex(int index);

    void updateAlerts(List<NotificationMessage> alerts);

    int getSelectedAlertIndex();

    void updateAlertsCount();

    void setOnAlertsCountChanged(Consumer<Integer> onAlertsCountChanged);

    void setOnAlertSelected(Consumer<Integer> onAlertSelected);
}
