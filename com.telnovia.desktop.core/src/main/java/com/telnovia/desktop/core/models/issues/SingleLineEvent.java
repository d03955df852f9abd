/*
 * A code event fixed to a single line, whose constructor line becomes its start line. Equality
 * needs the same class, start line, issue id and flat event order.
 */
package com.telnovia.desktop.core.models.issues;

import com.telnovia.sig.desktop.controller.services.analysis.Event;

import java.util.Objects;

/**
 * A code event on one line; its start line is that line.
 */
public class SingleLineEvent extends AbstractCodeEvent {
	private final int lineNumber;

	public SingleLineEvent(String description, Event.Type type, String filePath, CodeEvent previousEvent, CodeOccurrence occurrence, int eventNumber, int lineNumber) {
		super(description, type, filePath, previousEvent, occurrence, eventNumber);
		this.lineNumber = lineNumber;
	}

	@Override
	public int getStartLineNumber() {
		return lineNumber;
	}

	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		// Compares the exact class rather than using instanceof, so an instance of a subclass or
		// of a sibling event type never equals this one.
		if (object.getClass() != this.getClass()) {
			return false;
		}
		if (object == this) {
			return true;
		}

		SingleLineEvent tmpEvent = (SingleLineEvent) object;
		// Both sides dereference getIssue() and its id, so these must not be null. Description,
		// file path and type are not compared.
		return this.getStartLineNumber() == tmpEvent.getStartLineNumber() && this.getIssue().getIssueId().equals(tmpEvent.getIssue().getIssueId()) && this.getFlatEventOrder() == tmpEvent.getFlatEventOrder();
	}

	@Override
	public int hashCode() {
		// Hashes the same three values that equals compares, so equal events share a hash.
		return Objects.hash(this.getStartLineNumber(), this.getIssue().getIssueId(), this.getFlatEventOrder());
	}
}
