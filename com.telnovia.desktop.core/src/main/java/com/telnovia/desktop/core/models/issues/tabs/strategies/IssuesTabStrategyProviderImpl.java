/*
 * Maps each of four issues tabs to a strategy object built once in the constructor, all sharing
 * the same service provider. Lookups are therefore plain map reads that return the same shared
 * instance for a given tab every time.
 */
package com.telnovia.desktop.core.models.issues.tabs.strategies;

import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.ProviderBase;

import java.util.HashMap;

public class IssuesTabStrategyProviderImpl extends ProviderBase implements IssuesTabStrategyProvider {
    /**
     * Written only in the constructor; later calls only read it.
     */
    private final HashMap<CodeSightIssuesTab, IssuesTabStrategy> tabStrategies = new HashMap<>();

    public IssuesTabStrategyProviderImpl(ServiceProvider serviceProvider) {
        super(serviceProvider);
        tabStrategies.put(CodeSightIssuesTab.CODE_ANALYSIS, new CodeAnalysisTabStrategy(serviceProvider));
        tabStrategies.put(CodeSightIssuesTab.OPEN_SOURCE_ANALYSIS, new OpenSourceAnalysisTabStrategy(serviceProvider));
        tabStrategies.put(CodeSightIssuesTab.TEAM_VIEW, new TeamViewTabStrategy(serviceProvider));
        tabStrategies.put(CodeSightIssuesTab.LOCAL_VIEW, new LocalViewTabStrategy(serviceProvider));
    }

    @Override
    public IssuesTabStrategy get(CodeSightIssuesTab tab) {
        // Returns null for any tab without an entry, including a null argument, since no null key
        // is ever stored.
        return tabStrategies.get(tab);
    }
}
