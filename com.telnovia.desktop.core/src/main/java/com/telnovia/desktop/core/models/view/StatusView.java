/*
 * Declares a view with notifications and products tabs, switched by a selection callback or
 * directly, that exposes each tab's view. The warning-message methods do nothing by default, so an
 * implementation may leave them out.
 */
package com.telnovia.desktop.core.models.view;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public interface StatusView extends View<Model> {
    void setOnNavigationPanelSelectionAction(@NotNull Consumer<StatusViewTabEnum> onNavigationPanelSelectionAction);

    void showNotificationsTabView();

    void showProductsTabView();

    NotificationsTabView getNotificationsTabView();

    ProductsTabView getProductsTabView();

    default void hideWarningMessage() {}
    default void showWarningMessage() {}
    default void updateWarningMessage(ErrorStateEnum currentErrorState){}
}
