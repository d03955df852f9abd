/*
 * Hosts the status panel as an Eclipse view part. createPartControl builds the panel, makes the
 * notifications alert count rename the part, and binds the presenter obtained from the service
 * provider. It then asks the entitlement service to broadcast the states for all products.
 * Disposal clears the panel reference, so a later setFocus does nothing.
 */
package com.telnovia.desktop.eclipse.ui.overview;

import com.telnovia.desktop.core.services.EntitlementService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEventFilter;
import com.telnovia.desktop.core.services.view.StatusViewPresenterProvider;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.eclipse.EclipseIDE;

import java.text.MessageFormat;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class StatusViewFactory extends ViewPart {

    public static final String VIEW_ID = "com.telnovia.desktop.eclipse.ui.views.StatusView";
    private EclipseStatusView view;

    @Override
    public void createPartControl(Composite parent) {
        ServiceProvider serviceProvider = EclipseIDE.getServiceProvider();
        this.view = new EclipseStatusView(parent);

        // The title hook is registered before the presenter is bound and before the broadcast
        // runs.
        view.getNotificationsTabView().setOnAlertsCountChanged(this::setPartName);
        StatusViewPresenterProvider presenterProvider = serviceProvider.getService(StatusViewPresenterProvider.class);
        presenterProvider.bindToStatusView(view);

        // Broadcast the current entitlement states for all products.
        EntitlementService entitlementService = serviceProvider.getService(EntitlementService.class);
        // Requests the state events for every product, not only for products whose state changed.
        entitlementService.broadcastEntitlementStateEvents(EntitlementStateEventFilter.ALL_PRODUCTS);
    }

    @Override
    public void setFocus() {
        if (view != null) {
            view.setFocus();
        }
    }

    @Override
    public void dispose() {
        if (view != null) {
            view.dispose();
            // Clearing the field makes later setFocus calls skip the disposed widget.
            view = null;
        }
        super.dispose();
    }

    public void setPartName(int count) {
        // The count goes into the StatusViewTitle pattern through MessageFormat, which formats it
        // as a locale-aware number, so 1234 may appear as "1,234".
        super.setPartName(MessageFormat.format(Messages.getMessage("StatusViewTitle"), count));
    }
}
