/*
 * Names the tool window tabs, each holding a title prefix read from Messages when the enum is
 * initialised. fromTabName matches a displayed title to a tab by that prefix, fromIndex maps a tab
 * position to a tab, and toCodeSightIssuesTab narrows a tab to the CodeSightIssuesTab subset,
 * which has no STATUS.
 */
package com.telnovia.desktop.core.models.tabs;

import com.telnovia.desktop.core.utils.Messages;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum CodeSightTab {
  CODE_ANALYSIS(Messages.getMessage("SASTIssuesViewTitle_NoCount")),
  OPEN_SOURCE_ANALYSIS(Messages.getMessage("SCAIssueViewTitle_NoCount")),
  // We search the tab titles based on the starting text
  LOCAL_VIEW(Messages.getMessage("LocalView_Title_NoCount")),
  TEAM_VIEW(Messages.getMessage("TeamViewTitle_NoCount")),
  STATUS(Messages.getMessage("StatusViewTitle_NoCount"));

  private final String tabNameBase;

  CodeSightTab(final String tabName) {
    this.tabNameBase = tabName;
  }

  @Nullable
  public static CodeSightIssuesTab toCodeSightIssuesTab(@Nullable final CodeSightTab tab) {
    if (tab == null) {
      return null;
    }

    switch (tab) {
      case CODE_ANALYSIS:
        return CodeSightIssuesTab.CODE_ANALYSIS;
      case OPEN_SOURCE_ANALYSIS:
        return CodeSightIssuesTab.OPEN_SOURCE_ANALYSIS;
      case LOCAL_VIEW:
        return CodeSightIssuesTab.LOCAL_VIEW;
      case TEAM_VIEW:
        return CodeSightIssuesTab.TEAM_VIEW;
      // STATUS lands here, so it has no issues-tab counterpart and yields null.
      default:
        return null;
    }
  }

  @Nullable
  public static CodeSightTab fromTabName(@NotNull final String tabName) {
    // Constants are tried in declaration order and the first matching prefix wins, so if one
    // prefix began with another, reordering the constants would change the result.
    for (CodeSightTab codeSightTab : CodeSightTab.values()) {
      if (tabName.startsWith(codeSightTab.tabNameBase)) {
        return codeSightTab;
      }
    }

    return null;
  }

  @Nullable
  public static CodeSightTab fromIndex(final int tabIndex) {
    // Positions skip LOCAL_VIEW: index 2 gives TEAM_VIEW and 3 gives STATUS, while negative or
    // larger indexes give null.
    switch (tabIndex) {
      case 0 :
        return CodeSightTab.CODE_ANALYSIS;
      case 1 :
        return CodeSightTab.OPEN_SOURCE_ANALYSIS;
      case 2:
        return CodeSightTab.TEAM_VIEW;
      case 3:
        return CodeSightTab.STATUS;
      default:
        return null;
    }
  }

  public String getTabNameBase() {
    return tabNameBase;
  }
}
