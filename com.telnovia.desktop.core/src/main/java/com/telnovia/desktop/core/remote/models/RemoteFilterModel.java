/*
 * Holds the named filters loaded for a configured source, plus an optional error, and works out
 * from them the state of the filter UI and how many filters are active. While an error is set,
 * getFilterList hides the stored list and returns an empty one. Error here is the nested class
 * with a numeric code and a message.
 */
package com.telnovia.desktop.core.remote.models;

import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.sig.desktop.controller.ConfiguredSource;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RemoteFilterModel implements Model {
    /**
     * Not final; setFilterList replaces it, and getActiveFilterCount reads only its first entry.
     */
    private List<NamedFilter> filterList;
    private final Error error;
    private final ConfiguredSource configuredSource;

    public RemoteFilterModel() {
        this(null, new ArrayList<>(), null);
    }

    public RemoteFilterModel(final ConfiguredSource configuredSource, final Error error) {
        this(configuredSource, new ArrayList<>(), error);
    }

    public RemoteFilterModel(final ConfiguredSource configuredSource, final List<NamedFilter> filterList, final Error error){
        this.configuredSource = configuredSource;
        this.filterList = filterList;
        this.error = error;
    }

    /**
     * The not-implemented error is checked first, then whether a source exists. Any other error
     * code does not affect the result: code 500 with a source present still gives ENABLED.
     */
    public FilterState getFilterState() {
        if (error != null && error.isNotImplemented()) {
            return FilterState.NOT_IMPLEMENTED;
        }
        if (configuredSource != null
                && (configuredSource.getSource() == null ||
                    configuredSource.getSource().getServerType() != null))
        {
            return FilterState.ENABLED;
        }
        return FilterState.NO_SERVER;
    }

    /**
     * Counts the filters of the first named filter only, each at most once. Text and User filters
     * count when any value has non-blank display text; MultiSelect and SingleSelect count when any
     * value is Selected; other kinds are skipped. Example: a text filter holding "abc" plus a
     * multi-select with nothing selected gives 1.
     */
    public long getActiveFilterCount() {
        long count = 0;
        if (!filterList.isEmpty()) {
            for (final Filter filter : filterList.get(0).getFilters()) {
                switch (filter.getFilterKind()) {
                    case Text:
                    case User:
                        boolean filterHasValue = filter.getFilterValues().stream()
                                .anyMatch(value -> StringUtils.isNotBlank(value.getDisplayValue()));
                        if (filterHasValue) count++;
                        break;
                    case MultiSelect:
                    case SingleSelect:
                        boolean filterIsSelected = filter.getFilterValues().stream()
                                .anyMatch(value -> value.getSelectionState() == FilterValue.SelectionState.Selected);
                        if(filterIsSelected) count++;
                        break;
                }
            }
        }
        return count;
    }

    public ConfiguredSource getConfiguredSource() {
        return configuredSource;
    }

    public void setFilterList(List<NamedFilter> filterList) {
        this.filterList = filterList;
    }

    public List<NamedFilter> getFilterList() {
        // While an error is set, each call returns a new empty list.
        return error == null ? filterList : new ArrayList<>();
    }

    public String getErrorMessage() {
        return error != null ? error.getMessage() : "";
    }

    public static class Error {
        private final int code;
        private final String message;
        /**
         * 501 is the only code that getFilterState treats specially.
         */
        public static final int NOT_IMPLEMENTED = 501;
        public static final int INTERNAL_ERROR = 500;

        public Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public boolean isNotImplemented() {
            return code == NOT_IMPLEMENTED;
        }

        public String getMessage() {
            return message;
        }
    }

    public enum FilterState {
        ENABLED,
        NO_SERVER,
        NOT_IMPLEMENTED
    }
}
