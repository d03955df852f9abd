package com.telnovia.desktop.core.services.view;

import com.telnovia.desktop.core.models.view.OverviewPaneEnum;
import com.telnovia.desktop.core.models.view.OverviewTabView;

import org.jetbrains.annotations.NotNull;

/**
 * Presenter for the overview tab; the view must be bound before the tab is shown or a pane is
 * opened.
 */
public interface OverviewTabPresenterProvider {

    /**
     * Binds the overview tab view to this presenter.
     * @param view the root view
     */
    void bindToOverviewTabView(@NotNull OverviewTabView view);

    /**
     * Shows the overview tab
     */
    void showOverviewTab();

    /**
     * Opens the navigation pane that matches the given overview pane value.
     */
    void openSelectedNavigationPanel(OverviewPaneEnum selectedAction);

}
