/*
 * Declares the view contract for the details panel of a remote issue, bound to a
 * RemoteIssueDetails model. The caller fills the header, string fields and common fields. It
 * registers the occurrence navigation callbacks once, then pushes per-occurrence data through
 * separate update methods. Links are reported back through String consumers, and upgrade
 * recommendation and guidance visibility are set on their own.
 */
package com.telnovia.desktop.core.issues.views;

import com.telnovia.desktop.core.issues.models.RemoteIssueDetails;
import com.telnovia.desktop.core.models.issues.EventIcon;
import com.telnovia.desktop.core.models.issues.IssueImpact;
import com.telnovia.desktop.core.models.issues.OccurrenceDetails;
import com.telnovia.desktop.core.models.view.View;
import com.telnovia.sig.desktop.controller.v1.services.issues.Relationship;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

public interface RemoteDetailsView extends View<RemoteIssueDetails> {
    /**
     * openLinkAction takes no argument, unlike the String consumers used for links inside the
     * field sections.
     */
    void setHeader(IssueImpact impact, String title, String severity, String source, Runnable openLinkAction);

    void setStringFields(
        Collection<RemoteIssueDetails.StringDetail> fields,
        List<RemoteIssueDetails.DataGroup> dataGroups);

    /**
     * groupClicked reports an Integer and cancelClicked reports nothing, so the caller keeps the
     * data behind any group the view shows.
     */
    void setCommonFields(
        IssueImpact impact,
        String description,
        List<Relationship> relationships,
        String detectedDate,
        String updatedDate,
        Consumer<Integer> groupClicked,
        Runnable cancelClicked);

    /**
     * These callbacks are registered apart from the data updates below, so one set serves every
     * occurrence later shown.
     */
    void setupOccurrencePanelActions(
        Consumer<Integer> indexSelected,
        Consumer<String> openLinkAction,
        Runnable previousAction,
        Runnable nextAction);

    /**
     * The caller decides the navigation bounds. enablePrevious and enableNext are passed in, not
     * derived here from currentIndex and count.
     */
    void updateSelectedOccurrenceInfo(
        int currentIndex,
        String title,
        String severity,
        EventIcon icon,
        String projectVersion,
        int count,
        boolean enablePrevious,
        boolean enableNext,
        OccurrenceDetails occurrenceDetails);

    void updateOccurrenceDetails(String occurrenceId,
                                 Collection<RemoteIssueDetails.StringDetail> event,
                                 Collection<Relationship> occurrenceRelationships,
                                 Collection<RemoteIssueDetails.StringDetail> data);

    void hideOccurrencesPanel();

    void setStringFieldLinkAction(Consumer<String> openLink);

    void setGroupStringFieldLinkAction(Consumer<String> action);

    /**
     * The three flags are independent parameters, so nothing in this signature stops more than one
     * section from being visible at once.
     */
    void setUpgradeGuidanceVisibilities(boolean noDataVisible, boolean introducedThroughVisible, boolean guidanceVisible);

    /**
     * Versions, remediation texts and vulnerability summaries arrive as ready-made strings
     * alongside the recommendation object.
     */
    void setupRecommendation(
        RemoteIssueDetails.UpgradeRecommendation recommendation,
        String longTermVersion,
        String shortTermVersion,
        String longTermRemediation,
        String shortTermRemediation,
        boolean isUpgradeRequired,
        String fixedVulnerabilities,
        String newVulnerabilities,
        String transitiveUpgrade,
        String fixedTransitiveUpgrade,
        String newTransitiveUpgrade);

    /**
     * The label arrives ready-made, with grouping and count passed as separate values.
     */
    void updateOccurrenceSectionHeader(String occurrenceLabel, boolean isEventGrouped, int occurrenceCount);
}
