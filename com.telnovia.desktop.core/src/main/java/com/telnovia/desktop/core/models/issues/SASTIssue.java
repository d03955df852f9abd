package com.telnovia.desktop.core.models.issues;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * An issue found by Static Analysis Security Testing (SAST): one or more code occurrences, each a
 * chain of events, of which one occurrence is selected at a time.
 */
public interface SASTIssue extends Issue {
	String getDescription();

	String getIssueDetailsRemediation();

	List<CodeOccurrence> getOccurrences();

	/**
	 * Index into getOccurrences of the occurrence that getSelectedOccurrence returns.
	 */
	int getSelectedOccurrenceIndex();

	CodeOccurrence getSelectedOccurrence();

	CodeOccurrence getPreviouslySelectedOccurrence();

	int getPreviouslySelectedOccurrenceIndex();

	/**
	 * Gets the events of the selected occurrence.
	 * @return the events, empty when no occurrence is selected
	 */
	ImmutableList<CodeEvent> getEventsList();

	CodeEvent getMainEvent();

	String getMainEventFilePath();

	int getIssueLineNumber();

	void setIssueLineNumber(int lineNumber);

	boolean locationExistsOnDisk();

	/**
	 * Gets the events of the occurrence that was selected before the current one.
	 * @return the events of the previous selection
	 */
	ImmutableList<CodeEvent> getPreviousOccurrenceEventsList();

	/**
	 * Selection can be made either by position in getOccurrences or by passing the occurrence
	 * itself.
	 */
	void setSelectedOccurrence(int index);

	void setSelectedOccurrence(CodeOccurrence occurrence);
}
