/*
 * Fills a remote issue details view from a RemoteIssueDetails object and reacts to the view's
 * clicks. update is the entry point: on the main-thread chain it sets the header, the string
 * fields with any policy violations appended, the common fields, the occurrences section and the
 * upgrade guidance panels. It also registers this presenter's private methods as the view's link,
 * copy and navigation actions. Those handlers read the current details back through getModel(), so
 * they do nothing when no model is present. The selected occurrence lives on the model:
 * selectOccurrence changes it and updateOccurrence redraws the occurrence panel from it.
 */
package com.telnovia.desktop.core.issues.presenters;

import com.telnovia.desktop.core.issues.models.RemoteIssueDetails;
import com.telnovia.desktop.core.issues.views.RemoteDetailsView;
import com.telnovia.desktop.core.models.issues.CodeEvent;
import com.telnovia.desktop.core.models.issues.CodeOccurrence;
import com.telnovia.desktop.core.models.issues.EventIcon;
import com.telnovia.desktop.core.models.issues.OccurrenceDetails;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.utils.ViewUtils;
import com.telnovia.desktop.core.scan.EventSelectionService;
import com.telnovia.desktop.core.scan.IssueSelectionService;
import com.telnovia.desktop.core.services.EditorService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.ViewService;
import com.telnovia.desktop.core.services.WebBrowserService;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.utils.DesktopIOUtils;
import com.telnovia.desktop.core.utils.IssueUtils;
import com.telnovia.desktop.core.utils.MessageUtils;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.UrlUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteDetailsPresenter extends AbstractViewPresenter<RemoteDetailsView, RemoteIssueDetails> {

    /**
     * Used as both the id and the label of the CWE entry built in buildListOfTopFields.
     */
    private static final String CWE_ID = "CWE";
    /**
     * Passed to IssueSelectionService when the selected occurrence changes, so the refresh targets
     * this tab.
     */
    private final CodeSightIssuesTab tab;

    public RemoteDetailsPresenter(@NotNull ServiceProvider serviceProvider, @Nullable RemoteDetailsView view, CodeSightIssuesTab tab) {
        super(serviceProvider, view, null);
        this.tab = tab;
    }

    /**
     * Every view call happens inside the main-thread chain and is skipped when no view is
     * attached. initView is called with the new details before any field of the view is set.
     */
    public void update(RemoteIssueDetails details) {
        Fluent.beginOnMainThread()
                .then(() -> getView().ifPresent(view -> {
                    initView(details);

                    final String viewInServerButtonText = Messages.getMessage("RemoteIssueDetailsViewInServerButton");
                    // A null issue URL is passed to the header as an empty string. The button
                    // action itself re-reads the URL from the model in viewOnServer.
                    view.setHeader(details.getSeverity(),
                                   details.getTitle(),
                                   viewInServerButtonText,
                                   details.getIssueUrl() == null ? "" : details.getIssueUrl(),
                                   this::viewOnServer);

                    // Policy violations appear as one extra string field rather than as a separate
                    // section; see addPolicyViolations.
                    Collection<RemoteIssueDetails.StringDetail> stringFields = addPolicyViolations(details.getStringFields().values(), details.getPolicyViolations());
                    view.setStringFields(stringFields, details.getAdditionalDataGroups());
                    view.setStringFieldLinkAction(this::openStringFieldUrl);
                    view.setGroupStringFieldLinkAction(this::openGroupedStringFieldUrl);

                    view.setCommonFields(details.getSeverity(),
                                         details.getDetectedBy(),
                                         details.getRelationships(),
                                         ViewUtils.DATETIME_FORMATTER.format(details.getScanDate()),
                                         details.getIssueId(),
                                         this::openRelatedToLink,
                                         this::copyIssueId);

                    // A null or empty occurrence list hides the whole panel, and updateOccurrence
                    // is not called in that case.
                    if (details.getOccurrences() != null && !details.getOccurrences().isEmpty()) {
                        String headerText;
                        boolean showNavigationButtons;
                        final int numberOfOccurrences = details.getOccurrences().size();
                        // With three occurrences the header becomes the section header, a space,
                        // and the label formatted with 3, and the navigation buttons are shown.
                        // With exactly one occurrence it is the section header followed by a
                        // colon, with no navigation.
                        if (numberOfOccurrences > 1) {
                            headerText = details.getOccurrencesSectionHeader() + " " + MessageFormat.format(Messages.getMessage("IssueDetailComponentOccurrencesLabel"), numberOfOccurrences);
                            showNavigationButtons = true;
                        } else {
                            headerText = details.getOccurrencesSectionHeader() + ":";
                            showNavigationButtons = false;
                        }
                        view.updateOccurrenceSectionHeader(headerText, showNavigationButtons, numberOfOccurrences);
                        updateOccurrence();
                    } else {
                        view.hideOccurrencesPanel();
                    }
                    // The occurrence actions are registered whether or not the occurrence panel is
                    // shown.
                    view.setupOccurrencePanelActions(this::selectOccurrence, this::openUrl, this::navigateToOccurrenceLine, this::openContributingEvents);

                    // Each upgrade guidance panel is shown only when its guidance object is
                    // non-null, and the outer panel is shown when at least one of them is.
                    boolean showShortTermPanel = details.getShortTermUpgradeGuidance() != null;
                    boolean showLongTermPanel = details.getLongTermUpgradeGuidance() != null;
                    boolean showUpgradeGuidancePanel = showShortTermPanel || showLongTermPanel;
                    view.setUpgradeGuidanceVisibilities(showUpgradeGuidancePanel, showShortTermPanel, showLongTermPanel);
                    if (showShortTermPanel) {
                        setupRecommendation(view, RemoteIssueDetails.UpgradeRecommendation.SHORT_TERM, details.getShortTermUpgradeGuidance());
                    }
                    if (showLongTermPanel) {
                        setupRecommendation(view, RemoteIssueDetails.UpgradeRecommendation.LONG_TERM, details.getLongTermUpgradeGuidance());
                    }
                }));
    }

    /**
     * Returns the given collection unchanged when there are no violations. Otherwise it builds a
     * new list from the values, so the model's string field map is not altered, and adds one
     * entry. That entry uses the PolicyViolationsColumnTitle message as both title and id, the
     * violations as bullet lines as its value, and an empty URL. For violations A and B the value
     * is a bullet and A, a newline, a bullet and B, and a trailing newline.
     */
    private Collection<RemoteIssueDetails.StringDetail> addPolicyViolations(Collection<RemoteIssueDetails.StringDetail> values, List<String> policyViolations) {
        if (policyViolations.isEmpty()) {
            return values;
        }
        List<RemoteIssueDetails.StringDetail> copyOfFields = new ArrayList<>(values);
        StringBuilder violationsList = new StringBuilder();
        for (String violation : policyViolations) {
            violationsList.append("\u2022 ").append(violation).append("\n"); // adds a bullet point and new line
        }
        copyOfFields.add(new RemoteIssueDetails.StringDetail(Messages.getMessage("PolicyViolationsColumnTitle"), Messages.getMessage("PolicyViolationsColumnTitle"), violationsList.toString(), ""));
        return copyOfFields;
    }

    private void viewOnServer() {
        getModel().ifPresent(model -> openUrl(model.getIssueUrl()));
    }

    private void openStringFieldUrl(String id) {
        getModel().ifPresent(model -> {
            // An id with no matching string field is ignored.
            RemoteIssueDetails.StringDetail field = model.getStringFields().getOrDefault(id, null);
            if (field == null) {
                return;
            }
            openUrl(field.getUrl());
        });
    }

    private void openGroupedStringFieldUrl(String url) {
        openUrl(url);
    }

    /**
     * The index is the position of the clicked link among the relationships. An index at or past
     * the end of the list is ignored.
     */
    private void openRelatedToLink(int linkIndex) {
        getModel().ifPresent(model -> {
            if (linkIndex >= model.getRelationships().size()) {
                return;
            }
            openUrl(model.getRelationships().get(linkIndex).getLinkUrl());
        });
    }

    private void copyIssueId() {
        getModel().ifPresent(model -> DesktopIOUtils.copyToClipboard(model.getIssueId()));
    }

    /**
     * Called by the view with the index of the occurrence to show. A null occurrence list, or an
     * index outside 0 to size minus one, leaves everything unchanged.
     */
    private void selectOccurrence(Integer occurrenceIndex) {
        getModel()
                .ifPresent(model -> {
                    if (model.getOccurrences() == null) {
                        return;
                    }
                    if (occurrenceIndex >= 0 && occurrenceIndex < model.getOccurrences().size()) {
                        // Markers for the previously selected occurrence's issue are hidden before
                        // the selection is replaced. Once setSelectedOccurrence runs, that
                        // occurrence can no longer be reached from the model.
                        Optional.ofNullable(model.getSelectedOccurrence())
                                .flatMap(o -> Optional.ofNullable(o.getParentIssue()))
                                .ifPresent(issue -> getServiceProvider().getService(EditorService.class).hideMarkersAsync(IssueUtils.getEventFilePathsFromIssue(issue)));

                        model.setSelectedOccurrence(model.getOccurrences().get(occurrenceIndex));
                        updateOccurrence();

                        // After the panel is redrawn, the selected issue is refreshed for this
                        // presenter's tab, passing false.
                        getServiceProvider().getService(IssueSelectionService.class).refreshSelectedIssueAsync(false, tab);
                    }
                });
    }

    /**
     * Jumps to the main event of the selected occurrence when it has one, and otherwise to the
     * occurrence itself. Nothing happens when no occurrence is selected.
     */
    private void navigateToOccurrenceLine() {
        getModel().ifPresent(model -> {
            if (model.getSelectedOccurrence() == null) {
                return;
            }
            EventSelectionService eventSelectionService = getServiceProvider().getService(EventSelectionService.class);
            CodeEvent mainEvent = model.getSelectedOccurrence().getMainEvent();
            if (mainEvent == null) {
                eventSelectionService.selectOccurrenceAsync(model.getSelectedOccurrence(), true);
            } else {
                eventSelectionService.selectEventAsync(model.getSelectedOccurrence().getMainEvent(), true);
            }
        });
    }

    private void openContributingEvents() {
        getServiceProvider().getService(ViewService.class)
                .openContributingDetailsView();
    }

    /**
     * Redraws the occurrence panel from the model's selected occurrence and returns early when
     * none is selected.
     */
    private void updateOccurrence() {
        getModel().ifPresent(model -> {
            CodeOccurrence selectedOccurrence = model.getSelectedOccurrence();
            if (selectedOccurrence == null) {
                return;
            }
            final String line = MessageFormat.format(Messages.getMessage("IssueDetailComponentIssueLineNumberText"), selectedOccurrence.getLineNumber());
            final String location;
            if (selectedOccurrence.getFilePath().isEmpty() || selectedOccurrence.getLineNumber() == 0) {
                location = Messages.getMessage("NotApplicable");
            } else {
                location = MessageUtils.getSASTIssueFileNameText(selectedOccurrence.getFilePath(), true);
            }
            EventIcon icon = EventIcon.determineSelectedMainEventIcon(model.getDismissedStatus());

            getView().ifPresent(view -> {
                // The index comes from indexOf on the occurrence list, so it is -1 if the selected
                // occurrence is not in that list.
                view.updateSelectedOccurrenceInfo(model.getOccurrences().indexOf(selectedOccurrence),
                                                  location,
                                                  selectedOccurrence.getFilePath(),
                                                  icon,
                                                  line,
                                                  selectedOccurrence.getEventsList().size(),
                                                  selectedOccurrence.getParentIssue().locationExistsOnDisk(),
                                                  selectedOccurrence.getLineNumber() == 0,
                                                  selectedOccurrence.getDetails());


                view.updateOccurrenceDetails(selectedOccurrence.getDetails().getTitle(),
                                             buildListOfTopFields(selectedOccurrence.getDetails()),
                                             selectedOccurrence.getDetails().getCvesList(),
                                             selectedOccurrence.getDetails().getAdditionalFields().values());
            });
        });
    }

    /**
     * Holds at most one entry: a CWE field with the CWE description and link, added only when the
     * description is non-empty.
     */
    private List<RemoteIssueDetails.StringDetail> buildListOfTopFields(OccurrenceDetails details) {
        List<RemoteIssueDetails.StringDetail> fields = new ArrayList<>();

        if (!details.getCwe().getDescription().isEmpty()) {
            fields.add(new RemoteIssueDetails.StringDetail(CWE_ID, CWE_ID, details.getCwe().getDescription(), details.getCwe().getLinkUrl()));
        }

        return fields;
    }

    /**
     * Chooses the vulnerability text and whether counts are shown, picks the title and tooltip
     * messages for the short- or long-term slot, and passes all five counts as strings. With
     * counts 0, 2, 0, 0, 0 the known-vulnerabilities text is used and showCounts is true. With all
     * zeros the no-known text is used and the counts are still passed, but showCounts is false.
     */
    private void setupRecommendation(RemoteDetailsView view, RemoteIssueDetails.UpgradeRecommendation recommendation, RemoteIssueDetails.UpgradeGuidance upgradeGuidance) {
        String vulnerabilitiesText = Messages.getMessage("RemoteIssueDetailNoKnownVulnerabilities");
        boolean showCounts = false;
        if (hasVulnerabilities(upgradeGuidance)) {
            vulnerabilitiesText = Messages.getMessage("RemoteIssueDetailKnownVulnerabilities");
            showCounts = true;
        }

        String title = "";
        String toolTip = "";
        // A value matching neither case leaves the title and tooltip empty.
        switch (recommendation) {
            case SHORT_TERM:
                title = Messages.getMessage("RemoteIssueDetailShortTermUpgradeRecommendation");
                toolTip = Messages.getMessage("RemoteIssueDetailShortTermTooltip");
                break;
            case LONG_TERM:
                title = Messages.getMessage("RemoteIssueDetailLongTermUpgradeRecommendation");
                toolTip = Messages.getMessage("RemoteIssueDetailLongTermTooltip");
                break;
        }

        view.setupRecommendation(recommendation,
                                    title,
                                    toolTip,
                                    upgradeGuidance.getVersion(),
                                    vulnerabilitiesText,
                                    showCounts,
                                    String.valueOf(upgradeGuidance.getCriticalVulnerabilityCount()),
                                    String.valueOf(upgradeGuidance.getHighVulnerabilityCount()),
                                    String.valueOf(upgradeGuidance.getMediumVulnerabilityCount()),
                                    String.valueOf(upgradeGuidance.getLowVulnerabilityCount()),
                                    String.valueOf(upgradeGuidance.getInfoVulnerabilityCount()));
    }

    /**
     * The string is handed to UrlUtils.createUrlAndRun with a callback that opens the result
     * through WebBrowserService. Every link handler in this class, and the URL action given to the
     * view, goes through here.
     */
    private void openUrl(String urlString) {
        UrlUtils.createUrlAndRun(urlString, u -> getServiceProvider().getService(WebBrowserService.class).browse(u));
    }

    /**
     * Returns true as soon as any of the critical, high, medium, low or info counts is above zero.
     * It is used for both the short- and long-term guidance.
     */
    private boolean hasVulnerabilities(RemoteIssueDetails.UpgradeGuidance shortTermUpgradeGuidance) {
        if (shortTermUpgradeGuidance.getCriticalVulnerabilityCount() > 0) {
            return true;
        }
        if (shortTermUpgradeGuidance.getHighVulnerabilityCount() > 0) {
            return true;
        }
        if (shortTermUpgradeGuidance.getMediumVulnerabilityCount() > 0) {
            return true;
        }
        if (shortTermUpgradeGuidance.getLowVulnerabilityCount() > 0) {
            return true;
        }
        if (shortTermUpgradeGuidance.getInfoVulnerabilityCount() > 0) {
            return true;
        }

        return false;
    }

}
