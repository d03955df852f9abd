/*
 * Shows a download popover whose view content is refreshed from each parsed notification.
 */
package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.view.DownloadPopoverView;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DownloadPopoverPresenter extends PopoverPresenter<DownloadPopoverView, Model> {

    public DownloadPopoverPresenter(
            @NotNull ServiceProvider serviceProvider,
            @Nullable DownloadPopoverView view,
            Runnable closeCallback) {
        // The presenter keeps no model state of its own, so it passes an empty anonymous Model.
        super(serviceProvider, view, new Model() {
        }, closeCallback);
    }

    @Override
    public void parseNotification(NotificationMessage notification) {
        super.parseNotification(notification);
        // The update is queued on the main thread through Fluent, so it may run after this method
        // returns.
        getView().ifPresent(view -> Fluent.beginOnMainThread().then((Runnable) () -> view.updateContent(notification)));
    }
}
