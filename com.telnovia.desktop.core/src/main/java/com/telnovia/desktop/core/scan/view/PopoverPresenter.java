/*
 * Base for a popover tied to one notification message. The owner passes a close callback, which
 * the view's close action runs, and parseNotification stores the message and shows or hides the
 * close button to match it.
 */
package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.PopoverView;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PopoverPresenter<TView extends PopoverView<TModel>, TModel extends Model> extends AbstractViewPresenter<TView, TModel> {
    private NotificationMessage notification;
    private final Runnable closeCallback;

    protected PopoverPresenter(@NotNull ServiceProvider serviceProvider, @Nullable TView view, @Nullable TModel model, Runnable closeCallback) {
        super(serviceProvider, view, model);
        this.closeCallback = closeCallback;
    }

    @Override
    protected void initView(TModel model) {
        super.initView(model);
        getView().ifPresent(view -> view.setOnCloseAction(this::closeAction));
    }

    /**
     * getNotificationMessage returns null until this has been called.
     */
    public void parseNotification(NotificationMessage notification) {
        this.notification = notification;
        setCloseButtonVisible(isCloseable(notification));
    }

    public void setCloseButtonVisible(boolean isVisible) {
        getView().ifPresent(view -> view.setCloseButtonVisible(isVisible));
    }

    protected NotificationMessage getNotificationMessage() {
        return notification;
    }

    private void closeAction() {
        closeCallback.run();
    }

    /**
     * A null message counts as closeable. For example, a setup message that is not an auth error
     * and has isLocalToolsFound false gives false, which hides the close button, while an auth
     * error with the same flags stays closeable.
     */
    protected boolean isCloseable(NotificationMessage message) {
        if (message == null) {
            return true;
        }

        if (!message.isAuthenticationError() && message.isSetupMessage() && !message.isLocalToolsFound()) {
            return false;
        }

        return true;
    }
}
