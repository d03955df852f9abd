/*
 * Copies issue filters and user data between the controller's protobuf messages and the desktop
 * model classes. Named filters become model NamedFilter objects: each holds model Filters, and
 * each Filter holds a tree of FilterValues. convertFilterValue and convertToProtoFilterValue walk
 * that tree recursively in opposite directions, and each uses a switch to map the selection state.
 * Every list is rebuilt with streams in source order.
 */
package com.telnovia.desktop.core.utils;

import com.telnovia.desktop.core.issues.models.Filter;
import com.telnovia.desktop.core.issues.models.FilterValue;
import com.telnovia.desktop.core.issues.models.UserInfo;
import com.telnovia.sig.desktop.controller.services.users.UsersResponse;
import com.telnovia.sig.desktop.controller.v1.services.issues.NamedFilter;

import java.util.List;
import java.util.stream.Collectors;

public enum ProtoUtils {
  ;

  /**
   * Nests three stream maps: named filters, then their filters, then each filter's top-level
   * values. convertFilterValue converts whole subtrees.
   */
  public static List<com.telnovia.desktop.core.issues.models.NamedFilter> convertNamedFilters(List<NamedFilter> namedFilters) {
    return namedFilters.stream().map(namedFilter -> {
      List<Filter> filters = namedFilter.getFiltersList().stream().map(filter -> {
        List<FilterValue> filterValues = filter.getFilterValueList().stream()
            .map(ProtoUtils::convertFilterValue).collect(Collectors.toList());
        return new Filter(filter.getId(), filter.getDisplayName(), filter.getFilterKind(), filterValues);
      }).collect(Collectors.toList());

      return new com.telnovia.desktop.core.issues.models.NamedFilter(namedFilter.getId(), namedFilter.getDisplayName(), filters);
    }).collect(Collectors.toList());
  }

  /**
   * Depth-first: children are converted before their parent is built, and a leaf value gets an
   * empty child list. The model side also receives the error field.
   */
  public static FilterValue convertFilterValue(com.telnovia.sig.desktop.controller.v1.services.issues.FilterValue filterValue) {
    List<FilterValue> children = filterValue.getChildrenList().stream()
        .map(ProtoUtils::convertFilterValue).collect(Collectors.toList());
    return new FilterValue(
        filterValue.getId(), filterValue.getValue(), filterValue.getDisplayValue(), filterValue.getCount(), convertSelectionState(
            filterValue.getState()), filterValue.getError(), children);
  }

  /**
   * Any value other than Selected, including unrecognized wire values, becomes Unselected.
   */
  public static FilterValue.SelectionState convertSelectionState(com.telnovia.sig.desktop.controller.v1.services.issues.FilterValue.SelectionState selectionState) {
    switch (selectionState) {
      case Selected:
        return FilterValue.SelectionState.Selected;
      case Unselected:
      default:
        return FilterValue.SelectionState.Unselected;
    }
  }

  /**
   * Sets only id, value, display value, count and state, then attaches the recursively converted
   * children before build().
   */
  public static com.telnovia.sig.desktop.controller.v1.services.issues.FilterValue convertToProtoFilterValue(FilterValue filterValue) {
    List<com.telnovia.sig.desktop.controller.v1.services.issues.FilterValue> children = filterValue.getChildren().stream()
        .map(ProtoUtils::convertToProtoFilterValue).collect(Collectors.toList());
    com.telnovia.sig.desktop.controller.v1.services.issues.FilterValue.Builder builder = com.telnovia.sig.desktop.controller.v1.services.issues.FilterValue.newBuilder()
        .setId(filterValue.getId())
        .setValue(filterValue.getValue())
        .setDisplayValue(filterValue.getDisplayValue())
        .setCount(filterValue.getCount())
        .setState(convertToProtoSelectionState(filterValue.getSelectionState()));
    return builder.addAllChildren(children).build();
  }

  /**
   * Anything but Selected maps to the proto Unselected.
   */
  public static com.telnovia.sig.desktop.controller.v1.services.issues.FilterValue.SelectionState convertToProtoSelectionState(FilterValue.SelectionState selectionState) {
    switch (selectionState) {
      case Selected:
        return com.telnovia.sig.desktop.controller.v1.services.issues.FilterValue.SelectionState.Selected;
      case Unselected:
      default:
        return com.telnovia.sig.desktop.controller.v1.services.issues.FilterValue.SelectionState.Unselected;
    }
  }

  /**
   * Copies six fields in order, and the seventh constructor argument is always null.
   */
  public static UserInfo convertUserInfo(UsersResponse.UserInfo userInfo) {
    return new UserInfo(
        userInfo.getId(),
        userInfo.getOrganizationId(),
        userInfo.getEmail(),
        userInfo.getFirstName(),
        userInfo.getLastName(),
        userInfo.getDisplayName(),
        null
    );
  }
}
