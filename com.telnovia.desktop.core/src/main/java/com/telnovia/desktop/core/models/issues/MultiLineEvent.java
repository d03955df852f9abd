/*
 * A code event whose position comes from a MultiLineRange: the start line is the range's start,
 * and equality and hashing combine the range, the issue id and the flat event order.
 * getFullDescription formats the order, start line, readable type and description through a
 * localised message.
 */
package com.telnovia.desktop.core.models.issues;

import com.telnovia.desktop.core.models.code.MultiLineRange;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.sig.desktop.controller.services.analysis.Event;

import java.text.MessageFormat;
import java.util.Objects;

public class MultiLineEvent extends AbstractCodeEvent {
	private MultiLineRange range;

	public MultiLineEvent(String description, Event.Type type, String filePath, CodeEvent previousEvent, CodeOccurrence occurrence, int eventNumber, MultiLineRange range) {
		super(description, type, filePath, previousEvent, occurrence, eventNumber);
		this.range = range;
	}

	public MultiLineRange getRange() {
		return range;
	}

	@Override
	public String getFullDescription() {
		return MessageFormat.format(Messages.getMessage("EventFullDescription"), getFlatEventOrder(), getStartLineNumber(), getHumanReadableEventType(), getEventDescription());
	}

	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		// Requires the exact same class, so an instance of a subclass is never equal to a
		// MultiLineEvent.
		if (object.getClass() != this.getClass()) {
			return false;
		}
		if (object == this) {
			return true;
		}

		MultiLineEvent tmpEvent = (MultiLineEvent) object;
		// The range is compared by reference, so two events holding equal but separate range
		// objects are unequal. Calling setRange on an event that is already a key in a hash-based
		// map, such as EventMarker's, changes its hash, and the map will no longer find it.
		return this.getRange() == tmpEvent.getRange() && this.getIssue().getIssueId().equals(tmpEvent.getIssue().getIssueId()) && this.getFlatEventOrder() == tmpEvent.getFlatEventOrder();
	}

	@Override
	public int getStartLineNumber() {
		return range.getStartLine();
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.getRange(), this.getIssue().getIssueId(), this.getFlatEventOrder());
	}

	public void setRange(MultiLineRange range) {
		this.range = range;
	}
}
