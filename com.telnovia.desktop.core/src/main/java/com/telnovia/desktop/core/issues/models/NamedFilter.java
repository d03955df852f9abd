/*
 * Named group of issue filters with an id and display name. toProto converts each contained
 * Filter, and through it each value, into the controller's protobuf NamedFilter.
 */
package com.telnovia.desktop.core.issues.models;

import java.util.List;
import java.util.stream.Collectors;

public class NamedFilter {
	private final String id;
	private final String displayName;
	private final List<Filter> filterList;

	public NamedFilter(String id, String displayName, List<Filter> filterList) {
		this.id = id;
		this.displayName = displayName;
		this.filterList = filterList;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Returns the stored list itself, so callers who edit it change what toProto sends.
	 */
	public List<Filter> getFilters() {
		return filterList;
	}

	public com.telnovia.sig.desktop.controller.v1.services.issues.NamedFilter toProto() {
		return com.telnovia.sig.desktop.controller.v1.services.issues.NamedFilter.newBuilder()
			.setId(id)
			.setDisplayName(displayName)
			.addAllFilters(filterList.stream().map(Filter::toProto).collect(Collectors.toList()))
			.build();
	}
}
