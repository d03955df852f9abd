/*
 * Builds the welcome popover's link handlers and shows notification text as its title. initView
 * first lets PopoverPresenter do its setup, then creates one Runnable per link, seven in all, each
 * handing an address and a browse callback to UrlUtils.createUrlAndRun. It attaches them to the
 * view only when a view exists. parseNotification passes every message to the superclass first,
 * then copies a non-null message's description into the title.
 */
package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.WelcomeMessagePopoverView;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.URLService;
import com.telnovia.desktop.core.services.WebBrowserService;
import com.telnovia.desktop.core.utils.UrlUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WelcomeMessagePopoverPresenter extends PopoverPresenter<WelcomeMessagePopoverView, Model> {
    public WelcomeMessagePopoverPresenter(@NotNull ServiceProvider serviceProvider, @Nullable WelcomeMessagePopoverView view, Runnable onClose) {
        // PopoverPresenter takes a model, but this popover keeps no data of its own, so an empty
        // anonymous Model is passed and never read here.
        super(serviceProvider, view, new Model() {
        }, onClose);
    }

    @Override
    protected void initView(Model data) {
        super.initView(data);

        // Only the service is fetched here. Each quick-tour address is read inside its Runnable,
        // so it is looked up when the link is clicked, not when the view is set up.
        URLService urlService = getServiceProvider().getService(URLService.class);

        //when the code sight quick tour link was clicked
        Runnable onCodeSightQuickTourClicked = () -> UrlUtils.createUrlAndRun(
            urlService.getStandardEditionQuickTourAddress(),
            url -> getServiceProvider().getService(WebBrowserService.class).browse(url)
        );

        //when the coverity quick tour link was clicked
        Runnable onCoverityQuickTourClicked = () -> UrlUtils.createUrlAndRun(
                urlService.getCoverityQuickTourAddress(),
                url -> getServiceProvider().getService(WebBrowserService.class).browse(url)
        );

        //when there's a link to the blackduck quicktour
        Runnable onBlackDuckQuickTourClicked = () -> UrlUtils.createUrlAndRun(
                urlService.getBlackDuckQuickTourAddress(),
                url -> getServiceProvider().getService(WebBrowserService.class).browse(url)
        );

        //when there's a link to the manual scans documentation
        Runnable onManualScansDocLinkClicked = () -> UrlUtils.createUrlAndRun(
                "https://docs.vendor.example/bundle/codesight_latest/page/topics/coverity/r_code_sight_issues_sast.html",
                url -> getServiceProvider().getService(WebBrowserService.class).browse(url)
        );

        //when there's a link to the documentation
        Runnable onDocumentationLinkClicked = () -> UrlUtils.createUrlAndRun(
                "https://docs.vendor.example/bundle/codesight_latest/page/topics/welcome/c_code_sight_welcome.html",
                url -> getServiceProvider().getService(WebBrowserService.class).browse(url)
        );

        //when the SBOM email request link is clicked
        Runnable onSBOMEmailRequestClicked = () -> UrlUtils.createUrlAndRun(
                "mailto:sbom_request@vendor.example?subject=Code%20Sight%20SBOM%20Request",
                url -> getServiceProvider().getService(WebBrowserService.class).browse(url)
        );

        //when there's a link to the executive order
        Runnable onExecutiveOrderLinkClicked = () -> UrlUtils.createUrlAndRun(
                "https://www.whitehouse.gov/briefing-room/presidential-actions/2021/05/12/executive-order-on-improving-the-nations-cybersecurity/",
                url -> getServiceProvider().getService(WebBrowserService.class).browse(url)
        );

        // The view parameter is nullable; with no view, the handlers are built and then simply
        // dropped.
        getView().ifPresent(view -> {
            view.setOnCodeSightQuickTourLinkClicked(onCodeSightQuickTourClicked);
            view.setOnCoverityQuickTourLinkClicked(onCoverityQuickTourClicked);
            view.setOnBlackDuckQuickTourClicked(onBlackDuckQuickTourClicked);
            view.setOnManualScansDocLinkClicked(onManualScansDocLinkClicked);
            view.setOnDocumentationLinkClicked(onDocumentationLinkClicked);
            view.setOnSBOMEmailRequestClicked(onSBOMEmailRequestClicked);
            view.setOnExecutiveOrderLinkClicked(onExecutiveOrderLinkClicked);
        });
    }

    /**
     * Parses a notification
     *
     * @param notificationMessage the notification to parse
     */
    @Override
    public void parseNotification(NotificationMessage notificationMessage) {
        // The superclass sees every message, null included, before the null check here returns.
        super.parseNotification(notificationMessage);
        if (notificationMessage == null) {
            return;
        }

        // Only the title changes; for example, a message whose description is "Welcome" sets the
        // title to exactly that string.
        getView().ifPresent(view -> view.setTitleText(notificationMessage.getDescription()));
    }
}
