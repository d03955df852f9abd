/*
 * Shows one issue's details and reports user actions through callbacks: the selected occurrence as
 * an integer, a dismissed or reselected issue, and clicks on the installed version text or the
 * contributing details link.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.issues.SigmaIssue;

import java.util.function.Consumer;

public interface SigmaIssueDetailsView extends View<SigmaIssue> {

    void setOnOccurrenceSelected(Consumer<Integer> action);

    void setOnIssueDismissed(Consumer<SigmaIssue> sigmaIssueConsumer);

    void setOnReselectIssue(Consumer<SigmaIssue> sigmaIssueConsumer);

    void setOnInstalledVersionTextClicked(Runnable runnable);

    void setOnContributingDetailsLinkClicked(Runnable onContributingDetailsLinkClickedAction);
}
