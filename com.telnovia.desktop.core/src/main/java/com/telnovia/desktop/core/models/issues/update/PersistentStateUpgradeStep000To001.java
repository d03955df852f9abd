package com.telnovia.desktop.core.models.issues.update;

import com.telnovia.desktop.core.models.issues.PersistentState;
import com.telnovia.desktop.core.services.PluginStateService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.sig.desktop.controller.services.analysis.FilterItem;
import com.telnovia.sig.desktop.controller.services.analysis.Issue;

import java.util.List;

/**
 * This update step is for version 000 of the persistent state.
 * When the default filter state should be loaded and no source filter exists yet,
 * it adds a source filter enabling the "Single file scan" source.
 */
public class PersistentStateUpgradeStep000To001 implements PersistentStateUpgradeStep {
    @Override
    public void run(PersistentState issueState, ServiceProvider serviceProvider) {
        List<PersistentState.Filter> filters = issueState.filters;
        issueState.version = getTargetVersion();
        if (filters == null) {
            return;
        }

        // The default source filter is added only when the default filter dialog state is to be
        // loaded.
        boolean shouldLoadDefaultFilterState = serviceProvider
                .getService(PluginStateService.class)
                .shouldLoadDefaultFiltersDialogState();
        if (!shouldLoadDefaultFilterState) {
            return;
        }

        boolean containsSourceFilter = false;
        for (PersistentState.Filter filter : filters) {
            // Any existing Source filter, whatever its value, stops the default from being added.
            // Source filters are matched by the enum's name string.
            if (filter.filterType.equals(FilterItem.FilterType.Source.name())) {
                containsSourceFilter = true;
                break;
            }
        }

        if (!containsSourceFilter) {
            PersistentState.Filter sourceFilter = new PersistentState.Filter();
            sourceFilter.filterType = FilterItem.FilterType.Source.name();
            sourceFilter.filterValue = Issue.Source.SingleFile.name();
            filters.add(sourceFilter);
        }
    }

    @Override
    public int getTargetVersion() {
        return 1;
    }
}
