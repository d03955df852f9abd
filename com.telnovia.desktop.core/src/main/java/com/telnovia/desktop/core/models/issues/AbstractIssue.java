package com.telnovia.desktop.core.models.issues;

import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.utils.TimeUtils;
import com.telnovia.sig.desktop.controller.services.analysis.Severity;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

import org.jetbrains.annotations.NotNull;

import vendor.com.google.protobuf.Timestamp;

/**
 * Abstract Issue model from which all other Issue models extend
 */
public abstract class AbstractIssue implements Issue {
	private final String id;
	private final Severity severity;
	private final String domainName;
	private final Domain domain;
	private final com.telnovia.sig.desktop.controller.services.analysis.Issue.Source source;
	private final Timestamp firstDetected;
	private final Timestamp lastDetected;
	private final Timestamp dismissedOn;
	private final CodeSightIssuesTab tab;

	public AbstractIssue(
			String id,
			Severity severity,
			String domainName,
			Domain domain,
			com.telnovia.sig.desktop.controller.services.analysis.Issue.Source source,
			Timestamp firstDetected,
			Timestamp lastDetected,
			Timestamp dismissedOn,
			CodeSightIssuesTab tab
	) {
		this.id = id;
		this.severity = severity;
		this.domainName = domainName;
		this.domain = domain;
		this.source = source;
		this.firstDetected = firstDetected;
		this.lastDetected = lastDetected;
		this.dismissedOn = dismissedOn;
		this.tab = tab;
	}

	@Override
	public @NotNull final String getIssueId() {
		return this.id;
	}

	@Override
	public final CodeSightIssuesTab getTab() {
		return this.tab;
	}

	@Override
	public final boolean isDismissed() {
		// A default (all-fields-unset) protobuf Timestamp means "not dismissed"; any other value
		// counts as dismissed.
		return !Timestamp.getDefaultInstance().equals(dismissedOn);
	}

	@Override
	public final LocalDateTime getFirstDetected() {
		// Converts the protobuf timestamp to local date-time through TimeUtils; the zone handling
		// there decides the result.
		return TimeUtils.timestampToLocalDateTime(firstDetected);
	}

	@Override
	public final LocalDateTime getLastDetected() {
		return TimeUtils.timestampToLocalDateTime(lastDetected);
	}

	@Override
	public final com.telnovia.sig.desktop.controller.services.analysis.Issue.Source getSource() {
		return this.source;
	}

	@Override
	public final LocalDateTime getDismissedOn() {
		// Returns null rather than converting the unset default Timestamp.
		return Timestamp.getDefaultInstance().equals(dismissedOn) ? null : TimeUtils.timestampToLocalDateTime(this.dismissedOn);
	}

	@Override
	public final String getImpact() {
		return this.severity.name();
	}

	/**
	 * Get severity of the issue
	 * @return {@link Severity }
	 */
	public final Severity getSeverity() {
		return this.severity;
	}

	/**
	 * Get the time elapsed between now and the Issue's "dismissedOn"
	 * @return null if the issue is not dismissed, the time delta otherwise
	 */
	@Override
	public final Duration getCurrentDismissedOnTimeDelta() {
		Instant dismissedOnInstant = getDismissedOnInstant();
		return dismissedOnInstant == null ? null : Duration.between(dismissedOnInstant, Instant.now());
	}

	/**
	 * Get the Issue's dismissedOn time as an Instant
	 * @return null if the issue is not dismissed, the time otherwise
	 */
	@Override
	public final Instant getDismissedOnInstant() {
		LocalDateTime dismissedOn = getDismissedOn();
		// Uses the current system offset, not the offset in force at the dismiss time, so results
		// near a daylight-saving change may be off by the offset difference.
		ZoneOffset offset = OffsetDateTime.now().getOffset();
		return dismissedOn == null ? null : dismissedOn.toInstant(offset);
	}

	/**
	 * Get the time elapsed between now and the Issue's first detected time
	 * @return the duration depicting the time delta
	 */
	@Override
	public final Duration getCurrentFirstDetectedTimeDelta() {
		// Positive when the first detection lies in the past.
		return Duration.between(getFirstDetectedInstant(), Instant.now());
	}

	/**
	 * Get the Issue's first detected time as an Instant
	 * @return the time the Issue was first detected as an Instant
	 */
	@Override
	public final Instant getFirstDetectedInstant() {
		// Same current-offset conversion as getDismissedOnInstant.
		ZoneOffset offset = OffsetDateTime.now().getOffset();
		return getFirstDetected().toInstant(offset);
	}

	@Override
	public final String getDomainName() {
		return this.domainName;
	}

	@Override
	public final Domain getDomain() {
		return this.domain;
	}

	@Override
	public abstract String getTypeDisplayText();

	@Override
	public abstract String getMainEventOrFirstOccurrenceFilePath();

	@Override
	public abstract String getLocationDisplayText();

	@Override
	public abstract String getIssueFilePathWithLineNo();

	@Override
	public boolean areEqual(Issue other) {
		if (other == null) {
			return false;
		}

		if (!getIssueId().equals(other.getIssueId())) {
			return false;
		}

		if (!getTab().equals(other.getTab())) {
			return false;
		}

		// Dates are compared by their string form, so both sides must format the same way.
		if (!getFirstDetected().toString().equals(other.getFirstDetected().toString())) {
			return false;
		}

		if (!getLastDetected().toString().equals(other.getLastDetected().toString())) {
			return false;
		}

		// Source and Domain are compared by identity, which holds for enum constants.
		if (getSource() != other.getSource()) {
			return false;
		}

		if (isDismissed() != other.isDismissed()) {
			return false;
		}

		// Dismiss times only matter when both issues are dismissed, since the dismissed flags
		// already match here.
		if (isDismissed()) {
			String dismissTimeString = getDismissedOn() == null ? "" : getDismissedOn().toString();
			String otherDismissTimeString = other.getDismissedOn() == null ? "" : other.getDismissedOn().toString();
			if (!dismissTimeString.equals(otherDismissTimeString)) {
				return false;
			}
		}

		// Impact is the severity enum name, so this compares severities.
		if (!getImpact().equals(other.getImpact())) {
			return false;
		}

		if (!getDomainName().equals(other.getDomainName())) {
			return false;
		}

		if (getDomain() != other.getDomain()) {
			return false;
		}

		return true;
	}
}
