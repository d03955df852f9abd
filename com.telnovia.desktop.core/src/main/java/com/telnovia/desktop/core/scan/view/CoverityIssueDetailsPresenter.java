/*
 * Connects each user action in the Coverity issue details view to an application service once the
 * view is initialized with an issue. Choosing an occurrence writes its index into the presenter's
 * model and then asks IssueSelectionService to refresh the selected issue for that issue's tab.
 * Dismissal opens a dialog, CWE and e-learning links open in the browser, reselecting selects the
 * issue's main event, and the contributing-details link opens that view. Clicking the installed
 * version text forces a notification popover and then opens the products navigation panel.
 */
package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.models.issues.CoverityIssue;
import com.telnovia.desktop.core.models.utils.NotificationMessageUtils;
import com.telnovia.desktop.core.models.view.CoverityIssueDetailsView;
import com.telnovia.desktop.core.models.view.StatusViewTabEnum;
import com.telnovia.desktop.core.scan.EventSelectionService;
import com.telnovia.desktop.core.scan.IssueSelectionService;
import com.telnovia.desktop.core.scan.NotificationsCoordinator;
import com.telnovia.desktop.core.services.DialogService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.ViewService;
import com.telnovia.desktop.core.services.WebBrowserService;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.services.view.StatusViewPresenterProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CoverityIssueDetailsPresenter extends AbstractViewPresenter<CoverityIssueDetailsView, CoverityIssue> {
    public CoverityIssueDetailsPresenter(@NotNull ServiceProvider serviceProvider, @Nullable CoverityIssueDetailsView view, @Nullable CoverityIssue model) {
        super(serviceProvider, view, model);
    }

    @Override
    protected void initView(CoverityIssue model) {
        // The base initialization runs first, before the callbacks are attached.
        super.initView(model);

        this.getView().ifPresent(view -> {
            view.setOnOccurrenceSelected(index -> {
                // The model is updated before the refresh so that the refresh sees the newly
                // chosen occurrence; the tab comes from the model given to initView.
                this.getModel().ifPresent(m -> m.setSelectedOccurrence(index));
                this.getServiceProvider().getService(IssueSelectionService.class).refreshSelectedIssueAsync(false, model.getTab());
            });
            view.setOnIssueDismissed(i -> this.getServiceProvider().getService(DialogService.class).showDismissDialog(i));
            view.setOnCweLinkSelected(url -> this.getServiceProvider().getService(WebBrowserService.class).browse(url));
            view.setOnELearningCourseSelected(url -> this.getServiceProvider().getService(WebBrowserService.class).browse(url));
            // Reselecting works by selecting the issue's main event again, with the same true flag
            // the contributing-details presenter uses for event clicks.
            view.setOnReselectIssue(i -> this.getServiceProvider().getService(EventSelectionService.class).selectEventAsync(i.getMainEvent(), true));
            view.setOnContributingDetailsLinkClicked(() -> this.getServiceProvider().getService(ViewService.class).openContributingDetailsView());
            view.setOnInstalledVersionTextClicked(() -> {
                // The installed-version message is forced to show even if it would not otherwise
                // appear, and then the status view switches to its products tab.
                this.getServiceProvider().getService(NotificationsCoordinator.class).forceShowNotificationMessagePopover(NotificationMessageUtils.newInstalledVersionMessage(getServiceProvider()));
                getServiceProvider().getService(StatusViewPresenterProvider.class).openSelectedNavigationPanel(StatusViewTabEnum.PRODUCTS);
            });
        });
    }
}
