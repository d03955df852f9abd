/*
 * Client-side model of one issue filter: an id, display name, kind and its selectable values,
 * convertible to the controller's protobuf Filter message. The value list is held by reference, so
 * selection changes made through it show up in later toProto output.
 */
package com.telnovia.desktop.core.issues.models;

import com.telnovia.desktop.core.utils.ProtoUtils;

import java.util.List;
import java.util.stream.Collectors;

public class Filter {
	private final String id;
	private final String displayName;
	private final com.telnovia.sig.desktop.controller.v1.services.issues.Filter.FilterKind filterKind;
	private final List<FilterValue> filterValues;

	public Filter(String id, String displayName, com.telnovia.sig.desktop.controller.v1.services.issues.Filter.FilterKind filterKind, List<FilterValue> filterValues) {
		this.id = id;
		this.displayName = displayName;
		this.filterKind = filterKind;
		this.filterValues = filterValues;
	}

	public String getId() {
		return id;
	}

	public com.telnovia.sig.desktop.controller.v1.services.issues.Filter.FilterKind getFilterKind() {
		return filterKind;
	}

	public String getDisplayName() {
		return displayName;
	}

	public List<FilterValue> getFilterValues() {
		return filterValues;
	}

	/**
	 * Each FilterValue is converted through ProtoUtils in list order before the message is built.
	 */
	public com.telnovia.sig.desktop.controller.v1.services.issues.Filter toProto() {
		return com.telnovia.sig.desktop.controller.v1.services.issues.Filter.newBuilder()
			.setId(id)
			.setFilterKind(filterKind)
			.setDisplayName(displayName)
			.addAllFilterValue(filterValues.stream().map(ProtoUtils::convertToProtoFilterValue).collect(Collectors.toList()))
			.build();
	}
}
