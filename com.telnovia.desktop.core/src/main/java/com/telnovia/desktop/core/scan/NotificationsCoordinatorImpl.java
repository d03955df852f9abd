/*
 * Forwards each notification operation to one lazily created NotificationsTabPresenter and
 * connects that presenter to the notifications tab of a status view. The presenter starts with no
 * view; bindNotificationsTabToStatusView attaches one later. resetAsync discards the presenter, so
 * the next call creates a fresh one and the view must be bound again. Every method reaches the
 * presenter through getNotificationsTabPresenter rather than the field, so calls after a reset
 * still find a presenter.
 */
package com.telnovia.desktop.core.scan;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.view.NotificationsTabView;
import com.telnovia.desktop.core.models.view.ProductTileEnum;
import com.telnovia.desktop.core.models.view.StatusView;
import com.telnovia.desktop.core.scan.view.NotificationsTabPresenter;
import com.telnovia.desktop.core.services.PlugInStateProvider;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.services.view.NotificationsPresenterProvider;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NotificationsCoordinatorImpl extends ProviderBase implements NotificationsPresenterProvider, NotificationsCoordinator, PlugInStateProvider {

    /**
     * Null until first use and again after resetAsync.
     */
    private NotificationsTabPresenter presenter;

    public NotificationsCoordinatorImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public void bindNotificationsTabToStatusView(@Nullable StatusView view) {
        // A null status view is not dereferenced; null is passed on to setView instead.
        NotificationsTabView notificationsTabView = (view == null ? null : view.getNotificationsTabView());
        getNotificationsTabPresenter().setView(notificationsTabView);
    }

    @Override
    public void addOrUpdateAlert(NotificationMessage notificationMessage) {
        getNotificationsTabPresenter().addOrUpdateAlert(notificationMessage);
    }

    @Override
    public void openAuthOrToolSetupRelatedAlert(ProductTileEnum displayType) {
        getNotificationsTabPresenter().openAuthOrToolSetupRelatedAlert(displayType);
    }

    @Override
    public void hideNotificationMessagePopover() {
        getNotificationsTabPresenter().hidePopover();
    }

    @Override
    public void forceShowNotificationMessagePopover(NotificationMessage message) {
        getNotificationsTabPresenter().forceShowNotificationMessagePopover(message);
    }

    @Override
    public void removeSetupErrorNotification(LicensedToolsConfig.Type type) {
        getNotificationsTabPresenter().removeSetupErrorNotification(type);
    }

    @Override
    public NotificationsTabPresenter getNotificationsTabPresenter() {
        if (presenter == null) {
            // Built without a status view; binding happens separately through
            // bindNotificationsTabToStatusView.
            presenter = new NotificationsTabPresenter(getServiceProvider(), null);
        }

        return presenter;
    }

    @NotNull
    @Override
    public ListenableFuture<Void> resetAsync() {
        // Only drops the reference; the returned future is already complete, so callers waiting on
        // it do not block.
        presenter = null;

        return MoreFutures.immediateNull();
    }

}
