/*
 * Drives an authentication popover. When the view is initialized it builds an
 * AuthenticationViewPresenter over the same view and model, and it routes tutorial link clicks to
 * the web browser service. parseNotification can seed the inner presenter's previous state from an
 * authentication-error setup message that arrives while no notification is held. It also fills the
 * auth page and the tool-available page from the message's content blocks, and reports a server
 * failure if authentication had already succeeded. Setup actions and authentication results are
 * forwarded to the inner presenter, so initView must run before those calls or parseNotification.
 */
package com.telnovia.desktop.core.scan.view;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.view.AuthenticationModel;
import com.telnovia.desktop.core.models.view.AuthenticationPopoverView;
import com.telnovia.desktop.core.models.view.AuthenticationView;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.URLService;
import com.telnovia.desktop.core.services.WebBrowserService;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.UrlUtils;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent;
import com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent.RemediationAction;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

public class AuthenticationPopoverPresenter extends PopoverPresenter<AuthenticationPopoverView, AuthenticationModel> {
    private static final CSLogger logger = Logger.getLogger(AuthenticationPopoverPresenter.class.getName());

    /**
     * Created in initView. parseNotification, setSetupAction and handleAuthenticationResultAsync
     * all dereference it, so it is null until the view has been initialized.
     */
    private AuthenticationViewPresenter authenticationViewPresenter;

    public AuthenticationPopoverPresenter(@NotNull ServiceProvider serviceProvider,
                                          @NotNull AuthenticationPopoverView view, Runnable closeCallback, LicensedToolsConfig.Type toolType) {
        // Starts with no user name or server URL, only the tool type; real values can arrive later
        // from a setup notification.
        super(serviceProvider, view, new AuthenticationModel(null, null, toolType), closeCallback);
    }

    @Override
    protected void initView(AuthenticationModel model) {
        super.initView(model);

        // The cast requires the popover view to also be an AuthenticationView, and get() requires
        // the view to be present at this point.
        authenticationViewPresenter = new AuthenticationViewPresenter(getServiceProvider(), (AuthenticationView) getView().get(), model);
        authenticationViewPresenter.bindListeners();
        getView().ifPresent(view -> view.setOnTutorialLinkClicked(this::openLink));
    }

    private void openLink(String urlString) {
        // UrlUtils builds the URL from the string, and the browser is opened only inside its
        // callback with that URL.
        UrlUtils.createUrlAndRun(urlString, u -> {
            getServiceProvider().getService(WebBrowserService.class).browse(u);
        });
    }

    @Override
    public void parseNotification(NotificationMessage notification) {
        // Previous state is seeded only while no notification is held. The check comes before
        // super.parseNotification, so it sees the state as it was before this message.
        if (getNotificationMessage() == null && notification.isSetupMessage() && notification.isAuthenticationError()) {
            authenticationViewPresenter.setPreviousState(new AuthenticationModel(notification.getUsername(), notification.getUrl(), notification.getToolType()));
            getView().ifPresent(view -> view.setModel(authenticationViewPresenter.getPreviousState()));
        }
        super.parseNotification(notification);

        AdditionalContent problemDetails = notification.getProblemDetails();
        if (problemDetails != null) {
            getView().ifPresent(view -> view.setAuthPageTitleAndIntro(problemDetails.getTitle(), problemDetails.getContent()));
        }

        AdditionalContent generalInfo = notification.getContentByID("general.info");
        // The tool-available page needs both a tour link and an install action, so content with
        // fewer than two remediation actions leaves it untouched.
        if (generalInfo != null && generalInfo.getRemediationActionsCount() >= 2) {
            boolean isBlackDuck = notification.isBlackDuckMessage();
            RemediationAction quickTour = NotificationMessage.getRemediationActionByID(generalInfo, "remediation.open.quick.tour");
            RemediationAction doInstall = NotificationMessage.getRemediationActionByID(generalInfo, "remediation.do.install");

            if (quickTour != null && doInstall != null) {
                String toolAvailablePageTourLinkText = quickTour.getContent();

                // Cuts the info text around the tour link text. For content "Take the tour now"
                // and link text "tour", the pieces are "Take the " and " now". When the link text
                // ends the content, only one piece comes back and the after-link part becomes
                // empty.
                String[] split = generalInfo.getContent().split(toolAvailablePageTourLinkText);
                String toolAvailablePageBeforeLink = split[0];
                String toolAvailablePageAfterLink = split.length > 1 ? split[1] : "";
                URLService urlService = getServiceProvider().getService(URLService.class);
                // Black Duck messages point to the Black Duck quick tour; every other message
                // points to the Coverity one.
                String toolAvailablePageTourLink = isBlackDuck ? urlService.getBlackDuckQuickTourAddress() : urlService.getCoverityQuickTourAddress();
                getView().ifPresent(view -> view.setToolAvailablePageTitleAndContent(generalInfo.getTitle(), toolAvailablePageBeforeLink,
                                                                                     toolAvailablePageTourLinkText, toolAvailablePageTourLink,
                                                                                     toolAvailablePageAfterLink, doInstall.getContent()));
            }
        }

        // An error notification that arrives after the inner presenter reported success is logged.
        // It is then shown as a server authentication failure for the notification's tool.
        if (authenticationViewPresenter.isAuthSuccessful()) {
            logger.info("Error message received after successful authentication: " + notification);
            getView().ifPresent(view -> view.showStatusText(Messages.getMessage("AuthenticationFailureWithServerText"), false, notification.getToolType()));
        }
    }

    public void setSetupAction(BiConsumer<LicensedToolsConfig.Type, Boolean> action) {
        authenticationViewPresenter.setSetupAction(action);
    }

    /**
     * The inner presenter does the result handling; this only returns its future.
     */
    public ListenableFuture<Void> handleAuthenticationResultAsync(String errorMessage, boolean isApplySelected, LicensedToolsConfig.Type toolType) {
        return authenticationViewPresenter.handleAuthenticationResultAsync(errorMessage, isApplySelected, toolType);
    }
}
