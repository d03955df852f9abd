/*
 * Presents the email verification popover. Listener wiring is delegated to an
 * EmailVerificationViewPresenter, which initView creates with the same view and model. Each parsed
 * notification gives the view a fresh EmailVerificationModel, then starts email retrieval and a
 * license status refresh.
 */
package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.view.EmailVerificationModel;
import com.telnovia.desktop.core.models.view.EmailVerificationPopoverView;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EmailVerificationPopoverPresenter
        extends PopoverPresenter<EmailVerificationPopoverView, EmailVerificationModel> {

    public static final String EMAIL_VERIFICATION_LINK_ID = "EMAIL_VERIFICATION_LINK_ID";

    /**
     * Null until initView runs with a view present.
     */
    EmailVerificationViewPresenter emailVerificationViewPresenter;

    public EmailVerificationPopoverPresenter(
            @NotNull ServiceProvider serviceProvider,
            @Nullable EmailVerificationPopoverView view,
            Runnable closeCallback) {
        super(serviceProvider, view, new EmailVerificationModel(), closeCallback);
    }

    @Override
    protected void initView(EmailVerificationModel model) {
        super.initView(model);
        getView().ifPresent(view -> {
            emailVerificationViewPresenter =
                    new EmailVerificationViewPresenter(getServiceProvider(), getView().get(), model);
            emailVerificationViewPresenter.bindListeners();
        });
    }

    @Override
    public void parseNotification(NotificationMessage notification) {
        super.parseNotification(notification);
        getView().ifPresent(view -> {
            view.setModel(new EmailVerificationModel());
            view.onRetrieveEmailAction();
            view.onRefreshLicenseStatusButtonClicked();
        });

    }

    /**
     * Calls Optional.get, so it throws NoSuchElementException when no model is present.
     */
    public EmailVerificationModel getEmailVerificationModel() {
        return getModel().get();
    }

}
