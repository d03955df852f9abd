/*
 * Maps an issues tab to the presenter that drives it, and binds views to those presenters. The
 * code-analysis and open-source presenters are built lazily on first request and then reused. The
 * local and team presenters exist only after their setters are called and stay null until then.
 * When passed null, both lookup methods fall back to the tab that IssueTabService reports as
 * active. bindToIssuesView uses the same lookup, attaches the view, and loads it with every issue
 * IssueCoordinator holds for that tab.
 */
package com.telnovia.desktop.core.services.impl;

import com.telnovia.desktop.core.issues.presenters.TeamViewPresenter;
import com.telnovia.desktop.core.issues.presenters.localView.LocalViewPresenter;
import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.issues.SASTIssue;
import com.telnovia.desktop.core.models.issues.SCAIssue;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.view.IssuesScanView;
import com.telnovia.desktop.core.models.view.IssuesView;
import com.telnovia.desktop.core.scan.IssueCoordinator;
import com.telnovia.desktop.core.scan.IssueTabService;
import com.telnovia.desktop.core.scan.view.AbstractIssuesScanViewPresenter;
import com.telnovia.desktop.core.scan.view.AbstractIssuesViewPresenter;
import com.telnovia.desktop.core.scan.view.SASTIssuesViewPresenter;
import com.telnovia.desktop.core.scan.view.SCAIssuesViewPresenter;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.IssuesPresenterProvider;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IssuesPresenterProviderImpl extends ProviderBase implements IssuesPresenterProvider {
    /**
     * Created without a view by the matching getter on first use, then returned unchanged on every
     * later call.
     */
    private SASTIssuesViewPresenter sastIssuesPresenter;
    private SCAIssuesViewPresenter scaIssuesPresenter;
    /**
     * Held only once they are set from outside; until then, lookups for the local and team tabs
     * return null.
     */
    private TeamViewPresenter teamViewPresenter;
    private LocalViewPresenter localViewPresenter;

    public IssuesPresenterProviderImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    /**
     * When a tab has no presenter, as with local or team before their setters run, the view is not
     * bound and nothing is loaded. The view is attached before updateIssues, so the issue list
     * reaches a presenter that already holds the new view. A null viewType is passed unchanged to
     * getAllIssues.
     */
    @Override
    public void bindToIssuesView(@NotNull IssuesView<?> view, CodeSightIssuesTab viewType) {
        AbstractIssuesViewPresenter presenter = getIssuesViewPresenterForTool(viewType);

        if (presenter != null) {
            presenter.setView(view);
            List<Issue> issues = getServiceProvider().getService(IssueCoordinator.class).getAllIssues(viewType);
            presenter.updateIssues(issues);
        }
    }

    @Override
    public void setTeamViewPresenter(TeamViewPresenter teamViewPresenter) {
        this.teamViewPresenter = teamViewPresenter;
    }

    @Override
    public void setLocalViewPresenter(LocalViewPresenter localViewPresenter) {
        this.localViewPresenter = localViewPresenter;
    }

    @Override
    public AbstractIssuesViewPresenter getIssuesViewPresenterForTool(CodeSightIssuesTab view) {
        // With no tab given, the lookup resolves the active tab, so an active local or team tab
        // yields its own presenter.
        if (view == null) {
            CodeSightIssuesTab activeTab = getServiceProvider().getService(IssueTabService.class).getActiveTab();
            if (activeTab != null) {
                return getIssuesViewPresenterForTool(activeTab);
            }
            return null;
        }
        switch (view) {
            case CODE_ANALYSIS:
                return getSASTIssuesViewPresenter();
            case OPEN_SOURCE_ANALYSIS:
                return getSCAIssuesViewPresenter();
            case LOCAL_VIEW:
                return getLocalViewPresenter();
            case TEAM_VIEW:
                return getTeamViewPresenter();
            default:
                return null;
        }
    }

    @Override
    public SASTIssuesViewPresenter getSASTIssuesViewPresenter() {
        // The presenter starts with no view; bindToIssuesView attaches one later through setView.
        if (sastIssuesPresenter == null) {
            sastIssuesPresenter = createSASTIssuesViewPresenter(null);
        }
        return sastIssuesPresenter;
    }

    @Override
    public SCAIssuesViewPresenter getSCAIssuesViewPresenter() {
        if (scaIssuesPresenter == null) {
            scaIssuesPresenter = createSCAIssuesViewPresenter(null);
        }
        return scaIssuesPresenter;
    }

    @Override
    public TeamViewPresenter getTeamViewPresenter() {
        // Returns whatever setTeamViewPresenter last stored, which is null if it was never called.
        return teamViewPresenter;
    }

    @Override
    public LocalViewPresenter getLocalViewPresenter() {
        return localViewPresenter;
    }

    @Override
    public AbstractIssuesScanViewPresenter getIssuesScanViewPresenterForTool(CodeSightIssuesTab view) {
        // Unlike getIssuesViewPresenterForTool, only the two scan tabs map to a presenter here.
        // LOCAL_VIEW and TEAM_VIEW fall to default and return null, even when they are reached
        // through the active tab.
        if (view == null) {
            CodeSightIssuesTab activeTab = getServiceProvider().getService(IssueTabService.class).getActiveTab();
            if (activeTab != null) {
                return getIssuesScanViewPresenterForTool(activeTab);
            }
            return null;
        }
        switch (view) {
            case CODE_ANALYSIS:
                return getSASTIssuesViewPresenter();
            case OPEN_SOURCE_ANALYSIS:
                return getSCAIssuesViewPresenter();
            default:
                return null;
        }
    }

    @NotNull
    private SASTIssuesViewPresenter createSASTIssuesViewPresenter(@Nullable IssuesScanView<SASTIssue> view) {
        // Both factory helpers hand the presenter this provider's own ServiceProvider, so
        // presenters and provider resolve services from the same instance.
        return new SASTIssuesViewPresenter(getServiceProvider(), view);
    }

    @NotNull
    private SCAIssuesViewPresenter createSCAIssuesViewPresenter(@Nullable IssuesScanView<SCAIssue> view) {
        return new SCAIssuesViewPresenter(getServiceProvider(), view);
    }
}
