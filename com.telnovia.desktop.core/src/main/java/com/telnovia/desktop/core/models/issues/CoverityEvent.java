package com.telnovia.desktop.core.models.issues;

import com.telnovia.sig.desktop.controller.services.analysis.Event;
import com.telnovia.sig.desktop.controller.v1.services.analysis.Range;

import java.util.Objects;

/**
 * Event whose line number is taken straight from the analysis event; children are built
 * recursively and linked into the chain.
 */
public class CoverityEvent extends AbstractSASTEvent {

    private int eventLineNumber;

    // Last event in this event's own chain (itself when it has no children).
    private CoverityEvent lastChainedEvent;

    public CoverityEvent(Event coverityEvent, CoverityEvent previousEvent, CoverityOccurrence occurrence) {
        super(coverityEvent, previousEvent, occurrence);

        this.eventLineNumber = coverityEvent.getLineNumber();

        CoverityEvent currentPreviousEvent = this;
        // Each child is built before the next sibling, so a child's own children are linked in
        // before that sibling, giving depth-first order.
        for (Event childEvent : coverityEvent.getEventsList()) {
            CoverityEvent sastChildEvent = new CoverityEvent(childEvent, currentPreviousEvent, occurrence);
            this.events.add(sastChildEvent);
            // Repeats the link the superclass constructor already made, so the chain stays the
            // same.
            currentPreviousEvent.setNextEvent(sastChildEvent);

            // NOTE: advances the previous event to the last event of the current child's chain
            // it's easy to read this as we're performing an action on the "child" event, not the previous.
            currentPreviousEvent = sastChildEvent.lastChainedEvent;
        }
        this.lastChainedEvent = currentPreviousEvent;

    }

    // getEventDescription implemented in AbstractSASTEvent
    // getEventType implemented in AbstractSASTEvent

    @Override
    public int getLineNumber() {
        return this.eventLineNumber;
    }

    @Override
    public void setLineNumber(int lineNumber) {
        this.eventLineNumber = lineNumber;
    }

    @Override
    public int getFlattenEventOrder() {
        return this.flattenEventOrder;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        // Exact class match, so subclasses never equal a CoverityEvent.
        if (object.getClass() != this.getClass()) {
            return false;
        }

        if (object == this) {
            return true;
        }

        CoverityEvent tmpEvent = (CoverityEvent) object;
        // Equality uses line, issue id and flattened position; the description and file are
        // ignored, and hashCode uses the same fields.
        if (this.getLineNumber() == tmpEvent.getLineNumber() && this.getIssue().getIssueId().equals(tmpEvent.getIssue().getIssueId())) {
            if (this.getFlattenEventOrder() == tmpEvent.getFlattenEventOrder()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public Range getRange() {
        // No location is kept for this tool, so an empty range is always returned.
        return Range.newBuilder().build();
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.eventLineNumber, this.getIssue().getIssueId(), this.getFlattenEventOrder());
    }
}
