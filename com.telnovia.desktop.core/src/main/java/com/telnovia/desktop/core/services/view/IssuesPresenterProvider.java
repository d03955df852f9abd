package com.telnovia.desktop.core.services.view;

import com.telnovia.desktop.core.issues.presenters.TeamViewPresenter;
import com.telnovia.desktop.core.issues.presenters.localView.LocalViewPresenter;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.view.IssuesView;
import com.telnovia.desktop.core.scan.view.AbstractIssuesScanViewPresenter;
import com.telnovia.desktop.core.scan.view.AbstractIssuesViewPresenter;
import com.telnovia.desktop.core.scan.view.SASTIssuesViewPresenter;
import com.telnovia.desktop.core.scan.view.SCAIssuesViewPresenter;

import org.jetbrains.annotations.NotNull;

/**
 * Gives access to the team and local presenters and picks the issues presenter that matches the
 * tab in use.
 */
public interface IssuesPresenterProvider {
    /**
     * Use setTeamViewPresenter, setLocalViewPresenter and getIssuesViewPresenterForTool instead
     *
     * Will bind the command and context menu controls in the issues view
     */
    @Deprecated
    void bindToIssuesView(@NotNull IssuesView<?> issuesView, CodeSightIssuesTab tabType);

    /**
     * Must be called before getIssuesViewPresenterForTool can resolve Team tabs.
     */
    void setTeamViewPresenter(TeamViewPresenter teamViewPresenter);

    /**
     * Must be called before getIssuesViewPresenterForTool can resolve Local Analysis tabs.
     */
    void setLocalViewPresenter(LocalViewPresenter localViewPresenter);

    /**
     * Works out what tab the user is in and returns the relevant issue view presenter.
     *
     * Only to be used in places where you can't determine which tab (Team or Local) it is
     *
     * If the tab is a Team tab it will return the underlying SAST/SCAIssuesViewPresenter through the IssuesViewController.
     * If the Tab is a Local Analysis tab it will return the underlying SAST/SCAIssue for the related scanType.
     *
     */
    AbstractIssuesViewPresenter getIssuesViewPresenterForTool(CodeSightIssuesTab codeSightIssuesTab);

    /**
     * Works out what tab the user is in and returns the relevant team view presenter.
     * If the Tab is a Local Analysis tab it will return the underlying SAST/SCAIssue for the related scanType.
     */
    AbstractIssuesScanViewPresenter getIssuesScanViewPresenterForTool(CodeSightIssuesTab codeSightIssuesTab);

    /**
     * Only to be used by the teamviewpresenter
     */
    SASTIssuesViewPresenter getSASTIssuesViewPresenter();

    /**
     * Only to be used by the teamviewpresenter
     */
    SCAIssuesViewPresenter getSCAIssuesViewPresenter();

    /**
     * Only to be used by the Navigation Panel
     */
    TeamViewPresenter getTeamViewPresenter();


    /**
     * Only to be used by the Navigation Panel
     */
    LocalViewPresenter getLocalViewPresenter();
}
