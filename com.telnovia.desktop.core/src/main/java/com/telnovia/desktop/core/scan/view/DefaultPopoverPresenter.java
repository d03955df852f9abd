/*
 * Presents a notification popover. parseNotification fills the view's title, severity and
 * remediation sections from a NotificationMessage, records the tool type and the user and project
 * conf locations, and picks a close action. Remediation button clicks arrive as a content id and
 * are dispatched by a switch on a background thread. That switch reads the toolType field and
 * model paths stored by the last parseNotification, plus the scanned file path set through
 * setScannedFilePath. Ids the switch does not list go to the registered RemediationProvider
 * instances, which can also append content sections before they are rendered.
 */
package com.telnovia.desktop.core.scan.view;

import com.google.common.collect.ImmutableList;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.models.converters.scan.NotificationMessageToToolTypeConverter;
import com.telnovia.desktop.core.models.entitlement.Entitlement;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.products.strategies.ProductStrategy;
import com.telnovia.desktop.core.models.products.strategies.ProductStrategyProvider;
import com.telnovia.desktop.core.models.utils.NotificationMessageUtils;
import com.telnovia.desktop.core.models.view.DefaultPopoverModel;
import com.telnovia.desktop.core.models.view.DefaultPopoverView;
import com.telnovia.desktop.core.models.view.ProductTileEnum;
import com.telnovia.desktop.core.scan.NotificationsCoordinator;
import com.telnovia.desktop.core.scan.ProductsCoordinator;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.EditorService;
import com.telnovia.desktop.core.services.EntitlementService;
import com.telnovia.desktop.core.services.OpenPreferencePageService;
import com.telnovia.desktop.core.services.PluginStateService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.URLService;
import com.telnovia.desktop.core.services.WebBrowserService;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.providers.RemediationProvider;
import com.telnovia.desktop.core.utils.DesktopIOUtils;
import com.telnovia.desktop.core.utils.LoggerUtils;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.UrlUtils;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.CollectLogsRequest;
import com.telnovia.sig.desktop.controller.CollectLogsResponse;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.services.tool.SetupToolRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class DefaultPopoverPresenter extends PopoverPresenter<DefaultPopoverView, DefaultPopoverModel> {

    private static final CSLogger logger = Logger.getLogger(PopoverPresenter.class.getName());

    /**
     * Tool type of the last parsed notification; it stays Unknown until parseNotification runs
     * with a view present. Both isRemediationSupported and the background click handler read it,
     * so it must be set before sections are built and before any button is clicked.
     */
    private LicensedToolsConfig.Type toolType = LicensedToolsConfig.Type.Unknown;

    /**
     * Kept here as well as passed to the superclass so that defaultCloseAction can run it.
     */
    private final Runnable closeCallback;

    public DefaultPopoverPresenter(@NotNull ServiceProvider serviceProvider, DefaultPopoverView view,
                                   Runnable closeCallback) {
        super(serviceProvider, view, new DefaultPopoverModel(), closeCallback);
        this.closeCallback = closeCallback;

        // The handler fields below are instance initializers, which run after super returns and
        // before this body, so both consumers are already non-null when they are handed to the
        // view.
        getView()
                .ifPresent(view2 -> view2.setOnRemediationButtonClicked(onRemediationButtonClicked));
        getView()
                .ifPresent(view2 -> view2.setOnOpenFolderButtonClicked(onOpenFolderClicked));
    }

    @Override
    public void parseNotification(NotificationMessage notification) {
        super.parseNotification(notification);
        getView().ifPresent(view -> {
            // Recomputed for every notification; createContent depends on it through
            // isRemediationSupported, so this assignment must stay before createContent.
            toolType = new NotificationMessageToToolTypeConverter().convert(notification);

            AnalysisContextService acService = getServiceProvider().getService(AnalysisContextService.class);

            String title = notification.getFirstContentTitle();
            // An empty or null first content title falls back to the notification description.
            if (StringUtils.isEmpty(title)) {
                title = notification.getDescription();
            }
            view.setTitleAndSeverity(title, notification.getSeverity());

            createContent(notification);

            String userConfLocation = notification.getUserCoverityConfLocation();
            String projectConfLocation = notification.getProjectCoverityConfLocation();

            // An empty user location leaves any earlier model value in place, unlike the project
            // location below, which always receives a value.
            if (StringUtils.isNotEmpty(userConfLocation)) {
                getModel().ifPresent(model -> model.setUserCoverityConfLocation(userConfLocation));
            }

            // Without a project location in the notification, the project-level path from
            // AnalysisContextService is used instead.
            if (StringUtils.isEmpty(projectConfLocation)) {
                getModel().ifPresent(model -> model
                        .setProjectCoverityConfLocation(acService.getProjectLevelCoverityConfPath()));
            } else {
                getModel().ifPresent(model -> model.setProjectCoverityConfLocation(projectConfLocation));
            }

            // Component detail errors close by broadcasting HIDE_BLACKDUCK_POPOVER to plugin state
            // listeners rather than by running closeCallback.
            if (notification.isComponentDetailsError()) {
                view.setOnCloseAction(this::blackDuckErrorDetailsCloseAction);
            } else {
                view.setOnCloseAction(this::defaultCloseAction);
            }

        });
    }

    /**
     * Posts a beginning-installation alert; the Coverity type maps to the name coverity-analysis,
     * and every other type, Sigma and Unknown included, maps to blackduck.
     */
    private void addBeginningInstallationNotification(LicensedToolsConfig.Type toolType) {
        getServiceProvider()
                .getService(NotificationsCoordinator.class)
                .addOrUpdateAlert(NotificationMessageUtils.newBeginningInstallationMessage(getServiceProvider(),
                        toolType == LicensedToolsConfig.Type.Coverity ? "coverity-analysis" : "blackduck"));
    }

    /**
     * Runs the whole dispatch off the UI thread through Fluent, reading toolType at click time.
     * The setup request is built for every id, but only remediation.do.update sends it; each
     * listed case returns, and any other id falls through to the providers.
     */
    private final Consumer<String> onRemediationButtonClicked = remediationContentId -> Fluent.beginOnBackgroundThread()
            .then(((Runnable) () -> {
                AnalysisContextService acService = getServiceProvider().getService(AnalysisContextService.class);

                SetupToolRequest.Builder builder = SetupToolRequest.newBuilder()
                        .setContextId(acService.getContextId())
                        .setProjectRootPath(acService.getContextRoot());

                ProductStrategyProvider productStrategyProvider = getServiceProvider()
                        .getService(ProductStrategyProvider.class);

                // Unknown is not added, so in that case the request names no tool.
                if (toolType != LicensedToolsConfig.Type.Unknown) {
                    builder.addTool(toolType);
                }

                SetupToolRequest setupRequest = builder.build();

                switch (remediationContentId) {
                    // Opens a fixed help page in the web browser and does nothing else.
                    case "web.help.bd.url.requirements":
                        UrlUtils.createUrlAndRun("https://sig-product-docs.telnovia.com/bundle/codesight_latest/page/topics/administering/t_new_host_location_synopsys_detect.html", url ->
                                getServiceProvider().getService(WebBrowserService.class).browse(url));
                        return;
                    case "remediation.retry.download":
                        Entitlement entitlement = getServiceProvider().getService(EntitlementService.class)
                                .getCachedProductEntitlement();

                        // The strategy depends on tool and entitlement. Blackduck uses BLACKDUCK
                        // when entitled, else STANDARD_EDITION. Sigma uses COVERITY when
                        // Coverity-entitled, else STANDARD_EDITION. Any other type, Unknown
                        // included, retries Coverity through the COVERITY strategy.
                        if (toolType == LicensedToolsConfig.Type.Blackduck) {
                            if (entitlement.isBlackDuckEntitled()) {
                                productStrategyProvider.getProductStrategy(ProductTileEnum.BLACKDUCK)
                                        .retryDownload(LicensedToolsConfig.Type.Blackduck);
                            } else {
                                productStrategyProvider.getProductStrategy(ProductTileEnum.STANDARD_EDITION)
                                        .retryDownload(LicensedToolsConfig.Type.Blackduck);
                            }
                        } else if (toolType == LicensedToolsConfig.Type.Sigma) {
                            if (entitlement.isCoverityEntitled()) {
                                productStrategyProvider.getProductStrategy(ProductTileEnum.COVERITY)
                                        .retryDownload(LicensedToolsConfig.Type.Sigma);
                            } else {
                                productStrategyProvider.getProductStrategy(ProductTileEnum.STANDARD_EDITION)
                                        .retryDownload(LicensedToolsConfig.Type.Sigma);
                            }
                        } else {
                            productStrategyProvider.getProductStrategy(ProductTileEnum.COVERITY)
                                    .retryDownload(LicensedToolsConfig.Type.Coverity);
                        }

                        // After the retry, the products tab is forced open and the notification
                        // popover is hidden.
                        getServiceProvider().getService(ProductsCoordinator.class).forceShowProductsTab();
                        getServiceProvider().getService(NotificationsCoordinator.class).hideNotificationMessagePopover();
                        return;
                    case "remediation.skip.download":
                        Optional<ProductStrategy> productStrategyInOnboardingFlow =
                                productStrategyProvider.getProductStrategyInOnboardingFlow();

                        // Inside an onboarding flow, installation continues with the current tool
                        // type; otherwise the products tab is shown and both popovers are hidden.
                        if (productStrategyInOnboardingFlow.isPresent()) {
                            productStrategyInOnboardingFlow.get().continueOnboardingToolInstallFlow(toolType);
                        } else {
                            getServiceProvider().getService(ProductsCoordinator.class).forceShowProductsTab();
                            getServiceProvider().getService(ProductsCoordinator.class).hideCurrentPopover();
                            getServiceProvider().getService(NotificationsCoordinator.class).hideNotificationMessagePopover();
                        }
                        return;
                    case "remediation.do.update":
                        // The alert is posted before the asynchronous update, so when no tool
                        // service is available only the alert appears.
                        addBeginningInstallationNotification(toolType);

                        getServiceProvider()
                                .getService(ControllerClientService.class)
                                .getToolService()
                                .ifPresent(toolService -> toolService.updateToolsAsync(setupRequest));
                        return;
                    case "remediation.open.user.conf":
                        // Opens the path stored by parseNotification; the user path is the last
                        // non-empty value a notification supplied, or unset if none did.
                        getModel().ifPresent(
                                model -> getServiceProvider().getService(EditorService.class)
                                        .openTextEditor(model.getUserCoverityConfLocation(), true)
                        );
                        return;
                    case "remediation.open.project.conf":
                        getModel().ifPresent(
                                model -> getServiceProvider().getService(EditorService.class)
                                        .openTextEditor(model.getProjectCoverityConfLocation(), true)
                        );
                        return;
                    case "remediation.collect.diagnostics":
                        getModel().ifPresent(model -> {
                            CollectLogsRequest.Builder collectLogsRequestBuilder = CollectLogsRequest.newBuilder();

                            // The log files are read after setContextId has run. On IOException
                            // the request therefore keeps the context id, carries no plugin log
                            // locations, and is still sent.
                            try {
                                collectLogsRequestBuilder
                                        .setContextId(acService.getContextId())
                                        .addAllAdditionalLocations(LoggerUtils.getAllPluginLogFiles());
                            } catch (IOException ioException) {
                                logger.error("Exception while exporting logs", ioException);
                            }

                            // The scanned file comes from setScannedFilePath; without one, only
                            // the logs are collected.
                            if (model.getScanFilePath() != null) {
                                collectLogsRequestBuilder.addScannedFiles(model.getScanFilePath());
                            }

                            // Without a diagnostic service nothing is sent. When the collectLogs
                            // future completes, the view label shows whether the status equals
                            // Success, along with the message and the archive location.
                            getServiceProvider()
                                    .getService(ControllerClientService.class)
                                    .getDiagnosticService()
                                    .ifPresent(diagnosticService ->
                                            MoreFutures.transform(
                                                    diagnosticService.collectLogs(collectLogsRequestBuilder.build()),
                                                    collectLogsResponse -> {
                                                        // Set the success/failure text
                                                        getView().ifPresent(v ->
                                                                v.setLastResponseExportLogsLabelContent(
                                                                        collectLogsResponse.getStatus().equals(CollectLogsResponse.Status.Success),
                                                                        collectLogsResponse.getMessage(),
                                                                        collectLogsResponse.getArchiveLocation()));
                                                        return null;
                                                    }));
                        });
                        return;
                    case "remediation.use.local.binary":
                        // Blackduck and Sigma open their rapid scan preference pages, and every
                        // other type opens the analysis settings page. isRemediationSupported
                        // already hides this action for those other types.
                        if (toolType == LicensedToolsConfig.Type.Blackduck) {
                            getServiceProvider()
                                    .getService(OpenPreferencePageService.class)
                                    .openPreferencePage(OpenPreferencePageService.PreferencePageEnum.RAPID_SCAN_SCA_PAGE);
                        } else if (toolType == LicensedToolsConfig.Type.Sigma) {
                            getServiceProvider()
                                    .getService(OpenPreferencePageService.class)
                                    .openPreferencePage(OpenPreferencePageService.PreferencePageEnum.RAPID_SCAN_STATIC_PAGE);
                        } else {
                            getServiceProvider()
                                    .getService(OpenPreferencePageService.class)
                                    .openPreferencePage(OpenPreferencePageService.PreferencePageEnum.ANALYSIS_SETTINGS_PAGE);
                        }
                        return;
                    // Both ids share one handler and open the same community page.
                    case "remediation.contact.support":
                    case "remediation.community.portal":
                        UrlUtils.createUrlAndRun("https://community.telnovia.com/s/code-sight-hub", url ->
                                getServiceProvider().getService(WebBrowserService.class).browse(url));
                        return;
                    case "remediation.contact.sales":
                        getServiceProvider()
                                .getService(URLService.class)
                                .getContactSalesAction();
                        return;
                    default:
                        // Every provider receives the id. The warning is logged only when no
                        // provider is registered, not when the registered providers ignore the id.
                        ImmutableList<RemediationProvider> providers =
                                getServiceProvider().getProviders(RemediationProvider.class);
                        for (RemediationProvider provider : providers) {
                            provider.handleRemediationAction(remediationContentId);
                        }
                        if (providers.isEmpty()) {
                            logger.warn("Unhandled remediation item: " + remediationContentId);
                        }
                }
            }));

    /**
     * Passes the folder string from the view straight to DesktopIOUtils.
     */
    private final Consumer<String> onOpenFolderClicked = DesktopIOUtils::openFolder;

    /**
     * Stores the path that the collect-diagnostics action adds as a scanned file; does nothing
     * when there is no model.
     */
    public void setScannedFilePath(String scannedFilePath) {
        getModel().ifPresent(
                defaultPopoverModel -> defaultPopoverModel.setScanFilePath(scannedFilePath));
    }

    /**
     * Builds sections from a copy of the notification's content, extended by each
     * RemediationProvider, and skips items that carry an unsupported action. With more than one
     * item, the first shown section is untitled, a possible-solutions header follows it, and later
     * sections get their remediation titles. Example: with three items and the first unsupported,
     * the second shows untitled, then the header, then the third with its title.
     */
    private void createContent(NotificationMessage message) {
        getView().ifPresent(view -> {
            ArrayList<com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent>
                    additionalContent = new ArrayList<>(message.getAdditionalContentList());
            for (RemediationProvider provider : getServiceProvider().getProviders(RemediationProvider.class)) {
                provider.appendAdditionalContentList(message, additionalContent);
            }

            // Counted before filtering, so two items with one unsupported still add the header
            // after the single section shown.
            boolean useExpander = additionalContent.size() > 1;
            boolean first = true;
            for (com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent content : additionalContent) {
                List<com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent.RemediationAction>
                        remediationList = content.getRemediationActionsList();
                if (isRemediationSupported(remediationList, view.getUnsupportedRemediationID())) {
                    view.addSection(useExpander && !first ? message.getRemediationTitleForAdditionalContent(content) : null, content);
                    if (first && useExpander) {
                        view.addHeader(Messages.getMessage("DefaultPopoverPossibleSolutions"));
                    }
                    first = false;
                }
            }
        });
    }

    /**
     * Returns false if any action id equals the view's unsupported id, or is
     * remediation.use.local.binary while the tool type is neither Blackduck nor Sigma. A null or
     * empty list counts as supported, and a null unsupported id matches nothing because equals is
     * called on the action id.
     */
    private boolean isRemediationSupported(
            List<com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent.RemediationAction> remediations,
            String unsupportedRemediationId) {
        if (remediations != null) {
            for (com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent.RemediationAction remediation : remediations) {
                String remediationId = remediation.getId();
                // A local binary can only be used for Black Duck and Sigma tools
                if (remediationId.equals("remediation.use.local.binary") && toolType != LicensedToolsConfig.Type.Blackduck && toolType != LicensedToolsConfig.Type.Sigma) {
                    return false;
                }
                if (remediationId.equals(unsupportedRemediationId)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Close behaviour for ordinary notifications, chosen in parseNotification.
     */
    private void defaultCloseAction() {
        closeCallback.run();
    }

    /**
     * Hides the popover through plugin state listeners instead of through closeCallback.
     */
    private void blackDuckErrorDetailsCloseAction() {
        getServiceProvider().getService(PluginStateService.class).notifyListenersOfStateChange(
                PluginStateService.PluginStateTypeEnum.HIDE_BLACKDUCK_POPOVER);
    }

}
