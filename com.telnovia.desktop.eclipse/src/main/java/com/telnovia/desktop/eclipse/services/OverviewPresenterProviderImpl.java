/*
 * Opens the Eclipse overview view and, on request, selects a navigation pane in it through the
 * presenter that the base class supplies.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.annotations.CovIgnoreTa;
import com.telnovia.desktop.core.models.view.OverviewPaneEnum;
import com.telnovia.desktop.core.scan.AbstractOverviewTabPresenterProvider;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.EclipseIDE;

import java.util.concurrent.ExecutionException;

import org.jetbrains.annotations.NotNull;

public class OverviewPresenterProviderImpl extends AbstractOverviewTabPresenterProvider {
    private static final com.telnovia.desktop.core.utils.log.CSLogger logger = Logger.getLogger(OverviewPresenterProviderImpl.class.getName());

    public OverviewPresenterProviderImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @CovIgnoreTa(author = "dev-b", cimpop = 360396, reason = "Cannot open view during tests")

    @Override
    public void showOverviewTab() {
        try {
            // Opening a view has to happen on the main thread; a failure there comes back as an
            // ExecutionException, which is logged, not rethrown.
            Threading.runOnMainThread(aVoid -> {
                EclipseIDE.showView("com.telnovia.desktop.eclipse.ui.views.OverviewView");
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Unable to open overview tab", e);
        }
    }

    @CovIgnoreTa(author = "dev-b", cimpop = 364572, reason = "Cannot open view during tests")
    @Override
    public void openSelectedNavigationPanel(OverviewPaneEnum paneEnum) {
        // The view is opened first so that the pane is selected in a visible tab.
        showOverviewTab();
        getPresenter().selectNavigationPanel(paneEnum);
    }
}
