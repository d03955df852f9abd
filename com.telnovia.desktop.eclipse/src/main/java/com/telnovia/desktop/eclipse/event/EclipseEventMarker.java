package com.telnovia.desktop.eclipse.event;

import com.telnovia.desktop.core.models.code.MultiLineRange;
import com.telnovia.desktop.core.models.issues.CodeEvent;
import com.telnovia.desktop.core.models.issues.EventMarker;
import com.telnovia.desktop.core.models.issues.MultiLineEvent;
import com.telnovia.desktop.core.services.MessageService;
import com.telnovia.desktop.core.utils.MessageUtils;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.EclipseIDE;
import com.telnovia.desktop.eclipse.ui.util.MarkerUtils;
import com.telnovia.sig.desktop.controller.services.analysis.Event;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.jetbrains.annotations.NotNull;

/**
 * Shows code events in an editor as file markers: one main marker with the tooltip and highlight
 * range, plus one secondary marker for each of up to five grouped events.
 */
public class EclipseEventMarker extends EventMarker {

    private static final CSLogger logger = Logger.getLogger(EclipseEventMarker.class.getName());

    /**
     * Null until the first icon marker is created; replaced each time the icon marker is re-added.
     */
    private IMarker marker;

    private static final String[] iconMarkerAttributes = new String[] { "lineNumber", "message", "synopsys_events" };
    private static final String[] highlightLineAttributes = new String[] { "charStart", "charEnd" };

    private final IEditorPart editorPart;
    private final IFile file;

    @NotNull
    private final List<EclipseEventMarker> eventMarkers = new ArrayList<>();

    private static final int MAX_TOOLTIP_LENGTH = 150;

    /**
     * Null for main markers until first shown; secondary markers keep the empty-marker type for
     * their whole life.
     */
    private String markerId;

    public EclipseEventMarker(@NotNull CodeEvent initialEvent, @NotNull IEditorPart editorPart, @NotNull IFile file) {
        this(initialEvent, editorPart, file, null);
    }

    /**
     * Secondary markers are built through this constructor with a fixed marker type.
     */
    private EclipseEventMarker(CodeEvent initialEvent, IEditorPart editorPart, IFile file, String markerType) {
        super(initialEvent);
        this.editorPart = editorPart;
        this.file = file;
        markerId = markerType;
    }

    @Override
    public void hideAndRemoveMarker() {
        removeIconMarker();
        // The removal also cascades to the secondary markers.
        setIsShown(false);
    }

    @Override
    public void showMarker() {
        addIconMarker();
        // The icon marker must be created first, because the highlight writes its offsets onto
        // that marker.
        addHighlightLine();
        setIsShown(true);
    }

    /**
     * Secondary markers show only the icon, so only the main marker carries the highlight range.
     */
    private void showMarkerNoHighlight() {
        addIconMarker();
        setIsShown(true);
    }

    private void addIconMarker() {
        List<CodeEvent> events = getEvents();
        int size = events.size();

        //Add secondary markers
        if (size > 1) {
            // Secondary markers are built only once, so showing again reuses them instead of
            // adding duplicates.
            if (eventMarkers.isEmpty()) {
                // At most five secondary markers are created; for example, 8 events give 5.
                size = size > 5 ? 5 : size;
                for (int i = 0; i < size; i++) {
                    CodeEvent event = events.get(i);
                    eventMarkers.add(
                            new EclipseEventMarker(event, editorPart, file, "com.telnovia.desktop.markers.empty_marker"));
                }
            }
            for (EclipseEventMarker otherMarker : eventMarkers) {
                otherMarker.showMarkerNoHighlight();
            }
        }

        //Add main marker
        CodeEvent event = getInitialEvent();
        try {
            // Deletes the previous marker so that repeated shows do not stack duplicate markers.
            if (marker != null) {
                marker.delete();
            }

            // Finds which type of marker needs to be assigned to this (Main) marker
            if (markerId != "com.telnovia.desktop.markers.empty_marker") {
                markerId = MarkerUtils.getEventMarkerId(events);
            }

            marker = file.createMarker(markerId);
            // The whole event list is stored on the marker alongside the line and tooltip.
            marker.setAttributes(iconMarkerAttributes, new Object[] { event.getStartLineNumber(), getDescription(),
                    events });
        } catch (CoreException e) {
            logger.info("Error while adding icon marker", e);
        }
    }

    private void addHighlightLine() {
        //Find the ITextEditor
        ITextEditor textEditor = null;
        if (editorPart instanceof ITextEditor) {
            textEditor = (ITextEditor)editorPart;
        } else if (editorPart instanceof MultiPageEditorPart) {
            MultiPageEditorPart multiPageEditor = (MultiPageEditorPart)editorPart;
            Object selectedPage = multiPageEditor.getSelectedPage();
            if (selectedPage instanceof ITextEditor) {
                textEditor = (ITextEditor)selectedPage;
            }
        }

        List<CodeEvent> events = getEvents();
        // Nothing to highlight without events; the range starts at MAX_VALUE/MIN_VALUE, which
        // would be meaningless with no events.
        if (events.isEmpty()) {
            return;
        }

        //Exit if no text editor is found
        if (textEditor != null) {
            // The start and end are folded across all events, so the highlight spans from the
            // earliest start to the latest end.
            int startOffset = Integer.MAX_VALUE, endOffset = Integer.MIN_VALUE;
            IDocument document = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
            try {
                for (CodeEvent codeEvent : events) {
                    int eventStartOffset, eventEndOffset;
                    
                    // For single line events the start offset skips the whitespace
                    // trimmed from the line
                    if (codeEvent instanceof MultiLineEvent) {
                        MultiLineRange range = ((MultiLineEvent)codeEvent).getRange();
                        int startLineNum = sanitizeLineNumber(range.getStartLine(), document);
                        int endLineNum = sanitizeLineNumber(range.getEndLine(), document);
                        int startColumn = range.getStartColumn();
                        int endColumn = range.getEndColumn();

                        // Columns are 1-based and offsets 0-based, hence the -1; for example,
                        // column 5 on a line at offset 100 gives 104.
                        eventStartOffset = document.getLineInformation(startLineNum).getOffset() + startColumn - 1;
                        eventStartOffset = sanitizeOffset(eventStartOffset, document);
                        eventEndOffset = document.getLineInformation(endLineNum).getOffset() + endColumn - 1;
                        eventEndOffset = sanitizeOffset(eventEndOffset, document);
                    } else {
                        int line = sanitizeLineNumber(getLineNumber(), document);
                        IRegion lineInfo = document.getLineInformation(line);
                        String lineString = document.get(lineInfo.getOffset(), lineInfo.getLength());
                        lineString = lineString.trim();
                        // Skips leading whitespace only: the removed-character count is added to
                        // the line start, so trailing whitespace still sits inside the line end.
                        eventStartOffset = lineInfo.getOffset() + (lineInfo.getLength() - lineString.length());
                        eventEndOffset = lineInfo.getOffset() + lineInfo.getLength();
                    }

                    //We use max and min methods to find the correct range for the marker
                    startOffset = Math.min(eventStartOffset, startOffset);
                    endOffset = Math.max(eventEndOffset, endOffset);
                }

                // Uses the marker created by addIconMarker; this relies on showMarker calling that
                // first.
                marker.setAttributes(highlightLineAttributes, new Object[] { startOffset, endOffset });
            } catch (BadLocationException | CoreException e) {
                logger.info("Error while adding highlight line", e);
            }
        }
    }

    /**
     * Method to ensure a valid line number. The line number will be
     * evaluated and adjusted if necessary to ensure it represents a valid line in
     * the document.
     *
     * @param lineNumber
     *            The line number that needs to be checked.
     * @param document
     *            The document object being checked.
     * @return An adjusted, valid line number.
     */
    private int sanitizeLineNumber(int lineNumber, IDocument document) {
        // Input is 1-based. Values of 0 or below clamp to the first line, and values past the end
        // clamp to the last line; for example, line 1 gives index 0.
        if (lineNumber <= 0) {
            return 0;
        }
        //We use min method to find the correct line number of side bar icon
        return Math.min(lineNumber - 1, document.getNumberOfLines() - 1);
    }

    /**
     * Method to ensure a valid offset number. The offset number will
     * be evaluated and adjusted if necessary to ensure it represents a valid offset
     * in the document.
     *
     * @param offSet
     *            The offset number that needs to be checked.
     * @param document
     *            The document object being checked.
     * @return An adjusted, valid offset number.
     */
    private int sanitizeOffset(int offSet, IDocument document) throws BadLocationException {
        // Negative offsets clamp to 0.
        if (offSet <= 0) {
            return 0;
        }

        int lastLine = document.getNumberOfLines() - 1;
        IRegion lastLineInfo = document.getLineInformation(lastLine);
        int maxPossibleOffset = lastLineInfo.getOffset();
        String lastLineString = document.get(lastLineInfo.getOffset(), lastLineInfo.getLength());
        if (StringUtils.isNotEmpty(lastLineString)) {
            // The cap is the last character of the last line, or that line's start when the line
            // is empty.
            maxPossibleOffset += lastLineString.length() - 1;
        }

        //We use min method to keep the offset within the document
        return Math.min(offSet, maxPossibleOffset);
    }

    private void removeIconMarker() {
        if (this.marker != null) {
            try {
                this.marker.delete();
            } catch (CoreException e) {
                logger.info("Error while removing icon marker", e);
            }
        }

        // Secondary markers are hidden but kept in the list, so a later show reuses them.
        for (EclipseEventMarker marker : eventMarkers) {
            marker.hideAndRemoveMarker();
        }
    }

    /**
     * Generates the tooltip description for markers.
     *
     * @return A short description of a marker.
     */
    private String getDescription() {

        // More than one event gives a count-only tooltip, one event gives a detailed tooltip, and
        // zero events give an empty string.
        int eventsSize = getEventsCount();
        MessageService messageService = (MessageService)EclipseIDE.getServiceProvider()
                .getService(MessageService.class);
        StringBuilder description = new StringBuilder();

        if (eventsSize > 1) {
            //Multiple events get a generic tooltip
            description.append(MessageFormat.format(messageService.getMessage("ToolTipNotShown"), eventsSize));
        } else if (eventsSize == 1) {

            CodeEvent e = getInitialEvent();

            if (e.getEventType() == Event.Type.MainEvent) {
                String occurrenceCountKey = messageService.getMessage("ToolTipOccurrenceCount");
                String issueDescriptionKey = messageService.getMessage("ToolTipIssue_SingleLine");
                int occurrencesSize = e.getIssue().getOccurrences().size();
                // The occurrence count is appended only when there are at least two occurrences;
                // otherwise the placeholder is blank.
                String occurrencesString = (occurrencesSize > 1)
                        ? (" " + MessageFormat.format(occurrenceCountKey, occurrencesSize)) : ("");

                description.append(MessageFormat.format(issueDescriptionKey, e.getIssue().getTypeDisplayText(),
                        occurrencesString, e.getIssue().getDescription()));
            } else {
                String eventDescriptionKey = messageService.getMessage("ToolTipEvent");

                description
                        .append(MessageFormat.format(eventDescriptionKey, e.getFlatEventOrder(),
                                e.getIssue().getIssueLineNumber(), e.getIssue().getTypeDisplayText(),
                                e.getEventDescription()));
            }
        }

        // Every tooltip is cut to at most 150 characters by MessageUtils.
        return MessageUtils.shortenText(description.toString(), MAX_TOOLTIP_LENGTH);
    }

    /**
     * Test method to exercise the colaesced tool tips
     * @return A String representing the various tool tip segments encapsulated in this marker
     */
    public String getToolTipTest() throws CoreException {
        StringBuilder builder = new StringBuilder();
        if (eventMarkers != null) {
            for (EclipseEventMarker marker : eventMarkers) {
                builder.append(marker.getToolTipTest());
            }
        }
        // Throws a NullPointerException if the marker was never shown.
        return this.marker.getAttribute(IMarker.MESSAGE) + builder.toString();
    }

    /**
     * Test method to exercise the colaesced tool tips by first forcing the
     * marker on screen
     *
     * @return A String representing the various tool tip segments encapsulated in this marker
     */
    public String getToolTipTestForceAddMarker() throws CoreException {
        StringBuilder builder = new StringBuilder();

        // Creates the markers first, so this.marker is non-null when it is read below.
        addIconMarker();
        setIsShown(true);

        for (EclipseEventMarker marker : eventMarkers) {
            builder.append(marker.getToolTipTestForceAddMarker());
        }

        return this.marker.getAttribute(IMarker.MESSAGE) + builder.toString();
    }
}
