/*
 * Sigma event node that stores its start and end lines and columns shifted up by one, exposes them
 * as a fresh Range, and can be marked hidden. Its constructor builds child nodes recursively in
 * depth-first order. Each child is linked after the last node of the previous child's subtree, so
 * the whole tree reads as one chain. Ordering and the full description use the source event number
 * plus one. Equality combines range, issue ID and that order.
 */
package com.telnovia.desktop.core.models.issues;

import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.sig.desktop.controller.services.analysis.Event;
import com.telnovia.sig.desktop.controller.v1.services.analysis.Position;
import com.telnovia.sig.desktop.controller.v1.services.analysis.Range;

import java.text.MessageFormat;
import java.util.Objects;

public class SigmaEvent extends AbstractSASTEvent {

    public static final int SIGMA_INDEX_ADJUSTMENT = 1;
    protected int eventStartLineNumber;
    protected int eventEndLineNumber;
    protected int eventStartColumnNumber;
    protected int eventEndColumnNumber;
    /**
     * Set to false at construction; only setHidden changes it.
     */
    protected boolean hidden;

    // Last event in this event's own chain (itself when it has no children).
    private SigmaEvent lastChainedEvent;

    public SigmaEvent(Event sigmaEvent, SigmaEvent previousEvent, SigmaOccurrence occurrence) {
        super(sigmaEvent, previousEvent, occurrence);

        this.eventStartLineNumber = sigmaEvent.getLocation().getStart().getLine() + SIGMA_INDEX_ADJUSTMENT;
        this.eventEndLineNumber = sigmaEvent.getLocation().getEnd().getLine() + SIGMA_INDEX_ADJUSTMENT;
        this.eventStartColumnNumber = sigmaEvent.getLocation().getStart().getColumn() + SIGMA_INDEX_ADJUSTMENT;
        this.eventEndColumnNumber = sigmaEvent.getLocation().getEnd().getColumn() + SIGMA_INDEX_ADJUSTMENT;
        this.hidden = false;

        // Chaining starts at this node, and after each child the cursor moves to that child's
        // lastChainedEvent. For A with children B (itself with child C) and D, the chain is A, B,
        // C, D, and A's lastChainedEvent is D.
        SigmaEvent currentPreviousEvent = this;
        for (Event childEvent : sigmaEvent.getEventsList()) {
            SigmaEvent sastChildEvent = new SigmaEvent(childEvent, currentPreviousEvent, occurrence);
            this.events.add(sastChildEvent);
            currentPreviousEvent.setNextEvent(sastChildEvent);

            // NOTE: advances the previous event to the last event of the current child's chain
            // it's easy to read this as we're performing an action on the "child" event, not the previous.
            currentPreviousEvent = sastChildEvent.lastChainedEvent;
        }
        // With no children the cursor never moved, so this node is its own last chained event.
        this.lastChainedEvent = currentPreviousEvent;

    }

    // getEventDescription implemented in AbstractSASTEvent
    // getEventType implemented in AbstractSASTEvent
    @Override
    public Range getRange() {
        // Built from the shifted fields, including any setter changes, not from getLocation, which
        // returns the source values unshifted.
        Position startPosition = Position.newBuilder().setLine(this.eventStartLineNumber).setColumn(this.eventStartColumnNumber).build();
        Position endPosition = Position.newBuilder().setLine(this.eventEndLineNumber).setColumn(this.eventEndColumnNumber).build();

        return Range.newBuilder().setStart(startPosition).setEnd(endPosition).build();
    }

    @Override
    public String getFullDescription() {
        return MessageFormat.format(Messages.getMessage("EventFullDescription"), this.getEventNumber() + 1,
                this.getLineNumber(), this.getHumanReadableEventType(), this.getEventDescription());
    }

    @Override
    public int getLineNumber() {
        return this.eventStartLineNumber;
    }

    /**
     * Only the start line changes; the end line and the columns keep their values.
     */
    @Override
    public void setLineNumber(int lineNumber) {
        this.eventStartLineNumber = lineNumber;
    }

    /**
     * Does not use the chain-based flattenEventOrder field; event number 0 gives 1.
     */
    @Override
    public int getFlattenEventOrder() {
        return this.getEventNumber() + 1;
    }

    public int getEventEndLineNumber() {
        return this.eventEndLineNumber;
    }

    public void setEventEndLineNumber(int lineNumber) {
        this.eventEndLineNumber = lineNumber;
    }

    public int getEventStartColumnNumber() {
        return this.eventStartColumnNumber;
    }

    public void setEventStartColumnNumber(int columnNumber) {
        this.eventStartColumnNumber = columnNumber;
    }

    public int getEventEndColumnNumber() {
        return this.eventEndColumnNumber;
    }

    public void setEventEndColumnNumber(int columnNumber) {
        this.eventEndColumnNumber = columnNumber;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public boolean isHidden() {
        return this.hidden;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        if (object.getClass() != this.getClass()) {
            return false;
        }

        if (object == this) {
            return true;
        }

        SigmaEvent tmpEvent = (SigmaEvent) object;
        // Equal only with the same class, the same shifted range, the same issue ID and the same
        // order. Reading the issue ID needs a parent occurrence with an issue.
        if (this.getRange().equals(tmpEvent.getRange()) && this.getIssue().getIssueId().equals(tmpEvent.getIssue().getIssueId())) {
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
    public int hashCode() {
        // Hashes the same three values that equals compares. The range follows the setters, so
        // changing a line or column after the event is stored in a hash-based collection leaves it
        // under its old hash.
        return Objects.hash(this.getRange(), this.getIssue().getIssueId(), this.getFlattenEventOrder());
    }

}
