package com.telnovia.desktop.core.services.view;

import com.telnovia.desktop.core.models.view.OverviewTabView;

import org.jetbrains.annotations.NotNull;

/**
 * Presenter that places the scan log inside the overview tab view.
 */
public interface ScanLogPresenterProvider {

    /**
     * Binds the scan log to the overview tab
     * @param view the overview tab view
     */
    void bindToScanLogToOverview(@NotNull OverviewTabView view);

}
