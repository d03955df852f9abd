/*
 * One filter on the scans table, pairing a controller filter type with a value and turning them
 * into the controller's filter item. ScansFilterState calls toFilterItem for each of its entries.
 * The static getFilterType maps a type name string to the enum.
 */
package com.telnovia.desktop.core.models.scans;

import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfoFilterItem;

/**
 * A single filter item to filter rows of the scans table
 */
public class ScansFilter {
  private FileScanInfoFilterItem.FileScanInfoFilterType filterType;
  private String filterValue;

  public ScansFilter(FileScanInfoFilterItem.FileScanInfoFilterType type, String value) {
    this.filterType = type;
    this.filterValue = value;
  }

  public FileScanInfoFilterItem.FileScanInfoFilterType getFilterType() {
    return filterType;
  }

  public String getFilterValue() {
    return filterValue;
  }

  /**
   * Package-private, so only this package, where ScansFilterState builds the full filter info, can
   * create items; a new item is built on each call.
   */
  FileScanInfoFilterItem toFilterItem() {
    FileScanInfoFilterItem.Builder builder = FileScanInfoFilterItem.newBuilder();
    builder.setType(filterType);
    builder.setFilterValue(filterValue);
    return builder.build();
  }

  /**
   * Matches only the exact, case-sensitive name "SearchFilterType"; any other string gives
   * UnspecifiedFilterType, and a null argument throws NullPointerException.
   */
  public static FileScanInfoFilterItem.FileScanInfoFilterType getFilterType(String filterType) {
    FileScanInfoFilterItem.FileScanInfoFilterType retVal = FileScanInfoFilterItem.FileScanInfoFilterType.UnspecifiedFilterType;
    if(filterType.equals("SearchFilterType")){
      retVal = FileScanInfoFilterItem.FileScanInfoFilterType.SearchFilterType;
    }
    return retVal;
  }
}
