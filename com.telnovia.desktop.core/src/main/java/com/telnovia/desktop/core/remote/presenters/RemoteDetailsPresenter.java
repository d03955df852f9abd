/*
 * Turns a RemoteIssueDetails into the details panel: header, string and grouped fields, common
 * fields, the occurrence section and the short- and long-term upgrade guidance panels. update does
 * all the filling inside one main-thread step and wires the view's callbacks to private handlers.
 * Each handler reads the current details back through getModel() and does nothing while no model
 * is set. The selected occurrence lives on the model: selectOccurrence changes it,
 * updateOccurrence re-renders from it, and navigation uses its main event.
 */
package com.telnovia.desktop.core.remote.presenters;

import com.telnovia.desktop.core.models.issues.CodeOccurrence;
import com.telnovia.desktop.core.models.issues.EventIcon;
import com.telnovia.desktop.core.models.issues.OccurrenceDetails;
import com.telnovia.desktop.core.models.issues.tabs.IssuesTab;
import com.telnovia.desktop.core.models.utils.ViewUtils;
import com.telnovia.desktop.core.remote.models.RemoteIssueDetails;
import com.telnovia.desktop.core.remote.models.RemoteIssueDetails.GroupKey;
import com.telnovia.desktop.core.remote.models.RemoteIssueDetails.StringDetail;
import com.telnovia.desktop.core.remote.models.RemoteIssueDetails.UpgradeGuidance;
import com.telnovia.desktop.core.remote.models.RemoteIssueDetails.UpgradeRecommendation;
import com.telnovia.desktop.core.remote.views.RemoteDetailsView;
import com.telnovia.desktop.core.scan.EventSelectionService;
import com.telnovia.desktop.core.scan.IssueSelectionService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.ViewService;
import com.telnovia.desktop.core.services.WebBrowserService;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.utils.DesktopIOUtils;
import com.telnovia.desktop.core.utils.MessageUtils;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.UrlUtils;
import com.telnovia.sig.desktop.controller.v1.services.issues.Relationship;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows details of the selected remote issue
 */
public class RemoteDetailsPresenter extends AbstractViewPresenter<RemoteDetailsView, RemoteIssueDetails> {
    /**
     * Used as both the id and the label of the CWE entry in the occurrence's top fields.
     */
    private static final String CWE_ID = "CWE";

    /**
     * The model starts empty, so every handler is a no-op until update hands details to initView.
     */
    public RemoteDetailsPresenter(@NotNull final ServiceProvider serviceProvider, @Nullable final RemoteDetailsView view) {
        super(serviceProvider, view, null);
    }

    public void update(final RemoteIssueDetails details) {
        // Everything below touches the view, so it is queued on the main thread and skipped when
        // no view is attached.
        Fluent.beginOnMainThread().then(() -> getView().ifPresent(view -> {
            // Runs first so the handlers wired below read these details through getModel().
            this.initView(details);

            final String viewInServerButtonText = Messages.getMessage("RemoteIssueDetailsViewInServerButton");
            // A missing issue URL becomes an empty string for the header button.
            view.setHeader(details.getSeverity(), details.getTitle(), viewInServerButtonText, details.getIssueUrl() == null ? "" : details.getIssueUrl(),
                    this::viewOnServer);

            // Policy violations are shown as one extra string field appended after the regular
            // ones.
            final Collection<StringDetail> stringFields = this.addPolicyViolations(details.getStringFields().values(), details.getPolicyViolations());
            view.setStringFields(stringFields, details.getGroupedFields());
            view.setStringFieldLinkAction(this::openStringFieldUrl);
            view.setGroupStringFieldLinkAction(this::openGroupedStringFieldUrl);

            view.setCommonFields(details.getSeverity(), details.getDetectedBy(), details.getRelationships(), ViewUtils.DATETIME_FORMATTER.format(details.getScanDate()),
                    details.getIssueId(), this::openRelatedToLink, this::copyIssueId);

            // Stays false for zero or one occurrence; only lists of two or more get previous/next
            // buttons.
            boolean showNavigationButtons = false;
            // A null list is treated the same as an empty one: the occurrence panel is hidden.
            if (details.getOccurrences() == null || details.getOccurrences().isEmpty()) {
                view.hideOccurrencesPanel();
            } else {
                final String headerText;
                final int numberOfOccurrences = details.getOccurrences().size();
                // With 3 occurrences the header is the section header, a space, then the localized
                // label formatted with 3; with exactly 1 it is the section header plus a colon.
                if (numberOfOccurrences > 1) {
                    headerText = details.getOccurrencesSectionHeader() + " " + MessageFormat.format(Messages.getMessage("IssueDetailComponentOccurrencesLabel"),
                            numberOfOccurrences);
                    showNavigationButtons = true;
                } else {
                    headerText = details.getOccurrencesSectionHeader() + ":";
                }

                view.updateOccurrenceSectionHeader(headerText, showNavigationButtons, numberOfOccurrences);
                // Renders whichever occurrence the model already marks as selected; nothing is
                // drawn if none is.
                this.updateOccurrence();
            }

            // Wired even when the panel was hidden, so the actions exist once it is shown.
            view.setupOccurrencePanelActions(this::selectOccurrence, this::openUrl, this::navigateToOccurrenceLine, this::openContributingEvents);

            final boolean showShortTermPanel = details.getShortTermUpgradeGuidance() != null;
            final boolean showLongTermPanel = details.getLongTermUpgradeGuidance() != null;
            // The outer guidance panel is visible when either the short- or the long-term guidance
            // is present.
            final boolean showUpgradeGuidancePanel = showShortTermPanel || showLongTermPanel;

            view.setUpgradeGuidanceVisibilities(showUpgradeGuidancePanel, showShortTermPanel, showLongTermPanel);

            if (showShortTermPanel) {
                this.setupRecommendation(view, RemoteIssueDetails.UpgradeRecommendation.SHORT_TERM, details.getShortTermUpgradeGuidance());
            }

            if (showLongTermPanel) {
                this.setupRecommendation(view, RemoteIssueDetails.UpgradeRecommendation.LONG_TERM, details.getLongTermUpgradeGuidance());
            }
        }));
    }

    private Collection<StringDetail> addPolicyViolations(final Collection<StringDetail> values, final List<String> policyViolations) {
        // With no violations the original collection is returned unchanged.
        if (policyViolations.isEmpty()) {
            return values;
        }
        
        // New list, so appending the violations entry leaves the model's string field map
        // untouched.
        final List<StringDetail> copyOfFields = new ArrayList<>(values);
        final StringBuilder violationsList = new StringBuilder("");
        final String violationFormat = "• %s\n";
        // Each violation becomes one bullet line, so ["A", "B"] yields "• A\n• B\n".
        for (final String violation : policyViolations) {
            violationsList.append(String.format(violationFormat, violation));
        }
        // The localized column title serves as both id and label, and the URL is empty, so the
        // field has no link.
        copyOfFields.add(new StringDetail(Messages.getMessage("PolicyViolationsColumnTitle"), Messages.getMessage("PolicyViolationsColumnTitle"), violationsList.toString(),
                ""));
        return copyOfFields;
    }

    private void viewOnServer() {
        getModel().ifPresent(model -> {
            this.openUrl(model.getIssueUrl());
        });
    }

    /**
     * Called with the id of a clicked string field; an id missing from the model's map opens
     * nothing.
     */
    private void openStringFieldUrl(final String id) {
        getModel().ifPresent(model -> {
            final StringDetail field = model.getStringFields().getOrDefault(id, null);
            if (field == null) {
                return;
            }
            this.openUrl(field.getUrl());
        });
    }

    /**
     * Opens the URL of the first field in the group whose id equals fieldId; StringUtils.equals
     * also matches two nulls, and no match opens nothing.
     */
    private void openGroupedStringFieldUrl(final GroupKey groupKey, final String fieldId) {
        getModel().ifPresent(model -> {
            final List<StringDetail> groupFields = model.getGroupedFields().getOrDefault(groupKey, null);
            final Optional<StringDetail> first = groupFields.stream().filter(groupField -> StringUtils.equals(fieldId, groupField.getId())).findFirst();
            first.ifPresent(found -> this.openUrl(found.getUrl()));
        });
    }

    /**
     * The index refers to the relationships list given to setCommonFields; an index at or past its
     * size is ignored.
     */
    private void openRelatedToLink(final int linkIndex) {
        getModel().ifPresent(model -> {
            if (linkIndex >= model.getRelationships().size()) {
                return;
            }
            this.openUrl(((Relationship) model.getRelationships().get(linkIndex)).getLinkUrl());
        });
    }

    private void copyIssueId() {
        getModel().ifPresent(model -> {
            DesktopIOUtils.copyToClipboard(model.getIssueId());
        });
    }

    /**
     * Invoked by the view's occurrence selector with a position in the model's occurrence list.
     */
    private void selectOccurrence(final Integer selectedIndex) {
        getModel().ifPresent(model -> {
            if (model.getOccurrences() == null) {
                return;
            }

            final Integer occurrenceIndex = selectedIndex;
            // Indexes outside 0 to size minus 1 are ignored, leaving the current selection as it
            // was.
            if (occurrenceIndex < 0 || occurrenceIndex >= model.getOccurrences().size()) {
                return;
            }
            model.setSelectedOccurrence(model.getOccurrences().get(occurrenceIndex));
            // Re-renders the panel before the asynchronous refresh of the selected issue in the
            // team view tab.
            updateOccurrence();
            getServiceProvider().getService(IssueSelectionService.class).refreshSelectedIssueAsync(false, IssuesTab.TEAM_VIEW);
        });
    }

    private void navigateToOccurrenceLine() {
        getModel().ifPresent(model -> {
            // Needs both a selected occurrence and its main event; otherwise there is nothing to
            // jump to.
            if (model.getSelectedOccurrence() == null || model.getSelectedOccurrence().getMainEvent() == null) {
                return;
            }
            getServiceProvider().getService(EventSelectionService.class).selectEventAsync(model.getSelectedOccurrence().getMainEvent(), true);
        });
    }

    private void openContributingEvents() {
        // Needs no model, so it works even before update has run.
        getServiceProvider().getService(ViewService.class).openContributingDetailsView();
    }

    private void updateOccurrence() {
        getModel().ifPresent(model -> {
            final CodeOccurrence selectedOccurrence = model.getSelectedOccurrence();
            if (selectedOccurrence == null) {
                return;
            }

            final String line = MessageFormat.format(Messages.getMessage("IssueDetailComponentIssueLineNumberText"), selectedOccurrence.getLineNumber());
            // An empty file path or a line number of 0 gives the not-applicable text; otherwise
            // the file name text comes from MessageUtils.
            final String location = selectedOccurrence.getFilePath().isEmpty() || selectedOccurrence.getLineNumber() == 0 ? Messages.getMessage("NotApplicable") :
                    MessageUtils.getSASTIssueFileNameText(selectedOccurrence.getFilePath(), true);

            // The icon depends only on the issue's dismissed status, not on which occurrence is
            // selected.
            final EventIcon icon = EventIcon.determineSelectedMainEventIcon(model.getDismissedStatus());

            getView().ifPresent(view -> {
                // indexOf returns the position of the first equal element, and the view uses it as
                // the selected position.
                view.updateSelectedOccurrenceInfo(model.getOccurrences().indexOf(selectedOccurrence), location, selectedOccurrence.getFilePath(), icon, line, selectedOccurrence.getEventsList().size(), selectedOccurrence.getParentIssue().locationExistsOnDisk(), selectedOccurrence.getLineNumber() == 0, selectedOccurrence.getDetails());

                view.updateOccurrenceDetails(selectedOccurrence.getDetails().getTitle(), buildListOfTopFields(selectedOccurrence.getDetails()), selectedOccurrence.getDetails().getCvesList(),
                        selectedOccurrence.getDetails().getAdditionalFields().values());
            });
        });
    }

    /**
     * Yields at most one entry: the CWE entry, and only when its description is non-empty;
     * otherwise an empty list.
     */
    private List<StringDetail> buildListOfTopFields(final OccurrenceDetails details) {
        final List<StringDetail> fields = new ArrayList<>();
        if (!details.getCwe().getDescription().isEmpty()) {
            fields.add(new StringDetail(CWE_ID, CWE_ID, details.getCwe().getDescription(), details.getCwe().getLinkUrl()));
        }
        return fields;
    }

    private void setupRecommendation(final RemoteDetailsView view, final UpgradeRecommendation recommendation, final UpgradeGuidance upgradeGuidance) {
        String vulnerabilitiesText = Messages.getMessage("RemoteIssueDetailNoKnownVulnerabilities");
        boolean showCounts = false;
        // Counts are shown only when at least one severity count is above zero; otherwise the
        // no-known-vulnerabilities text is used.
        if (this.hasVulnerabilities(upgradeGuidance)) {
            vulnerabilitiesText = Messages.getMessage("RemoteIssueDetailKnownVulnerabilities");
            showCounts = true;
        }

        String title = "";
        String toolTip = "";
        // A recommendation value other than the two handled here keeps an empty title and tooltip.
        switch (recommendation) {
            case SHORT_TERM:
                title = Messages.getMessage("RemoteIssueDetailShortTermUpgradeRecommendation");
                toolTip = Messages.getMessage("RemoteIssueDetailShortTermTooltip");
                break;
            case LONG_TERM:
                title = Messages.getMessage("RemoteIssueDetailLongTermUpgradeRecommendation");
                toolTip = Messages.getMessage("RemoteIssueDetailLongTermTooltip");
                break;
            default:
                break;
        }

        // The five counts are passed as plain decimal strings, e.g. 2 becomes "2".
        view.setupRecommendation(recommendation, title, toolTip, upgradeGuidance.getVersion(), vulnerabilitiesText, showCounts, String.valueOf(upgradeGuidance.getCriticalVulnerabilityCount()),
                String.valueOf(upgradeGuidance.getHighVulnerabilityCount()), String.valueOf(upgradeGuidance.getMediumVulnerabilityCount()),
                String.valueOf(upgradeGuidance.getLowVulnerabilityCount()), String.valueOf(upgradeGuidance.getInfoVulnerabilityCount()));
    }

    private void openUrl(final String urlString) {
        // UrlUtils builds the URL from the string and passes it to the web browser service.
        UrlUtils.createUrlAndRun(urlString, u -> getServiceProvider().getService(WebBrowserService.class).browse(u));
    }

    /**
     * Used for both the short- and the long-term panel; true when any of the five counts is
     * positive, e.g. all zero except one info vulnerability gives true.
     */
    private boolean hasVulnerabilities(final UpgradeGuidance shortTermUpgradeGuidance) {
        return shortTermUpgradeGuidance.getCriticalVulnerabilityCount() > 0 || shortTermUpgradeGuidance.getHighVulnerabilityCount() > 0 || shortTermUpgradeGuidance.getMediumVulnerabilityCount() > 0 ||
                shortTermUpgradeGuidance.getLowVulnerabilityCount() > 0 || shortTermUpgradeGuidance.getInfoVulnerabilityCount() > 0;
    }
}
