/*
 * Builds Sigma event nodes for one occurrence. Each top-level event is linked after the last node
 * of the previous one's chain, so all events form one chain. Reports a line number shifted up by
 * one.
 */
package com.telnovia.desktop.core.models.issues;

import com.google.common.collect.ImmutableList;
import com.telnovia.sig.desktop.controller.services.analysis.Event;
import com.telnovia.sig.desktop.controller.services.analysis.Occurrence;

import java.util.List;

public class SigmaOccurrence extends AbstractSASTOccurrence {

    private static final int SIGMA_INDEX_ADJUSTMENT = 1;

    public SigmaOccurrence(Occurrence occurrence, SigmaIssue issue) {
        super(issue, occurrence);

        List<Event> eventList = occurrence.getEventsList();
        if (eventList != null) {
            for (Event sigmaEvent : eventList) {

                SigmaEvent prevAbstractEvent = null;
                if (this.events.size() > 0) {
                    prevAbstractEvent = (SigmaEvent) this.events.get(this.events.size() - 1);

                    // NOTE: there will not be any subevents in the Event list.
                    while (prevAbstractEvent.hasNextEvent()) {
                        prevAbstractEvent = (SigmaEvent) prevAbstractEvent.getNextEvent();
                    }
                }

                SigmaEvent addEvent = new SigmaEvent(sigmaEvent, prevAbstractEvent, this);
                this.events.add(addEvent);

            }
        }
    }

    /**
     * Returns only the top-level nodes, not the chain, so the inherited getMainEvent searches
     * top-level events alone.
     */
    @Override
    public ImmutableList<SASTEvent> getEventsList() {
        return ImmutableList.copyOf(this.events);
    }

    @Override
    public int getLineNumber() {
        // The raw occurrence line plus one, e.g. 41 gives 42; the inherited setLineNumber stores
        // its argument unshifted, so setting 42 then reads 43.
        return this.lineNumber + SIGMA_INDEX_ADJUSTMENT;
    }

}
