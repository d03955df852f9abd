/*
 * Immutable description of one licensed tool: its type, installed version, suggested version,
 * install path and active flag. Null versions become empty strings, and whether those strings are
 * empty is what isInstalled and hasSuggestedVersion test.
 */
package com.telnovia.desktop.core.models.tools;

import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

import org.apache.commons.lang3.StringUtils;

public class InstalledToolInfo implements Model {
  private final LicensedToolsConfig.Type toolType;
  private final String version;
  private final String suggestedVersion;
  private final String installPath;
  private final boolean isActive;

  public InstalledToolInfo(LicensedToolsConfig.Type type, String version, String suggestedVersion, String installPath, boolean isActive) {
    this.isActive = isActive;
    this.installPath = installPath;
    this.toolType = type;
    // Normalising null to an empty string means getVersion and getSuggestedVersion never return
    // null; installPath gets no such treatment and may stay null.
    this.version = version == null ? "" : version;
    this.suggestedVersion = suggestedVersion == null ? "" : suggestedVersion;
  }

  public InstalledToolInfo(LicensedToolsConfig.Type type, String version, String suggestedVersion) {
    this(type, version, suggestedVersion, "", false);
  }

  /**
   * With an empty version, isInstalled reports false, and isActive is false too.
   */
  public InstalledToolInfo(LicensedToolsConfig.Type tool) {
    this(tool, "", "", "", false);
  }

  public String getVersion() {
    return this.version;
  }

  public String getSuggestedVersion() {
    return this.suggestedVersion;
  }

  public boolean hasSuggestedVersion() {
    return StringUtils.isNotEmpty(this.suggestedVersion);
  }

  public LicensedToolsConfig.Type getToolType() {
    return this.toolType;
  }

  public boolean isInstalled() {
    return StringUtils.isNotEmpty(this.version);
  }

  public String getInstallPath() {
    return this.installPath;
  }

  public boolean isActive() {
    return this.isActive;
  }

  /**
   * True only for the Sigma type; any other type, or a null type, gives false.
   */
  public boolean isSigma() {
    if (this.toolType == LicensedToolsConfig.Type.Sigma) {
      return true;
    }

    return false;
  }
}
