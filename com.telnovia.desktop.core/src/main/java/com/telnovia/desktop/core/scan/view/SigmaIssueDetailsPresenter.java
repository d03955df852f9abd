/*
 * Presents the details of one Sigma issue and connects the view's user actions to application
 * services. Picking an occurrence stores its index on the issue model and refreshes the selected
 * issue in the code-analysis tab. Dismissing opens the dismiss dialog, and reselecting selects the
 * issue's main event. The two links open the contributing-details view, or the installed-version
 * notification together with the products panel.
 */
package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.models.issues.SigmaIssue;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.utils.NotificationMessageUtils;
import com.telnovia.desktop.core.models.view.SigmaIssueDetailsView;
import com.telnovia.desktop.core.models.view.StatusViewTabEnum;
import com.telnovia.desktop.core.scan.EventSelectionService;
import com.telnovia.desktop.core.scan.IssueSelectionService;
import com.telnovia.desktop.core.scan.NotificationsCoordinator;
import com.telnovia.desktop.core.services.DialogService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.ViewService;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.services.view.StatusViewPresenterProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SigmaIssueDetailsPresenter
        extends AbstractViewPresenter<SigmaIssueDetailsView, SigmaIssue> {

    public SigmaIssueDetailsPresenter(@NotNull ServiceProvider serviceProvider,
            @Nullable SigmaIssueDetailsView view,
            @Nullable SigmaIssue issue) {
        super(serviceProvider, view, issue);
    }

    @Override
    protected void initView(SigmaIssue model) {
        super.initView(model);
        getView().ifPresent(view -> {
            view.setOnOccurrenceSelected(
                    (Integer index) -> {
                        // The index is stored on the model before the refresh, so the refresh runs
                        // against the newly chosen occurrence.
                        getModel().ifPresent(issue -> issue.setSelectedOccurrence(index));
                        getServiceProvider().getService(IssueSelectionService.class).refreshSelectedIssueAsync(false, CodeSightIssuesTab.CODE_ANALYSIS);
                    }
            );
            view.setOnIssueDismissed((mainEvent) -> {
                // The main event passed in by the view is handed to the dialog service, which runs
                // the dismissal dialog.
                getServiceProvider().getService(DialogService.class).showDismissDialog(mainEvent);
            });
            view.setOnReselectIssue((issue) -> {
                // Reselection goes through the event selection service using the issue's main
                // event, not the selected occurrence.
                getServiceProvider().getService(EventSelectionService.class).selectEventAsync(issue.getMainEvent(), true);
            });

            view.setOnContributingDetailsLinkClicked(() -> {
                getServiceProvider().getService(ViewService.class).openContributingDetailsView();
            });

            view.setOnInstalledVersionTextClicked(() -> {
                // Shows a popover built from the installed-version message, then switches the
                // status view's navigation to the products panel.
                getServiceProvider().getService(NotificationsCoordinator.class).forceShowNotificationMessagePopover(NotificationMessageUtils.newInstalledVersionMessage(getServiceProvider()));
                getServiceProvider().getService(StatusViewPresenterProvider.class).openSelectedNavigationPanel(StatusViewTabEnum.PRODUCTS);
            });
        });
    }
}
