/*
 * Puts one Eclipse resource marker on a file for a group of events at one location. The marker
 * carries a line number, a tooltip text and the event list, plus a character range that highlights
 * the line's text in a text editor. When the group holds more than one event, showMarker also
 * shows up to five per-event location markers; these are built on the first such call and reused
 * afterwards. hideAndRemoveMarker deletes the group marker but only hides the location markers.
 * addHighlightLine writes to the marker that addIconMarker assigns, so it must run after it, as
 * showMarker does.
 */
package com.telnovia.desktop.eclipse.event;

import com.telnovia.desktop.core.annotations.CovIgnoreTa;
import com.telnovia.desktop.core.models.issues.Event;
import com.telnovia.desktop.core.models.issues.MultipleEventMarker;
import com.telnovia.desktop.core.services.MessageService;
import com.telnovia.desktop.core.utils.MessageUtils;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.EclipseIDE;
import com.telnovia.desktop.eclipse.ui.util.MarkerUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.jetbrains.annotations.NotNull;

public class EclipseMultipleEventMarker extends MultipleEventMarker {

    private static com.telnovia.desktop.core.utils.log.CSLogger logger = Logger.getLogger(EclipseMultipleEventMarker.class.getName());

    private IMarker marker;
    /**
     * Names of the attributes written by addIconMarker, in the same order as the values array
     * there: line, tooltip text, then the event list under a custom key.
     */
    private static final String[] iconMarkerAttributes = new String[]{IMarker.LINE_NUMBER, IMarker.MESSAGE, "synopsys_events"};
    /**
     * Character offsets written by addHighlightLine to mark the highlighted span.
     */
    private static final String[] highlightLineAttributes = new String[]{IMarker.CHAR_START, IMarker.CHAR_END};
    private final IEditorPart editorPart;
    private final IFile file;

    /**
     * Per-event location markers; filled once, on the first show with more than one event, and
     * kept across hides so later shows reuse them.
     */
    @NotNull
    private final List<EclipseEventMarker> eventMarkers = new ArrayList<>();

    /**
     * Character limit handed to MessageUtils.shortenText for the tooltip.
     */
    private static final int MAX_TOOLTIP_LENGTH = 150;

    public EclipseMultipleEventMarker(@NotNull Event initialEvent, @NotNull IEditorPart editorPart, @NotNull IFile file) {
        super(initialEvent);
        this.editorPart = editorPart;
        this.file = file;
    }

    @Override
    public void hideAndRemoveMarker() {
        // The group marker is deleted here; a later showMarker recreates it because addIconMarker
        // checks marker.exists().
        removeIconMarker();
        setIsShown(false);
    }

    @Override
    public void showMarker() {
        // Order matters: addIconMarker assigns the marker field that addHighlightLine then
        // updates.
        addIconMarker();
        addHighlightLine();
        setIsShown(true);
    }

    private void addIconMarker() {
        // Show the corresponding location marker - not the highlight line just yet.
        final List<Event> events = getEvents();
        // The first event is read further down, so the list must hold at least one event.
        int size = events.size();
        if (size > 1) {
            // no location markers yet displayed; create them
            if (eventMarkers.isEmpty()) {
                // but only as many as makes sense
                size = size > 5 ? 5 : size;
                for (int i = 0; i < size; i++) {
                    Event event = events.get(i);
                    EclipseEventMarker otherMarker = new EclipseEventMarker(event, editorPart, file, "com.telnovia.desktop.markers.empty_marker");
                    otherMarker.showMarker();
                    eventMarkers.add(otherMarker);
                }
            }
            // location markers already created; simply show them all
            else {
                for (EclipseEventMarker otherMarker : eventMarkers) {
                    otherMarker.showMarker();
                }
            }
        }

        // The group marker takes its line number from the first event.
        final Event event = events.get(0);

        try {
            // The marker type id depends on the events; it only matters at creation, because an
            // existing marker keeps its type.
            String markerId = MarkerUtils.getMultipleEventMarkerId(getEvents());
            // Create when never created or when removeIconMarker has deleted it.
            if (marker == null || !marker.exists()) {
                marker = file.createMarker(markerId);
            }
            marker.setAttributes(iconMarkerAttributes, new Object[]{event.getLineNumber(), getDescription(), getEvents()});
        } catch (CoreException e) {
            logger.info("Error while adding icon marker", e);
        }
    }

    @CovIgnoreTa(author = "dev-a", reason = "not called during tests as editorPart is not an instance of ITextEditor", cimpop = {})
    private void addHighlightLine() {
        // Only a text editor gives a document to compute offsets from; with other editor parts the
        // marker gets no highlight range.
        if (editorPart instanceof ITextEditor) {
            try {
                ITextEditor editor = (ITextEditor) editorPart;
                IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());

                final int line = Math.min(document.getNumberOfLines() - 1, getLineNumber() - 1);
                IRegion lineInfo = document.getLineInformation(line);
                String lineString = document.get(lineInfo.getOffset(), lineInfo.getLength());
                lineString = lineString.trim();

                // The start skips the characters removed by trim; e.g. offset 100, length 11, "
                // foo(x);" trims to 7 characters, giving start 104 and end 111.
                int startOffset = lineInfo.getOffset() + (lineInfo.getLength() - lineString.length());
                int endOffset = lineInfo.getOffset() + lineInfo.getLength();

                // Add highlight between charStart and charEnd
                marker.setAttributes(highlightLineAttributes, new Object[]{startOffset, endOffset});
            } catch (BadLocationException | CoreException e) {
                logger.info("Error while adding highlight line", e);
            }
        }
    }

    private void removeIconMarker() {
        if (marker != null) {
            try {
                marker.delete();
            } catch (CoreException e) {
                logger.info("Error while removing icon marker", e);
            }
        }

        // Turn off the location markers
        for (EclipseEventMarker marker : eventMarkers) {
            // Hidden, not discarded, so addIconMarker's reuse branch can show them again.
            marker.hideMarker();
        }
    }

    /**
     * More than one event gives a count message. A single main event gives the issue type, an
     * occurrence count when above one, and the issue description. Any other single event gives its
     * order, the issue line, the type and the event description. No events give an empty string.
     * The result is shortened to MAX_TOOLTIP_LENGTH.
     */
    private String getDescription() {
        final List<Event> events = getEvents();
        int eventsSize = events.size();
        final MessageService messageService = (com.telnovia.desktop.core.services.MessageService) EclipseIDE.getServiceProvider().getService(com.telnovia.desktop.core.services.MessageService.class);

        StringBuilder description = new StringBuilder();

        if (eventsSize > 1) {
            description.append(MessageFormat.format(messageService.getMessage("ToolTipNotShown"), eventsSize));
        } else if (eventsSize == 1) {
            Event e = events.get(0);
            if (e.getEventType() == com.telnovia.sig.desktop.controller.services.analysis.Event.Type.MainEvent) {
                final String occurrenceCountKey = messageService.getMessage("ToolTipOccurrenceCount");
                final String issueDescriptionKey = messageService.getMessage("ToolTipIssue_SingleLine");
                final int occurrencesSize = e.getIssue().getOccurrences().size();
                // The leading space separates the count from the text before it; with one
                // occurrence the placeholder becomes empty.
                final String occurrencesString = (occurrencesSize > 1) ? " " + MessageFormat.format(occurrenceCountKey, occurrencesSize) : "";
                description.append(
                    MessageFormat.format(issueDescriptionKey, e.getIssue().getIssueType().getType(), occurrencesString, e.getIssue().getDescription()));
            } else {
                String eventDescriptionKey = messageService.getMessage("ToolTipEvent");
                description.append(MessageFormat.format(eventDescriptionKey, e.getFlattenEventOrder(), e.getIssue().getIssueLineNumber(), e.getIssue().getIssueType().getType(),
                    e.getEventDescription()));
            }
        }
        return MessageUtils.shortenText(description.toString(), MAX_TOOLTIP_LENGTH);
    }

    // Test access only
    public String getToolTipTest() throws CoreException {
        // Concatenates the group marker's message with each location marker's tooltip; the group
        // marker must already exist.
        StringBuilder builder = new StringBuilder();
        if (eventMarkers != null) {
            for (EclipseEventMarker marker : eventMarkers) {
                builder.append(marker.getToolTipTest());
            }

        }
        return marker.getAttribute(IMarker.MESSAGE) + builder.toString();
    }

    // Test access only
    public String getToolTipTestForceAddMarker() throws CoreException {
        StringBuilder builder = new StringBuilder();
        // Builds the markers and sets the shown flag without computing the highlight range.
        addIconMarker();
        setIsShown(true);
        for (EclipseEventMarker modelMarker : eventMarkers) {
            builder.append(modelMarker.getToolTipTestForceAddMarker());
        }
        return marker.getAttribute(IMarker.MESSAGE) + builder.toString();
    }

}
