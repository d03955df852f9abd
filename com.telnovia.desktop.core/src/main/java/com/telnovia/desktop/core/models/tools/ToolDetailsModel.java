/*
 * Mutable view model pairing an InstalledToolInfo with entitled, authenticated and available
 * flags, each settable after construction. The tool, install-state, suggested-version and version
 * queries delegate to the current toolInfo, so setToolInfo changes what they report.
 */
package com.telnovia.desktop.core.models.tools;

import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

public class ToolDetailsModel implements Model {
  /**
   * Not null-checked; if null, getTool, isToolInstalled, hasSuggestedVersion and getVersion throw
   * NullPointerException.
   */
  private InstalledToolInfo toolInfo;
  private boolean productEntitled;
  private boolean productAuthenticated;
  private boolean available;

  public ToolDetailsModel(InstalledToolInfo toolInfo, boolean productEntitled, boolean productAuthenticated, boolean available) {
    this.toolInfo = toolInfo;
    this.productEntitled = productEntitled;
    this.productAuthenticated = productAuthenticated;
    this.available = available;
  }

  public boolean isProductEntitled() {
    return productEntitled;
  }

  public void setProductEntitled(boolean productEntitled) {
    this.productEntitled = productEntitled;
  }

  public boolean isProductAuthenticated() {
    return productAuthenticated;
  }

  public void setProductAuthenticated(boolean productAuthenticated) {
    this.productAuthenticated = productAuthenticated;
  }

  /**
   * The three flags keep their values; set them separately if they should follow the new tool.
   */
  public void setToolInfo(InstalledToolInfo toolInfo) {
    this.toolInfo = toolInfo;
  }

  public LicensedToolsConfig.Type getTool() {
    return this.toolInfo.getToolType();
  }

  public boolean isToolInstalled() {
    return this.toolInfo.isInstalled();
  }

  public boolean hasSuggestedVersion() {
    return this.toolInfo.hasSuggestedVersion();
  }

  public String getVersion() {
    return this.toolInfo.getVersion();
  }

  public InstalledToolInfo getToolInfo() {
    return toolInfo;
  }

  public boolean isAvailable() {
    return available;
  }

  public void setAvailable(boolean available) {
    this.available = available;
  }
}
