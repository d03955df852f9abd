package com.telnovia.desktop.core.models.issues;

import com.telnovia.desktop.core.issues.models.RemoteIssueDetails;
import com.telnovia.sig.desktop.controller.v1.services.issues.Cwe;
import com.telnovia.sig.desktop.controller.v1.services.issues.Relationship;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Per-occurrence details that a remote server reports for an issue: a title, the CWE, the CVEs
 * and additional fields keyed by their id. Local occurrences carry the empty details.
 */
public class OccurrenceDetails {
	private final String title;
	private final Cwe cwe;
	private final List<Relationship> cves;
	private final Map<String, RemoteIssueDetails.StringDetail> additionalFields;

	/**
	 * The list and map are stored as passed, without copying, so later changes to them show
	 * through the getters.
	 */
	public OccurrenceDetails(String title, Cwe cwe, List<Relationship> cves,
			Map<String, RemoteIssueDetails.StringDetail> additionalFields) {
		this.title = title;
		this.cwe = cwe;
		this.cves = cves;
		this.additionalFields = additionalFields;
	}

	/**
	 * Returns new details with an empty title and CWE and no CVEs or fields.
	 */
	public static OccurrenceDetails getEmpty() {
		// Each call builds a new instance. Its list and map are the immutable empty collections,
		// so adding to them throws.
		return new OccurrenceDetails("", Cwe.getDefaultInstance(), Collections.emptyList(), Collections.emptyMap());
	}

	public String getTitle() {
		return title;
	}

	public Cwe getCwe() {
		return cwe;
	}

	public List<Relationship> getCvesList() {
		return cves;
	}

	public Map<String, RemoteIssueDetails.StringDetail> getAdditionalFields() {
		return additionalFields;
	}
}
