/*
 * Pairs a filter type with a string value and converts the pair to the controller's FilterItem
 * message. equals and hashCode compare both type and value. A static helper maps a type name
 * string to a filter type.
 */
package com.telnovia.desktop.core.models.issues;

import com.telnovia.sig.desktop.controller.services.analysis.FilterItem;

import org.apache.commons.lang3.StringUtils;

@Deprecated
public class IssueFilter {
	private FilterItem.FilterType filterType;
	private String filterValue;

	public IssueFilter(FilterItem.FilterType type) {
		this(type, "");
	}

	public IssueFilter(FilterItem.FilterType type, String value) {
		filterType = type;
		filterValue = value;
	}

	public FilterItem.FilterType getFilterType() {
		return filterType;
	}

	public String getFilterValue() {
		return filterValue;
	}

	public void setFilterValue(String filterValue) {
		this.filterValue = filterValue;
	}

	public FilterItem toFilterItem() {
		FilterItem.Builder builder = FilterItem.newBuilder();
		builder.setType(filterType);
		builder.setFilterValue(filterValue);
		return builder.build();
	}

	/**
	 * Matching is exact and case-sensitive, so "fileScope" or any unlisted name maps to
	 * UnspecifiedFilterType. A null argument throws NullPointerException from the switch.
	 */
	public static FilterItem.FilterType getFilterType(String filterType) {
		return switch (filterType) {
			case "FileScope" -> FilterItem.FilterType.FileScope;
			case "Source" -> FilterItem.FilterType.Source;
			case "Dismissed" -> FilterItem.FilterType.Dismissed;
			case "Tool" -> FilterItem.FilterType.Tool;
			case "AnyFilter" -> FilterItem.FilterType.AnyFilter;
			default -> FilterItem.FilterType.UnspecifiedFilterType;
		};
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (!(obj instanceof IssueFilter otherFilter)) {
			return false;
		}

		if (StringUtils.equals(filterValue, otherFilter.filterValue) && filterType == otherFilter.filterType) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result + filterType.hashCode();
		// A null or empty value contributes 0. The empty value set by the one-argument constructor
		// and a null value therefore hash alike, even though StringUtils.equals treats them as
		// different.
		result = 31 * result + (StringUtils.isNotEmpty(filterValue) ? filterValue.hashCode() : 0);

		return result;
	}
}
