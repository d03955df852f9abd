/*
 * Wraps an analysis event from the controller service in a tree of view-side events and threads
 * every node of that tree onto one doubly linked chain in depth-first pre-order. The root's
 * constructor builds the whole tree recursively, sets the previous and next links, and numbers
 * each node by its position in the chain, starting at 1. All nodes of one tree share the same
 * occurrence, through which the parent issue is reached. Equality and hashing use the chain
 * position, the line number and the issue id together.
 */
package com.telnovia.desktop.core.models.issues;

import com.google.common.collect.ImmutableList;
import com.telnovia.desktop.core.utils.Messages;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Event {
    /**
     * Wrapped controller event; the description, file path and type are read from it on each call.
     */
    private com.telnovia.sig.desktop.controller.services.analysis.Event event;
    private List<Event> events;
    /**
     * Set once in the constructor; null only for the first node of a chain.
     */
    private final Event previousEvent;
    private Event nextEvent;
    private CoverityOccurrence occurrence;
    /**
     * Copied from the wrapped event at construction and changeable through setLineNumber later, so
     * the shown line can differ from the wrapped event's.
     */
    private int eventLineNumber;
    /**
     * One-based position in the pre-order chain, always one more than the previous node's.
     */
    private int flattenEventOrder;

    public Event(com.telnovia.sig.desktop.controller.services.analysis.Event event, Event previousEvent,
            CoverityOccurrence occurrence) {
        this.event = event;
        events = new ArrayList<Event>();
        this.occurrence = occurrence;
        this.eventLineNumber = event.getLineNumber();
        if (null != previousEvent) {
            previousEvent.setNextEvent(this);
        }
        this.previousEvent = previousEvent;
        if (null == previousEvent) {
            flattenEventOrder = 1;
        } else {
            flattenEventOrder = previousEvent.flattenEventOrder + 1;
        }
        // From here the parameter tracks the last node of the chain built so far, starting with
        // this node, while the field keeps the real predecessor.
        previousEvent = this;
        // Example: root A has child B, B has child C, and A also has child D after B; A gets 1, B
        // 2, C 3, D 4, and the next links run A, B, C, D.
        for (com.telnovia.sig.desktop.controller.services.analysis.Event _event : event.getEventsList()) {
            Event currentEvent = new Event(_event, previousEvent, occurrence);
            events.add(currentEvent);
            // This sets the same link the child's constructor already set. Move previousEvent to
            // the last event of currentEvent's subtree so siblings follow their subtrees.
            previousEvent.setNextEvent(currentEvent);
            previousEvent = currentEvent;
            while (previousEvent.hasNextEvent()) {
                previousEvent = previousEvent.getNextEvent();
            }
        }
    }

    public String getEventDescription() {
        return event.getEventDescription();
    }

    public String getFilePath() {
        return event.getFilePath();
    }

    public void setLineNumber(int eventLineNumber) {
        this.eventLineNumber = eventLineNumber;
    }

    public int getLineNumber() {
        return eventLineNumber;
    }

    public int getFlattenEventOrder() {
        return flattenEventOrder;
    }

    public com.telnovia.sig.desktop.controller.services.analysis.Event.Type getEventType() {
        return event.getEventType();
    }

    /**
     * Returns a fresh immutable copy, so callers cannot change the children list.
     */
    public ImmutableList<Event> getEventsList() {
        return ImmutableList.copyOf(events);
    }

    public boolean hasPreviousEvent() {
        return previousEvent != null;
    }

    public Event getPreviousEvent() {
        return previousEvent;
    }

    /**
     * Private, so next links are set only while the constructors build the chain.
     */
    private void setNextEvent(Event event) {
        nextEvent = event;
    }

    public boolean hasNextEvent() {
        return nextEvent != null;
    }

    public Event getNextEvent() {
        return nextEvent;
    }

    public boolean isMainEvent() {
        if (event.getEventType() == com.telnovia.sig.desktop.controller.services.analysis.Event.Type.MainEvent) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reached through the occurrence shared by the whole tree.
     */
    public Issue getIssue() {
        return getOccurrence().getParentIssue();
    }

    public CoverityOccurrence getOccurrence() {
        return this.occurrence;
    }

    public String getEventFileName() {
        File file = new File(event.getFilePath());
        return file.getName();
    }

    /**
     * Passes the chain position, current line number, readable type and description, in this
     * order, as the format arguments of the EventFullDescription message.
     */
    public String getFullDescription() {
        return MessageFormat.format(Messages.getMessage("EventFullDescription"), flattenEventOrder, getLineNumber(),
                getHumanReadableEventType(), getEventDescription());
    }

    public String getHumanReadableEventType() {
        com.telnovia.sig.desktop.controller.services.analysis.Event.Type eventType = this.getEventType();
        if (eventType == com.telnovia.sig.desktop.controller.services.analysis.Event.Type.MainEvent) {
            return Messages.getMessage("EventTypeMainEvent");
        } else if (eventType == com.telnovia.sig.desktop.controller.services.analysis.Event.Type.PathEvent) {
            return Messages.getMessage("EventTypePathEvent");
        } else if (eventType == com.telnovia.sig.desktop.controller.services.analysis.Event.Type.RemediationAdvice) {
            return Messages.getMessage("EventTypeRemediationAdvice");
        } else if (eventType == com.telnovia.sig.desktop.controller.services.analysis.Event.Type.Event) {
            return Messages.getMessage("EventTypeSupportingEvent");
        }
        // Any type not matched above falls back to the enum constant's own name.
        return eventType.toString();
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object.getClass() != getClass()) {
            return false;
        }
        if (object == this) {
            return true;
        }
        // Two events match when they sit on the same line, belong to issues with equal ids and
        // hold the same chain position; the wrapped events themselves are not compared.
        Event tmpEvent = (Event) object;
        if (getLineNumber() == tmpEvent.getLineNumber() && getIssue().getIssueId().equals(tmpEvent.getIssue().getIssueId())
                && flattenEventOrder == tmpEvent.flattenEventOrder) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same three values as equals; because setLineNumber changes one of them, it also
     * changes the hash of an event already stored in a hash-based collection.
     */
    @Override
    public int hashCode() {
        return Objects.hash(eventLineNumber, getIssue().getIssueId(), flattenEventOrder);
    }
}
