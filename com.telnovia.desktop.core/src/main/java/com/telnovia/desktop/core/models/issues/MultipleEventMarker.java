package com.telnovia.desktop.core.models.issues;

import com.telnovia.desktop.core.utils.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Groups events that share one line of one file so a single marker can show a combined tooltip.
 * The list is never empty, since the constructor seeds it with one event and nothing removes
 * events.
 */
public abstract class MultipleEventMarker {
    protected static final int MAX_NUM_TOOLTIPS_TO_SHOW = 5;
    private ArrayList<Event> events;
    private boolean isShown;
    /**
     * This flag only ever goes from false to true. It is set for any dismissed event passed to
     * addEvent, even one that is then rejected as a duplicate or as belonging to another line.
     */
    private AtomicBoolean containsDismissed = new AtomicBoolean(false);

    /**
     * Multiple Event marker takes a list of events that have the same line number for a given file.  Those events are saved in the ordered list of events.
     *
     * @param initialEvent - The initial event to add to the list of events
     */
    public MultipleEventMarker(Event initialEvent) {
        // A mutable copy, so addEvent can append. Arrays.asList alone is fixed-size and would
        // throw on add.
        events = new ArrayList<>(Arrays.asList(initialEvent));
        containsDismissed.set(initialEvent.getIssue().isDismissed());
    }

    public int getLineNumber() {
        // The first event defines the marker's line and file. Every later event is checked against
        // it before it is added.
        return events.get(0).getLineNumber();
    }

    /**
     * There should always be at least one event in the list so we can be assured to get the event file path based on theat event.
     *
     * @return File path associated with the event.
     */
    protected String getEventFilePath() {
        return events.get(0).getFilePath();
    }

    /**
     * Add to the list of events when we find an event that has the same line number in the same file.  We need to add to the list
     * so we can retrieve all of the event descriptions for the tooltip.
     *
     * @param event - The event to add to the list of events.
     */
    public synchronized void addEvent(Event event) {
        // The dismissed check comes before validation, so a rejected event can still mark this
        // marker as containing a dismissed event.
        if (event.getIssue().isDismissed()) {
            containsDismissed.set(true);
        }

        // Events on a different line or in a different file, and events already in the list, are
        // silently dropped.
        if (newEventIsValidToAddToEvents(event)) {
            events.add(event);
        }
    }

    /**
     * There is a possibility when adding that the first event is not dismissed, so we need to check how we save
     * the current state to the event so when we look up the saved event, we can determine if the event is dismissed or not.
     *
     * @return If an issue has at least one event that is marked as "dismissed"
     */
    protected boolean containsDismissedEvent() {
        return containsDismissed.get();
    }

    /**
     * This handles when we add the newEvent to the list of events, specifically in the case if it has the same line number as
     * the first event in the list...then we know if we should add it to the list of events that will be used when generating the tooltip.
     *
     * @param newEvent - The event to validate that it should be added to the list of events
     * @return true if the new event is valid to be added.  False otherwise.
     */
    private boolean newEventIsValidToAddToEvents(Event newEvent) {
        // Comparison is always against the first event, not the most recently added one.
        Event previousEvent = events.get(0);

        if (previousEvent.getLineNumber() == newEvent.getLineNumber()
                && previousEvent.getFilePath().equals(newEvent.getFilePath())
                && !events.contains(newEvent)) {

            return true;
        }

        return false;
    }

    /**
     * Returns an unmodifiable version of the list of events in this object.
     * @return - All of the events in the order that they were added.
     */
    public synchronized List<Event> getEvents() {
        // The result is a read-only view of the live list, not a snapshot, so later adds show
        // through it.
        return Collections.unmodifiableList(events);
    }

    /**
     * Given the flag on if the description should be HTML, generates a string description joined with the given line separator.
     *
     * @param htmlFormat boolean indicating if the description should be HTML or not
     * @param lineSep    line separator placed between the descriptions
     * @return description string
     */
    protected String getDescription(boolean htmlFormat, String lineSep) {
        List<String> descriptionList = getDescriptions(htmlFormat);

        int eventCount = getEvents().size();
        // This is negative or zero when there are at most five events. For example, 8 events give
        // 3 not shown, which appends the plural "not shown" message.
        int notShownEvents = eventCount - MAX_NUM_TOOLTIPS_TO_SHOW;

        StringBuilder description = new StringBuilder();

        // The count prefix is shown only when more than one event is present. A single event shows
        // its description alone.
        if (eventCount > 1) {
            String eventPrefix = Messages.getMessage(htmlFormat ? "ToolTipMultiEventPrefix_HTML" : "ToolTipMultiEventPrefix");
            description.append(MessageFormat.format(eventPrefix, eventCount)).append(lineSep);
        }

        description.append(String.join(lineSep, descriptionList));

        if (notShownEvents > 0) {
            description.append(lineSep).append(lineSep).append(MessageFormat
                    .format(notShownEvents == 1 ? Messages.getMessage("ToolTipNotShown_Single")
                                    : Messages.getMessage("ToolTipNotShown_Multiple"),
                            notShownEvents));
        }

        return description.toString();
    }

    /**
     * Generates the list of description strings that will be concatenated together.
     * @param htmlFormat flag to indicate if this should generate a description in an HTML format or not
     * @return list of non-concatenated description strings
     */
    private List<String> getDescriptions(boolean htmlFormat) {
        List<Event> events = getEvents();
        List<String> descriptionList = new ArrayList<>();

        // At most five descriptions are built, taken from the first events in insertion order.
        int numToShow = Math.min(events.size(), MAX_NUM_TOOLTIPS_TO_SHOW);

        final String occurrenceCountFormat = Messages.getMessage("ToolTipOccurrenceCount");
        final String issueFormat = Messages.getMessage(htmlFormat ? "ToolTipIssue_HTML" : "ToolTipIssue");
        final String eventFormat = Messages.getMessage(htmlFormat ? "ToolTipEvent_HTML" : "ToolTipEvent");

        for (int i = 0; i < numToShow; i++) {
            Event e = events.get(i);
            // A main event is rendered as an issue line, with its type, occurrence count and
            // description. Every other event type is rendered with its flattened order and the
            // issue line number.
            if (e.getEventType() == com.telnovia.sig.desktop.controller.services.analysis.Event.Type.MainEvent) {
                int occurenceCount = e.getIssue().getOccurrences().size();
                // The occurrence count text is added only for counts above 1, with a leading
                // space. Otherwise the placeholder gets an empty string.
                String occurenceCountString = occurenceCount > 1 ? " " + MessageFormat.format(occurrenceCountFormat, occurenceCount) : "";
                descriptionList.add(MessageFormat.format(issueFormat,
                        e.getIssue().getIssueType().getType(),
                        occurenceCountString,
                        e.getIssue().getDescription()));
            } else {
                descriptionList.add(MessageFormat.format(eventFormat,
                        e.getFlattenEventOrder(),
                        e.getIssue().getIssueLineNumber(),
                        e.getIssue().getIssueType().getType(),
                        e.getEventDescription()));
            }
        }

        return descriptionList;
    }

    public boolean isShown() {
        return isShown;
    }

    /**
     * Shows this marker; each implementation decides how the marker is displayed.
     */
    public abstract void showMarker();

    /**
     * Hides this marker and removes it; each implementation decides how the marker is removed.
     */
    public abstract void hideAndRemoveMarker();

    public void setIsShown(boolean isShown) {
        this.isShown = isShown;
    }

    public static int getMaxNumTooltipsToShow() {
        return MAX_NUM_TOOLTIPS_TO_SHOW;
    }
}
