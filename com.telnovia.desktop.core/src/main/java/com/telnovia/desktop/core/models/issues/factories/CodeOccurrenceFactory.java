package com.telnovia.desktop.core.models.issues.factories;

import com.telnovia.desktop.core.models.code.MultiLineRange;
import com.telnovia.desktop.core.models.issues.CodeEvent;
import com.telnovia.desktop.core.models.issues.CodeIssueType;
import com.telnovia.desktop.core.models.issues.CodeOccurrence;
import com.telnovia.desktop.core.models.issues.MultiLineEvent;
import com.telnovia.desktop.core.models.issues.OccurrenceDetails;
import com.telnovia.desktop.core.models.issues.SASTIssue;
import com.telnovia.desktop.core.models.issues.SingleLineEvent;
import com.telnovia.sig.desktop.controller.services.analysis.Event;
import com.telnovia.sig.desktop.controller.v1.services.analysis.Range;
import com.telnovia.sig.desktop.controller.v1.services.issues.ContributingIssueDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Builds CodeOccurrence models from either local analysis events or remote issue events, adapting
 * both to shared wrapper interfaces so a single path flattens their nested event trees.
 */
public class CodeOccurrenceFactory {

    /**
     * This method creates a list of events from the protobuf list. It recursively
     * walks the nested tree structure to create a flat structure with the added
     * ability to go to nested events.
     *
     * @param createdIssue        Issue with the created occurrence.
     * @param rangeOffset         Offset added to some Remote items that have
     *                            index 0-based values and others do not.
     * @param filePath            Resolved path of the file associated with the
     *                            occurrence.
     * @param lineNumber          Line number that this occurrence takes place on.
     * @param remediationAdvice   Remediation advice for the occurrence.
     * @param type                Issue type for the occurrence
     * @param eventList           The top-level events to be looped on
     * @param eventsAreSingleLine Whether the events are represented as single
     *                            line or multiline.
     * @return Reference to the occurrences Created
     */
    public static CodeOccurrence createLocalOccurrence(SASTIssue createdIssue,
                                                       int rangeOffset,
                                                       String filePath,
                                                       int lineNumber,
                                                       String remediationAdvice,
                                                       CodeIssueType type,
                                                       List<Event> eventList,
                                                       boolean eventsAreSingleLine) {
        // Existence is checked here, on the local file system, because local scans give no flag
        // for it; remote callers pass in the flag the server reported instead.
        final boolean fileExistsOnDisk = new File(filePath).isFile();
        return create(
                createdIssue,
                rangeOffset,
                filePath,
                lineNumber,
                remediationAdvice,
                type,
                eventList.stream()
                        .map(LocalEventWrapper::new)
                        .collect(Collectors.toList()),
                eventsAreSingleLine,
                fileExistsOnDisk,
                OccurrenceDetails.getEmpty()
        );
    }


    /**
     * This method creates a list of events from the protobuf list. It recursively
     * walks the nested tree structure to create a flat structure with the added
     * ability to go to nested events.
     *
     * @param createdIssue        Issue with the created occurrence.
     * @param rangeOffset         Offset added to some Remote items that have
     *                            index 0-based values and others do not.
     * @param filePath            Resolved path of the file associated with the
     *                            occurrence.
     * @param lineNumber          Line number that this occurrence takes place on.
     * @param remediationAdvice   Remediation advice for the occurrence.
     * @param type                Issue type for the occurrence
     * @param eventList           The top-level events to be looped on
     * @param eventsAreSingleLine Whether the events are represented as single
     *                            line or multiline.
     * @param fileExistsOnDisk    Boolean representing whether the file path
     *                            provided by the server exists on local disk.
     */
    public static CodeOccurrence createRemoteOccurrence(SASTIssue createdIssue,
                                                        int rangeOffset,
                                                        String filePath,
                                                        int lineNumber,
                                                        String remediationAdvice,
                                                        CodeIssueType type,
                                                        List<ContributingIssueDetail.Event> eventList,
                                                        boolean eventsAreSingleLine,
                                                        boolean fileExistsOnDisk,
                                                        OccurrenceDetails occurrenceDetails) {
        return create(
                createdIssue,
                rangeOffset,
                filePath,
                lineNumber,
                remediationAdvice,
                type,
                eventList.stream()
                        .map(RemoteEventWrapper::new).collect(Collectors.toList()),
                eventsAreSingleLine,
                fileExistsOnDisk,
                occurrenceDetails
        );
    }

    /**
     * Shared builder for both sources. The events list is handed to the occurrence while still
     * empty and filled afterwards, so every event can point back to the finished occurrence.
     */
    private static CodeOccurrence create(SASTIssue createdIssue,
                                         int rangeOffset,
                                         String filePath,
                                         int lineNumber,
                                         String remediationAdvice,
                                         CodeIssueType type,
                                         List<EventWrapper> eventList,
                                         boolean eventsAreSingleLine,
                                         boolean fileExistsOnDisk, OccurrenceDetails occurrenceDetails) {
        final List<CodeEvent> events = new ArrayList<>();
        // The occurrence line gets the same offset as the event ranges; with an offset of 1, a
        // reported line 9 is stored as 10.
        final CodeOccurrence createdOccurrence = new CodeOccurrence(
                lineNumber + rangeOffset,
                filePath,
                remediationAdvice,
                type,
                createdIssue,
                events,
                fileExistsOnDisk, occurrenceDetails);

        // A null event list leaves the occurrence with no events; an empty list has the same
        // result.
        if (eventList != null) {
            addEventsRecursively(eventList,
                    null,
                    events,
                    createdOccurrence,
                    eventsAreSingleLine,
                    rangeOffset);
        }

        return createdOccurrence;
    }

    /**
     * Walks the tree depth first, in pre-order, appending each event to one flat list and chaining
     * it to the event visited just before it. Returns the last event visited, so the caller can
     * keep the chain going across sibling subtrees.
     */
    private static CodeEvent addEventsRecursively(List<EventWrapper> eventList,
                                                  CodeEvent previousEvent,
                                                  List<CodeEvent> addedEvents,
                                                  CodeOccurrence occurrence,
                                                  boolean isSingleLine,
                                                  int rangeOffset) {
        for (EventWrapper event : eventList) {

            // Event numbers are 1-based and follow flat visiting order, not depth. For a parent
            // with two children and a following sibling, the numbers are parent 1, children 2 and
            // 3, sibling 4.
            final int eventNumber = addedEvents.size() + 1;

            final CodeEvent currentEvent = isSingleLine
                    ? createSingleLineEvent(event, previousEvent, occurrence, eventNumber)
                    : createMultiLineEvent(event, previousEvent, occurrence, eventNumber, rangeOffset);
            addedEvents.add(currentEvent);

            // Only the first event of the whole occurrence has no predecessor; every later event
            // is linked forward from the one before it.
            if (previousEvent != null) {
                previousEvent.setNextEvent(currentEvent);
            }

            // Children are handled right after their parent, before the next sibling. The returned
            // last descendant becomes the predecessor of that sibling, so the forward chain runs
            // through the whole tree.
            previousEvent = addEventsRecursively(
                    event.getEventsList(), currentEvent, addedEvents, occurrence, isSingleLine, rangeOffset);
        }

        // When the list is empty, this is the event passed in, unchanged.
        return previousEvent;
    }

    /**
     * Single-line events keep the raw line number; no range offset is applied to them.
     */
    private static SingleLineEvent createSingleLineEvent(EventWrapper event,
                                                         CodeEvent previousEvent,
                                                         CodeOccurrence occurrence,
                                                         int flatEventNumber
    ) {
        return new SingleLineEvent(
                event.getDescription(),
                event.getType(),
                event.getFilePath(),
                previousEvent,
                occurrence,
                flatEventNumber,
                event.getLineNumber());
    }

    private static MultiLineEvent createMultiLineEvent(EventWrapper event,
                                                       CodeEvent previousEvent,
                                                       CodeOccurrence occurrence,
                                                       int flatEventNumber,
                                                       int rangeOffset
    ) {
        return new MultiLineEvent(
                event.getDescription(),
                event.getType(),
                event.getFilePath(),
                previousEvent,
                occurrence,
                flatEventNumber,
                createMultiLineRange(event.getRange(), rangeOffset));
    }

    /**
     * The one offset is added to all four values, both lines and columns. With offset 1, a range
     * of 0:4 to 2:0 becomes 1:5 to 3:1.
     */
    private static MultiLineRange createMultiLineRange(RangeWrapper location, int rangeOffset) {
        return new MultiLineRange(
                location.getStartLine() + rangeOffset,
                location.getStartColumn() + rangeOffset,
                location.getEndLine() + rangeOffset,
                location.getEndColumn() + rangeOffset);
    }

    /**
     * This is a wrapper class for processing Events in a generic way prior to
     * creating model objects.
     */
    private interface EventWrapper {
        List<EventWrapper> getEventsList();

        String getDescription();

        Event.Type getType();

        String getFilePath();

        int getLineNumber();

        RangeWrapper getRange();
    }

    /**
     * This is a wrapper class for processing Range objects in a generic way prior
     * to creating model objects.
     */
    private interface RangeWrapper {
        int getStartLine();

        int getStartColumn();

        int getEndLine();

        int getEndColumn();
    }

    /**
     * This is a wrapper class for processing Range objects in a generic way prior
     * to creating model objects.
     */
    private static class RemoteRangeWrapper implements RangeWrapper {

        private final Range range;

        private RemoteRangeWrapper(Range range) {
            this.range = range;
        }

        @Override
        public int getStartLine() {
            return range.getStart().getLine();
        }

        @Override
        public int getStartColumn() {
            return range.getStart().getColumn();
        }

        @Override
        public int getEndLine() {
            return range.getEnd().getLine();
        }

        @Override
        public int getEndColumn() {
            return range.getEnd().getColumn();
        }
    }

    /**
     * This is a wrapper class for processing Range objects in a generic way prior
     * to creating model objects.
     */
    private static class LocalRangeWrapper implements RangeWrapper {

        private final com.telnovia.sig.desktop.controller.services.analysis.Range range;

        private LocalRangeWrapper(com.telnovia.sig.desktop.controller.services.analysis.Range range) {
            this.range = range;
        }

        @Override
        public int getStartLine() {
            return range.getStart().getLine();
        }

        @Override
        public int getStartColumn() {
            return range.getStart().getColumn();
        }

        @Override
        public int getEndLine() {
            return range.getEnd().getLine();
        }

        @Override
        public int getEndColumn() {
            return range.getEnd().getColumn();
        }
    }

    /**
     * This is a wrapper class for processing Events in a generic way prior to
     * creating model objects.
     */
    private static class RemoteEventWrapper implements EventWrapper {

        private final ContributingIssueDetail.Event event;

        private RemoteEventWrapper(ContributingIssueDetail.Event event) {
            this.event = event;
        }

        /**
         * Wraps the children anew on every call; the tree walk asks for them once per event.
         */
        @Override
        public List<EventWrapper> getEventsList() {
            List<EventWrapper> children = new ArrayList<>();
            for (ContributingIssueDetail.Event child : event.getEventsList()) {
                children.add(new RemoteEventWrapper(child));
            }
            return children;
        }

        @Override
        public String getDescription() {
            return event.getDescription();
        }

        @Override
        public Event.Type getType() {
            return event.getEventType();
        }

        @Override
        public String getFilePath() {
            return event.getLocation().getPath();
        }

        @Override
        public int getLineNumber() {
            return event.getLocation().getLinenumber();
        }

        @Override
        public RangeWrapper getRange() {
            return new RemoteRangeWrapper(event.getLocation().getRange());
        }
    }

    /**
     * This is a wrapper class for processing Events in a generic way prior to
     * creating model objects.
     */
    private static class LocalEventWrapper implements EventWrapper {

        private final Event event;

        private LocalEventWrapper(Event event) {
            this.event = event;
        }

        @Override
        public List<EventWrapper> getEventsList() {
            List<EventWrapper> children = new ArrayList<>();
            for (Event child : event.getEventsList()) {
                children.add(new LocalEventWrapper(child));
            }
            return children;
        }

        @Override
        public String getDescription() {
            return event.getEventDescription();
        }

        @Override
        public Event.Type getType() {
            return event.getEventType();
        }

        @Override
        public String getFilePath() {
            return event.getFilePath();
        }

        @Override
        public int getLineNumber() {
            return event.getLineNumber();
        }

        @Override
        public RangeWrapper getRange() {
            return new LocalRangeWrapper(event.getLocation());
        }
    }
}
