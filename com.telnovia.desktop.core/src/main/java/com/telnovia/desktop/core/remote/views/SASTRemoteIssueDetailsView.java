/*
 * Contract through which the presenter renders issue details; the set methods are called from its
 * initView, and the update methods whenever the selection or the dismissed state changes. The
 * Runnable and Consumer arguments are the presenter's callbacks, which an implementation invokes
 * when the user acts.
 */
package com.telnovia.desktop.core.remote.views;

import com.telnovia.desktop.core.models.issues.EventIcon;
import com.telnovia.desktop.core.models.issues.IssueImpact;
import com.telnovia.desktop.core.models.view.View;
import com.telnovia.desktop.core.remote.models.SASTRemoteIssueDetailsModel;

import java.util.Map;
import java.util.function.Consumer;

public interface SASTRemoteIssueDetailsView extends View<SASTRemoteIssueDetailsModel> {
    void setHeader(IssueImpact severity, String title, String viewInServerButtonText, String issueUrl, Runnable viewOnServer, Runnable dismissIssue);

    void setTopLevelFields(Map<String, String> topLevelFields);

    void setMidLevelFields(Map<String, String> midLevelFields);

    void setFooterFields(IssueImpact severity, String detectedBy, String relatedToText, String relatedToUrl, String scanDate, String issueId, Runnable openRelatedToLink, Runnable copyIssueId);

    /**
     * The consumer takes an occurrence index into the model's list; the presenter ignores indexes
     * outside that list.
     */
    void setupOccurrencePanelActions(Consumer<Integer> selectOccurrence, Runnable navigateToOccurrenceLine, Runnable openContributingEvents);

    void updateNumberOfOccurrences(int occurrenceCount);

    /**
     * Receives the line number already formatted as text, while the event count arrives as a plain
     * int.
     */
    void updateSelectedOccurrenceInfo(String breadCrumbLocation, String location, EventIcon icon, String lineText, int numberOfEvents, boolean isLocalFileFound);

    void updateDismissedState(String buttonText, String buttonTooltip);
}
