/*
 * Groups the code events that fall on one line of one file under a single marker and builds the
 * tooltip text for them. The constructor seeds the marker with its initial event. After that,
 * addEvent stores only events with the same start line and file path that are not already held,
 * though every event passed in still updates the dismissed and main-event summary flags. Each
 * stored event maps to a visibility flag, so hideAllEvents and showEvent decide what
 * getVisibleEvents returns. getDescription renders at most five visible events plus a count of the
 * rest, and subclasses supply how the marker is shown and removed.
 */
package com.telnovia.desktop.core.models.issues;

import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.sig.desktop.controller.services.analysis.Event;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class EventMarker {

	protected static final int MAX_NUM_TOOLTIPS_TO_SHOW = 5;
	/**
	 * Insertion-ordered map from each event to its visibility flag; the insertion order decides
	 * which events fill the first five tooltip entries. The synchronized methods read and write it
	 * under this object's lock.
	 */
	private final Map<CodeEvent, Boolean> events = new LinkedHashMap<>();
	private final CodeEvent initialEvent;
	private final AtomicBoolean containsDismissed = new AtomicBoolean(false);
	private final AtomicBoolean containsMainEvent = new AtomicBoolean(true);
	private boolean isShown;

	public EventMarker(CodeEvent initialEvent) {
		this.initialEvent = initialEvent;
		this.events.put(initialEvent, true);
		this.containsDismissed.set(initialEvent.getIssue().isDismissed());
		this.containsMainEvent.set(initialEvent.isMainEvent());
		this.isShown = false;
	}

	protected CodeEvent getInitialEvent() {
		return initialEvent;
	}

	public int getLineNumber() {
		return getInitialEvent().getStartLineNumber();
	}

	protected String getEventFilePath() {
		return getInitialEvent().getFilePath();
	}

	/**
	 * Both flags are updated before the validity check, so an event on another line or file, or a
	 * duplicate, still marks the marker as holding a dismissed or main event even though the event
	 * itself is not stored.
	 */
	public synchronized void addEvent(CodeEvent event) {
		if (event.getIssue().isDismissed()) {
			containsDismissed.set(true);
		}
		if (!containsMainEvent.get() && event.isMainEvent()) {
			containsMainEvent.set(true);
		}
		if (newEventIsValidToAddToEvents(event)) {
			events.put(event, true);
		}
	}

	protected boolean containsDismissedEvent() {
		return containsDismissed.get();
	}

	protected boolean containsMainEvent() {
		return containsMainEvent.get();
	}

	/**
	 * Duplicates are found through the events' own equals and hashCode; for a MultiLineEvent that
	 * means the same range object, issue id and flat event order.
	 */
	private boolean newEventIsValidToAddToEvents(CodeEvent event) {
		return initialEvent.getStartLineNumber() == event.getStartLineNumber() && initialEvent.getFilePath().equals(event.getFilePath()) && !events.containsKey(event);
	}

	public synchronized List<CodeEvent> getEvents() {
		return List.copyOf(events.keySet());
	}

	public synchronized List<CodeEvent> getVisibleEvents() {
		List<CodeEvent> visibleEvents = new ArrayList<>();
		for (var entry: events.entrySet()) {
			if (entry.getValue()) {
				visibleEvents.add(entry.getKey());
			}
		}
		return visibleEvents;
	}

	public synchronized int getEventsCount() {
		return events.size();
	}

	/**
	 * With 7 visible events the prefix names 7 and five descriptions follow. notShownEventsCount
	 * is then 2, which selects the multiple-events trailer. With exactly 6 it is 1, which selects
	 * the single trailer, and with 5 or fewer no trailer is added. A lone visible event gets no
	 * prefix.
	 */
	protected String getDescription(String lineSeparator) {
		List<String> descriptionsList = getDescriptions();
		int eventsCount = getVisibleEvents().size();
		int notShownEventsCount = eventsCount - MAX_NUM_TOOLTIPS_TO_SHOW;
		StringBuilder body = new StringBuilder();
		if (eventsCount > 1) {
			body.append(MessageFormat.format(Messages.getMessage("ToolTipMultiEventPrefix_HTML"), eventsCount)).append(lineSeparator);
		}
		body.append(String.join(lineSeparator, descriptionsList));
		if (notShownEventsCount > 0) {
			body.append(lineSeparator).append(lineSeparator).append(MessageFormat.format(Messages.getMessage(notShownEventsCount == 1 ? "ToolTipNotShown_Single" : "ToolTipNotShown_Multiple"), notShownEventsCount));
		}
		return body.toString();
	}

	private List<String> getDescriptions() {
		List<CodeEvent> visibleEvents = getVisibleEvents();
		List<String> descriptions = new ArrayList<>();
		// Takes the first visible events in insertion order, capped at MAX_NUM_TOOLTIPS_TO_SHOW.
		int maxSize = Math.min(visibleEvents.size(), MAX_NUM_TOOLTIPS_TO_SHOW);
		String occurrenceCountKey = Messages.getMessage("ToolTipOccurrenceCount");
		String issueDescriptionKey = Messages.getMessage("ToolTipIssue_HTML");
		String eventDescriptionKey = Messages.getMessage("ToolTipEvent_HTML");
		for (int i = 0; i < maxSize; i++) {
			CodeEvent e = visibleEvents.get(i);
			// A main event renders as its issue, with an occurrence count only when the issue has
			// more than one occurrence. Any other event renders with its flat order, the issue's
			// line number and the issue type.
			if (e.getEventType() == Event.Type.MainEvent) {
				int occurrencesSize = 1;
				if (e.getIssue() != null) {
					occurrencesSize = e.getIssue().getOccurrences().size();
				}
				String occurrencesString = occurrencesSize > 1 ? " " + MessageFormat.format(occurrenceCountKey, occurrencesSize) : "";
				descriptions.add(MessageFormat.format(issueDescriptionKey, Objects.requireNonNull(e.getIssue()).getTypeDisplayText(), occurrencesString, e.getIssue().getDescription()));
			} else {
				descriptions.add(MessageFormat.format(eventDescriptionKey, e.getFlatEventOrder(), e.getIssue().getIssueLineNumber(), e.getIssue().getTypeDisplayText(), e.getEventDescription()));
			}
		}
		return descriptions;
	}

	@Deprecated
	public boolean isShown() {
		return isShown;
	}

	public abstract void showMarker();

	public abstract void hideAndRemoveMarker();

	@Deprecated
	public void setIsShown(boolean status) {
		isShown = status;
	}

	public static int getMaxNumTooltipsToShow() {
		return MAX_NUM_TOOLTIPS_TO_SHOW;
	}

	/**
	 * Adds the event if absent, or marks it visible again; unlike addEvent it checks neither line,
	 * path nor duplicates and leaves the summary flags alone.
	 */
	public void showEvent(CodeEvent event) {
		events.put(event, true);
	}

	protected void hideAllEvents() {
		// Every event stays in the map but is marked hidden, so getEvents and getEventsCount are
		// unchanged while getVisibleEvents becomes empty.
		events.replaceAll((e, v) -> false);
	}

	/**
	 * An event that was never added reports false rather than null.
	 */
	public boolean isVisible(CodeEvent event) {
		return events.getOrDefault(event, false);
	}
}
