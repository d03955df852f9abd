package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.issues.CoverityIssue;
import com.telnovia.desktop.core.models.resources.Resource;

import java.net.URL;
import java.util.function.Consumer;

/**
 * The Issue Details viewer component
 */
public interface IssueDetailsComponent extends View<CoverityIssue> {
    
    //setters for the various notification handlers
    void setOnOccurrenceSelected(Consumer<Integer> action);
    /**
     * The handlers below are stored by the view and invoked on the matching user action.
     */
    void setOnIssueDismissed(Consumer<CoverityIssue> action);
    void setOnReselectIssue(Consumer<CoverityIssue> action);
    /**
     * The Void consumers only signal a click and receive no payload.
     */
    void setOnInstalledVersionTextClicked(Consumer<Void> action);
    void setOnContributingDetailsLinkClicked(Consumer<Void> action);
    /**
     * Receives the resource whose single-file scan should be retried.
     */
    void setSingleFileScanRetryAction(Consumer<Resource> action);
    /**
     * setter for the handler for course selection action
     * @param action handler to perform action
     */
    void setOnELearningCourseSelected(Consumer<URL> action);
    /**
     * setter for the handler for cwe source link selection action
     * @param action handler to perform action
     */
    void setOnCweLinkSelected(Consumer<URL> action);
}
