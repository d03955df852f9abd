package com.telnovia.desktop.core.services.view;

import com.telnovia.desktop.core.models.view.OverviewTabView;

import org.jetbrains.annotations.NotNull;

/**
 * Presenter for plugin status inside the overview tab; bind it to the view first.
 */
public interface PluginStatusPresenterProvider {

    /**
     * Binds the plugin status to the overview tab
     * @param view the overview tab view
     */
    void bindToPluginStatusToOverview(@NotNull OverviewTabView view);

    /**
     * Forces the display of the welcome message
     */
    void forceOpenWelcomeMessage();

}
