/*
 * Declares operations on a status view: binding a view that may be null, opening a navigation tab,
 * showing the view, updating it from an error state, and returning it.
 */
package com.telnovia.desktop.core.services.view;

import com.telnovia.desktop.core.models.view.ErrorStateEnum;
import com.telnovia.desktop.core.models.view.StatusView;
import com.telnovia.desktop.core.models.view.StatusViewTabEnum;

import org.jetbrains.annotations.Nullable;

public interface StatusViewPresenterProvider {

    void bindToStatusView(@Nullable StatusView statusView);

    void openSelectedNavigationPanel(StatusViewTabEnum tab);

    void showStatusView();

    void updateStatusView(ErrorStateEnum errorState);

    StatusView getStatusView();
}
