/*
 * Builds the Coverity event nodes for one occurrence so that all of its events, nested ones
 * included, form a single linked chain.
 */
package com.telnovia.desktop.core.models.issues;

import com.telnovia.sig.desktop.controller.services.analysis.Event;
import com.telnovia.sig.desktop.controller.services.analysis.Occurrence;

import java.util.List;

public class CoverityOccurrence extends AbstractSASTOccurrence {

    public CoverityOccurrence(Occurrence occurrence, CoverityIssue issue) {
        super(issue, occurrence);

        List<Event> eventList = occurrence.getEventsList();
        if (eventList != null) {
            for (Event coverityEvent : eventList) {

                CoverityEvent prevAbstractEvent = null;
                // Walks from the last top-level node to the end of its chain, so the next
                // top-level event links after that node's deepest last descendant instead of after
                // the node itself.
                if (this.events.size() > 0) {
                    prevAbstractEvent = (CoverityEvent) this.events.get(this.events.size() - 1);

                    // NOTE: there will not be any subevents in the Event list.
                    while (prevAbstractEvent.hasNextEvent()) {
                        prevAbstractEvent = (CoverityEvent) prevAbstractEvent.getNextEvent();
                    }
                }

                CoverityEvent addEvent = new CoverityEvent(coverityEvent, prevAbstractEvent, this);
                this.events.add(addEvent);

            }
        }
    }

}
