/*
 * Tracks which issues tab is active and resets the other issues tabs when one is shown. Each
 * tabAdded call converts the tab and makes it active. It then moves hard selections in the other
 * two issues tabs to soft and hides their popovers, hides and re-shows editor markers for all
 * three tabs, and notifies listeners with a TabSelectedEvent. The selected tab is saved to plugin
 * state only after beginPersistingSelectedTab.
 */
package com.telnovia.desktop.core.services.impl;

import static com.telnovia.desktop.core.models.issues.SelectionType.HARD;
import static com.telnovia.desktop.core.models.issues.SelectionType.SOFT;
import static com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab.CODE_ANALYSIS;
import static com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab.OPEN_SOURCE_ANALYSIS;
import static com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab.TEAM_VIEW;

import com.telnovia.desktop.core.models.scan.IssueSelectionState;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.tabs.CodeSightTab;
import com.telnovia.desktop.core.scan.IssueCoordinator;
import com.telnovia.desktop.core.scan.IssueSelectionService;
import com.telnovia.desktop.core.scan.IssueTabService;
import com.telnovia.desktop.core.scan.view.AbstractIssuesViewPresenter;
import com.telnovia.desktop.core.services.EditorService;
import com.telnovia.desktop.core.services.PluginStateService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.events.PluginEventService;
import com.telnovia.desktop.core.services.events.types.DefaultEventFilter;
import com.telnovia.desktop.core.services.events.types.tabs.TabSelectedEvent;
import com.telnovia.desktop.core.services.view.IssuesPresenterProvider;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class IssueTabServiceImpl extends ProviderBase implements IssueTabService {
    /**
     * Stays false until beginPersistingSelectedTab; nothing in this class sets it back to false.
     */
    private boolean persistSelectedTab = false;
    /**
     * Null until the first tabAdded call whose tab converts to an issues tab.
     */
    private CodeSightIssuesTab activeTab;

    public IssueTabServiceImpl(@NotNull final ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public void tabAdded(@NotNull final CodeSightTab codeSightTab) {
        // The raw tab is saved before conversion, so tabs that are not issues tabs are saved too,
        // even though they return early below.
        if (persistSelectedTab) {
            PluginStateService pluginStateService = getServiceProvider().getService(PluginStateService.class);
            pluginStateService.setSelectedCodeSightToolWindowTab(codeSightTab);
        }
        CodeSightIssuesTab tab = CodeSightTab.toCodeSightIssuesTab(codeSightTab);
        // For a tab that is not an issues tab, the active tab, selections, markers and listeners
        // are all left untouched.
        if (tab == null) {
            return;
        }
        activeTab = tab;

        // Each case touches only the two tabs other than the active one; the active tab's own
        // selection and popover stay as they are. The default case does nothing here, yet markers
        // and the event below still run.
        switch (activeTab) {
            case CODE_ANALYSIS:
                setSoftSelectionAndHidePopover(OPEN_SOURCE_ANALYSIS);
                setSoftSelectionAndHidePopover(TEAM_VIEW);
                break;
            case OPEN_SOURCE_ANALYSIS:
                setSoftSelectionAndHidePopover(CODE_ANALYSIS);
                setSoftSelectionAndHidePopover(TEAM_VIEW);
                break;
            case TEAM_VIEW:
                setSoftSelectionAndHidePopover(CODE_ANALYSIS);
                setSoftSelectionAndHidePopover(OPEN_SOURCE_ANALYSIS);
                break;
            default:
                break;
        }
        createHollowEventMarkers();
        getServiceProvider().getService(PluginEventService.class)
            .notifyPluginEventListenersAsync(new TabSelectedEvent(activeTab), DefaultEventFilter.NO_FILTER);
    }

    private void setSoftSelectionAndHidePopover(CodeSightIssuesTab tab) {
        IssueSelectionService selectionService = getServiceProvider().getService(IssueSelectionService.class);
        IssueSelectionState issueSelectionState = selectionService.getIssueSelectionState(tab);
        // Only HARD becomes SOFT; any other selection type is left as is. The change is made on
        // the state object the selection service returned.
        if (issueSelectionState.getSelectionType().equals(HARD)) {
            issueSelectionState.setSelectionType(SOFT);
        }
        IssuesPresenterProvider presenterProvider = getServiceProvider().getService(IssuesPresenterProvider.class);
        AbstractIssuesViewPresenter<?, ?> tabPresenter = presenterProvider.getIssuesViewPresenterForTool(tab);
        // A tab may have no presenter; then only its selection is changed.
        if (tabPresenter != null) {
            tabPresenter.hidePopover();
        }
    }

    /**
     * Nothing is done on removal; activeTab keeps its last value.
     */
    @Override
    public void tabRemoved(@NotNull final CodeSightTab codeSightTab) {
    }

    @Override
    public void beginPersistingSelectedTab() {
        this.persistSelectedTab = true;
    }

    @Override
    public CodeSightIssuesTab getActiveTab() {
        return activeTab;
    }

    /**
     * The hide and show calls are issued back to back, without waiting on either, once per tab in
     * a fixed order; the path set is looked up again for each call.
     */
    private void createHollowEventMarkers() {
        // hide and re-show the editor markers of every issues tab
        final EditorService editorService = getServiceProvider().getService(EditorService.class);
        editorService.hideMarkersAsync(getAllFilePaths(CODE_ANALYSIS));
        editorService.showMarkersAsync(getAllFilePaths(CODE_ANALYSIS));
        editorService.hideMarkersAsync(getAllFilePaths(OPEN_SOURCE_ANALYSIS));
        editorService.showMarkersAsync(getAllFilePaths(OPEN_SOURCE_ANALYSIS));
        editorService.hideMarkersAsync(getAllFilePaths(TEAM_VIEW));
        editorService.showMarkersAsync(getAllFilePaths(TEAM_VIEW));
    }

    private Set<String> getAllFilePaths(CodeSightIssuesTab tab) {
        return getServiceProvider().getService(IssueCoordinator.class).getAllFilePaths(tab);
    }
}
