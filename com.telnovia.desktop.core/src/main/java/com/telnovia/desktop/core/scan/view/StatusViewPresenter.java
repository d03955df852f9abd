package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.models.view.ErrorStateEnum;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.StatusView;
import com.telnovia.desktop.core.models.view.StatusViewTabEnum;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.services.view.NotificationsPresenterProvider;
import com.telnovia.desktop.core.services.view.ProductsTabPresenterProvider;

import java.util.Optional;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Presents the status view, which has notifications and products tabs. One consumer switches
 * between the tabs and serves both selectNavigationPanel and the view's own selection callback,
 * which initView registers along with binding both tab presenters to the view. The constructor
 * passes no view, so every view call goes through getView().ifPresent and does nothing while no
 * view is present.
 */
public class StatusViewPresenter extends AbstractViewPresenter<StatusView, Model> {

    /**
     * Only NOTIFICATIONS and PRODUCTS are handled; any other tab value throws
     * IllegalStateException, but only when a view is present.
     */
    private Consumer<StatusViewTabEnum> onNavigationPanelSelected = paneEnum -> getView().ifPresent(view -> {
        switch (paneEnum) {
            case NOTIFICATIONS:
                view.showNotificationsTabView();
                break;
            case PRODUCTS:
                view.showProductsTabView();
                break;
            default:
                throw new IllegalStateException("Invalid component selected");
        }
    });

    public StatusViewPresenter(@NotNull ServiceProvider serviceProvider) {
        // An empty anonymous Model is enough, since this presenter keeps no model data.
        super(serviceProvider, null, new Model() {
        });
    }

    public void selectNavigationPanel(StatusViewTabEnum paneEnum) {
        onNavigationPanelSelected.accept(paneEnum);
    }

    public void showOrHideWarningMessage(boolean showWarning) {
        if (showWarning) {
            getView().ifPresent(StatusView::showWarningMessage);
        } else {
            getView().ifPresent(StatusView::hideWarningMessage);
        }
    }

    public void updateWarningMessage(ErrorStateEnum errorStateEnum) {
        getView().ifPresent(view -> view.updateWarningMessage(errorStateEnum));
    }

    @Override
    protected void initView(Model model) {
        super.initView(model);
        getView().ifPresent(view -> {
            // The view and selectNavigationPanel share the same consumer, so both switch tabs the
            // same way.
            view.setOnNavigationPanelSelectionAction(onNavigationPanelSelected);
            getServiceProvider().getService(NotificationsPresenterProvider.class)
                    .bindNotificationsTabToStatusView(view);
            getServiceProvider().getService(ProductsTabPresenterProvider.class)
                    .bindProductsTabToStatusView(view);
        });
    }

    public Optional<StatusView> getStatusView() {
        return getView();
    }
}
