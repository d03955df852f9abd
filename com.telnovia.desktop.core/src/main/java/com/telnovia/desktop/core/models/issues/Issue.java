/*
 * Declares the read-only view of an analysis issue used by the issue models: its identity,
 * dismissal state, display text, file location, detection and dismissal times in both
 * LocalDateTime and Instant form, elapsed durations, and domain.
 */
package com.telnovia.desktop.core.models.issues;

import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.view.Model;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;

import org.jetbrains.annotations.NotNull;

public interface Issue extends Model {
	@NotNull String getIssueId();

	boolean isDismissed();

	String getTypeDisplayText();

	CodeSightIssuesTab getTab();

	String getMainEventOrFirstOccurrenceFilePath();

	LocalDateTime getFirstDetected();

	LocalDateTime getLastDetected();

	/**
	 * Returns the controller's source enum, a different type from this interface despite the
	 * shared simple name Issue.
	 */
	com.telnovia.sig.desktop.controller.services.analysis.Issue.Source getSource();

	LocalDateTime getDismissedOn();

	boolean areEqual(Issue o);

	String getLocationDisplayText();

	String getImpact();

	String getIssueFilePathWithLineNo();

	Instant getDismissedOnInstant();

	Instant getFirstDetectedInstant();

	Duration getCurrentFirstDetectedTimeDelta();

	Duration getCurrentDismissedOnTimeDelta();

	String getDomainName();

	Domain getDomain();
}
