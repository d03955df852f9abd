/*
 * Mirrors four CodeSightTab constants under the same names; ToCodeSightTab converts one to its
 * same-named CodeSightTab counterpart and returns null for null input.
 */
package com.telnovia.desktop.core.models.tabs;

import org.jetbrains.annotations.Nullable;

public enum CodeSightIssuesTab {
  CODE_ANALYSIS,
  OPEN_SOURCE_ANALYSIS,
  LOCAL_VIEW,
  TEAM_VIEW;

  @Nullable
  public static CodeSightTab ToCodeSightTab(@Nullable CodeSightIssuesTab tab) {
    if (tab == null) {
      return null;
    }

    // Each case is the inverse of CodeSightTab.toCodeSightIssuesTab, so a round trip gives back
    // the starting constant.
    switch (tab) {
      case CODE_ANALYSIS:
        return CodeSightTab.CODE_ANALYSIS;
      case OPEN_SOURCE_ANALYSIS:
        return CodeSightTab.OPEN_SOURCE_ANALYSIS;
      case LOCAL_VIEW:
        return CodeSightTab.LOCAL_VIEW;
      case TEAM_VIEW:
        return CodeSightTab.TEAM_VIEW;
      default:
        return null;
    }
  }
}
