/*
 * Result of loading issue filters: the named filters found plus an error message, both stored as
 * given with no check that they agree.
 */
package com.telnovia.desktop.core.issues.models;

import java.util.List;

public class IssueFiltersLoaderResult {
	private final List<NamedFilter> namedFilters;
	private final String errorMessage;

	public IssueFiltersLoaderResult(List<NamedFilter> namedFilters, String errorMessage) {
		this.namedFilters = namedFilters;
		this.errorMessage = errorMessage;
	}

	public List<NamedFilter> getNamedFilters() {
		return namedFilters;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
