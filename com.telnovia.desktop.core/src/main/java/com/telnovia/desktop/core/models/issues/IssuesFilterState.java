/*
 * Keeps an ordered, mutable list of IssueFilter entries and converts it to the controller's
 * FilterInfo message, with one FilterItem per entry in list order. DEFAULT_FILTER holds a single
 * Source filter carrying the SingleFile source name. replaceFileScopeFilterValue rewrites the
 * value of the first FileScope entry in place. TestAccessor lets tests add, clear or reset filters
 * on the outer instance.
 */
package com.telnovia.desktop.core.models.issues;

import com.google.common.collect.ImmutableList;
import com.telnovia.sig.desktop.controller.services.analysis.FilterInfo;
import com.telnovia.sig.desktop.controller.services.analysis.FilterItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Deprecated
public class IssuesFilterState {
	List<IssueFilter> issueFilters;
	/**
	 * One shared, mutable instance: adding to it or replacing its file-scope value changes the
	 * default for every user of this field.
	 */
	public static final IssuesFilterState DEFAULT_FILTER;

	static {
		IssueFilter filter = new IssueFilter(FilterItem.FilterType.Source,
				com.telnovia.sig.desktop.controller.services.analysis.Issue.Source.SingleFile.name());
		// Wrapped in a new ArrayList because Collections.singletonList is fixed-size, and
		// addIssueFilter on it would throw UnsupportedOperationException.
		DEFAULT_FILTER = new IssuesFilterState(new ArrayList<>(Collections.singletonList(filter)));
	}

	public IssuesFilterState(List<IssueFilter> issueFilters) {
		// A null or empty argument is replaced with a fresh list. A non-empty list is kept by
		// reference, so changes made by the caller or by this class are visible to both.
		if (issueFilters == null || issueFilters.isEmpty()) {
			this.issueFilters = new ArrayList<>();
		} else {
			this.issueFilters = issueFilters;
		}
	}

	/**
	 * Returns a snapshot that later additions do not change. Guava's copyOf rejects null elements,
	 * so a null filter added earlier makes this throw.
	 */
	public ImmutableList<IssueFilter> getIssueFilters() {
		return ImmutableList.copyOf(issueFilters);
	}

	public void addIssueFilter(IssueFilter filter) {
		this.issueFilters.add(filter);
	}

	public void addIssueFilters(List<IssueFilter> filters) {
		this.issueFilters.addAll(filters);
	}

	public FilterInfo toFilterInfo() {
		FilterInfo.Builder builder = FilterInfo.newBuilder();
		for (IssueFilter filter : this.issueFilters) {
			builder.addFilterItems(filter.toFilterItem());
		}
		return builder.build();
	}

	/**
	 * Returns the index of the first FileScope entry, or -1 when there is none; any later
	 * FileScope entries are never reached.
	 */
	private int getFileScopeIndex() {
		if (issueFilters == null || issueFilters.isEmpty()) {
			return -1;
		} else {
			for (int i = 0; i < issueFilters.size(); i++) {
				IssueFilter filter = issueFilters.get(i);
				if (filter.getFilterType() == FilterItem.FilterType.FileScope) {
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * Sets the value of the existing FileScope filter, found via
	 * {@link #getFileScopeIndex()}. If there is no FileScope filter,
	 * nothing is changed.
	 *
	 * @param filterValue
	 *							 The path to the file for which the filter will be applied
	 *
	 * @return True = a FileScope filter was found and its value replaced,
	 *				 False = no FileScope filter was found
	 */
	public boolean replaceFileScopeFilterValue(String filterValue) {
		int index = getFileScopeIndex();
		if (index > -1) {
			issueFilters.get(index).setFilterValue(filterValue);
			return true;
		} else {
			return false;
		}
	}

	public TestAccessor getTestAccessor() {
		return new TestAccessor();
	}

	public class TestAccessor {
		public void addFilter(IssueFilter filter) {
			addIssueFilter(filter);
		}

		/**
		 * Replaces the list instead of clearing it, so a list the caller passed to the constructor
		 * is left unchanged.
		 */
		public void clearFilters() {
			IssuesFilterState.this.issueFilters = new ArrayList<>();
		}

		public void resetFiltersToDefault() {
			clearFilters();
			addIssueFilter(new IssueFilter(FilterItem.FilterType.Source,
					com.telnovia.sig.desktop.controller.services.analysis.Issue.Source.SingleFile.name()));
		}
	}
}
