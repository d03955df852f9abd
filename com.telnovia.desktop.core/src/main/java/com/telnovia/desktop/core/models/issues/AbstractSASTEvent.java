/*
 * Wraps one analysis Event as a node in a doubly linked chain that runs through an occurrence's
 * whole event tree, and answers most SASTEvent queries by reading from that Event. Each subclass
 * constructor passes in the previous node. This constructor links that node forward to the new one
 * and numbers the new node one past it, so chain positions start at 1. Subclasses fill the events
 * list with child nodes. getFullDescription and getHumanReadableEventType turn a node into
 * localized display text.
 */
package com.telnovia.desktop.core.models.issues;

import com.google.common.collect.ImmutableList;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.sig.desktop.controller.services.analysis.Event;
import com.telnovia.sig.desktop.controller.services.analysis.Range;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSASTEvent implements SASTEvent {

    protected SASTOccurrence parentOccurrence;
    /**
     * Holds direct children only, as subclass constructors add them; deeper descendants are
     * reached through those children or through the next links.
     */
    protected List<AbstractSASTEvent> events;
    protected Event currentEvent;
    protected final AbstractSASTEvent previousEvent;
    protected AbstractSASTEvent nextEvent;
    /**
     * Position in the flattened chain: 1 when there is no previous node, else the previous node's
     * value plus one, so three linked nodes number 1, 2 and 3.
     */
    protected final int flattenEventOrder;

    protected AbstractSASTEvent(Event currentEvent, AbstractSASTEvent previousEvent, SASTOccurrence parent) {
        this.parentOccurrence = parent;
        this.currentEvent = currentEvent;
        this.events = new ArrayList<>();

        this.previousEvent = previousEvent;

        if (previousEvent == null) {
            this.flattenEventOrder = 1;
        } else {
            // The forward link is set before any subclass field is assigned, so the previous node
            // already points at this node while it is still being built.
            previousEvent.setNextEvent(this);
            this.flattenEventOrder = previousEvent.flattenEventOrder + 1;
        }
    }

    @Override
    public SASTIssue getIssue() {
        return getParentOccurrence().getParentIssue();
    }

    @Override
    public SASTOccurrence getParentOccurrence() {
        return this.parentOccurrence;
    }

    @Override
    public String getEventDescription() {
        return this.currentEvent.getEventDescription();
    }

    /**
     * A fresh immutable copy of the direct children, not of the nested chain.
     */
    @Override
    public ImmutableList<SASTEvent> getEventsList() {
        return ImmutableList.copyOf(this.events);
    }

    @Override
    public boolean hasPreviousEvent() {
        if (this.previousEvent != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public SASTEvent getPreviousEvent() {
        return this.previousEvent;
    }

    protected void setNextEvent(AbstractSASTEvent event) {
        this.nextEvent = event;
    }

    @Override
    public boolean hasNextEvent() {
        if (this.nextEvent != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public SASTEvent getNextEvent() {
        return this.nextEvent;
    }

    public int getEventNumber() {
        return this.currentEvent.getEventNumber();
    }

    @Override
    public boolean isMainEvent() {
        if (this.currentEvent.getEventType() == Event.Type.MainEvent) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Event.Type getEventType() {
        return this.currentEvent.getEventType();
    }

    @Override
    public String getFilePath() {
        return this.currentEvent.getFilePath();
    }

    @Override
    public String getEventFileName() {
        File file = new File(this.currentEvent.getFilePath());
        return file.getName();
    }

    /**
     * Passes chain position, line number, display type and description as format arguments 0 to 3,
     * in that order.
     */
    @Override
    public String getFullDescription() {
        return MessageFormat.format(Messages.getMessage("EventFullDescription"), this.getFlattenEventOrder(), this.getLineNumber(), this.getHumanReadableEventType(), this.getEventDescription());
    }

    public String getHumanReadableEventType() {
        Event.Type type = this.getEventType();
        switch (type) {
        case Event:
            return Messages.getMessage("EventTypeSupportingEvent");
        case PathEvent:
            return Messages.getMessage("EventTypePathEvent");
        case MainEvent:
            return Messages.getMessage("EventTypeMainEvent");
        case RemediationAdvice:
            return Messages.getMessage("EventTypeRemediationAdvice");
        // Types without their own message fall back to the enum's toString text.
        default:
            return type.toString();
        }
    }

    public Range getLocation() {
        return this.currentEvent.getLocation();
    }

    /**
     * Visible by default; SigmaEvent replaces this with a settable flag.
     */
    @Override
    public boolean isHidden() {
        return false;
    }
}
