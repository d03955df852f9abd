/*
 * Enumerates issue impact levels with display names and parses names case-insensitively.
 */
package com.telnovia.desktop.core.models.issues;

import org.apache.commons.lang3.StringUtils;

public enum IssueImpact {
	UNKNOWN("Unknown"),
	UNSPECIFIED("Unspecified"),
	AUDIT("Audit"),
	LOW("Low"),
	MEDIUM("Medium"),
	HIGH("High"),
	CRITICAL("Critical"),
	INFO("Info");

	private final String impact;

	IssueImpact(String impact) {
		this.impact = impact;
	}

	/**
	 * "HIGH" and "high" both give HIGH. "unknown" and any unlisted text fall to the default,
	 * UNKNOWN. A null argument stays null after lowerCase, and the switch then throws
	 * NullPointerException.
	 */
	public static IssueImpact fromString(String impact) {
		return switch (StringUtils.lowerCase(impact)) {
			case "unspecified" -> UNSPECIFIED;
			case "audit" -> AUDIT;
			case "low" -> LOW;
			case "medium" -> MEDIUM;
			case "high" -> HIGH;
			case "critical" -> CRITICAL;
			case "info" -> INFO;
			default -> UNKNOWN;
		};
	}

	@Override
	public String toString() {
		return impact;
	}
}
