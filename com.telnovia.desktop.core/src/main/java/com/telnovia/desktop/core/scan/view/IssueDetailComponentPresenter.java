/*
 * Wires the user actions of the issue details component to application services: selecting an
 * occurrence, dismissing, opening links, reselecting, showing the installed-version notification
 * and retrying a single-file scan. All of this wiring happens in initView, and only when a view is
 * attached. Each handler looks up its service from the service provider when it fires instead of
 * holding a reference. The model is a Coverity issue, and the occurrence handler changes its
 * selected occurrence before it asks the selection service to refresh.
 */
package com.telnovia.desktop.core.scan.view;

import com.google.common.collect.ImmutableSet;
import com.telnovia.desktop.core.models.issues.CoverityIssue;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.desktop.core.models.utils.NotificationMessageUtils;
import com.telnovia.desktop.core.models.view.IssueDetailsComponent;
import com.telnovia.desktop.core.models.view.StatusViewTabEnum;
import com.telnovia.desktop.core.scan.EventSelectionService;
import com.telnovia.desktop.core.scan.IssueSelectionService;
import com.telnovia.desktop.core.scan.NotificationsCoordinator;
import com.telnovia.desktop.core.scan.ScanService;
import com.telnovia.desktop.core.services.DialogService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.ViewService;
import com.telnovia.desktop.core.services.WebBrowserService;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.services.view.StatusViewPresenterProvider;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IssueDetailComponentPresenter extends AbstractViewPresenter<IssueDetailsComponent, CoverityIssue> {
    private static CSLogger logger = Logger.getLogger(IssueDetailComponentPresenter.class.getName());

    public IssueDetailComponentPresenter(@NotNull ServiceProvider serviceProvider, @Nullable IssueDetailsComponent view, @Nullable CoverityIssue model) {
        super(serviceProvider, view, model);
    }

    @Override
    protected void initView(CoverityIssue model) {
        super.initView(model);
        getView().ifPresent(view -> {
            // The model's selected occurrence is set before the refresh is requested, so the
            // refresh follows the change. If no model is attached, only the refresh runs.
            view.setOnOccurrenceSelected(index -> {
                getModel().ifPresent(m -> m.setSelectedOccurrence(index));
                getServiceProvider().getService(IssueSelectionService.class).refreshSelectedIssueAsync(false);
            });
            // The dismiss dialog is opened for the issue's parent, not for the item passed to the
            // handler.
            view.setOnIssueDismissed(issue -> getServiceProvider().getService(DialogService.class).showDismissDialog(issue.getParent()));
            view.setOnCweLinkSelected(url -> getServiceProvider().getService(WebBrowserService.class).browse(url));
            view.setOnELearningCourseSelected(url -> getServiceProvider().getService(WebBrowserService.class).browse(url));
            // Reselecting goes through the issue's main event and passes true to selectEventAsync.
            view.setOnReselectIssue(issue -> getServiceProvider().getService(EventSelectionService.class).selectEventAsync(issue.getMainEvent(), true));
            view.setOnContributingDetailsLinkClicked(ignored ->
                getServiceProvider().getService(ViewService.class).openContributingDetailsView()
            );
            // Forces the installed-version message popover first, then switches the status view to
            // its notifications panel.
            view.setOnInstalledVersionTextClicked(ignored -> {
                getServiceProvider().getService(NotificationsCoordinator.class)
                    .forceShowNotificationMessagePopover(NotificationMessageUtils.newInstalledVersionMessage(getServiceProvider()));
                getServiceProvider().getService(StatusViewPresenterProvider.class).openSelectedNavigationPanel(StatusViewTabEnum.NOTIFICATIONS);
            });
            view.setSingleFileScanRetryAction(this::retrySingleFileScan);
        });
    }

    /**
     * Requests a Fast-tier, user-triggered Coverity scan of this one file. The returned future is
     * not chained, so the retry action returns without waiting for the scan.
     */
    private void retrySingleFileScan(final Resource fileResource) {
        logger.info("User requested single file scan for file " + fileResource.getAbsolutePath());
        getServiceProvider().getService(ScanService.class).requestScanAsync(
            ImmutableSet.of(fileResource),
            RefreshResultsRequest.Tier.Fast,
            RefreshResultsRequest.Trigger.UserRequested,
            LicensedToolsConfig.Type.Coverity
        );
    }
}
