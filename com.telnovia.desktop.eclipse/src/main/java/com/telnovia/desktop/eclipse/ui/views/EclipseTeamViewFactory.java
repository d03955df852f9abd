/*
 * Eclipse view part that builds the team view. createPartControl makes an EclipseTeamViewImpl,
 * routes its issue-count callback into the part title, registers a new TeamViewPresenter built
 * around that view, and binds the view to the TEAM_VIEW tab. Focusing the part reports the team
 * tab to the IssueTabService as added and the open source and code analysis tabs as removed.
 * dispose releases the view and clears the field before disposing the part itself.
 */
package com.telnovia.desktop.eclipse.ui.views;

import com.telnovia.desktop.core.issues.presenters.TeamViewPresenter;
import com.telnovia.desktop.core.issues.services.RemoteIssuesLoader;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.tabs.CodeSightTab;
import com.telnovia.desktop.core.scan.IssueTabService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.IssuesPresenterProvider;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.eclipse.EclipseIDE;

import java.text.MessageFormat;
import java.time.Instant;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class EclipseTeamViewFactory extends ViewPart {
    public static final String ID = "com.telnovia.desktop.eclipse.ui.views.EclipseTeamViewFactory";
    private EclipseTeamViewImpl eclipseTeamViewImpl;

    @Override
    public void createPartControl(Composite parent) {
        eclipseTeamViewImpl = new EclipseTeamViewImpl(parent, Instant::now);
        // The view reports counts through this callback, and setPartName puts each count into the
        // TeamViewTitle message.
        eclipseTeamViewImpl.setOnIssueCountChanged(this::setPartName);
        ServiceProvider provider = EclipseIDE.getServiceProvider();
        IssuesPresenterProvider presenterProvider = provider.getService(IssuesPresenterProvider.class);
        // The presenter sets up the view it is made with, so each new view gets its own.
        presenterProvider.setTeamViewPresenter(new TeamViewPresenter(provider, eclipseTeamViewImpl, new RemoteIssuesLoader(provider)));
        presenterProvider.bindToIssuesView(eclipseTeamViewImpl, CodeSightIssuesTab.TEAM_VIEW);
    }

    @Override
    public void setFocus() {
        // The field is null before createPartControl and after dispose, and then focusing does no
        // tab bookkeeping at all.
        if (eclipseTeamViewImpl != null) {
            eclipseTeamViewImpl.setFocus();
            ServiceProvider provider = EclipseIDE.getServiceProvider();
            provider.getService(IssueTabService.class).tabAdded(CodeSightTab.TEAM_VIEW);
            provider.getService(IssueTabService.class).tabRemoved(CodeSightTab.OPEN_SOURCE_ANALYSIS);
            provider.getService(IssueTabService.class).tabRemoved(CodeSightTab.CODE_ANALYSIS);
        }
    }
    @Override
    public void dispose() {
        if (eclipseTeamViewImpl != null) {
            eclipseTeamViewImpl.dispose();
            // Clearing the field makes a later setFocus or a second dispose skip the released
            // view.
            eclipseTeamViewImpl = null;
        }

        super.dispose();
    }

    /**
     * Takes Object so any count value the view passes can fill the pattern's argument.
     */
    public void setPartName(Object count) {
        super.setPartName(MessageFormat.format(Messages.getMessage("TeamViewTitle"), count));
    }
}
