/*
 * Declares the minimal source of an issue's id and its first and last detection times.
 */
package com.telnovia.desktop.core.models.issues;

import java.time.LocalDateTime;

public interface IssueDetailsInfoProvider {
	String getIssueId();

	LocalDateTime getLastDetected();

	LocalDateTime getFirstDetected();
}
