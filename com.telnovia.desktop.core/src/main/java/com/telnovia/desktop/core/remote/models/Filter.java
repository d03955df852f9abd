/*
 * Holds one issue filter loaded from the controller, with its id, display name, kind and values,
 * and converts it to the controller's protobuf Filter message.
 */
package com.telnovia.desktop.core.remote.models;

import com.telnovia.desktop.core.utils.ProtoUtils;
import com.telnovia.sig.desktop.controller.v1.services.issues.Filter.FilterKind;

import java.util.List;
import java.util.stream.Collectors;

public class Filter {

    private final List<FilterValue> filterValues;
    private final String id;
    private final FilterKind filterKind;
    private final String displayName;

    public Filter(String id, String displayName, FilterKind filterKind, List<FilterValue> filterValues) {
        this.id = id;
        this.displayName = displayName;
        this.filterKind = filterKind;
        this.filterValues = filterValues;
    }

    public String getId() {
        return id;
    }

    public FilterKind getFilterKind() {
        return filterKind;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<FilterValue> getFilterValues() {
        return filterValues;
    }

    /**
     * Protobuf builder setters throw NullPointerException on null, so id, display name, kind and
     * the value list must be non-null here. Each value is converted in list order through
     * ProtoUtils.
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
