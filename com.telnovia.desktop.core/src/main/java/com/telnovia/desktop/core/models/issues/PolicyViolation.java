/*
 * Read-only adapter over the service's policy violation message. Each getter reads from the
 * wrapped message on every call, and nothing is cached here.
 */
package com.telnovia.desktop.core.models.issues;

import com.telnovia.sig.desktop.controller.services.analysis.Severity;

public class PolicyViolation {
	/**
	 * Wraps the service policy violation message and exposes its rule and severity.
	 */
	private final com.telnovia.sig.desktop.controller.v1.services.analysis.Component.PolicyViolation policyViolation;

	/**
	 * The message must not be null, because every getter dereferences it.
	 */
	public PolicyViolation(com.telnovia.sig.desktop.controller.v1.services.analysis.Component.PolicyViolation policyViolation) {
		this.policyViolation = policyViolation;
	}

	public String getRuleName() {
		return this.policyViolation.getRuleName();
	}

	public String getRuleDescription() {
		return this.policyViolation.getRuleDescription();
	}

	public Severity getSeverity() {
		return this.policyViolation.getSeverity();
	}
}
