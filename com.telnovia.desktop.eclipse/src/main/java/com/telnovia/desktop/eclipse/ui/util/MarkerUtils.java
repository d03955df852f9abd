/*
 * Picks and clears the editor marker types that show code events. A marker type id is chosen from
 * the events at one spot, based on how many there are, whether their issue is dismissed, and
 * whether the selection service reports them as the selected main event. The events are stored on
 * the marker under EVENTS_ATTRIBUTE and read back with an unchecked cast. Markers are removed per
 * file by finding the editor's file.
 */
package com.telnovia.desktop.eclipse.ui.util;

import com.telnovia.desktop.core.models.issues.CodeEvent;
import com.telnovia.desktop.core.scan.IssueSelectionService;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.EclipseIDE;
import com.telnovia.desktop.eclipse.utils.EclipseProjectUtils;
import com.telnovia.sig.desktop.controller.services.analysis.Event;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class MarkerUtils {

	private static final CSLogger logger = Logger.getLogger(MarkerUtils.class.getName());

	public static final String PARENT_MARKER = "com.telnovia.desktop.markers";
	public static final String SELECTED_ISSUE_MARKER = "com.telnovia.desktop.markers.issue_selected";
	public static final String SELECTED_DISMISSED_ISSUE_MARKER = "com.telnovia.desktop.markers.issue_selected_dismissed";
	public static final String UNSELECTED_DISMISSED_ISSUE_MARKER = "com.telnovia.desktop.markers.issue_unselected_dismissed";
	public static final String DISMISSED_EVENT_MARKER = "com.telnovia.desktop.markers.event_dismissed";
	public static final String UNSELECTED_ISSUE_MARKER = "com.telnovia.desktop.markers.issue_unselected";
	public static final String PATH_MARKER = "com.telnovia.desktop.markers.event_path";
	public static final String REMEDIATION_MARKER = "com.telnovia.desktop.markers.event_remediation";
	public static final String EVENT_MARKER = "com.telnovia.desktop.markers.event";
	public static final String MULTIPLE_EVENTS = "com.telnovia.desktop.markers.multiple_events";
	public static final String MULTIPLE_EVENTS_SELECTED = "com.telnovia.desktop.markers.multiple_events_selected";
	public static final String DISMISSED_EVENTS_SELECTED = "com.telnovia.desktop.markers.dismissed_events_selected";
	public static final String DISMISSED_EVENTS_UNSELECTED = "com.telnovia.desktop.markers.dismissed_events_unselected";
	public static final String EMPTY_MARKER = "com.telnovia.desktop.markers.empty_marker";
	public static final String EVENTS_ATTRIBUTE = "synopsys_events";

	/**
	 * Dismissal is checked before the event type. A dismissed main event still tells selected from
	 * unselected, while any other dismissed event maps to DISMISSED_EVENT_MARKER. Outside
	 * dismissal, the selection flag matters only for main events.
	 */
	private static String getSingleEventMarkerId(Event.Type eventType, boolean isSelectedMainEvent, boolean isDismissed) {
		if (isDismissed) {
			if (eventType == Event.Type.MainEvent) {
				if (isSelectedMainEvent) {
					return SELECTED_DISMISSED_ISSUE_MARKER;
				}
				return UNSELECTED_DISMISSED_ISSUE_MARKER;
			}
			return DISMISSED_EVENT_MARKER;
		}
		switch (eventType) {
			case PathEvent:
				return PATH_MARKER;
			case MainEvent:
				if (isSelectedMainEvent) {
					return SELECTED_ISSUE_MARKER;
				}
				return UNSELECTED_ISSUE_MARKER;
			case RemediationAdvice:
				return REMEDIATION_MARKER;
			default:
				return EVENT_MARKER;
		}
	}

	/**
	 * Returns "" for an empty collection. For several events the event types are ignored, and the
	 * id reflects the highest state found, ranked as selected dismissed, then dismissed, then
	 * selected, then plain. For example, an unselected dismissed event plus a selected open one
	 * gives DISMISSED_EVENTS_UNSELECTED.
	 */
	public static String getEventMarkerId(Collection<CodeEvent> events) {
		IssueSelectionService selectionService = EclipseIDE.getServiceProvider().getService(IssueSelectionService.class);
		int eventsCount = events.size();
		if (eventsCount > 1) {
			boolean hasSelectedEvent = false;
			boolean hasDismissedEvent = false;
			boolean hasSelectedDismissedEvent = false;
			for (CodeEvent event : events) {
				// The else-if chain puts each event in one bucket, so a dismissed, selected event
				// sets only hasSelectedDismissedEvent.
				if (event.getIssue().isDismissed() && selectionService.isSelectedMainEvent(event)) {
					hasSelectedDismissedEvent = true;
				} else if (event.getIssue().isDismissed()) {
					hasDismissedEvent = true;
				} else if (selectionService.isSelectedMainEvent(event)) {
					hasSelectedEvent = true;
				}
			}
			if (hasSelectedDismissedEvent) {
				return DISMISSED_EVENTS_SELECTED;
			}
			if (hasDismissedEvent) {
				return DISMISSED_EVENTS_UNSELECTED;
			}
			if (hasSelectedEvent) {
				return MULTIPLE_EVENTS_SELECTED;
			}
			return MULTIPLE_EVENTS;
		} else if (eventsCount == 1) {
			// A Collection has no index access, so the single element is taken from an array copy.
			CodeEvent event = events.toArray(new CodeEvent[0])[0];
			return getSingleEventMarkerId(event.getEventType(), selectionService.isSelectedMainEvent(event), event.getIssue().isDismissed());
		} else {
			return "";
		}
	}

	@SuppressWarnings("unchecked")
	public static List<CodeEvent> getEventsForMarker(IMarker marker) throws CoreException {
		// The attribute is expected to hold a List of CodeEvent; it is null when the marker lacks
		// the attribute.
		return (List<CodeEvent>) marker.getAttribute(EVENTS_ATTRIBUTE);
	}

	public static void deleteMarkersInEditor(final String path) {
		IFile file = EclipseProjectUtils.findEditorFile(path);
		if (file != null) {
			try {
				// Including subtypes removes every marker derived from the parent type, and
				// DEPTH_ZERO limits deletion to this file alone.
				file.deleteMarkers(PARENT_MARKER, true, IResource.DEPTH_ZERO);
				file.deleteMarkers(EMPTY_MARKER, true, IResource.DEPTH_ZERO);
			} catch (CoreException e) {
				// A failure is only logged, so callers go on with whatever markers remain.
				logger.warn("Failed to delete markers in file: " + path, e);
			}
		}
	}
}
