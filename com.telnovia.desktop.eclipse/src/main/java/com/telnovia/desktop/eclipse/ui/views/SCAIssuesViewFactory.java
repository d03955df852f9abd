/*
 * Eclipse view part for the open source issues. createPartControl makes an SCAIssuesViewImpl,
 * routes its issue count into the part title and binds the view through the shared
 * IssuesPresenterProvider to the OPEN_SOURCE_ANALYSIS tab. Focusing the part reports
 * OPEN_SOURCE_ANALYSIS as added and the code analysis and team tabs as removed. dispose releases
 * the view and clears the field before disposing the part itself.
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

public class SCAIssuesViewFactory extends ViewPart {
    public static final String ID = "com.telnovia.desktop.eclipse.ui.views.SCAIssuesViewFactory";
    private SCAIssuesViewImpl IssuesScanView;

    @Override
    public void createPartControl(Composite parent) {
        IssuesScanView = new SCAIssuesViewImpl(parent, Instant::now);
        IssuesScanView.setOnIssueCountChanged(this::setPartName);
        IssuesPresenterProvider presenterProvider = EclipseIDE.getServiceProvider().getService(IssuesPresenterProvider.class);
        // No presenter is created here, unlike the team view part; binding is left to the
        // provider.
        presenterProvider.bindToIssuesView(IssuesScanView, CodeSightIssuesTab.OPEN_SOURCE_ANALYSIS);
    }

    public void setFocus() {
        // The field is null before createPartControl and after dispose; then focus does nothing.
        if(IssuesScanView != null) {
            IssuesScanView.setFocus();
            ServiceProvider provider = EclipseIDE.getServiceProvider();
            provider.getService(IssueTabService.class).tabAdded(CodeSightTab.OPEN_SOURCE_ANALYSIS);
            provider.getService(IssueTabService.class).tabRemoved(CodeSightTab.CODE_ANALYSIS);
            provider.getService(IssueTabService.class).tabRemoved(CodeSightTab.TEAM_VIEW);
        }
    }

    @Override
    public void dispose() {
        if(IssuesScanView != null) {
            IssuesScanView.dispose();
            // Clearing the field makes a later setFocus or a second dispose skip the released
            // view.
            IssuesScanView = null;
        }

        super.dispose();
    }

    /**
     * The count fills the SCAIssueViewTitle pattern; a plain {0} there formats the number with
     * locale grouping, so 1234 shows as 1,234 in English.
     */
    public void setPartName(int issueCount) {
        super.setPartName(MessageFormat.format(Messages.getMessage("SCAIssueViewTitle"), issueCount));
    }
}
