/*
 * Contract for reacting as tabs are added or removed, starting persistence of the selected tab,
 * and reporting which issues tab is active.
 */
package com.telnovia.desktop.core.scan;

import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.tabs.CodeSightTab;

import org.jetbrains.annotations.NotNull;

public interface IssueTabService {

    void tabAdded(@NotNull CodeSightTab tab);

    void tabRemoved(@NotNull CodeSightTab tabType);

    void beginPersistingSelectedTab();

    CodeSightIssuesTab getActiveTab();
}
