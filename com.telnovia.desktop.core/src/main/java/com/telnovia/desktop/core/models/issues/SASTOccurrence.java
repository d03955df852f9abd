/*
 * Contract for one occurrence of a SAST issue, exposing its parent issue, location, events and
 * remediation advice.
 */
package com.telnovia.desktop.core.models.issues;

import com.google.common.collect.ImmutableList;
import com.telnovia.sig.desktop.controller.services.analysis.Occurrence;

public interface SASTOccurrence {

    public SASTIssue getParentIssue();

    public int getLineNumber();

    public void setLineNumber(int lineNumber);

    /**
     * The abstract base returns the full chain; SigmaOccurrence returns only top-level events.
     */
    public ImmutableList<SASTEvent> getEventsList();

    // all occurrences must have a MAIN event
    public SASTEvent getMainEvent();

    public String getFilePath();

    public String getRemediationAdvice();

    public Occurrence.Type getType();

}
