/*
 * Popover presenter for adding a license that hands the form's behaviour to an inner
 * AddLicenseViewPresenter, which shares its view and model. initView creates and binds that inner
 * presenter once a view exists. A notification asking to show the add-license form gives the view
 * a fresh, empty model before the base class handles it.
 */
package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.view.AddLicenseModel;
import com.telnovia.desktop.core.models.view.AddLicensePopoverView;
import com.telnovia.desktop.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AddLicensePopoverPresenter extends PopoverPresenter<AddLicensePopoverView, AddLicenseModel> {

    /**
     * Stays null until initView runs with a view present.
     */
    AddLicenseViewPresenter addLicenseViewPresenter;

    public AddLicensePopoverPresenter(@NotNull ServiceProvider serviceProvider, @Nullable AddLicensePopoverView view, Runnable closeCallback) {
        super(serviceProvider, view, new AddLicenseModel(), closeCallback);
    }

    @Override
    protected void initView(AddLicenseModel model) {
        super.initView(model);
        getView().ifPresent(view -> {
            addLicenseViewPresenter = new AddLicenseViewPresenter(getServiceProvider(), getView().get(), model);
            addLicenseViewPresenter.bindListeners();
        });
    }

    @Override
    public void parseNotification(NotificationMessage notification) {
        if (notification != null && notification.isShowAddLicense()) {
            // Only the view receives the new model; getAddLicenseModel still returns the model
            // created in the constructor.
            getView().ifPresent(view -> view.setModel(new AddLicenseModel()));
        }
        super.parseNotification(notification);
    }

    public AddLicenseModel getAddLicenseModel() {
        return getModel().get();
    }

    public AddLicenseViewPresenter getAddLicenseViewPresenter() {
        return addLicenseViewPresenter;
    }

}
