/*
 * One detected occurrence of a static-analysis issue: its file, line, remediation advice, issue
 * type, owning issue, ordered event steps and on-disk flag. Only the line number can change after
 * construction. getEventsList returns a fresh immutable copy of the events on each call, and
 * getMainEvent scans that copy.
 */
package com.telnovia.desktop.core.models.issues;

import com.google.common.collect.ImmutableList;
import com.telnovia.sig.desktop.controller.services.analysis.Event;

import java.util.List;

/**
 * Represents a single occurrence (path) of this bug within the code. Occurrences can be thought of as single, discrete
 * execution paths that, when executed, can result in the bug.
 */
public class CodeOccurrence {

	private final String filePath;
	private final String remediationAdvice;
	private final CodeIssueType type;
	private final SASTIssue parent;
	private final List<CodeEvent> events;
	private final boolean fileFoundOnDisk;
	private final OccurrenceDetails details;
	/**
	 * The only mutable field. The owning issue's setIssueLineNumber writes here for the selected
	 * occurrence.
	 */
	private int lineNumber;

	public CodeOccurrence(int lineNumber, String filePath, String remediationAdvice, CodeIssueType type,
			SASTIssue parent, List<CodeEvent> events, boolean fileFoundOnDisk, OccurrenceDetails details) {

		this.filePath = filePath;
		this.remediationAdvice = remediationAdvice;
		this.type = type;
		this.parent = parent;
		this.lineNumber = lineNumber;
		this.events = events;
		this.fileFoundOnDisk = fileFoundOnDisk;
		this.details = details;

	}

	public SASTIssue getParentIssue() {
		return parent;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public String getFilePath() {
		return filePath;
	}

	public CodeEvent getMainEvent() {
		for (CodeEvent event : getEventsList()) {
			if (event.getEventType() == Event.Type.MainEvent) {
				return event;
			}
		}
		// Null when no event has the main type. When several do, the first in list order wins.
		return null;
	}

	public ImmutableList<CodeEvent> getEventsList() {
		return ImmutableList.copyOf(events);
	}

	public String getRemediationAdvice() {
		return remediationAdvice;
	}

	public boolean fileFoundOnDisk() {
		return fileFoundOnDisk;
	}

	public CodeIssueType getType() {
		return type;
	}

	public OccurrenceDetails getDetails() {
		return details;
	}
}
