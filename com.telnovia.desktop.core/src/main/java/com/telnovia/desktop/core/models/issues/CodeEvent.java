package com.telnovia.desktop.core.models.issues;

import com.telnovia.sig.desktop.controller.services.analysis.Event;

/**
 * Defines any of the "bug steps" associated with an occurrence that were detected via static analysis. Such events
 * describe the steps necessary to reproduce the specific bug.
 */
public interface CodeEvent {
	/**
	 * Gets the issue that owns this code event
	 * @return the code event's parent
	 */
	SASTIssue getIssue();

	/**
	 * Gets the occurrence that owns this code event
	 * @return the code event's parent
	 */
	CodeOccurrence getParentOccurrence();

	/**
	 * Get event description.
	 * @return the description
	 */
	String getEventDescription();

	/**
	 * Get a full description for this event.
	 * @return a description including event order, line number event type &amp; description all together
	 */
	String getFullDescription();

	/**
	 * Gets the path for the file containing this event step.
	 * @return the file path
	 */
	String getFilePath();

	/**
	 * Whether or not this event is a main event
	 * @return true if the event is a main event, false otherwise
	 */
	boolean isMainEvent();

	/**
	 * Returns whether this event has a previous event
	 * @return true if this event has a previous event in the steps-to-reproduce list, false otherwise
	 */
	boolean hasPreviousEvent();

	/**
	 * Get previous event
	 * @return previous event if it exists otherwise null
	 */
	CodeEvent getPreviousEvent();

	/**
	 * Returns whether or not this event has a next event
	 * @return true if this event has a valid next event, false otherwise
	 */
	boolean hasNextEvent();

	/**
	 * Get the next event if it exists
	 * @return next event or null if doesn't exist
	 */
	CodeEvent getNextEvent();

	/**
	 * Get the line number for the corresponding event.
	 * @return line number
	 */
	int getStartLineNumber();

	/**
	 * Get the order of event in the total number of events
	 * @return order of event
	 */
	int getFlatEventOrder();

	/**
	 * Get the file name only
	 * @return string of file name
	 */
	String getEventFileName();

	/**
	 * Gets the type of this event
	 * @return the event type
	 */
	Event.Type getEventType();

	/**
	 * Check if two events are the same
	 * @param obj CodeEvent to compare with
	 * @return true if the two events are the same(equal); false otherwise
	 */
	@Override
	boolean equals(Object obj);

	/**
	 * Gets the hash code specific to this event.
	 * 
	 * @return the hash code
	 */
	@Override
	int hashCode();

	/**
	 * Sets what the given event's next event is
	 * @param event any Event
	 */
	void setNextEvent(CodeEvent event);
}
