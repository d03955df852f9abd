/*
 * One object acts as notifications coordinator, presenter provider and plug-in state provider,
 * forwarding every notification operation to a NotificationsTabPresenterCSSE created on first use.
 * resetAsync drops that presenter, so the next call builds a fresh one with no view; a view bound
 * before the reset is not carried over, and bindNotificationsTabToStatusView must run again to
 * attach it.
 */
package com.telnovia.desktop.core.scan;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.view.NotificationsTabView;
import com.telnovia.desktop.core.models.view.ProductTileEnum;
import com.telnovia.desktop.core.models.view.StatusView;
import com.telnovia.desktop.core.scan.view.NotificationsTabPresenterCSSE;
import com.telnovia.desktop.core.services.PlugInStateProvider;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.services.view.NotificationsPresenterProvider;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NotificationsCoordinatorImplCSSE extends ProviderBase implements NotificationsPresenterProvider, NotificationsCoordinator, PlugInStateProvider {

    /**
     * Null before first use and after resetAsync; read only through getCSSEPresenter.
     */
    private NotificationsTabPresenterCSSE presenter;
    
    public NotificationsCoordinatorImplCSSE(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public void bindNotificationsTabToStatusView(@Nullable StatusView view) {
        // A null status view passes a null tab view on to the presenter.
        NotificationsTabView notificationsTabView = view == null ? null : view.getNotificationsTabView();
        getCSSEPresenter().setView(notificationsTabView);
    }

    @Override
    public void addOrUpdateAlert(NotificationMessage alert) {
        getCSSEPresenter().addOrUpdateAlert(alert);
    }

    @Override
    public void openAuthOrToolSetupRelatedAlert(ProductTileEnum product) {
        getCSSEPresenter().openAuthOrToolSetupRelatedAlert(product);
    }

    @Override
    public void hideNotificationMessagePopover() {
        getCSSEPresenter().hidePopover();
    }

    @Override
    public void forceShowNotificationMessagePopover(NotificationMessage message) {
        getCSSEPresenter().forceShowNotificationMessagePopover(message);
    }

    @Override
    public void removeSetupErrorNotification(LicensedToolsConfig.Type tool) {
        getCSSEPresenter().removeSetupErrorNotification(tool);
    }

    @Override
    public NotificationsTabPresenterCSSE getCSSEPresenter() {
        if (presenter == null) {
            // Created without a view; one is attached only through
            // bindNotificationsTabToStatusView.
            presenter = new NotificationsTabPresenterCSSE(getServiceProvider(), null);
        }
        return presenter;
    }

    @Override
    @NotNull
    public ListenableFuture<Void> resetAsync() {
        // Returns an already completed future, since discarding the presenter is the only reset
        // step.
        presenter = null;
        return MoreFutures.immediateNull();
    }
}
