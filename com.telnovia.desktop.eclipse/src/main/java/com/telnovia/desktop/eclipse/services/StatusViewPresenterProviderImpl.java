/*
 * Eclipse side of the status view presenter: it opens the status view on the main thread and
 * decides whether the presenter shows a warning for an error state, checking workspace projects in
 * the no-project case. Selecting a navigation panel first opens the view, then asks the presenter
 * to select the pane.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.models.view.ErrorStateEnum;
import com.telnovia.desktop.core.models.view.StatusViewTabEnum;
import com.telnovia.desktop.core.scan.AbstractStatusViewPresenterProvider;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.EclipseIDE;

import java.util.concurrent.ExecutionException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.jetbrains.annotations.NotNull;

public class StatusViewPresenterProviderImpl extends AbstractStatusViewPresenterProvider {
    private static final CSLogger logger = Logger.getLogger(StatusViewPresenterProviderImpl.class.getName());

    public StatusViewPresenterProviderImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public void showStatusView() {
        try {
            // SWT views must be opened from the UI thread, so the call goes through
            // Threading.runOnMainThread; a failure there is logged rather than thrown.
            Threading.runOnMainThread(aVoid -> {
                EclipseIDE.showView("com.telnovia.desktop.eclipse.ui.views.StatusView");
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Unable to open overview tab", e);
        }
    }

    @Override
    public void updateStatusView(ErrorStateEnum errorStateEnum) {
        // Starts true, so every state other than NoProjectOpen shows its warning.
        boolean shouldShowWarning = true;
        switch (errorStateEnum) {
            case NoProjectOpen:
                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                IProject[] projectsInWorkspace = workspace.getRoot().getProjects();
                // A null project array shows the warning and returns before updateWarningMessage,
                // so the message text is left as it was.
                if (projectsInWorkspace == null) {
                    getPresenter().showOrHideWarningMessage(true);
                    return;
                }
                // The loop stops at the first open project; with three projects where the second
                // is open, the flag turns false at index 1 and the warning is hidden, while an
                // empty workspace leaves the flag true.
                for (int i = 0; shouldShowWarning && i < projectsInWorkspace.length; i++) {
                    shouldShowWarning &= !projectsInWorkspace[i].isOpen();
                }
                break;
            default:
                break;
        }

        getPresenter().updateWarningMessage(errorStateEnum);
        getPresenter().showOrHideWarningMessage(shouldShowWarning);
    }

    @Override
    public void openSelectedNavigationPanel(StatusViewTabEnum paneEnum) {
        showStatusView();
        getPresenter().selectNavigationPanel(paneEnum);
    }
}
