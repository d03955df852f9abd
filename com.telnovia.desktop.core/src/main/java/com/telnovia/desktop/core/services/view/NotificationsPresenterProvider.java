/*
 * Binds the notifications tab to a status view, which may be null.
 */
package com.telnovia.desktop.core.services.view;

import com.telnovia.desktop.core.models.view.StatusView;

import org.jetbrains.annotations.Nullable;

public interface NotificationsPresenterProvider {
    void bindNotificationsTabToStatusView(@Nullable StatusView statusView);
}
