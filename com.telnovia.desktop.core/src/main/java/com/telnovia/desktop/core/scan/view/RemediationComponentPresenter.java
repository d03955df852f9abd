/*
 * Shows remediation actions for a notification inside a popover and carries out the action the
 * user clicks. parseNotification works out the tool type and the configuration file locations from
 * the message, stores them in the toolType field and the model, and fills the view with one
 * section per supported piece of additional content. Clicking a remediation button passes its id
 * to a background-thread handler. That handler opens pages, editors or preference pages, starts
 * updates, retries or skips downloads, or collects diagnostics, and hands any other id to the
 * registered RemediationProvider services. The handler reads the tool type and model values that
 * the last parsed notification left behind, so its behaviour depends on that notification.
 */
package com.telnovia.desktop.core.scan.view;

import com.google.common.base.Function;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.models.converters.scan.NotificationMessageToToolTypeConverter;
import com.telnovia.desktop.core.models.entitlement.Entitlement;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.products.strategies.ProductStrategyProvider;
import com.telnovia.desktop.core.models.utils.NotificationMessageUtils;
import com.telnovia.desktop.core.models.view.DefaultPopoverModel;
import com.telnovia.desktop.core.models.view.ProductTileEnum;
import com.telnovia.desktop.core.models.view.RemediationView;
import com.telnovia.desktop.core.scan.NotificationsCoordinator;
import com.telnovia.desktop.core.scan.ProductsCoordinator;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.EditorService;
import com.telnovia.desktop.core.services.EntitlementService;
import com.telnovia.desktop.core.services.OpenPreferencePageService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.URLService;
import com.telnovia.desktop.core.services.WebBrowserService;
import com.telnovia.desktop.core.services.concurrent.Threading;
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
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The view and the model may both be absent. Every view and model access goes through Optional, so
 * a missing view or model turns the matching step into a no-op instead of failing.
 */
public class RemediationComponentPresenter extends PopoverPresenter<RemediationView, DefaultPopoverModel> {

    private static final CSLogger logger = Logger.getLogger(RemediationComponentPresenter.class);

    private final Consumer<String> onOpenFolderClicked = DesktopIOUtils::openFolder;
    /**
     * Starts as Unknown and is replaced on the main thread each time a notification is parsed. It
     * is read both by the background click handler and by isRemediationSupported, so it always
     * reflects the most recent notification.
     */
    private LicensedToolsConfig.Type toolType = LicensedToolsConfig.Type.Unknown;

    /**
     * Runs the whole action on a background thread, so the services called here do not block the
     * UI thread that delivered the click.
     */
    private final Consumer<String> onRemediationButtonClicked = remediationContentId -> {
        Fluent.beginOnBackgroundThread()
                .then(() -> {

                    var acService = getServiceProvider().getService(AnalysisContextService.class);

                    // The setup request is built for every click, even though only the update case
                    // uses it. It carries the analysis context id and root path.
                    var builder = SetupToolRequest.newBuilder()
                            .setContextId(acService.getContextId())
                            .setProjectRootPath(acService.getContextRoot());

                    var productStrategyProvider = getServiceProvider().getService(ProductStrategyProvider.class);

                    // With an Unknown tool type the request goes out without any tool entry.
                    if (toolType != LicensedToolsConfig.Type.Unknown) {
                        builder.addTool(toolType);
                    }

                    var setupRequest = builder.build();

                    // Each known id ends with its own return, so only ids that match no case reach
                    // the provider loop below.
                    switch (remediationContentId) {
                        case "remediation.contact.support":
                        case "remediation.community.portal":
                            UrlUtils.createUrlAndRun("https://community.vendor.example/s/code-sight-hub",
                                    url -> getServiceProvider().getService(WebBrowserService.class).browse(url));
                            return;
                        case "web.help.bd.url.requirements":
                            UrlUtils.createUrlAndRun("https://docs.vendor.example/codesight/new-host-location-detect.html",
                                            url -> getServiceProvider().getService(WebBrowserService.class).browse(url));
                            return;
                        case "remediation.open.user.conf":
                            getModel().ifPresent(model -> getServiceProvider().getService(EditorService.class).openTextEditor(model.getUserCoverityConfLocation(), true));
                            return;
                        case "remediation.open.project.conf":
                            getModel().ifPresent(model -> getServiceProvider().getService(EditorService.class).openTextEditor(model.getProjectCoverityConfLocation(), true));
                            return;
                        case "remediation.do.update":
                            // The installation notification is queued before the asynchronous
                            // update starts, and it is added even when no tool service is
                            // available.
                            this.addBeginningInstallationNotification(toolType);
                            getServiceProvider().getService(ControllerClientService.class).getToolService().ifPresent(toolService -> {
                                toolService.updateToolsAsync(setupRequest);
                            });
                            return;
                        case "remediation.contact.sales":
                            getServiceProvider().getService(URLService.class).getContactSalesAction();
                            return;
                        case "remediation.use.local.binary":
                            // Blackduck and Sigma each open their own rapid-scan preference page.
                            // Every other type, Unknown included, falls back to the general
                            // analysis settings page.
                            if (toolType == LicensedToolsConfig.Type.Blackduck) {
                                getServiceProvider().getService(OpenPreferencePageService.class).openPreferencePage(OpenPreferencePageService.PreferencePageEnum.RAPID_SCAN_SCA_PAGE);
                            } else if (toolType == LicensedToolsConfig.Type.Sigma) {
                                getServiceProvider().getService(OpenPreferencePageService.class).openPreferencePage(OpenPreferencePageService.PreferencePageEnum.RAPID_SCAN_STATIC_PAGE);
                            } else {
                                getServiceProvider().getService(OpenPreferencePageService.class).openPreferencePage(OpenPreferencePageService.PreferencePageEnum.ANALYSIS_SETTINGS_PAGE);
                            }
                            return;
                        case "remediation.retry.download":
                            // The entitlement decides which product strategy retries the download.
                            // For example, Blackduck without a Black Duck entitlement goes through
                            // the STANDARD_EDITION strategy. Any type other than Blackduck or
                            // Sigma retries as Coverity through the COVERITY strategy.
                            Entitlement entitlement = getServiceProvider().getService(EntitlementService.class).getCachedProductEntitlement();
                            if (toolType == LicensedToolsConfig.Type.Blackduck) {
                                if (entitlement.isBlackDuckEntitled()) {
                                    productStrategyProvider.getProductStrategy(ProductTileEnum.BLACKDUCK).retryDownload(LicensedToolsConfig.Type.Blackduck);
                                } else {
                                    productStrategyProvider.getProductStrategy(ProductTileEnum.STANDARD_EDITION).retryDownload(LicensedToolsConfig.Type.Blackduck);
                                }
                            } else if (toolType == LicensedToolsConfig.Type.Sigma) {
                                if (entitlement.isCoverityEntitled()) {
                                    productStrategyProvider.getProductStrategy(ProductTileEnum.COVERITY).retryDownload(LicensedToolsConfig.Type.Sigma);
                                } else {
                                    productStrategyProvider.getProductStrategy(ProductTileEnum.STANDARD_EDITION).retryDownload(LicensedToolsConfig.Type.Sigma);
                                }
                            } else {
                                productStrategyProvider.getProductStrategy(ProductTileEnum.COVERITY).retryDownload(LicensedToolsConfig.Type.Coverity);
                            }
                            // Once a retry has started, the products tab is forced into view and
                            // the notification popover is closed.
                            getServiceProvider().getService(ProductsCoordinator.class).forceShowProductsTab();
                            getServiceProvider().getService(NotificationsCoordinator.class).hideNotificationMessagePopover();
                            return;
                        case "remediation.skip.download":
                            // When a product strategy is mid-onboarding, skipping moves that flow
                            // on to its next tool step. Otherwise the products tab is shown and
                            // both popovers are closed.
                            var productStrategyOnboarding = productStrategyProvider.getProductStrategyInOnboardingFlow();
                            if (productStrategyOnboarding.isPresent()) {
                                productStrategyOnboarding.get().continueOnboardingToolInstallFlow(toolType);
                            } else {
                                getServiceProvider().getService(ProductsCoordinator.class).forceShowProductsTab();
                                getServiceProvider().getService(ProductsCoordinator.class).hideCurrentPopover();
                                getServiceProvider().getService(NotificationsCoordinator.class).hideNotificationMessagePopover();
                            }
                            return;
                        case "remediation.collect.diagnostics":

                            getModel().ifPresent(model -> {

                                var collectLogsRequestBuilder = CollectLogsRequest.newBuilder();

                                // setContextId runs before the plugin log files are gathered. If
                                // gathering them throws, the request still goes out with the
                                // context id but without the extra locations.
                                try {
                                    collectLogsRequestBuilder
                                            .setContextId(acService.getContextId())
                                            .addAllAdditionalLocations(LoggerUtils.getAllPluginLogFiles());
                                } catch (IOException e) {
                                    logger.error("Exception while exporting logs", e);
                                }

                                // The scanned file path comes from setScannedFilePath. When it was
                                // never set, no scanned file is attached.
                                if (model.getScanFilePath() != null) {
                                    collectLogsRequestBuilder.addScannedFiles(model.getScanFilePath());
                                }

                                getServiceProvider().getService(ControllerClientService.class).getDiagnosticService().ifPresent(diagnosticService -> {
                                    MoreFutures.transform(diagnosticService.collectLogs(collectLogsRequestBuilder.build()), (CollectLogsResponse response) -> {
                                        // The outcome of the asynchronous collection is passed to
                                        // the view, with a success flag, the response message and
                                        // the archive location.
                                        getView().ifPresent(remediationView -> remediationView.setLastResponseExportLogsLabelContent(response.getStatus().equals(CollectLogsResponse.Status.Success), response.getMessage(), response.getArchiveLocation()));
                                        return null;
                                    });
                                });
                            });
                            return;
                    }

                    // Anything not handled above is offered to the registered remediation providers
                    var remediationProviders = getServiceProvider().getProviders(RemediationProvider.class);
                    // Every registered provider receives the id, whether or not another provider
                    // has already handled it. A warning is logged only when no provider is
                    // registered at all.
                    for (var provider : remediationProviders) {
                        provider.handleRemediationAction(remediationContentId);
                    }
                    if (remediationProviders.isEmpty()) {
                        logger.warn("Unhandled remediation item: " + remediationContentId);
                    }
                });
    };

    /**
     * Passes an empty callback to the parent presenter. The field initializers have already run
     * when this body executes, so both handlers exist when they are attached.
     */
    public RemediationComponentPresenter(@NotNull ServiceProvider serviceProvider, @Nullable RemediationView view, @Nullable DefaultPopoverModel model) {
        super(serviceProvider, view, model, () -> {});

        getView().ifPresent(remediationView ->
                Threading.runOnMainThreadAsync((Function<Void, Void>) v -> {
                    remediationView.setOnRemediationButtonClicked(onRemediationButtonClicked);
                    remediationView.setOnOpenFolderButtonClicked(onOpenFolderClicked);
                    return null;
                }));
    }

    @Override
    protected void initView(DefaultPopoverModel model) {
        super.initView(model);
    }

    @Override
    public void parseNotification(NotificationMessage message) {
        super.parseNotification(message);
        getView().ifPresent(view ->
                Threading.runOnMainThreadAsync((Function<Void, Void>) v -> {
                    // toolType must be set before createRemediation. The sections that
                    // createRemediation queues call isRemediationSupported, which filters the
                    // local-binary action by this value.
                    toolType = new NotificationMessageToToolTypeConverter().convert(message);
                    AnalysisContextService acService = getServiceProvider().getService(AnalysisContextService.class);
                    createRemediation(message);

                    String userCoverityConfFilePath = message.getUserCoverityConfLocation();
                    String projectCoverityConfFilePath = message.getProjectCoverityConfLocation();

                    // An empty user config path keeps whatever location the model already held.
                    if (StringUtils.isNotEmpty(userCoverityConfFilePath)) {
                        getModel().ifPresent(model -> model.setUserCoverityConfLocation(userCoverityConfFilePath));
                    }

                    // An empty project config path falls back to the project-level path from the
                    // analysis context. A non-empty one is used as given.
                    if (StringUtils.isEmpty(projectCoverityConfFilePath)) {
                        getModel().ifPresent(model -> model.setProjectCoverityConfLocation(acService.getProjectLevelCoverityConfPath()));
                    } else {
                        getModel().ifPresent(model -> model.setProjectCoverityConfLocation(projectCoverityConfFilePath));
                    }

                    return null;
                })
        );
    }

    /**
     * Maps a Coverity tool type to the coverity-analysis id. Every other type, Unknown and Sigma
     * included, maps to the blackduck id.
     */
    private void addBeginningInstallationNotification(LicensedToolsConfig.Type toolType) {
        getServiceProvider().getService(NotificationsCoordinator.class)
                .addOrUpdateAlert(NotificationMessageUtils.newBeginningInstallationMessage(getServiceProvider(), toolType == LicensedToolsConfig.Type.Coverity ? "coverity-analysis" : "blackduck"));
    }

    /**
     * Stores the path that diagnostics collection later attaches as a scanned file. It does
     * nothing when the presenter has no model.
     */
    public void setScannedFilePath(final String scannedFilePath) {
        getModel().ifPresent(model -> model.setScanFilePath(scannedFilePath));
    }

    public Optional<RemediationView> getRemediationComponent() {
        return getView();
    }

    /**
     * Called from within parseNotification's main-thread task, this posts a second main-thread
     * task. The sections are therefore rebuilt after that task returns.
     */
    private void createRemediation(NotificationMessage message) {

        getView().ifPresent(view ->
                Threading.runOnMainThreadAsync((Function<Void, Void>) v -> {

                    // Clears the previous notification's sections before the new ones are added.
                    view.resetUI();

                    // Content whose source id is hideScanLog is dropped before the providers see
                    // the list.
                    List<com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent> additionalContent = message.getAdditionalContentList()
                            .stream()
                            .filter(ac -> !ac.getSourceId().equals("hideScanLog"))
                            .collect(Collectors.toList());

                    // Providers may add entries to the filtered list. useExpander is computed
                    // afterwards, so any content they add also counts towards it.
                    for (RemediationProvider provider : getServiceProvider().getProviders(RemediationProvider.class)) {
                        provider.appendAdditionalContentList(message, additionalContent);
                    }

                    // useExpander counts all content, including sections that will later be
                    // skipped as unsupported. With two contents where one is unsupported, the
                    // single shown section is still followed by the header.
                    boolean useExpander = additionalContent.size() > 1;
                    boolean first = true;

                    // Example with three supported contents: the first section gets no title, then
                    // the possible-solutions header is added, then the second and third sections
                    // get titles. If the first content is unsupported, the next supported one
                    // takes the untitled first position.
                    for (final com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent content : additionalContent) {
                        final List<com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent.RemediationAction> remediationList = content.getRemediationActionsList();
                        if (isRemediationSupported(remediationList, view.getUnsupportedRemediationID())) {
                            final String title = (useExpander && !first) ? message.getRemediationTitleForAdditionalContent(content) : null;
                            view.addSection(title, content.getContent(), remediationList);
                            if (first && useExpander) {
                                view.addHeader(Messages.getMessage("RemediationComponentPossibleSolutionsText"));
                            }
                            first = false;
                        }
                    }

                    return null;
                }));
    }

    /**
     * A null or empty action list counts as supported. A single disallowed action rejects the
     * whole section, not just that action.
     */
    private boolean isRemediationSupported(List<com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent.RemediationAction> remediations, String unsupportedRemediationID) {

        if (remediations != null) {
            for (com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent.RemediationAction remediation : remediations) {

                String remediationId = remediation.getId();

                // A local binary can only be configured for Black Duck and Sigma
                if (remediationId.equals("remediation.use.local.binary") && toolType != LicensedToolsConfig.Type.Blackduck && toolType != LicensedToolsConfig.Type.Sigma) {
                    return false;
                }

                // Rejects the section when any action matches the id the view reports as
                // unsupported.
                if (remediationId.equals(unsupportedRemediationID)) {
                    return false;
                }
            }
        }
        return true;
    }
}
