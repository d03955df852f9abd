/*
 * Wraps an occurrence from the analysis service together with its CoverityIssue, turning the
 * service's flat event list into a chain of linked Event objects. The constructor builds the chain
 * once. getEventsList walks the chain from the first stored event through getNextEvent, and
 * getMainEvent searches that walk. The line number is copied at construction and can then be
 * changed without touching the wrapped occurrence.
 */
package com.telnovia.desktop.core.models.issues;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains information about a single occurrence of an issue and its chain of events.
 */
public class Occurrence {
    private final CoverityIssue issue;

    /**
     * For each service event, the tail of the chain is found by starting at the last added Event
     * and following getNextEvent to its end; that tail is passed in as the new Event's
     * predecessor. A null event list leaves the chain empty.
     */
    public Occurrence(final com.telnovia.sig.desktop.controller.services.analysis.Occurrence occurrence, final CoverityIssue issue) {
        this.occurrence = occurrence;
        this.issue = issue;
        lineNumber = this.occurrence.getLineNumber();
        final List<com.telnovia.sig.desktop.controller.services.analysis.Event> eventList = occurrence.getEventsList();
        if (eventList != null) {
            for (final com.telnovia.sig.desktop.controller.services.analysis.Event event : eventList) {
                Event previousEvent = null;
                if (events.size() > 0) {
                    // Link the new event after the last event of the existing chain
                    previousEvent = events.get(events.size() - 1);
                    while (previousEvent.hasNextEvent()) {
                        previousEvent = previousEvent.getNextEvent();
                    }
                }
                events.add(new Event(event, previousEvent, this));
            }
        }
    }

    private final com.telnovia.sig.desktop.controller.services.analysis.Occurrence occurrence;
    private final List<Event> events = new ArrayList<>();
    private int lineNumber;

    /**
     * Returns the parent of the stored CoverityIssue, not the CoverityIssue itself.
     */
    public Issue getIssue() {
        return issue.getParent();
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public com.telnovia.sig.desktop.controller.services.analysis.Occurrence.Type getIssueType() {
        return occurrence.getType();
    }

    /**
     * Order comes from following the links out of the first stored event, not from the order of
     * the list; the result is empty when no events were stored.
     */
    public ImmutableList<Event> getEventsList() {
        final ImmutableList.Builder<Event> eventsList = ImmutableList.builder();
        if (events.size() > 0) {
            for (Event event = events.get(0); event != null; event = event.getNextEvent()) {
                eventsList.add(event);
            }
        }
        return eventsList.build();
    }

    public String getFilePath() {
        return occurrence.getFilePath();
    }

    /**
     * Changes only this wrapper's copy; getFilePath, getType and getRemediationAdvice still read
     * the wrapped occurrence.
     */
    public void setLineNumber(final int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public String getRemediationAdvice() {
        return occurrence.getRemediationAdvice();
    }

    public com.telnovia.sig.desktop.controller.services.analysis.Occurrence.TypeOrBuilder getType() {
        return occurrence.getType();
    }

    /**
     * Throws IllegalStateException when no event in the walk has type MainEvent, which includes an
     * empty chain.
     */
    public Event getMainEvent() {
        for (Event event : getEventsList()) {
            if (event.getEventType() == com.telnovia.sig.desktop.controller.services.analysis.Event.Type.MainEvent) {
                return event;
            }
        }
        throw new IllegalStateException("All issues are expected to have a MAIN event.");
    }
}
