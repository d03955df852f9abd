/*
 * View model of the filters a remote server offers for a configured source, with an optional
 * error. getFilterState derives whether filtering is usable, getFilterList hides the filters
 * whenever an error is present, and getActiveFilterCount counts the filters in use in the first
 * named filter.
 */
package com.telnovia.desktop.core.issues.models;

import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.sig.desktop.controller.ConfiguredSource;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RemoteFilterModel implements Model{

	public enum FilterState {
		ENABLED,
		NO_SERVER,
		NOT_IMPLEMENTED

	}

	/**
	 * Error from the server with a numeric code. Only the NOT_IMPLEMENTED code changes the filter
	 * state; other codes just carry a message.
	 */
	public static class Error {
		public static final int NOT_IMPLEMENTED = 501;
		public static final int INTERNAL_ERROR = 500;

		private final int code;
		private final String message;

		public Error(int code, String message) {
			this.code = code;
			this.message = message;
		}

		public boolean isNotImplemented() {
			if (code == NOT_IMPLEMENTED) {
				return true;
			}
			return false;
		}

		public String getMessage() {
			return message;
		}
	}

	private List<NamedFilter> filterList;
	private final Error error;
	private final ConfiguredSource configuredSource;

	/**
	 * No source, no filters and no error, so getFilterState reports NO_SERVER.
	 */
	public RemoteFilterModel() {
		this(null, new ArrayList<>(), null);
	}
	public RemoteFilterModel(ConfiguredSource configuredSource,  Error error) {
		this(configuredSource, new ArrayList<>(), error);
	}

	public RemoteFilterModel(ConfiguredSource configuredSource, List<NamedFilter> filterList, Error error) {
		this.configuredSource = configuredSource;
		this.filterList = filterList;
		this.error = error;
	}

	/**
	 * Checks run in order. A not-implemented error wins even without a source. Next, a missing
	 * source, or a source whose server type is null, gives NO_SERVER. A source whose getSource is
	 * null falls through to ENABLED, because && binds tighter than ||.
	 */
	public FilterState getFilterState() {
		if (error != null && error.isNotImplemented()) {
			return FilterState.NOT_IMPLEMENTED;
		}

		if ((configuredSource == null) || (configuredSource.getSource() != null) && (configuredSource.getSource().getServerType() == null)) {
				return FilterState.NO_SERVER;
		}

		return FilterState.ENABLED;
	}

	/**
	 * Get the active filter count from  the first namedFilter in filterList. The main filter.
	 * @return The number of active filters.
	 */
	public long getActiveFilterCount() {
		// Example: a MultiSelect with one Selected value plus a Text filter whose only value is
		// blank counts as 1. Filter kinds outside the four listed add nothing, and the stored list
		// is read even when an error is set.
		if (!filterList.isEmpty()) {
			var namedFilter = filterList.get(0); //Only the first named filter is counted.
			long countOfActiveFilters = 0;
			for (var filter : namedFilter.getFilters()) {
				//Select filters are active when a value is selected, text and user filters when a value is filled in.
				switch (filter.getFilterKind()) {
					case SingleSelect, MultiSelect -> {
						boolean containsTrue = filter.getFilterValues().stream().anyMatch(filterValue -> filterValue.getSelectionState() == FilterValue.SelectionState.Selected);
						if (containsTrue) {
							countOfActiveFilters++;
						}
					}
					case Text, User -> {
						boolean atLeastOneIsFilled = filter.getFilterValues().stream().anyMatch(filterValue -> StringUtils.isNotBlank(filterValue.getDisplayValue()));
						if (atLeastOneIsFilled) {
							countOfActiveFilters++;
						}
					}
					default -> { }
				}
			}
			return countOfActiveFilters;
		}
		return 0;
	}

	public ConfiguredSource getConfiguredSource() {
		return configuredSource;
	}

	public void setFilterList( List<NamedFilter> filterList) {
		this.filterList = filterList;
	}

	/**
	 * While an error is set, each call returns a new empty list, whatever setFilterList stored.
	 */
	public List<NamedFilter> getFilterList() {
		if (error == null) {
			return filterList;
		}
		return new ArrayList<>();
	}

	public String getErrorMessage() {
		String errorMessage = "";
		if (error != null) {
			errorMessage = error.getMessage();
		}

		return errorMessage;
	}
}
