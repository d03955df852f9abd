/*
 * Base for one analysis occurrence that keeps its parent issue, the source Occurrence and the
 * top-level event nodes that subclass constructors build. Event queries follow the linked chain
 * from the first top-level node, so nested events are included in chain order.
 */
package com.telnovia.desktop.core.models.issues;

import com.google.common.collect.ImmutableList;
import com.telnovia.sig.desktop.controller.services.analysis.Event;
import com.telnovia.sig.desktop.controller.services.analysis.Occurrence;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSASTOccurrence implements SASTOccurrence {

    protected final SASTIssue parent;
    protected final Occurrence occurrence;
    protected final List<SASTEvent> events = new ArrayList<>();
    /**
     * Copied from the occurrence at construction and can be changed later through setLineNumber.
     */
    protected int lineNumber;

    protected AbstractSASTOccurrence(SASTIssue parent, Occurrence occurrence) {
        this.parent = parent;
        this.occurrence = occurrence;
        this.lineNumber = occurrence.getLineNumber();
    }

    @Override
    public SASTIssue getParentIssue() {
        return this.parent;
    }

    @Override
    public int getLineNumber() {
        return this.lineNumber;
    }

    @Override
    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    @Override
    public String getFilePath() {
        return this.occurrence.getFilePath();
    }

    @Override
    public SASTEvent getMainEvent() {
        // Returns the first MainEvent in whatever getEventsList yields: the whole chain here, only
        // top-level events in SigmaOccurrence. An empty list reaches the exception.
        for (SASTEvent childEvent : this.getEventsList()) {
            if (childEvent.getEventType() == Event.Type.MainEvent) {
                return childEvent;
            }
        }

        // should never get to this point as an issue should always have a MAIN event
        throw new IllegalStateException("All issues are expected to have a MAIN event.");
    }

    @Override
    public ImmutableList<SASTEvent> getEventsList() {
        ImmutableList.Builder<SASTEvent> eventsList = ImmutableList.builder();

        // Following next links from the first top-level node gives the depth-first chain, e.g. A
        // with child B, then C, gives A, B, C; with no events the list is empty.
        if (this.events.size() > 0) {
            SASTEvent event = this.events.get(0);
            while (event != null) {
                eventsList.add(event);
                event = event.getNextEvent();
            }
        }

        return eventsList.build();
    }

    @Override
    public String getRemediationAdvice() {
        return this.occurrence.getRemediationAdvice();
    }

    @Override
    public Occurrence.Type getType() {
        return this.occurrence.getType();
    }

}
