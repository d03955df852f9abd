package com.telnovia.desktop.core.models.issues.tabs.strategies;

import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;

/**
 * Interfaces to consolidate the differences between Code Sight issues tabs into the strategy pattern.
 */
public interface IssuesTabStrategyProvider {
    /**
     * Returns the correct IssuesTabStrategy for the given CodeSightIssuesTab
     *
     * @param tab code sight issues tab to get the strategy of
     * @return strategy for the given tab
     */
    IssuesTabStrategy get(CodeSightIssuesTab tab);
}
