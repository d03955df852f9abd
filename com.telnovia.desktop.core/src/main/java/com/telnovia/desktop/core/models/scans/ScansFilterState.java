/*
 * Ordered collection of ScansFilters that converts into the controller's filter info, with one
 * item per filter in list order.
 */
package com.telnovia.desktop.core.models.scans;

import com.google.common.collect.ImmutableList;
import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfoFilterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of ScansFilters.
 */
public class ScansFilterState {
  /**
   * Shared empty instance; addScansFilter changes the list in place, so adding to this one would
   * change it for every holder.
   */
  public static final ScansFilterState DEFAULT_FILTER = new ScansFilterState(new ArrayList<>());
  private List<ScansFilter> scansFilters;

  /**
   * A null or empty argument is replaced by a new list, so adding never hits null; a non-empty
   * list is kept as is, so later changes to the caller's list show up here.
   */
  public ScansFilterState(List<ScansFilter> scansFilters) {
    if (scansFilters == null || scansFilters.isEmpty())
      this.scansFilters = new ArrayList<>();
    else
      this.scansFilters = scansFilters;
  }

  /**
   * Returns a snapshot copy; Guava's copyOf throws NullPointerException if the list holds a null
   * entry.
   */
  public ImmutableList<ScansFilter> getScansFilters() {
    return ImmutableList.copyOf(scansFilters);
  }

  void addScansFilter(ScansFilter item) {
    scansFilters.add(item);
  }

  public FileScanInfoFilterInfo toFilterInfo() {
    FileScanInfoFilterInfo.Builder builder = FileScanInfoFilterInfo.newBuilder();
    for (ScansFilter scansFilter : scansFilters) {
      builder.addFilterItems(scansFilter.toFilterItem());
    }
    return builder.build();
  }
}
