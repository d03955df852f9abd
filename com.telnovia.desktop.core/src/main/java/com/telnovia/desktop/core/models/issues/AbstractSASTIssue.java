/*
 * Base for static-analysis issues that own a list of code occurrences and track which one is
 * selected. Description, events, main event, file path, remediation, type title and line updates
 * all read through the selected occurrence, so changing the selection changes what the issue
 * reports. setSelectedOccurrence also keeps the prior index, so callers can compare the old
 * occurrence's event list with the new one's.
 */
package com.telnovia.desktop.core.models.issues;

import com.google.common.collect.ImmutableList;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.utils.IssueUtils;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.sig.desktop.controller.services.analysis.Severity;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

import vendor.com.google.protobuf.Timestamp;

/**
 * Abstract Issue model for Static Analysis Security Testing (SAST) Issues from which all other Issue models relating to
 * SAST issues extend
 */
public abstract class AbstractSASTIssue extends AbstractIssue implements SASTIssue {
	private final String externalId;
	/**
	 * Kept as passed in. getOccurrences returns a copy, but index lookups read this list directly.
	 */
	protected final List<CodeOccurrence> occurrences;
	/**
	 * Both indices start at 0, so the first occurrence counts as selected before any call to
	 * setSelectedOccurrence.
	 */
	protected int selectedOccurrenceIndex = 0;
	protected int previouslySelectedOccurrenceIndex = 0;

	public AbstractSASTIssue(
			String id,
			Severity severity,
			String domainName,
			Domain domain,
			com.telnovia.sig.desktop.controller.services.analysis.Issue.Source source,
			Timestamp firstDetected,
			Timestamp lastDetected,
			Timestamp dismissedOn,
			CodeSightIssuesTab tab,
			String externalId,
			List<CodeOccurrence> occurrences
	) {
		super(id, severity, domainName, domain, source, firstDetected, lastDetected, dismissedOn, tab);
		this.externalId = externalId;
		this.occurrences = occurrences;
	}

	@Override
	public final String getDescription() {
		if (getSelectedOccurrence() == null) {
			return "";
		}
		StringBuilder stringBuilder = new StringBuilder();
		// A non-empty local effect is prefixed with a space, e.g. effect X and description Y give
		// "X Y". A null or empty effect yields just the description.
		String localEffect = getSelectedOccurrence().getType().getLocalEffect();
		if (StringUtils.isNotEmpty(localEffect)) {
			stringBuilder.append(localEffect).append(" ");
		}
		stringBuilder.append(getSelectedOccurrence().getType().getDescription());
		return stringBuilder.toString();
	}

	@Override
	public final String getIssueDetailsRemediation() {
		String remediation = getRemediation();
		// A null or empty remediation falls back to a localized default text.
		if (StringUtils.isEmpty(remediation)) {
			remediation = Messages.getMessage("IssueDefaultRemediationDetails");
		}
		return remediation;
	}

	public final String getExternalId() {
		return this.externalId;
	}

	@Override
	public final List<CodeOccurrence> getOccurrences() {
		return ImmutableList.copyOf(this.occurrences);
	}

	@Override
	public int getSelectedOccurrenceIndex() {
		return this.selectedOccurrenceIndex;
	}

	@Override
	@Nullable
	public CodeOccurrence getSelectedOccurrence() {
		return occurrences.get(selectedOccurrenceIndex);
	}

	@Override
	public CodeOccurrence getPreviouslySelectedOccurrence() {
		return occurrences.get(previouslySelectedOccurrenceIndex);
	}

	@Override
	public int getPreviouslySelectedOccurrenceIndex() {
		return this.previouslySelectedOccurrenceIndex;
	}

	@Override
	public final ImmutableList<CodeEvent> getEventsList() {
		return getSelectedOccurrence() == null ? ImmutableList.<CodeEvent>builder().build()
				: getSelectedOccurrence().getEventsList();
	}

	@Nullable
	@Override
	public final CodeEvent getMainEvent() {
		return getSelectedOccurrence() == null ? null : getSelectedOccurrence().getMainEvent();
	}

	@Override
	public final String getMainEventFilePath() {
		return getSelectedOccurrence() == null ? "" : getSelectedOccurrence().getFilePath();
	}

	@Override
	public final String getMainEventOrFirstOccurrenceFilePath() {
		// Both names resolve to the selected occurrence's own file path, not the main event's.
		return getMainEventFilePath();
	}

	public final String getRemediation() {
		return getSelectedOccurrence() == null ? "" : getSelectedOccurrence().getRemediationAdvice();
	}

	@Override
	public final void setIssueLineNumber(int lineNumber) {
		// Writes the line onto the occurrence object itself, so anything else holding that
		// occurrence sees the new line.
		if (getSelectedOccurrence() == null) {
			return;
		}
		getSelectedOccurrence().setLineNumber(lineNumber);
	}

	@Override
	public final boolean locationExistsOnDisk() {
		// True only when an occurrence is selected and its file was found on disk.
		return !(getSelectedOccurrence() == null || !getSelectedOccurrence().fileFoundOnDisk());
	}

	@Override
	public ImmutableList<CodeEvent> getPreviousOccurrenceEventsList() {
		if (getPreviouslySelectedOccurrence() == null) {
			return ImmutableList.<CodeEvent>builder().build();
		}
		return getPreviouslySelectedOccurrence().getEventsList();
	}

	@Override
	public final String getIssueFilePathWithLineNo() {
		return new StringBuilder().append(getMainEventFilePath()).append(":").append(getIssueLineNumber()).toString();
	}

	@Override
	public void setSelectedOccurrence(int index) {
		// An out-of-range index leaves both indices unchanged, so the current and previous
		// selections stay as they were.
		if (index >= getOccurrences().size() || index < 0) {
			// invalid index, ignore
			return;
		}

		// Selecting 2 while 0 is selected leaves previous 0 and selected 2. Reselecting the same
		// index makes the two equal.
		previouslySelectedOccurrenceIndex = selectedOccurrenceIndex;
		selectedOccurrenceIndex = index;
	}

	@Override
	public void setSelectedOccurrence(CodeOccurrence occurrence) {
		// indexOf matches with equals and returns -1 for an occurrence not in the list, which the
		// range check then ignores. Among duplicates the first match wins.
		setSelectedOccurrence(occurrences.indexOf(occurrence));
	}

	@Override
	public final String getTypeDisplayText() {
		return getSelectedOccurrence() == null ? "" : getSelectedOccurrence().getType().getTypeTitle();
	}

	@Override
	public final String getLocationDisplayText() {
		return IssueUtils.getLocationDisplayText(getMainEventOrFirstOccurrenceFilePath(), getIssueLineNumber());
	}
}
