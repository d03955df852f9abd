/*
 * Contract for one step of a SAST occurrence's trace: its location, text and type, its direct
 * children, and previous and next links through the occurrence's flattened event chain.
 */
package com.telnovia.desktop.core.models.issues;

import com.google.common.collect.ImmutableList;
import com.telnovia.sig.desktop.controller.services.analysis.Event;
import com.telnovia.sig.desktop.controller.v1.services.analysis.Range;

public interface SASTEvent {

    public SASTIssue getIssue();

    public SASTOccurrence getParentOccurrence();

    public int getLineNumber();

    public void setLineNumber(int lineNumber);

    public boolean isMainEvent();

    public ImmutableList<SASTEvent> getEventsList();

    public String getEventDescription();

    public String getFullDescription();

    public String getFilePath();

    public Event.Type getEventType();

    public boolean hasPreviousEvent();

    public SASTEvent getPreviousEvent();

    public boolean hasNextEvent();

    public SASTEvent getNextEvent();

    /**
     * A 1-based order shown to users; the abstract base counts chain positions, while SigmaEvent
     * derives it from the event number.
     */
    public int getFlattenEventOrder();

    public String getEventFileName();

    public boolean isHidden();

    public Range getRange();

    public boolean equals(Object object);

    public int hashCode();
}
