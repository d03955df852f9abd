package com.telnovia.desktop.core.utils;

import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

public class ToolUtils {
  /**
   * Returns the tool display name for a tile.
   *
   * @param type the type of the tool.
   * @param usingVersionWithBrackets should the display name be using a version number that is in brackets.
   * @return the appropriate display name
   */
  public static String getToolDisplayNameForTile(LicensedToolsConfig.Type type, boolean usingVersionWithBrackets) {
    String toolDisplayName;

    switch(type) {
      case Coverity:
        toolDisplayName = Messages.getMessage("ProductTileCoverityScan");
        break;
      case Blackduck:
        toolDisplayName = Messages.getMessage("ProductTileRapidScanSCA");
        break;
      case Sigma:
        toolDisplayName = Messages.getMessage("ProductTileRapidScanStatic");
        break;
      // Unknown tool types return an empty name with no placeholder added.
      default:
        return "";
    }

    if (usingVersionWithBrackets) {
      // Appends a MessageFormat placeholder for the caller to fill with the version, e.g. "Name
      // ({0})".
      toolDisplayName += " ({0})";
    }
    return toolDisplayName;
  }

  public static String getMessageAboutTool(LicensedToolsConfig.Type tool) {
    switch(tool) {
      case Coverity:
        return Messages.getMessage("CoverityUpdateDescription");
      case Blackduck:
        return Messages.getMessage("RapidScanSCAUpdateDescription");
      case Sigma:
        return Messages.getMessage("RapidScanStaticUpdateDescription");
      default:
        return "";
    }
  }
}
