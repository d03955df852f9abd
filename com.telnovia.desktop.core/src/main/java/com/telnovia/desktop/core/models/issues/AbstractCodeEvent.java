/*
 * Base implementation of one step in an occurrence's event path. Events form a doubly linked
 * chain. The previous event is fixed at construction, while the next one is attached later through
 * setNextEvent, so whoever builds the chain must link each event forward once its successor
 * exists. The owning issue is reached through the parent occurrence. getFullDescription fills a
 * localized pattern with the flat order, the start line, the type label and the description.
 */
package com.telnovia.desktop.core.models.issues;

import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.sig.desktop.controller.services.analysis.Event.Type;

import java.io.File;
import java.text.MessageFormat;

public abstract class AbstractCodeEvent implements CodeEvent {
	/**
	 * Protected and not final. getIssue reads through it, so it must be non-null before getIssue
	 * is called.
	 */
	protected CodeOccurrence parentOccurrence;

	private final String description;
	private final Type type;
	private final String filePath;

	/**
	 * Taken from the constructor's eventNumber argument. It fills the first placeholder of the
	 * full description.
	 */
	protected final int flatEventOrder;

	protected final CodeEvent previousEvent;
	/**
	 * Stays null until setNextEvent is called, and hasNextEvent reports exactly that.
	 */
	protected CodeEvent nextEvent;

	protected AbstractCodeEvent(String description, Type type, String filePath, CodeEvent previousEvent,
			CodeOccurrence parentOccurrence, int eventNumber) {
		this.description = description;
		this.type = type;
		this.filePath = filePath;
		this.parentOccurrence = parentOccurrence;
		this.previousEvent = previousEvent;
		this.flatEventOrder = eventNumber;
	}

	@Override
	public SASTIssue getIssue() {
		return getParentOccurrence().getParentIssue();
	}

	@Override
	public CodeOccurrence getParentOccurrence() {
		return parentOccurrence;
	}

	@Override
	public String getEventDescription() {
		return description;
	}

	@Override
	public boolean hasPreviousEvent() {
		if (previousEvent != null) {
			return true;
		}
		return false;
	}

	@Override
	public CodeEvent getPreviousEvent() {
		return previousEvent;
	}

	@Override
	public void setNextEvent(CodeEvent event) {
		nextEvent = event;
	}

	@Override
	public boolean hasNextEvent() {
		if (nextEvent != null) {
			return true;
		}
		return false;
	}

	@Override
	public CodeEvent getNextEvent() {
		return nextEvent;
	}

	@Override
	public boolean isMainEvent() {
		if (type == Type.MainEvent) {
			return true;
		}
		return false;
	}

	@Override
	public Type getEventType() {
		return type;
	}

	@Override
	public String getFilePath() {
		return filePath;
	}

	@Override
	public String getEventFileName() {
		// Keeps only the last path element, e.g. src/a/Foo.java gives Foo.java. The file does not
		// have to exist.
		final File file = new File(filePath);
		return file.getName();
	}

	@Override
	public String getFullDescription() {
		return MessageFormat.format(Messages.getMessage("EventFullDescription"), getFlatEventOrder(),
				getStartLineNumber(), getHumanReadableEventType(), getEventDescription());
	}

	@Override
	public int getFlatEventOrder() {
		return this.flatEventOrder;
	}

	/**
	 * Gets the human readable string representation of Event type.
	 * @return displayable string
	 */
	protected String getHumanReadableEventType() {
		Type eventType = getEventType();
		switch (eventType) {
			case Event:
				return Messages.getMessage("EventTypeSupportingEvent");
			case PathEvent:
				return Messages.getMessage("EventTypePathEvent");
			case MainEvent:
				return Messages.getMessage("EventTypeMainEvent");
			case RemediationAdvice:
				return Messages.getMessage("EventTypeRemediationAdvice");
			// A type without a localized label falls back to its toString text.
			default:
				return eventType.toString();
		}
	}
}
