/*
 * Declares operations that select or open CodeSight tool window tabs, open specific issue views,
 * and create the SAST, SCA and status views.
 */
package com.telnovia.desktop.core.services;

import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.tabs.CodeSightTab;

import org.jetbrains.annotations.NotNull;

public interface ViewService {
    void selectCodeSightToolWindowTab(@NotNull CodeSightTab tab);

    void openCodeSightToolWindowTab(@NotNull CodeSightTab tab);

    void openIssuesView(CodeSightIssuesTab tab);

    void openContributingDetailsView();

    /**
     * The three create methods take no arguments, so each implementation decides where its view
     * goes.
     */
    void createSASTIssuesView();

    void createSCAIssuesView();

    void createStatusView();
}
