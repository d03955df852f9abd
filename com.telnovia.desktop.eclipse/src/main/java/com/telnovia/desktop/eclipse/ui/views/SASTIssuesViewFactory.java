/*
 * Eclipse view part for the code analysis issues. createPartControl makes a SASTIssuesViewImpl,
 * routes its issue count into the part title and binds the view through the shared
 * IssuesPresenterProvider to the CODE_ANALYSIS tab. Focusing the part reports CODE_ANALYSIS as
 * added and the open source and team tabs as removed. dispose releases the view and clears the
 * field before disposing the part itself.
 */
package com.telnovia.desktop.eclipse.ui.views;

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

public class SASTIssuesViewFactory extends ViewPart {
    public static final String ID = "com.telnovia.desktop.eclipse.ui.views.IssuesViewFactory";
    private SASTIssuesViewImpl IssuesScanView;

    @Override
    public void createPartControl(Composite parent) {
        IssuesScanView = new SASTIssuesViewImpl(parent, Instant::now);
        IssuesScanView.setOnIssueCountChanged(this::setPartName);
        IssuesPresenterProvider presenterProvider = EclipseIDE.getServiceProvider().getService(IssuesPresenterProvider.class);
        // Unlike the team view part, no presenter is created here; binding is left to the
        // provider.
        presenterProvider.bindToIssuesView(IssuesScanView, CodeSightIssuesTab.CODE_ANALYSIS);
    }

    @Override
    public void setFocus() {
        // The field is null before createPartControl and after dispose; then focus does nothing.
        if(IssuesScanView != null) {
            IssuesScanView.setFocus();
            ServiceProvider provider = EclipseIDE.getServiceProvider();
            provider.getService(IssueTabService.class).tabAdded(CodeSightTab.CODE_ANALYSIS);
            provider.getService(IssueTabService.class).tabRemoved(CodeSightTab.OPEN_SOURCE_ANALYSIS);
            provider.getService(IssueTabService.class).tabRemoved(CodeSightTab.TEAM_VIEW);
        }
    }

    @Override
    public void dispose() {
        if(IssuesScanView != null) {
            IssuesScanView.dispose();
            IssuesScanView = null;
        }

        super.dispose();
    }

    /**
     * The count fills the SASTIssuesViewTitle pattern; a plain {0} there formats the number with
     * locale grouping, so 1234 shows as 1,234 in English.
     */
    public void setPartName(int issueCount) {
        super.setPartName(MessageFormat.format(Messages.getMessage("SASTIssuesViewTitle"), issueCount));
    }
}
