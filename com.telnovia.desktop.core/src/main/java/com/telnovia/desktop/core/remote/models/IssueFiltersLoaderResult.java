/*
 * Carries the result of loading named filters: the filter list and an error message, returned
 * unchanged by the getters.
 */
package com.telnovia.desktop.core.remote.models;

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
