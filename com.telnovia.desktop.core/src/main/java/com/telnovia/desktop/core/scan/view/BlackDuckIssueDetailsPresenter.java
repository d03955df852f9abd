/*
 * Fills a component details view from a Component model and drives its fix-it popover, which
 * proposes upgrading one occurrence of the component. initView writes titles, counts, occurrences,
 * licences, vulnerabilities and policy violations to the view and wires the view's callbacks to
 * the private handlers. It then reopens a popover whose issue, occurrence and version were
 * recorded in BlackDuckDetailsViewStateService. showFixItPopover and handleOnPackageChanged record
 * that state, and showDetailsView clears it. doFixAndRescan runs the update request on a
 * background thread, keeps its pending result in a static field that any instance can check,
 * reports the outcome on the main thread and starts a full rescan after a successful upgrade.
 */
package com.telnovia.desktop.core.scan.view;

import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.issues.Component;
import com.telnovia.desktop.core.models.issues.ComponentOccurrence;
import com.telnovia.desktop.core.models.issues.ComponentRemediation;
import com.telnovia.desktop.core.models.issues.IssueDetailsInfo;
import com.telnovia.desktop.core.models.issues.Link;
import com.telnovia.desktop.core.models.issues.PolicyViolation;
import com.telnovia.desktop.core.models.issues.SecurityVulnerability;
import com.telnovia.desktop.core.models.utils.NotificationMessageUtils;
import com.telnovia.desktop.core.models.utils.ViewUtils;
import com.telnovia.desktop.core.models.view.BlackDuckDetailsView;
import com.telnovia.desktop.core.models.view.StatusViewTabEnum;
import com.telnovia.desktop.core.scan.BlackDuckComponentUpdateService;
import com.telnovia.desktop.core.scan.NotificationsCoordinator;
import com.telnovia.desktop.core.scan.ScanService;
import com.telnovia.desktop.core.services.EditorService;
import com.telnovia.desktop.core.services.EntitlementService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.ViewService;
import com.telnovia.desktop.core.services.WebBrowserService;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.services.view.BlackDuckDetailsViewStateService;
import com.telnovia.desktop.core.services.view.StatusViewPresenterProvider;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.TimeUtils;
import com.telnovia.desktop.core.utils.UrlUtils;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.services.analysis.RefreshResultsRequest;
import com.telnovia.sig.desktop.controller.services.issues.UpdateComponentResponse;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import vendor.com.google.protobuf.Timestamp;

/**
 * Presenter binding a BlackDuckDetailsView to a Component. getView and getModel are used through
 * ifPresent, so the handlers that touch the view or model do nothing when either is absent.
 */
public class BlackDuckIssueDetailsPresenter extends AbstractViewPresenter<BlackDuckDetailsView, Component> {
    /**
     * Static, so it is shared by all instances of this presenter: a request started by
     * doFixAndRescan in one instance is what showFixItPopover in a later instance checks for
     * completion. It is null until the first fix request, and each new request replaces it.
     */
    private static Fluent<UpdateComponentResponse> savedUpdateResponseFluent;

    public BlackDuckIssueDetailsPresenter(@NotNull ServiceProvider serviceProvider, @Nullable BlackDuckDetailsView view, @Nullable Component model) {
        super(serviceProvider, view, model);
    }

    @Override
    protected void initView(Component model) {
        super.initView(model);
        getView().ifPresent(view -> {
            getModel().ifPresent(model1 -> {
                view.setComponentTitleText(MessageFormat.format(Messages.getMessage("IssueDetailComponentBlackDuckDetailsLabelText"), model1.getName(), model1.getVersion()));
                // The issue count sums vulnerabilities and policy violations; for example 3
                // vulnerabilities and 2 violations give 5.
                view.setIssueCountLabelText(MessageFormat.format(Messages.getMessage("IssueDetailComponentBlackDuckCountLabelText"),
                        model1.getSecurityVulnerabilitiesCount() + model1.GetPolicyViolationsCount()));
                // Callbacks are wired on every call of initView, so the view calls back into this
                // presenter instance.
                view.setOnOpenDependencyTreeClicked(this::openDependencyTreeView);
                view.setOnOpenFileLocation(this::openFileInEditor);
                view.setOccurrencesCountLabelText(model1.getOccurrencesCount());

                for (ComponentOccurrence componentOccurrence : model1.getOccurrences()) {
                    // An occurrence is marked autofix-capable only when it has a suggested
                    // upgrade, the cached entitlement reports isBlackDuckEntitled, and that
                    // upgrade reports auto update as available.
                    boolean autofixSupported = false;
                    if (componentOccurrence.getSuggestedUpgrade() != null &&
                            getServiceProvider().getService(EntitlementService.class).getCachedProductEntitlement().isBlackDuckEntitled()) {
                        autofixSupported = componentOccurrence.getSuggestedUpgrade().isAutoUpdateAvailable();
                    }
                    // The fourth argument tells the view whether the occurrence can be opened in
                    // the editor, which holds only for a non-null, non-empty file path. The fix-it
                    // hint tooltip uses the same entitlement check as above.
                    view.addOccurrence(componentOccurrence, autofixSupported,
                            () -> showFixItPopover(componentOccurrence),
                            StringUtils.isNotEmpty(componentOccurrence.getFilePath()),
                            constructFixItHintIconTooltipMessage(componentOccurrence.getSuggestedUpgrade(),
                                    getServiceProvider().getService(EntitlementService.class).getCachedProductEntitlement().isBlackDuckEntitled()),
                            constructOpenInEditorIconToolTipMessage(componentOccurrence.getFilePath(), componentOccurrence.getLineNumber()));
                }

                // Each licence is reduced to its name and family for the view.
                List<BlackDuckDetailsView.LicenceData> licences = model1.getLicenses().stream().map(license -> new BlackDuckDetailsView.LicenceData(license.getName(), license.getFamily())).collect(Collectors.toList());
                // Both detection timestamps go through the shared ViewUtils formatter. The
                // detected-by text is a fixed message, not a value taken from the model.
                view.setIssueDetailsInfoText(IssueDetailsInfo.Builder.newInstance()
                        .setFirstDetected(ViewUtils.DATETIME_FORMATTER.format(model1.getFirstDetected()))
                        .setLastDetected(ViewUtils.DATETIME_FORMATTER.format(model1.getLastDetected()))
                        .setDetectedBy(Messages.getMessage("IssueDetailComponentDetectedByBlackDuck"))
                        .setLicensesDataList(licences)
                        .build());
                view.setOnInstalledVersionClicked(this::handleInstalledVersionTextClicked);
                // Component links go to the browser service as given, unlike vulnerability links,
                // which pass through UrlUtils first.
                view.setComponentLinkAction(url -> getServiceProvider().getService(WebBrowserService.class).browse(url));

                for (SecurityVulnerability vulnerability : model1.getSecurityVulnerabilities()) {
                    ArrayList<Link> links = new ArrayList<>();
                    // A link is added only when UrlUtils.createUrlAndRun invokes the callback with
                    // its URL object. A link for which that callback does not run is left out,
                    // while the other links are still added.
                    vulnerability.getLinksList().forEach(link -> {
                        UrlUtils.createUrlAndRun(link.getUrl(),
                                (u) -> links.add(new Link(link.getDisplayText(), link.getLinkType(), u)));
                    });
                    view.addComponentVulnerability(vulnerability.getSeverity().name(), vulnerability.getName(), vulnerability.getDescription(), links);
                }

                for (PolicyViolation violation : model1.GetPolicyViolations()) {
                    // Policy violations are shown with rule name and description, and always with
                    // an empty link list.
                    view.addPolicyViolation(violation.getSeverity().name(), violation.getRuleName(), violation.getRuleDescription(), new ArrayList<>());
                }

                // Section labels are set only for a non-zero count. For zero, the view keeps
                // whatever label it already shows.
                if (model1.getSecurityVulnerabilitiesCount() > 0) {
                    view.setComponentVulnerabilityLabelText(MessageFormat.format(Messages.getMessage("IssueDetailComponentBlackDuckSecurityVulnerabilities"),
                            model1.getSecurityVulnerabilitiesCount()));
                }

                if (model1.GetPolicyViolationsCount() > 0) {
                    view.setPolicyViolationsLabelText(MessageFormat.format(Messages.getMessage("IssueDetailComponentBlackDuckPolicyViolations"),
                            model1.GetPolicyViolationsCount()));
                }

                // The state service remembers which issue, occurrence and version had an open
                // fix-it popover, so a fresh render of the same issue can put the popover back.
                BlackDuckDetailsViewStateService blackDuckDetailsViewStateService = getServiceProvider().getService(BlackDuckDetailsViewStateService.class);
                String popoverOpenForIssue = blackDuckDetailsViewStateService.getPopoverOpenForIssue();
                String popoverOpenForOccurrence = blackDuckDetailsViewStateService.getPopoverOpenForOccurrence();
                String popoverOpenForVersion = blackDuckDetailsViewStateService.getPopoverOpenForVersion();

                // In this class all three values are always written in one call, so a null in any
                // of them means no popover was recorded. The return leaves only this lambda, which
                // has nothing after this block.
                if (popoverOpenForIssue == null || popoverOpenForOccurrence == null || popoverOpenForVersion == null) {
                    //No popover is open, leave the view state as is.
                    return;
                }

                if (popoverOpenForIssue.equals(model1.getIssueId())) {
                    //We are looking at the rendering of the model we auto-opened, open it again.
                    boolean occFound = false;
                    // The loop stops at the first occurrence whose id matches the stored one.
                    for (ComponentOccurrence occurrence : model1.getOccurrences()) {
                        if (occurrence.getOccurrenceId().equals(popoverOpenForOccurrence)) {
                            occFound = true;
                            //The stored version is either the suggested upgrade, the latest version or empty
                            if (occurrence.getSuggestedUpgrade() != null && occurrence.getSuggestedUpgrade().getVersion().equals(popoverOpenForVersion)) {
                                showFixItPopover(occurrence);
                            } else if (occurrence.getLatestVersion() != null && occurrence.getLatestVersion().getVersion().equals(popoverOpenForVersion)) {
                                showFixItPopover(occurrence);
                                view.selectRemediationOption(1);
                            } else if (popoverOpenForVersion.isEmpty()) {
                                showFixItPopover(occurrence);
                            } else {
                                blackDuckDetailsViewStateService.setUpdateComponentPopoverOpen(null, null, null);
                            }
                            break;
                        }
                    }
                    // Clearing here and in the branch below means a popover that cannot be matched
                    // to this model is not reopened by a later render.
                    if (!occFound) {
                        //The occurrence is no longer part of the model, forget the popover state
                        blackDuckDetailsViewStateService.setUpdateComponentPopoverOpen(null, null, null);
                    }
                } else {
                    //A different issue is shown, don't reopen
                    blackDuckDetailsViewStateService.setUpdateComponentPopoverOpen(null, null, null);
                }
            });
        });
    }

    private String constructOpenInEditorIconToolTipMessage(String filePath, int lineNumber) {
        if (StringUtils.isNotEmpty(filePath)) {
            StringBuilder builder = new StringBuilder();
            Path path = Paths.get(filePath);
            builder.append(MessageFormat.format(Messages.getMessage("IssueDetailComponentNavigationFileLocation"),
                    path.getFileName()));
            if (lineNumber > 0) {
                builder.append(" ").append(MessageFormat.format(Messages.getMessage("IssueDetailComponentNavigationLineNumber"), lineNumber));
            }
            return builder.toString();
        }
        return Messages.getMessage("IssueDetailsComponentNavigationLocationUnknown");
    }

    /**
     * Given to the view as the open-file-location callback. The editor service does the opening
     * asynchronously.
     */
    private void openFileInEditor(String filePath, int lineNumber) {
        getServiceProvider().getService(EditorService.class).openTextEditorAsync(filePath, lineNumber, true);
    }

    /**
     * Without a suggested upgrade, the popover starts with no selected version, manual fixing, no
     * not-available message and the occurrence's own no-upgrade advice. With a suggested upgrade,
     * all four come from that upgrade, and auto update still requires the entitlement.
     */
    private void showFixItPopover(ComponentOccurrence componentOccurrence) {
        getView().ifPresent(view -> {
            getModel().ifPresent(model -> {
                String initialSelectedVersion = "";
                boolean autoUpdate = false;
                String noAutoUpdateMessage = null;
                List<String> manualAdvice = componentOccurrence.getNoUpgradeAdviceList();

                if (componentOccurrence.getSuggestedUpgrade() != null) {
                    initialSelectedVersion = componentOccurrence.getSuggestedUpgrade().getVersion();
                    if (getServiceProvider().getService(EntitlementService.class).getCachedProductEntitlement().isBlackDuckEntitled()) {
                        autoUpdate = componentOccurrence.getSuggestedUpgrade().isAutoUpdateAvailable();
                    }
                    noAutoUpdateMessage = componentOccurrence.getSuggestedUpgrade().getAutoUpdateNotAvailableMessage();
                    manualAdvice = componentOccurrence.getSuggestedUpgrade().getManualUpdateAdviceList();
                }

                // The state is recorded before the popover is shown, so that initView can reopen
                // it on the next render. The stored version is the suggested one, or an empty
                // string when there is none.
                getServiceProvider().getService(BlackDuckDetailsViewStateService.class).setUpdateComponentPopoverOpen(model.getIssueId(), componentOccurrence.getOccurrenceId(), initialSelectedVersion);
                view.showFixItPopover();
                view.setOnCloseButtonAction(this::showDetailsView);
                view.setFixItTitle(constructFixItTitle(model));
                view.setAutoFixSupportedIcon(autoUpdate);
                view.setAutoFixSupportedText(constructAutoFixSupportedText(autoUpdate), autoUpdate);
                view.setRemediationOptions(model.getName(), componentOccurrence);
                // Show the vulnerability count and release date of the suggested upgrade
                if (componentOccurrence.getSuggestedUpgrade() != null) {
                    view.setSelectedPackageInformation(componentOccurrence.getSuggestedUpgrade().getVulnerabilityCount(),
                            constructNewPackageToolTip(componentOccurrence.getSuggestedUpgrade().getReleaseDate()));
                }
                view.setTabs(autoUpdate);
                view.handleManualTabAutoUpdateMessage(autoUpdate, noAutoUpdateMessage);
                view.setManualTabGuidance(manualAdvice);
                view.setOnUrlLinkClicked(this::openUrlLink);
                view.setOnRescanButtonClicked(this::doRescan);
                // Both callbacks capture this occurrence and the model's issue id, so a later
                // version change or fix request acts on the occurrence the popover was opened for.
                view.setOnPackageChanged((selectedVersion) -> handleOnPackageChanged(selectedVersion, componentOccurrence));
                view.setOnFixAndRescanButtonClicked((selectedVersion) -> doFixAndRescan(model.getIssueId(), selectedVersion, componentOccurrence.getFilePath()));

                //If we don't have a result yet from an update request, let's display progress
                if (autoUpdate && savedUpdateResponseFluent != null && !savedUpdateResponseFluent.toFuture().isDone()) {
                    // Only an auto-update popover with a request still in flight is disabled, and
                    // it is enabled again once that request finishes. Because the field is static,
                    // the pending request may have been started by another instance.
                    view.handleUpdateConfigurationState(false);
                    savedUpdateResponseFluent.then(() -> view.handleUpdateConfigurationState(true));
                }
            });
        });
    }

    /**
     * Shows the installed-version notification through the coordinator's forced popover and
     * switches the status view to its PRODUCTS panel.
     */
    private void handleInstalledVersionTextClicked() {
        getServiceProvider().getService(NotificationsCoordinator.class).forceShowNotificationMessagePopover(NotificationMessageUtils.newInstalledVersionMessage(getServiceProvider()));
        getServiceProvider().getService(StatusViewPresenterProvider.class).openSelectedNavigationPanel(StatusViewTabEnum.PRODUCTS);
    }

    /**
     * The selected version is matched against the suggested upgrade first and the latest version
     * second, so when both carry the same version the suggested one is used. Any other version
     * returns without touching the view or the stored popover state.
     */
    private void handleOnPackageChanged(String selectedPackageVersion, ComponentOccurrence componentOccurrence) {
        getView().ifPresent(view -> {
            getModel().ifPresent(model -> {
                ComponentRemediation selectedRemediation;
                if (componentOccurrence.getSuggestedUpgrade() != null && componentOccurrence.getSuggestedUpgrade().getVersion().equals(selectedPackageVersion)) {
                    selectedRemediation = componentOccurrence.getSuggestedUpgrade();
                } else if (componentOccurrence.getLatestVersion() != null && componentOccurrence.getLatestVersion().getVersion().equals(selectedPackageVersion)) {
                    selectedRemediation = componentOccurrence.getLatestVersion();
                } else {
                    // Selected name isn't in the list of remediations. Something is wrong.
                    return;
                }

                // Storing the selected version lets initView reopen the popover on that version.
                // For example, choosing the latest version makes the next render reopen the
                // popover with option 1 selected.
                getServiceProvider().getService(BlackDuckDetailsViewStateService.class).setUpdateComponentPopoverOpen(model.getIssueId(), componentOccurrence.getOccurrenceId(),
                        selectedRemediation.getVersion());

                // Auto update counts only when the cached entitlement allows it, as in
                // showFixItPopover.
                boolean autoUpdate = false;
                if (getServiceProvider().getService(EntitlementService.class).getCachedProductEntitlement().isBlackDuckEntitled()) {
                    autoUpdate = selectedRemediation.isAutoUpdateAvailable();
                }

                view.setAutoFixSupportedIcon(selectedRemediation.isAutoUpdateAvailable());
                view.setAutoFixSupportedText(constructAutoFixSupportedText(autoUpdate), autoUpdate);
                view.setSelectedPackageInformation(selectedRemediation.getVulnerabilityCount(), constructNewPackageToolTip(selectedRemediation.getReleaseDate()));
                view.setTabs(selectedRemediation.isAutoUpdateAvailable());
                view.handleManualTabAutoUpdateMessage(autoUpdate, selectedRemediation.getAutoUpdateNotAvailableMessage());
                view.setManualTabGuidance(selectedRemediation.getManualUpdateAdviceList());
            });
        });
    }

    /**
     * Used as the popover's close action. Clearing the state first means the next initView leaves
     * the popover closed.
     */
    private void showDetailsView() {
        getServiceProvider().getService(BlackDuckDetailsViewStateService.class).setUpdateComponentPopoverOpen(null, null, null);

        getView().ifPresent(BlackDuckDetailsView::showDetailsView);
    }

    /**
     * The singular title is used only when the vulnerability count is exactly 1, so a count of 0
     * also gets the plural form. Both messages are filled with name, version and count, in that
     * order.
     */
    private String constructFixItTitle(Component model) {
        String fixItTitle = Messages.getMessage("IssueDetailComponentFixItTitlePlural");
        if (model.getSecurityVulnerabilitiesCount() == 1) {
            fixItTitle = Messages.getMessage("IssueDetailComponentFixItTitleSingular");
        }
        return MessageFormat.format(fixItTitle, model.getName(), model.getVersion(), model.getSecurityVulnerabilitiesCount());
    }

    /**
     * Chooses the package-manager text for automatic or manual fixing. Both callers pass the
     * entitlement-gated flag.
     */
    private String constructAutoFixSupportedText(boolean autoFixSupported) {
        if (autoFixSupported) {
            return Messages.getMessage("IssueDetailComponentPackageManagerAutoFix");
        }
        return Messages.getMessage("IssueDetailComponentPackageManagerManualFix");
    }

    /**
     * Requests a full, user-triggered scan for the Blackduck tool type, with an empty set as the
     * first argument. It is used both by the rescan button and after a successful upgrade.
     */
    private void doRescan() {
        getServiceProvider().getService(ScanService.class).requestScanAsync(ImmutableSet.of(), RefreshResultsRequest.Tier.Full, RefreshResultsRequest.Trigger.UserRequested, LicensedToolsConfig.Type.Blackduck);
    }

    /**
     * The update request is stored before any continuation is attached, so a popover opened while
     * it runs sees it as pending. Success is handled by the handleUpgradeStatusAsync chain, and
     * failure by the callback below. Calling this again replaces the stored request, while the
     * earlier chain still runs to its end.
     */
    private void doFixAndRescan(String issueId, String targetVersion, String affectedFilePath) {
        savedUpdateResponseFluent = Fluent.beginOnBackgroundThread()
                .thenAsync(ignore -> getServiceProvider().getService(BlackDuckComponentUpdateService.class).updateComponentAsync(issueId, targetVersion));
        savedUpdateResponseFluent
                .thenAsync(result -> handleUpgradeStatusAsync(result, affectedFilePath)).ignore();
        // A failed update request still reports a failed upgrade status to the view.
        MoreFutures.addCallback(savedUpdateResponseFluent.toFuture(), new FutureCallback<UpdateComponentResponse>() {
            // Nothing is needed here, because the chain above already reports success.
            @Override
            public void onSuccess(UpdateComponentResponse result) {
            }

            @Override
            public void onFailure(Throwable t) {
                // The failure is shown on the main thread, with the exception's message as the
                // reason.
                Fluent.beginOnMainThread()
                        .then(() -> getView().ifPresent(view -> view.handleUpgradeStatus(false, t.getMessage())))
                        .ignore();
            }
        });
    }

    /**
     * Updates the view on the main thread first. Then, only for a successful upgrade, it reloads
     * the edited file and starts a rescan, in that order, and ends with an immediate null future.
     */
    private ListenableFuture<Void> handleUpgradeStatusAsync(UpdateComponentResponse result, String affectedFilePath) {
        return Fluent.beginOnMainThread()
                .then(() -> {
                    //Update the UI to reflect the status of the upgrade
                    getView().ifPresent(view -> view.handleUpgradeStatus(result.getUpgradeSuccessful(), result.getCannotUpdateMessage()));
                })
                .thenAsync(ignore -> {
                    if (result.getUpgradeSuccessful()) {
                        //If the file was successfully updated, reload the tab in the editor panel
                        reloadUpdatedFile(affectedFilePath);
                        //Kick off a rescan
                        doRescan();
                    }
                    return MoreFutures.<Void>immediateNull();
                })
                .toFuture();
    }

    /**
     * The file is reloaded only when it is the file in the current editor, compared as exact
     * strings. An empty or null path skips the check entirely.
     */
    private void reloadUpdatedFile(String affectedFilePath) {
        EditorService editorService = getServiceProvider().getService(EditorService.class);
        if (StringUtils.isNotEmpty(affectedFilePath) && editorService.getCurrentEditorFile().equals(affectedFilePath)) {
            editorService.reloadCurrentEditorFile();
        }
    }

    /**
     * Wired as the dependency-tree click handler; it opens the contributing details view through
     * ViewService.
     */
    private void openDependencyTreeView() {
        ViewService viewService = getServiceProvider().getService(ViewService.class);
        viewService.openContributingDetailsView();
    }

    /**
     * The URL reaches the browser only through UrlUtils.createUrlAndRun, as with vulnerability
     * links in initView.
     */
    private void openUrlLink(String url) {
        UrlUtils.createUrlAndRun(url, (u) -> getServiceProvider().getService(WebBrowserService.class).browse(u));
    }

    /**
     * Handles three cases. Without a suggested upgrade, the tooltip has only the first manual
     * line. With auto update available and entitlement, it has the two automatic lines. Otherwise
     * it has four manual lines: the first manual line, the target version, the known-vulnerability
     * count and the release date. Lines are joined with System.lineSeparator. The count line uses
     * the singular message only for exactly 1; for example, 3 gives the plural message filled with
     * 3.
     */
    private static String constructFixItHintIconTooltipMessage(@Nullable ComponentRemediation suggestedUpgrade, Boolean isBlackDuckEntitled) {
        if (suggestedUpgrade == null) {
            return Messages.getMessage("IssueDetailComponentFixItHintToolTipManual1");
        } else if (suggestedUpgrade.isAutoUpdateAvailable() && isBlackDuckEntitled) {
            StringBuilder builder = new StringBuilder();
            builder.append(Messages.getMessage("IssueDetailComponentFixItHintToolTipAutomatic1"));
            builder.append(System.lineSeparator());
            builder.append(Messages.getMessage("IssueDetailComponentFixItHintToolTipAutomatic2"));
            return builder.toString();
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(Messages.getMessage("IssueDetailComponentFixItHintToolTipManual1"));
            builder.append(System.lineSeparator());
            builder.append(MessageFormat.format(Messages.getMessage("IssueDetailComponentFixItHintToolTipManual2"), suggestedUpgrade.getVersion()));
            builder.append(System.lineSeparator());
            if (suggestedUpgrade.getVulnerabilityCount() == 1) {
                builder.append(Messages.getMessage("IssueDetailComponentKnownVulnerability"));
            } else {
                builder.append(MessageFormat.format(Messages.getMessage("IssueDetailComponentKnownVulnerabilities"), suggestedUpgrade.getVulnerabilityCount()));
            }
            builder.append(System.lineSeparator());
            // TimeUtils first turns the timestamp into a local date-time. The pattern then gives
            // an abbreviated month name in the default locale, a two-digit day and a four-digit
            // year.
            DateTimeFormatter dtf = DateTimeFormatter.ofPattern("MMM dd, yyyy");
            builder.append(TimeUtils.timestampToLocalDateTime(suggestedUpgrade.getReleaseDate()).format(dtf));
            return builder.toString();
        }
    }

    /**
     * Uses the same date format as the hint tooltip, preceded by the released label and one space.
     */
    private static String constructNewPackageToolTip(Timestamp releaseDate) {
        // Construct the release date message for the selected package
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("MMM dd, yyyy");
        return Messages.getMessage("IssueDetailComponentFixItReleased") + " " + TimeUtils.timestampToLocalDateTime(releaseDate).format(dtf);
    }
}
