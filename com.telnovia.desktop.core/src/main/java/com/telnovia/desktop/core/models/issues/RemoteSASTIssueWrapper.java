package com.telnovia.desktop.core.models.issues;

import java.util.List;

/**
 * Presents a {@link RemoteIssue} with its code occurrences as a {@link SASTIssue}, so remote
 * issues can be selected, marked and navigated like local ones. The occurrence list is kept, not
 * copied: it may be filled after construction.
 */
public class RemoteSASTIssueWrapper extends AbstractSASTIssue {
	public RemoteSASTIssueWrapper(RemoteIssue remoteIssue, List<CodeOccurrence> occurrences) {
		// The three timestamps are read from the remote item by key, not through getters on the
		// remote issue.
		super(
			remoteIssue.getIssueId(),
			remoteIssue.getSeverity(),
			remoteIssue.getDomainName(),
			remoteIssue.getDomain(),
			remoteIssue.getSource(),
			RemoteIssue.getTimestamp(remoteIssue.getItem(), RemoteIssue.FIRST_DETECTED_KEY),
			RemoteIssue.getTimestamp(remoteIssue.getItem(), RemoteIssue.LAST_DETECTED_KEY),
			RemoteIssue.getTimestamp(remoteIssue.getItem(), RemoteIssue.DISMISSED_ON_KEY),
			remoteIssue.getTab(),
			remoteIssue.getExternalId(),
			occurrences);
	}

	/**
	 * Returns null while the remote issue has no occurrences (its details are not loaded yet).
	 */
	@Override
	public CodeOccurrence getSelectedOccurrence() {
		return occurrences.isEmpty() ? null : super.getSelectedOccurrence();
	}

	/**
	 * Like getSelectedOccurrence, this yields null while there are no occurrences, so callers must
	 * handle a missing previous selection.
	 */
	@Override
	public CodeOccurrence getPreviouslySelectedOccurrence() {
		return occurrences.isEmpty() ? null : super.getPreviouslySelectedOccurrence();
	}

	/**
	 * Returns -1, which location texts omit, while there is no occurrence.
	 */
	@Override
	public int getIssueLineNumber() {
		return getSelectedOccurrence() == null ? -1 : getSelectedOccurrence().getLineNumber();
	}
}
