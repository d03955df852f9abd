package com.telnovia.desktop.core.models.issues;

/**
 * An issue found by Software Composition Analysis (SCA), i.e. a component with vulnerabilities,
 * policy violations or licence concerns.
 */
public interface SCAIssue extends Issue {
}
