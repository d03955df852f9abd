/*
 * Implements ViewService by asking EclipseIDE to show or create workbench views. Each view is
 * named by a fully qualified id string, so renaming a view means updating the matching literal
 * here.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.tabs.CodeSightTab;
import com.telnovia.desktop.core.services.ViewService;
import com.telnovia.desktop.eclipse.EclipseIDE;

import org.jetbrains.annotations.NotNull;

public class EclipseViewService implements ViewService {
    @Override
    public void openContributingDetailsView() {
        EclipseIDE.showView("com.telnovia.desktop.eclipse.ui.views.ContributingDetailsViewFactory");
    }

    @Override
    public void selectCodeSightToolWindowTab(@NotNull CodeSightTab tab) {
    }

    @Override
    public void openCodeSightToolWindowTab(@NotNull CodeSightTab tab) {

    }

    @Override
    public void openIssuesView(CodeSightIssuesTab tab) {

    }
    
    /**
     * SAST and SCA issues each get their own view id, so the two views are created separately.
     */
    @Override
    public void createSASTIssuesView() {
        EclipseIDE.createView("com.telnovia.desktop.eclipse.ui.views.IssuesViewFactory");
    }

    @Override
    public void createSCAIssuesView() {
        EclipseIDE.createView("com.telnovia.desktop.eclipse.ui.views.SCAIssuesViewFactory");
    }
    
    /**
     * The status view id names the view class itself rather than a factory.
     */
    @Override
    public void createStatusView() {
        EclipseIDE.createView("com.telnovia.desktop.eclipse.ui.views.StatusView");
    }
}
