/*
 * Keeps the issues of the code analysis and open source tabs in per-tab multimaps keyed by file
 * path, together with a per-tab selection state and one selected event shared by all tabs. Issue
 * lists come from the controller's analysis service, filtered and sorted by the stored view state,
 * then pass through setIssuesAsync. That path rebuilds the stores, restores the selection by issue
 * ID and pushes the list to the tab's presenter. Editor markers are kept in step by hiding and
 * then re-showing markers per file, for reloads and for each change of selection. The class also
 * sends dismiss and component-update requests through the issues service and drives next/previous
 * navigation over issues and events.
 */
package com.telnovia.desktop.core.scan;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.AnalysisService;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.controller.IssuesService;
import com.telnovia.desktop.core.models.issues.Component;
import com.telnovia.desktop.core.models.issues.ComponentOccurrence;
import com.telnovia.desktop.core.models.issues.Domain;
import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.issues.IssueFactory;
import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.models.issues.SASTEvent;
import com.telnovia.desktop.core.models.issues.SASTIssue;
import com.telnovia.desktop.core.models.issues.SCAIssue;
import com.telnovia.desktop.core.models.issues.tabs.IssuesTab;
import com.telnovia.desktop.core.models.issues.tabs.strategies.IssuesTabStrategyProvider;
import com.telnovia.desktop.core.models.scanning.ScanMode;
import com.telnovia.desktop.core.models.scans.IssueSelectionState;
import com.telnovia.desktop.core.models.scans.SelectionType;
import com.telnovia.desktop.core.models.view.ContributingDetailView;
import com.telnovia.desktop.core.models.view.IssuesScanView;
import com.telnovia.desktop.core.models.view.IssuesView;
import com.telnovia.desktop.core.models.view.TabId;
import com.telnovia.desktop.core.remote.presenters.TeamViewPresenter;
import com.telnovia.desktop.core.scan.view.AbstractIssuesScanViewPresenter;
import com.telnovia.desktop.core.scan.view.AbstractIssuesViewPresenter;
import com.telnovia.desktop.core.scan.view.ContributingDetailViewPresenter;
import com.telnovia.desktop.core.scan.view.SASTIssuesViewPresenter;
import com.telnovia.desktop.core.scan.view.SCAIssuesViewPresenter;
import com.telnovia.desktop.core.services.AnalysisContextObservationService;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.EditorService;
import com.telnovia.desktop.core.services.PlugInStateProvider;
import com.telnovia.desktop.core.services.PluginStateService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.ViewService;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.services.view.ContributingDetailPresenterProvider;
import com.telnovia.desktop.core.services.view.IssuesPresenterProvider;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;
import com.telnovia.sig.desktop.controller.services.analysis.FilterInfo;
import com.telnovia.sig.desktop.controller.services.analysis.FilterItem;
import com.telnovia.sig.desktop.controller.services.analysis.GetResultsRequest;
import com.telnovia.sig.desktop.controller.services.issues.DismissIssuesRequest;
import com.telnovia.sig.desktop.controller.services.issues.DismissIssuesResponse;
import com.telnovia.sig.desktop.controller.services.issues.UpdateComponentRequest;
import com.telnovia.sig.desktop.controller.services.issues.UpdateComponentResponse;
import com.telnovia.sig.desktop.controller.v1.services.analysis.GetResultsResponse;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IssueCoordinatorImplCSSE extends ProviderBase implements IssueCoordinator, PlugInStateProvider,
    IssuesPresenterProvider, IssueSelectionService, ContributingDetailPresenterProvider,
    EventSelectionService, IssueTriageService, IssueSortService, IssueFilterService,
    IssueTabService, BlackDuckComponentUpdateService {
    /**
     * MessageFormat pattern whose {0} receives the issue ID; doSelectIssueAsync fails its future
     * with this text when the issue's file has no entry in the tab's store.
     */
    private static final String invalidIdMessage =
        "Invalid Issue ID \"{0}\" provided.  Only null and IDs matching issues are allowed.";
    private static final CSLogger logger = Logger.getLogger(IssueCoordinatorImplCSSE.class.getName());
    /**
     * One selected event for every tab. selectEventAsync sets it once the editor has opened,
     * setSelectedIssue seeds it with a SAST main event when it is empty, and a null selection
     * clears it.
     */
    private final AtomicReference<SASTEvent> selectedEvent = new AtomicReference<>();
    /**
     * Keys are paths normalized with FilenameUtils.separatorsToSystem. An issue is stored under
     * its main event or first occurrence path and, for SAST issues, under every event path.
     * LinkedHashMultimap keeps insertion order and stores a given path/issue pair once, so an
     * issue with several events in one file appears once under that key. Most accesses lock on the
     * map object itself.
     */
    private final LinkedHashMultimap<String, Issue> codeAnalysisIssues = LinkedHashMultimap.create();
    private final LinkedHashMultimap<String, Issue> openSourceIssues = LinkedHashMultimap.create();
    /**
     * Store that getIssuesByType returns for the team view tab and for any tab it does not list.
     */
    private final LinkedHashMultimap<String, Issue> remoteIssues = LinkedHashMultimap.create();
    /**
     * The SAST and SCA presenters are created on first use by their getters, with a null view that
     * bindToIssuesView replaces later.
     */
    private SASTIssuesViewPresenter sastIssuesPresenter;
    private SCAIssuesViewPresenter scaIssuesPresenter;
    /**
     * Supplied only through setTeamViewPresenter, so team view lookups return null until that
     * call.
     */
    private TeamViewPresenter teamViewPresenter;
    private ContributingDetailViewPresenter contributingDetailPresenter;
    /**
     * Written only by tabAdded. Navigation, binding and null-tab presenter lookups treat null as
     * nothing to act on.
     */
    private IssuesTab activeTab;
    /**
     * Each state pairs an issue with NONE, SOFT or HARD. HARD is a full selection, SOFT keeps the
     * issue after its tab is removed or re-added, and NONE means nothing is selected.
     * getIssueSelectionState decides which object serves which tab.
     */
    private final IssueSelectionState sastIssueSelectionState;
    private final IssueSelectionState scaIssueSelectionState;
    private final IssueSelectionState teamViewSelectionState;
    /**
     * Manual-mode reload gates for the code analysis and open source tabs. Both start as
     * DENY_PLUGIN_LOADING, so manual-mode reloads are refused until setAllowManualModeIssueReload
     * stores ALLOW.
     */
    private IssueReloadState SASTAllowManualModeReload = IssueReloadState.DENY_PLUGIN_LOADING;
    private IssueReloadState SCAAllowManualModeReload = IssueReloadState.DENY_PLUGIN_LOADING;
    /**
     * Becomes true only through beginPersistingSelectedTab; after that every tabAdded call records
     * the shown tab in the plug-in state.
     */
    private boolean persistSelectedTab = false;
    /**
     * Supplies, per tab, the domains used by requestReloadIssuesAsync to keep only matching
     * controller issues.
     */
    private final IssuesTabStrategyProvider tabStrategyProvider;
    /**
     * All three selection states start as NONE with their own tab. The strategy provider is looked
     * up once here, because each reload needs it.
     */
    public IssueCoordinatorImplCSSE(@NotNull final ServiceProvider serviceProvider) {
        super(serviceProvider);

        sastIssueSelectionState = new IssueSelectionState(IssuesTab.CODE_ANALYSIS, SelectionType.NONE);
        scaIssueSelectionState = new IssueSelectionState(IssuesTab.OPEN_SOURCE_ANALYSIS, SelectionType.NONE);
        teamViewSelectionState = new IssueSelectionState(IssuesTab.TEAM_VIEW, SelectionType.NONE);

        tabStrategyProvider = serviceProvider.getService(IssuesTabStrategyProvider.class);
    }
    /**
     * Builds the markers to hide in one file when the selection moves from oldSelectedIssue to
     * newSelectedIssue. Both getRelatedEvents calls fill and return the same events set. The
     * result therefore holds the new issue's main event when it lies in this file, every event of
     * the old issue in this file, every event of the new issue in this file, and the main event of
     * any other issue in this file whose line matches one of those events. Reselecting the same
     * issue reads the old issue's previous-occurrence events instead.
     */
    private ImmutableList<SASTEvent> getEventsToHideOnSelectIssue(final Issue newSelectedIssue, @Nullable final Issue oldSelectedIssue, final String filepath,
                                                                  @NotNull final IssuesTab tab) {
        // Events store system-style separators, so the incoming path is normalized before being
        // compared with StringUtils.equals.
        final String path = FilenameUtils.separatorsToSystem(filepath);
        // Now collect all the events.
        final Set<SASTEvent> events = new HashSet<>();

        // First, handle the old issue. This will add non-main events from the old issue, as well as main occurrences from it in
        // the same file.
        // Next, add any occurrences in this file to be shown from the NEW selected issue.
        // Finally, add any main event occurrences for other issues in this same file.
        if (newSelectedIssue instanceof SASTIssue) {
            // Only SAST issues have events; a component issue adds nothing here and leaves later
            // steps to the other issue.
            final SASTIssue sastIssue = (SASTIssue) newSelectedIssue;
            final SASTEvent newIssueMainEvent = sastIssue.getMainEvent();
            if ((newIssueMainEvent != null) && StringUtils.equals(newIssueMainEvent.getFilePath(), path)) {
                events.add(newIssueMainEvent);
            }
        }

        // First, gather old selected issue events.
        final Set<SASTEvent> oldSelectedIssueRelatedEvents = getRelatedEvents(oldSelectedIssue, filepath, events, tab, true, newSelectedIssue.equals(oldSelectedIssue));

        // Next, gather new selected issue events.
        final Set<SASTEvent> newSelectedIssueRelatedEvents = getRelatedEvents(newSelectedIssue, filepath, events, tab, true, false);

        // Both sets are the same object by now, so this adds nothing new, and the copy below is
        // the full union.
        oldSelectedIssueRelatedEvents.addAll(newSelectedIssueRelatedEvents);

        return ImmutableList.copyOf(oldSelectedIssueRelatedEvents);
    }
    /**
     * Builds the markers to show in one file after a selection. The result holds every event of
     * the new issue located in this file, plus the main events of other issues in the file that
     * share a line with those events or with the old issue's events. The old issue's own non-main
     * events are left out because the include flag is false, so they stay hidden after the hide
     * pass.
     */
    private ImmutableList<SASTEvent> getEventsToShowOnSelectIssue(final Issue newSelectedIssue, @Nullable final Issue oldSelectedIssue, final String filepath,
                                                                  @NotNull final IssuesTab tab) {
        final String path = FilenameUtils.separatorsToSystem(filepath);
        // Now collect all the events.
        final Set<SASTEvent> events = new HashSet<>();

        // For the newly selected issue, just get all the events for this file.
        if (newSelectedIssue instanceof SASTIssue) {
            // All events in the file are taken, not only the main one, so the selected issue shows
            // its full trace for this file.
            final SASTIssue sastIssue = (SASTIssue) newSelectedIssue;
            for (final SASTEvent newIssueEvent : sastIssue.getEventsList()) {
                if (StringUtils.equals(newIssueEvent.getFilePath(), path)) {
                    events.add(newIssueEvent);
                }
            }
        }

        // For the old selected issue, include the main occurrences for other issues in the same file.
        return ImmutableList.copyOf(getRelatedEvents(oldSelectedIssue, filepath, events, tab, false, newSelectedIssue.equals(oldSelectedIssue)));
    }

    private Set<SASTEvent> getRelatedEvents(@Nullable final Issue oldSelectedIssue, final String filepath, final Set<SASTEvent> events,
                                            @NotNull final IssuesTab tab,
                                            final boolean includeOldSelectedIssueNonMainEvents, final boolean selectionIsRefresh) {
        final String path = FilenameUtils.separatorsToSystem(filepath);

        final Set<Integer> eventLines = new HashSet<>();
        // Every tab except code analysis reads the open source store here. This lookup is not
        // wrapped in the map's lock.
        final Set<Issue> fileIssues = tab == IssuesTab.CODE_ANALYSIS ? codeAnalysisIssues.get(path) : openSourceIssues.get(path);
        events.forEach(event -> eventLines.add(event.getLineNumber()));

        if (oldSelectedIssue instanceof SASTIssue) {
            final SASTIssue sastIssue = (SASTIssue) oldSelectedIssue;
            // When the same issue is reselected (for example a different occurrence), the events
            // that were on screen are those of the previous occurrence, so they are the ones to
            // match.
            final List<SASTEvent> oldIssueEvents = selectionIsRefresh ? sastIssue.getPreviousOccurrenceEventsList() : sastIssue.getEventsList();
            for (final SASTEvent oldIssueEvent : oldIssueEvents) {
                if (StringUtils.equals(oldIssueEvent.getFilePath(), path)) {
                    if (includeOldSelectedIssueNonMainEvents) {
                        events.add(oldIssueEvent);
                    }
                    // Lines are recorded even when the events themselves are excluded, so other
                    // issues' main events on those lines are still refreshed.
                    eventLines.add(oldIssueEvent.getLineNumber());
                }
            }
        }

        for (final Issue otherIssue : fileIssues) {
            if (otherIssue instanceof SASTIssue) {
                final SASTIssue sastIssue = (SASTIssue) otherIssue;
                final SASTEvent mainEvent = sastIssue.getMainEvent();
                // Matching is by line number only; the file match comes from fileIssues holding
                // just this path's issues.
                if (eventLines.contains(mainEvent.getLineNumber())) {
                    events.add(mainEvent);
                }
            }
        }

        return events;
    }
    /**
     * Makes issue the hard selection of tab and redraws markers in every file touched by it or by
     * the previous hard selection. All hides are started first; only when every hide future
     * completes does doSelect start the shows. After the shows, the presenter selects the issue in
     * its list. The returned future completes after that presenter call, or fails when the issue's
     * file is not in the tab's store.
     */
    private ListenableFuture<Void> doSelectIssueAsync(final Issue issue,
                                                      @NotNull final IssuesTab tab) {
        // The issue may be changing but the previously-selected issue will be used in updated.
        final Issue oldSelectedIssue = getHardSelectedIssue(tab);
        final List<ListenableFuture<Void>> showEventFutures = new ArrayList<>();
        final List<ListenableFuture<Void>> hideEventFutures = new ArrayList<>();
        final EditorService editorService = getServiceProvider().getService(EditorService.class);

        // Guards against issues not loaded in this tab: without an entry for its main or first
        // occurrence file, nothing is selected and the future fails with invalidIdMessage.
        if (!hasIssuesForFile(issue.getMainEventOrFirstOccurrenceFilePath(), tab)) {
            return Futures.immediateFailedFuture(new IllegalStateException(MessageFormat.format(invalidIdMessage, issue.getIssueId())));
        }

        // The selection changes before any marker work, so marker callbacks such as getAllEvents
        // already see the new hard selection.
        setSelectedIssue(issue, tab, SelectionType.HARD);

        // We only care about paths affected by the new AND old selected issue.  Others will remain the same.
        // We will hide and show them, in that order.
        final Set<String> affectedPaths = new HashSet<>(getEventFilePathsFromIssue(issue));
        if (oldSelectedIssue != null) {
            affectedPaths.addAll(getEventFilePathsFromIssue(oldSelectedIssue));
        }

        // First hide everything, then show everything.  For each path, this will filter the events to
        // the ones applicable to that path.
        // Keep track of the futures and then run it once they're all done.
        for (final String eventPath : affectedPaths) {
            final ImmutableList<SASTEvent> eventsList =
                getEventsToHideOnSelectIssue(issue, oldSelectedIssue, eventPath, tab);
            hideEventFutures.add(editorService.hideMarkersAsync(eventsList, eventPath));
        }

        // Runs after the hides. The show futures are created here rather than up front, so hide
        // and show requests for a path never overlap.
        final AsyncFunction<List<Void>, Void> doSelect = given0 -> {
            for (final String eventPath : affectedPaths) {
                final ImmutableList<SASTEvent> eventsList =
                    getEventsToShowOnSelectIssue(issue, oldSelectedIssue, eventPath, tab);
                showEventFutures.add(editorService.showMarkersAsync(eventsList, eventPath));
            }

            return MoreFutures.transformAsync(Futures.allAsList(showEventFutures), objects -> getIssuesViewPresenterForTool(tab).selectIssueAsync(issue));
        };

        // Once the hides are done, do the select.
        return MoreFutures.transformAsync(Futures.allAsList(hideEventFutures), doSelect);
    }
    /**
     * Does nothing for null or for an issue that is already the hard selection of its own tab;
     * otherwise selects it and opens the editor. Example: clicking the selected issue twice
     * returns an already-completed future the second time, without redrawing markers.
     */
    @Override
    @NotNull
    public ListenableFuture<Void> selectIssueAsync(@Nullable final Issue issue, final Boolean shouldFocus, @NotNull final IssuesTab tab) {
        // Nothing to select.
        if (issue == null) {
            return MoreFutures.immediateNull();
        }

        if (isSelectedIssue(issue)) {
            return MoreFutures.immediateNull();
        }

        return selectIssueAndOpenEditorAsync(issue, shouldFocus, tab);
    }
    /**
     * Re-runs selection for the hard-selected issue of the active tab, passed to
     * selectIssueAndOpenEditorAsync with the given tab. It completes at once when that tab has no
     * hard selection or no tab is active.
     */
    @Override
    public ListenableFuture<Void> refreshSelectedIssueAsync(final boolean shouldFocus,
                                                            @NotNull final IssuesTab tab) {
        final Issue selected = getHardSelectedIssue(activeTab);
        if (selected == null) {
            return MoreFutures.immediateNull();
        }

        return selectIssueAndOpenEditorAsync(selected, shouldFocus, tab);
    }
    /**
     * Starts the selection, then opens the editor. For a Black Duck component the editor opens at
     * the first occurrence. The editor-open future is created at once, so it runs alongside the
     * selection, and the result waits for both. Any other issue is cast to SASTIssue, and once
     * selection finishes its main event is selected, which opens the editor there.
     */
    private ListenableFuture<Void> selectIssueAndOpenEditorAsync(final Issue issue, final boolean shouldFocus,
                                                                 @NotNull final IssuesTab tab) {
        // For Blackduck and others in the future without SASTEvents, we will return immediately after selecting.
        final ListenableFuture<Void> selectIssue = doSelectIssueAsync(issue, tab);
        if (issue.getToolType() == LicensedToolsConfig.Type.Blackduck) {
            final Component component = (Component) issue;
            if (component.getOccurrences().isEmpty()) {
                // A component without occurrences has no file to open, so only the selection is
                // awaited.
                return MoreFutures.transformAsync(selectIssue, given0 -> MoreFutures.immediateNull());
            }

            final EditorService editorService = getServiceProvider().getService(EditorService.class);

            // Open the editor at the first occurrence, defaulting to line 1
            int lineNumber = ((ComponentOccurrence) component.getOccurrences().get(0)).getLineNumber();
            lineNumber = (lineNumber > 0) ? lineNumber : 1;
            final ListenableFuture<Boolean> openEditor = editorService.openTextEditorAsync(((ComponentOccurrence) component.getOccurrences().get(0)).getFilePath(), lineNumber,
                                                                                           shouldFocus);
            return MoreFutures.transformAsync(selectIssue, given0 -> MoreFutures.transformAsync(openEditor, isOpened -> MoreFutures.immediateNull()));
        }

        final SASTIssue sastIssue = (SASTIssue) issue;
        return MoreFutures.transformAsync(selectIssue, given0 -> selectEventAsync(sastIssue.getMainEvent(), shouldFocus));
    }
    /**
     * Acts only when the active tab is code analysis or open source. With no hard or soft
     * selection it selects the tab's first stored issue without waiting on that future. Otherwise
     * it blocks until the presenter has moved to the next issue, logging a warning if that fails.
     */
    @Override
    public void selectNextIssue() {
        if ((activeTab == null) || ((activeTab != IssuesTab.CODE_ANALYSIS) && (activeTab != IssuesTab.OPEN_SOURCE_ANALYSIS))) {
            return;
        }

        // If selected id is null, select first issue.
        if (StringUtils.isEmpty(getSelectedIssueId(activeTab))) {
            getFirstIssue(activeTab).ifPresent(issue -> selectIssueAsync(issue, false, activeTab));
            return;
        }

        Threading.joinWithWarning(getIssuesViewPresenterForTool(activeTab).selectNextIssueAsync(getSelectedIssue(activeTab)),
                                  "Error while selecting next issue");
    }
    /**
     * Variant driven by an editor event: the event's issue decides the tab, and the issues view is
     * opened on that tab if it is not the active one. Unlike the no-argument form, the tab is not
     * limited to the two analysis tabs.
     */
    @Override
    public void selectNextIssue(final SASTEvent e) {

        final IssuesTab tab = e.getIssue().getTab();
        if (tab != activeTab) {
            final ViewService viewService = getServiceProvider().getService(ViewService.class);
            viewService.openIssuesView(tab);
        }

        // If selected id is null, select first issue.
        if (StringUtils.isEmpty(getSelectedIssueId(tab))) {
            getFirstIssue(tab).ifPresent(issue -> selectIssueAsync(issue, false, tab));
            return;
        }

        Threading.joinWithWarning(getIssuesViewPresenterForTool(tab).selectNextIssueAsync(getSelectedIssue(tab)),
                                  "Error while selecting next issue");
    }
    /**
     * Blocks until the presenter moves to the previous issue. With nothing selected, the first
     * stored issue is used as the starting point, so the presenter steps back from it rather than
     * selecting it.
     */
    @Override
    public void selectPreviousIssue() {
        if ((activeTab == null) || ((activeTab != IssuesTab.CODE_ANALYSIS) && (activeTab != IssuesTab.OPEN_SOURCE_ANALYSIS))) {
            return;
        }

        // If selected id is null, start from the first issue.
        Optional<Issue> issue = Optional.ofNullable(getSelectedIssue(activeTab));
        if (StringUtils.isEmpty(getSelectedIssueId(activeTab))) {
            issue = getFirstIssue(activeTab);
        }

        issue.ifPresent(value -> Threading.joinWithWarning(getIssuesViewPresenterForTool(activeTab).selectPreviousIssueAsync(value),
                                                           "Error while selecting previous issue"));
    }
    /**
     * Like selectPreviousIssue() but takes the tab from the event's issue, opening the issues view
     * there first when that tab is not active.
     */
    @Override
    public void selectPreviousIssue(final SASTEvent e) {
        final IssuesTab tab = e.getIssue().getTab();
        if (tab != activeTab) {
            final ViewService viewService = getServiceProvider().getService(ViewService.class);
            viewService.openIssuesView(tab);
        }

        // If selected id is null, start from the first issue.
        Optional<Issue> issue = Optional.ofNullable(getSelectedIssue(tab));
        if (StringUtils.isEmpty(getSelectedIssueId(tab))) {
            issue = getFirstIssue(tab);
        }

        issue.ifPresent(value -> Threading.joinWithWarning(getIssuesViewPresenterForTool(tab).selectPreviousIssueAsync(value),
                                                           "Error while selecting previous issue"));
    }
    /**
     * Returns the first non-null issue in insertion order, which follows the list passed to the
     * last setIssues. Every tab except code analysis reads the open source store. Empty means no
     * stored issues.
     */
    private Optional<Issue> getFirstIssue(@NotNull final IssuesTab tab) {
        final LinkedHashMultimap<String, Issue> issues = (tab == IssuesTab.CODE_ANALYSIS) ? codeAnalysisIssues : openSourceIssues;
        synchronized (issues) {
            for (final Issue issue : issues.values()) {
                if (issue != null) {
                    return Optional.of(issue);
                }
            }
        }
        return Optional.empty();
    }
    /**
     * Returns the ID for HARD or SOFT selections and null otherwise, so callers test it with
     * StringUtils.isEmpty.
     */
    @Override
    public String getSelectedIssueId(@NotNull final IssuesTab tab) {
        final IssueSelectionState issueSelectionState = getIssueSelectionState(tab);
        final Issue selected = issueSelectionState.getIssue();
        if ((selected != null) &&
            ((issueSelectionState.getSelectionType() == SelectionType.HARD) || (issueSelectionState.getSelectionType() == SelectionType.SOFT))) {
            return selected.getIssueId();
        }
        return null;
    }
    /**
     * Same as getSelectedIssueId but only for a HARD selection; a SOFT selection left after a tab
     * was removed yields null.
     */
    public String getHardSelectedIssueId(@NotNull final IssuesTab tab) {
        final IssueSelectionState issueSelectionState = getIssueSelectionState(tab);
        final Issue selected = issueSelectionState.getIssue();
        if ((selected != null) && (issueSelectionState.getSelectionType() == SelectionType.HARD)) {
            return selected.getIssueId();
        }
        return null;
    }
    /**
     * Code analysis and open source each return the state object built in the constructor for the
     * other tab. Any other tab, including null, gets the team view state.
     */
    @Override
    public IssueSelectionState getIssueSelectionState(@NotNull final IssuesTab tab) {
        if (tab == IssuesTab.CODE_ANALYSIS) {
            return scaIssueSelectionState; // Reversed
        } else if (tab == IssuesTab.OPEN_SOURCE_ANALYSIS) {
            return sastIssueSelectionState; // Reversed
        }
        return teamViewSelectionState;
    }
    /**
     * Already-completed future, so callers expecting an asynchronous API get the current value
     * without any thread switch.
     */
    @Override
    @NotNull
    public ListenableFuture<String> getSelectedIssueIdAsync(final IssuesTab tab) {
        return Futures.immediateFuture(getSelectedIssueId(tab));
    }
    /**
     * True only for a main event whose issue is the hard selection of that issue's tab; events of
     * soft-selected issues are never reported as selected.
     */
    @Override
    public boolean isSelectedMainEvent(final SASTEvent event) {
        final IssuesTab tab = event.getIssue().getTab();
        if (!event.isMainEvent()) {
            return false;
        }
        if (StringUtils.isEmpty(getHardSelectedIssueId(tab))) {
            return false;
        }
        return getHardSelectedIssueId(tab).equals(event.getIssue().getIssueId());
    }
    /**
     * A HARD selection is demoted to SOFT, so the issue is remembered but its markers are no
     * longer drawn as selected. Markers for both analysis tabs are then redrawn and the tab's
     * popover is closed. Tab IDs that map to no issues tab are ignored.
     */
    @Override
    public void tabRemoved(@NotNull final TabId tabId) {
        final IssuesTab tab = TabId.toIssuesTab(tabId);
        if (tab == null) {
            return;
        }
        final IssueSelectionState issueSelectionState = getIssueSelectionState(tab);
        if (issueSelectionState.getSelectionType().equals(SelectionType.HARD)) {
            issueSelectionState.setSelectionType(SelectionType.SOFT);
        }
        createHollowEventMarkers();
        hidePopOverIfPresent(tab);
    }
    /**
     * Enables recording of shown tabs in tabAdded from this point on; nothing here turns it off.
     */
    @Override
    public void beginPersistingSelectedTab() {
        persistSelectedTab = true;
    }
    /**
     * Hides and re-shows markers in every stored file of both analysis tabs, without waiting on
     * the futures. Because the redraw reads the current selection, a tab just demoted to SOFT is
     * drawn with unselected markers.
     */
    private void createHollowEventMarkers() {
        // recreate deselected event markers
        final EditorService editorService = getServiceProvider().getService(EditorService.class);
        editorService.hideMarkersAsync(getAllFilePaths(IssuesTab.CODE_ANALYSIS));
        editorService.showMarkersAsync(getAllFilePaths(IssuesTab.CODE_ANALYSIS));
        editorService.hideMarkersAsync(getAllFilePaths(IssuesTab.OPEN_SOURCE_ANALYSIS));
        editorService.showMarkersAsync(getAllFilePaths(IssuesTab.OPEN_SOURCE_ANALYSIS));
    }
    /**
     * The tab ID is recorded before the conversion, so tabs without an issues tab are still
     * persisted. For an issues tab, it becomes active and its remembered issue is reapplied as
     * SOFT, which also refreshes the detail and event views.
     */
    @Override
    public void tabAdded(@NotNull final TabId tabId) {

        if (persistSelectedTab) {
            final PluginStateService pluginStateService = getServiceProvider().getService(PluginStateService.class);
            pluginStateService.setSelectedCodeSightToolWindowTab(tabId);
        }

        final IssuesTab tab = TabId.toIssuesTab(tabId);
        if (tab == null) {
            return;
        }
        activeTab = tab;
        setSelectedIssue(getIssueSelectionState(tab).getIssue(), tab, SelectionType.SOFT);
    }
    /**
     * Uses the tab's presenter; the team view presenter is null until setTeamViewPresenter is
     * called.
     */
    private void hidePopOverIfPresent(final IssuesTab tab) {
        getIssuesViewPresenterForTool(tab).hidePopover();
    }
    /**
     * Collects the events to draw in one file across both analysis stores. An issue that is the
     * hard selection of its tab contributes every one of its events in the file; any other SAST
     * issue contributes only its main event, and only when that event lies in this file. Component
     * issues contribute nothing. Null entries are logged and skipped.
     */
    @Override
    @NotNull
    public ImmutableList<SASTEvent> getAllEvents(final String filepath) {

        // iterate through all issues matching this filepath, and filter out all events that do not match this path.
        final List<SASTEvent> allEvents = new ArrayList<>();

        final String path = FilenameUtils.separatorsToSystem(filepath);
        final Set<Issue> issuesInFile = getIssuesInFile(path);

        for (final Issue issue : issuesInFile) {
            if (issue == null) {
                logger.warn(MessageFormat.format("Null issue in issues set for file: {0}", path));
                continue;
            }

            // Compared by issue ID rather than by object, so a reloaded copy of the selected issue
            // still counts as selected.
            final boolean isSelected = (getHardSelectedIssue(issue.getTab()) != null) && StringUtils.equals(getHardSelectedIssue(issue.getTab()).getIssueId(), issue
                .getIssueId());
            if (isSelected && (issue instanceof SASTIssue)) {
                final SASTIssue sastIssue = (SASTIssue) issue;
                final List<SASTEvent> events = sastIssue.getEventsList();
                for (final SASTEvent event : events) {
                    if (StringUtils.equals(event.getFilePath(), path)) {
                        allEvents.add(event);
                    }
                }
            } else if (issue instanceof SASTIssue) {
                final SASTIssue sastIssue = (SASTIssue) issue;
                final SASTEvent event = sastIssue.getMainEvent();
                if (StringUtils.equals(event.getFilePath(), path)) {
                    allEvents.add(event);
                }
            }
        }

        return ImmutableList.copyOf(allEvents);
    }
    /**
     * Code analysis issues first, then open source, each copied under its own lock. The team view
     * store is not included.
     */
    @Override
    @NotNull
    public List<Issue> getAllIssues() {
        final ImmutableList.Builder<Issue> allIssues = ImmutableList.builder();

        synchronized (codeAnalysisIssues) {
            allIssues.addAll(codeAnalysisIssues.values());
        }

        synchronized (openSourceIssues) {
            allIssues.addAll(openSourceIssues.values());
        }

        return allIssues.build();
    }
    /**
     * Gives the presenter its view before pushing the current issues, so the first update reaches
     * the bound view.
     */
    @Override
    public void bindToIssuesView(@NotNull final IssuesView<?> view,
                                 final IssuesTab viewType) {
        getIssuesViewPresenterForTool(viewType).setView(view);
        getIssuesViewPresenterForTool(viewType).updateIssues(getAllIssues(viewType));
    }
    @Override
    public void setTeamViewPresenter(final TeamViewPresenter teamViewPresenter) {
        this.teamViewPresenter = teamViewPresenter;
    }
    /**
     * Protected factories with a nullable view; the lazy getters call them with null. Subclasses
     * can override them to supply other presenter instances.
     */
    @NotNull
    protected SASTIssuesViewPresenter createSASTIssuesViewPresenter(@Nullable final IssuesScanView<SASTIssue> view) {
        return new SASTIssuesViewPresenter(getServiceProvider(), view);
    }
    @NotNull
    protected SCAIssuesViewPresenter createSCAIssuesViewPresenter(@Nullable final IssuesScanView<SCAIssue> view) {
        return new SCAIssuesViewPresenter(getServiceProvider(), view);
    }
    @NotNull
    protected ContributingDetailViewPresenter createContributingDetailViewPresenter(@Nullable final ContributingDetailView view) {
        return new ContributingDetailViewPresenter(getServiceProvider(), view);
    }
    /**
     * Clears the selection of both analysis tabs, which also resets their state to NONE and clears
     * the shared selected event, then empties both stores. The team view store and selection are
     * left as they are. Editor markers are not redrawn here, and the future is already complete.
     */
    @Override
    @NotNull
    public ListenableFuture<Void> resetAsync() {
        // On reset, we unselect everything and clear the issues.

        setSelectedIssue(null, IssuesTab.CODE_ANALYSIS, SelectionType.HARD);
        setSelectedIssue(null, IssuesTab.OPEN_SOURCE_ANALYSIS, SelectionType.HARD);

        synchronized (openSourceIssues) {
            openSourceIssues.clear();
        }

        synchronized (codeAnalysisIssues) {
            codeAnalysisIssues.clear();
        }
        return MoreFutures.immediateNull();
    }
    /**
     * True only when the issue's own tab has it as a HARD selection; equality is Objects.equals on
     * the issue, not an ID comparison.
     */
    private boolean isSelectedIssue(final Issue issue) {
        final IssuesTab tab = issue.getTab();
        final IssueSelectionState issueSelectionState = getIssueSelectionState(tab);
        if (Objects.equals(issueSelectionState.getIssue(), issue) && Objects.equals(issueSelectionState.getSelectionType(), SelectionType.HARD)) {
            return true;
        }

        return false;
    }
    /**
     * Returns null for a null tab and for SOFT or NONE states.
     */
    @Override
    public Issue getHardSelectedIssue(final IssuesTab tab) {
        if (tab == null) {
            return null;
        }
        final IssueSelectionState issueSelectionState = getIssueSelectionState(tab);
        if (issueSelectionState.getSelectionType().equals(SelectionType.HARD)) {
            return issueSelectionState.getIssue();
        }
        return null;
    }
    /**
     * Returns the issue for HARD or SOFT states and null for NONE.
     */
    @Override
    public Issue getSelectedIssue(@NotNull final IssuesTab tab) {
        final IssueSelectionState issueSelectionState = getIssueSelectionState(tab);
        if (!(issueSelectionState.getSelectionType().equals(SelectionType.HARD) || issueSelectionState.getSelectionType().equals(SelectionType.SOFT))) {
            return null;
        }
        return issueSelectionState.getIssue();
    }
    /**
     * Snapshot taken under the store's lock, so callers can iterate it while a reload replaces the
     * store.
     */
    @Override
    @NotNull
    public List<Issue> getAllIssues(@NotNull final IssuesTab view) {
        final ImmutableList.Builder<Issue> allIssues = ImmutableList.builder();

        final LinkedHashMultimap<String, Issue> issues = getIssuesByType(view);
        synchronized (issues) {
            allIssues.addAll(issues.values());
        }

        return allIssues.build();
    }
    /**
     * A null type fails in the switch with a NullPointerException, because Java switches on enums
     * dereference the value.
     */
    private LinkedHashMultimap<String, Issue> getIssuesByType(final IssuesTab type) {
        switch (type) {
            case CODE_ANALYSIS:
                return codeAnalysisIssues;
            case OPEN_SOURCE_ANALYSIS:
                return openSourceIssues;
            case TEAM_VIEW:
            default:
                return remoteIssues;
        }
    }
    /**
     * Runs setIssues on a background thread. It then hides markers in the files it reports, which
     * are the files of added or removed issues. Finally it shows markers in every file now stored
     * for the tab. Example: reloading from A and B to B and C hides in the files of A and C, then
     * shows in the files of B and C.
     */
    @Override
    public ListenableFuture<Void> setIssuesAsync(@NotNull final List<? extends Issue> newIssues,
                                                 @NotNull final IssuesTab tab) {
        final EditorService editorService = getServiceProvider().getService(EditorService.class);
        return Fluent
            .beginOnBackgroundThread()
            .then((Supplier<Set>) () -> IssueCoordinatorImplCSSE.this.setIssues(newIssues, tab))
            .thenAsync(editorService::hideMarkersAsync)
            .then((Supplier<Set>) () -> getAllFilePaths(tab))
            .thenAsync(editorService::showMarkersAsync)
            .toFuture();
    }
    /**
     * Hides and then shows markers in one file on a background thread, each step waiting for the
     * previous one.
     */
    @Override
    public ListenableFuture<Void> updateEventMarkersInFileAsync(@NotNull final String filepath) {
        final EditorService editorService = getServiceProvider().getService(EditorService.class);
        return Fluent
            .beginOnBackgroundThread()
            .thenAsync(given0 -> editorService.hideMarkersAsync(filepath))
            .thenAsync(given0 -> editorService.showMarkersAsync(filepath))
            .toFuture();
    }
    /**
     * Synchronized on this coordinator so two reloads cannot interleave their clear-and-fill
     * steps. It replaces the tab's stored issues with newIssues and restores the selection by
     * issue ID. When a project is open it also refreshes the presenter. It returns the event file
     * paths of issues that were removed or added, which are the files needing a marker hide.
     */
    @NotNull
    private synchronized Set<String> setIssues(@NotNull List<? extends Issue> newIssues, @NotNull final IssuesTab tab) {
        // Starts as every old issue; the new ones are subtracted later, once the project is known
        // to be open.
        final LinkedHashSet<Issue> removedIssues = new LinkedHashSet<>(getAllIssues(tab));
        final LinkedHashSet<Issue> addedIssues = new LinkedHashSet<>(newIssues);

        // Leaves addedIssues as only the issues that were not stored before, compared with the
        // issues' own equals.
        removedIssues.forEach(addedIssues::remove);

        // Clear the stored issues for this tab before adding the new ones.
        clearIssues(tab);

        // Selection state is kept apart from the stores, so it survives the clear above and can be
        // matched against the new list.
        final Issue oldselectedIssue = getSelectedIssue(tab);
        final String selectedIssueId = oldselectedIssue == null ? "" : oldselectedIssue.getIssueId();
        Issue selectedIssue = null;

        for (final Issue issue : newIssues) {
            final String path = issue.getMainEventOrFirstOccurrenceFilePath();
            // Matched by ID because reloads create new issue objects; with no match, selectedIssue
            // stays null and the selection is cleared below.
            if (issue.getIssueId().equals(selectedIssueId)) {
                selectedIssue = issue;
            }
            addIssuesForFile(path, issue, tab);

            // If the issue is SAST, add all of the events to the map as well.
            if (issue instanceof SASTIssue) {
                final SASTIssue sastIssue = (SASTIssue) issue;
                // The reloaded selected SAST issue keeps the occurrence index of the previously
                // selected issue.
                if (issue.getIssueId().equals(selectedIssueId)) {
                    // Keeps the user on the same occurrence of the selected SAST issue across
                    // reloads; if the previous selection was not a SAST issue, the first
                    // occurrence (index 0) is used.
                    final int selectedOccurrenceIndex = !(oldselectedIssue instanceof SASTIssue) ? 0
                        : ((SASTIssue) oldselectedIssue).getSelectedOccurrenceIndex();
                    sastIssue.setSelectedOccurrence(selectedOccurrenceIndex);
                }
                // Indexing under every event path lets a file containing only a secondary event
                // still find the issue.
                sastIssue.getEventsList().forEach(event -> addIssuesForFile(event.getFilePath(), issue, tab));
            }
        }

        final SelectionType previousIssueSelectionType = getIssueSelectionState(tab).getSelectionType();
        // The previous type is kept, so a SOFT selection stays SOFT and a HARD one stays HARD. A
        // null selectedIssue forces NONE.
        setSelectedIssue(selectedIssue, tab, previousIssueSelectionType);

        // With no project open, the stores are still filled but the presenter is not updated, and
        // the list is treated as empty for the warning below. removedIssues then keeps every old
        // issue, so all their files get a marker hide.
        if (getServiceProvider().getService(EditorService.class).isProjectOpen()) {
            newIssues.forEach(removedIssues::remove);
            getIssuesViewPresenterForTool(tab).updateIssues(newIssues);
        } else {
            newIssues = Collections.emptyList();
        }

        final Set<String> allPaths = new HashSet<>();
        for (final Issue removed : removedIssues) {
            allPaths.addAll(getEventFilePathsFromIssue(removed));
        }
        for (final Issue added : addedIssues) {
            allPaths.addAll(getEventFilePathsFromIssue(added));
        }

        // If no issues returned, trigger the update warning flow
        if (newIssues.size() == 0) {
            getServiceProvider().getService(PluginStateService.class)
                                .notifyListenersOfStateChange(PluginStateService.PluginStateTypeEnum.UPDATE_WARNING_MSG);
        }
        return allPaths;
    }
    /**
     * Reads the shared event, which may belong to any tab; null when nothing is selected.
     */
    @Override
    @Nullable
    public final SASTEvent getSelectedEvent() {
        return selectedEvent.get();
    }
    /**
     * Blocks until navigation completes; a failed future is logged and not rethrown.
     */
    @Override
    public void selectNextEvent() {
        try {
            Threading.join(selectNextEventAsync());
        } catch (ExecutionException err) {
            logger.warn("Error occurred navigating to next event", err);
        }
    }
    /**
     * Moves to the event after the selected one with focus; completes at once when there is no
     * selected event or it is the last in its chain.
     */
    @Override
    @NotNull
    public ListenableFuture<Void> selectNextEventAsync() {
        final SASTEvent selectedEvent = getSelectedEvent();
        if ((selectedEvent != null) && selectedEvent.hasNextEvent()) {
            return selectEventAsync(selectedEvent.getNextEvent(), true);
        }
        return MoreFutures.immediateNull();
    }
    /**
     * Blocks like selectNextEvent, logging failures instead of throwing.
     */
    @Override
    public void selectPreviousEvent() {
        try {
            Threading.join(selectPreviousEventAsync());
        } catch (ExecutionException err) {
            logger.warn("Error occurred navigating to previous event", err);
        }
    }
    /**
     * Mirror of selectNextEventAsync, stepping back; it does nothing at the first event.
     */
    @Override
    @NotNull
    public ListenableFuture<Void> selectPreviousEventAsync() {
        final SASTEvent selectedEvent = getSelectedEvent();
        if ((selectedEvent != null) && selectedEvent.hasPreviousEvent()) {
            return selectEventAsync(selectedEvent.getPreviousEvent(), true);
        }
        return MoreFutures.immediateNull();
    }
    /**
     * The new sort state is stored only after the reload future has finished, so stored state and
     * displayed list change together.
     */
    @Override
    @NotNull
    public ListenableFuture<Void> sortIssuesAsync(final IssuesSortState sortState, @NotNull final IssuesTab tab) {
        return Fluent
            .begin(requestReloadIssuesAsync(sortState, tab))
            .then((Runnable) () -> setLatestSort(sortState, tab))
            .toFuture();
    }
    /**
     * Sort state lives in IssuesViewStateService per tab, so later reloads and filters reuse it.
     */
    private void setLatestSort(final IssuesSortState sortState, @NotNull final IssuesTab tab) {
        final IssuesViewStateService issuesViewStateService = getServiceProvider().getService(IssuesViewStateService.class);
        issuesViewStateService.setIssuesSortState(sortState, tab);
    }
    @Override
    public IssuesSortState getLatestSortState(@NotNull final IssuesTab tab) {
        final IssuesViewStateService issuesViewStateService = getServiceProvider().getService(IssuesViewStateService.class);
        return issuesViewStateService.getIssuesSortState(tab);
    }
    /**
     * Lazily created with a null view; bindToIssuesView attaches the real view.
     */
    @Override
    public SASTIssuesViewPresenter getSASTIssuesViewPresenter() {
        if (sastIssuesPresenter == null) {
            sastIssuesPresenter = createSASTIssuesViewPresenter(null);
        }
        return sastIssuesPresenter;
    }
    @Override
    public SCAIssuesViewPresenter getSCAIssuesViewPresenter() {
        if (scaIssuesPresenter == null) {
            scaIssuesPresenter = createSCAIssuesViewPresenter(null);
        }
        return scaIssuesPresenter;
    }
    @Override
    public TeamViewPresenter getTeamViewPresenter() {
        return teamViewPresenter;
    }
    /**
     * A null tab resolves through the active tab, and through the scan-view lookup, which has no
     * team view entry. Team view returns the injected presenter, which may be null. Tabs missing
     * from the switch yield null.
     */
    @Override
    public AbstractIssuesViewPresenter getIssuesViewPresenterForTool(final IssuesTab view) {
        if (view == null) {
            if (activeTab != null) {
                return getIssuesScanViewPresenterForTool(activeTab);
            }
            return null;
        }
        switch (view) {
            case CODE_ANALYSIS: {
                return getSASTIssuesViewPresenter();
            }
            case OPEN_SOURCE_ANALYSIS: {
                return getSCAIssuesViewPresenter();
            }
            case TEAM_VIEW: {
                return getTeamViewPresenter();
            }
        }
        return null;
    }
    /**
     * Same resolution as getIssuesViewPresenterForTool but limited to the two analysis tabs; team
     * view yields null here.
     */
    @Override
    public AbstractIssuesScanViewPresenter getIssuesScanViewPresenterForTool(final IssuesTab view) {
        if (view == null) {
            if (activeTab != null) {
                return getIssuesScanViewPresenterForTool(activeTab);
            }
            return null;
        }
        switch (view) {
            case CODE_ANALYSIS: {
                return getSASTIssuesViewPresenter();
            }
            case OPEN_SOURCE_ANALYSIS: {
                return getSCAIssuesViewPresenter();
            }
        }
        return null;
    }
    /**
     * Final and lazily created with a null view; bindToContributingDetailView attaches the view.
     */
    protected final ContributingDetailViewPresenter getContributingDetailPresenter() {
        if (contributingDetailPresenter == null) {
            contributingDetailPresenter = createContributingDetailViewPresenter(null);
        }
        return contributingDetailPresenter;
    }
    /**
     * Opens the editor at the event's file and line, and only after that updates the contributing
     * detail view and the shared selected event. Then it redraws markers in that file so
     * getAllEvents sees the new event. A null event completes at once without changes.
     */
    @Override
    @NotNull
    public ListenableFuture<Void> selectEventAsync(final SASTEvent event, final Boolean shouldFocus) {
        // Nothing to select.
        if (event == null) {
            return MoreFutures.immediateNull();
        }

        final EditorService editorService = getServiceProvider().getService(EditorService.class);
        final ListenableFuture<Boolean> openEditor = editorService.openTextEditorAsync(event.getFilePath(), event.getLineNumber(), shouldFocus);

        // Once the editor is open, show the line selection and the event details.
        final ListenableFuture<Void> selectEvent = MoreFutures.transformAsync(openEditor, given0 -> {
            getContributingDetailPresenter().updateSelectedEvent(event);
            selectedEvent.set(event);

            return MoreFutures.immediateNull();
        });

        return MoreFutures.transformAsync(selectEvent, given0 -> editorService.showMarkersAsync(event.getFilePath()));
    }
    /**
     * Collects raw event file paths of a SAST issue, without separator normalization; any other
     * issue type yields an empty set.
     */
    private Set<String> getEventFilePathsFromIssue(final Issue issue) {
        final Set<String> eventFilePaths = new HashSet<>();

        // If the issue is SAST, get all of the event file paths from it.
        if (issue instanceof SASTIssue) {
            final SASTIssue sastIssue = (SASTIssue) issue;
            for (final SASTEvent event : sastIssue.getEventsList()) {
                eventFilePaths.add(event.getFilePath());
            }
            return eventFilePaths;
        }

        return eventFilePaths;
    }
    /**
     * Stores the selection and refreshes dependent views only when something changed. That means
     * the new issue is null, differs from the tab's hard selection by areEqual, or points to a
     * different occurrence. A null issue always forces NONE and clears the shared event, whatever
     * type was passed. The detail view of the tab's presenter is always updated; the contributing
     * detail views are updated only for the active tab.
     */
    private void setSelectedIssue(final Issue issue, @NotNull final IssuesTab tab,
                                  final SelectionType selectionType) {
        final Issue selected = getHardSelectedIssue(tab);

        if ((issue == null) || !issue.areEqual(selected) || differentOccurrence(issue, selected)) {
            final IssueSelectionState issueSelectionState = getIssueSelectionState(tab);
            issueSelectionState.setIssueSelection(issue, selectionType);

            if (issue == null) {
                selectedEvent.set(null);
                issueSelectionState.setIssueSelection(null, SelectionType.NONE);
            } else if ((getSelectedEvent() == null) && (issue instanceof SASTIssue)) {
                final SASTIssue sastIssue = (SASTIssue) issue;
                selectedEvent.set(sastIssue.getMainEvent());
            }

            getIssuesViewPresenterForTool(tab).updateIssueDetailsView(issue);

            if (tab == activeTab) {
                getContributingDetailPresenter().updateEventsView(issue);
                if (getSelectedEvent() != null) {
                    getContributingDetailPresenter().updateSelectedEvent(getSelectedEvent());
                }
            }
        }
    }
    /**
     * True only when both are SAST issues and the new issue's selected occurrence index differs
     * from the old one's previously selected index. Example: new index 2 against previous 0 gives
     * true, so reselecting the same issue at a new occurrence still updates the views.
     */
    private boolean differentOccurrence(final Issue issue, final Issue selected) {
        if ((issue instanceof SASTIssue) && (selected instanceof SASTIssue)) {
            final SASTIssue sastIssue = (SASTIssue) issue;
            final SASTIssue selectedSastIssue = (SASTIssue) selected;
            final int previouslySelectedIndex = selectedSastIssue.getPreviouslySelectedOccurrenceIndex();
            if (sastIssue.getSelectedOccurrenceIndex() != previouslySelectedIndex) {
                return true;
            }
            return false;
        }
        return false;
    }
    /**
     * Attaches the view, then fills it with the active tab's hard or soft selection, or with
     * nothing when no tab is active.
     */
    @Override
    public void bindToContributingDetailView(@NotNull final ContributingDetailView view) {
        getContributingDetailPresenter().setView(view);
        if (activeTab != null) {
            getContributingDetailPresenter().updateEventsView(getSelectedIssue(activeTab));
        } else {
            getContributingDetailPresenter().updateEventsView(null);
        }
    }
    /**
     * Returns false without reloading when the request comes from a scan in a different mode than
     * the tab is showing, so for example an auto scan finishing cannot replace a manual-mode list.
     */
    @Override
    public ListenableFuture<Boolean> requestReloadIssuesAsync(@Nullable final IssuesSortState sortState,
                                                              @NotNull final ScanMode scanModeOfRequest, @NotNull final IssuesTab tab) {
        final IssuesViewStateService issuesViewStateService = getServiceProvider().getService(IssuesViewStateService.class);
        final ScanMode scanModeOfView = issuesViewStateService.getScanMode(tab);

        // Only reload the issues if the scan mode in the request matches the scan mode of the view.
        if (scanModeOfRequest != scanModeOfView) {
            return Futures.immediateFuture(false);
        }

        return requestReloadIssuesAsync(sortState, tab);
    }
    /**
     * Reloads the tab's issues from the analysis service and stores them through setIssuesAsync.
     * The future is true once the reload completes. It is false when a manual-mode tab's gate is
     * not ALLOW, and true at once for the team view without any request.
     */
    @Override
    public ListenableFuture<Boolean> requestReloadIssuesAsync(@Nullable IssuesSortState sortState,
                                                              @NotNull final IssuesTab tab) {
        if (tab == IssuesTab.TEAM_VIEW) {
            return Futures.immediateFuture(true);
        }

        final IssuesViewStateService issuesViewStateService = getServiceProvider().getService(IssuesViewStateService.class);
        final ScanMode scanMode = issuesViewStateService.getScanMode(tab);

        // Every tab except code analysis uses the open source gate.
        final IssueReloadState allowIssueReload =
            tab == IssuesTab.CODE_ANALYSIS ? SASTAllowManualModeReload : SCAAllowManualModeReload;
        // If the view is manual mode and the request isn't allowed to be reloaded, skip the reload.
        if ((scanMode == ScanMode.MANUAL) && (allowIssueReload != IssueReloadState.ALLOW)) {
            String reason = "";
            switch (allowIssueReload) {
                case DENY_PLUGIN_LOADING:
                    reason = "the plug-in is still loading";
                    break;
                case DENY_SCAN_RUNNING:
                    reason = "a scan of that type is already running";
                    break;
                case DENY_LAST_SCAN_ERRORED:
                    reason =
                        "the last scan for that domain failed or was cancelled and the user has not requested to view old issues";
                    break;
                default:
                    break;
            }

            logger.debug(
                MessageFormat.format("Prevented issue reload for tab {0} because {1}.", tab, reason));

            return Futures.immediateFuture(false);
        }

        // A null sort state falls back to the last one stored for the tab.
        sortState = sortState != null ? sortState : getServiceProvider().getService(IssueSortService.class).getLatestSortState(tab);

        String userSearchString;
        FilterItem.FilterType scope;
        // Stays empty unless the code analysis scope is FileScope, in which case the current
        // editor file narrows the results.
        String editorFile = "";

        if (tab == IssuesTab.CODE_ANALYSIS) {
            userSearchString = issuesViewStateService.getSASTUserSearchString();
            if (scanMode == ScanMode.AUTO) {
                scope = issuesViewStateService.getSASTIssuesViewAutoScope();
            } else if (scanMode == ScanMode.MANUAL) {
                scope = issuesViewStateService.getSASTIssuesViewManualScope();
            } else {
                scope = issuesViewStateService.getSASTIssuesViewRemoteScope();
            }

            if (scope == FilterItem.FilterType.FileScope) {
                final EditorService editorService = getServiceProvider().getService(EditorService.class);
                editorFile = editorService.getCurrentEditorFile();
            }
        } else {
            userSearchString = issuesViewStateService.getSCAUserSearchString();
            // The open source tab has no scope choice, so an unspecified filter with an empty
            // value is sent.
            scope = FilterItem.FilterType.UnspecifiedFilterType;
        }

        logger.debug(MessageFormat.format(
            "Requesting issues matching the following filters:\tScan mode: {0}\t| User search string: {1}\t| Issue scope: {2}\t| Editor file: {3}", scanMode,
            userSearchString, scope, editorFile));

        final FilterItem.FilterType filterType;
        // Remote mode filters by source, local modes by scan source; the value in both cases is
        // the mode's own string.
        if (scanMode == ScanMode.REMOTE) {
            filterType = FilterItem.FilterType.Source;
        } else {
            filterType = FilterItem.FilterType.ScanSource;
        }

        // Three filters go into each request: mode, the user's free-text search, and scope.
        final FilterInfo.Builder filterInfoBuilder = FilterInfo
            .newBuilder()
            .addFilterItems(createFilterItem(filterType, scanMode.mode))
            .addFilterItems(createFilterItem(FilterItem.FilterType.AnyFilter, userSearchString))
            .addFilterItems(createFilterItem(scope, editorFile));

        final AnalysisContext.Id contextId = getServiceProvider().getService(AnalysisContextService.class).getContextId();

        final GetResultsRequest request = GetResultsRequest
            .newBuilder()
            .setContextId(contextId)
            .setSort(sortState.toSortInfo())
            .setFilter(filterInfoBuilder)
            .build();

        final Optional<AnalysisService> analysisServiceOpt = getServiceProvider().getService(ControllerClientService.class).getAnalysisService();
        // With no analysis service, an empty iterator is used, so the tab is reloaded with an
        // empty list, which clears it and raises the update warning.
        final Iterator<GetResultsResponse> results =
            analysisServiceOpt.map(analysisService -> analysisService.getResults(request)).orElseGet(Collections::emptyIterator);

        // The iterator is drained here on the calling thread, so this call blocks while results
        // stream in.
        final ImmutableList<Issue> issuesList = getIssuesAsList(results, tabStrategyProvider.get(tab).getDomains());
        logger.debug(MessageFormat.format("Got {0} total issues for tab {1}.", Integer.toString(issuesList.size()), tab));

        return Fluent
            .begin(setIssuesAsync(issuesList, tab))
            .thenAsync(given0 -> Futures.immediateFuture(true))
            .toFuture();
    }
    /**
     * Any tab other than code analysis sets the open source gate.
     */
    @Override
    public void setAllowManualModeIssueReload(@NotNull final IssueReloadState allowIssueReload, @NotNull final IssuesTab tab) {
        if (tab == IssuesTab.CODE_ANALYSIS) {
            SASTAllowManualModeReload = allowIssueReload;
        } else {
            SCAAllowManualModeReload = allowIssueReload;
        }
    }

    /**
     * Builds one FilterItem with the given type and value.
     */
    private FilterItem createFilterItem(final FilterItem.FilterType filterType, final String filterValue) {
        return FilterItem.newBuilder().setType(filterType).setFilterValue(filterValue).build();
    }

    /**
     * Flattens every response page into one list, converting only controller issues whose tool
     * domain is among the tab's domains. Order follows the responses.
     */
    private ImmutableList<Issue> getIssuesAsList(final Iterator<GetResultsResponse> results, @NotNull final List<Domain> domains) {
        final ImmutableList.Builder<Issue> issues = ImmutableList.builder();

        while (results.hasNext()) {
            final GetResultsResponse result = results.next();

            for (final com.telnovia.sig.desktop.controller.v1.services.analysis.Issue controllerIssue : result.getIssuesList()) {
                if (issueMatchesDomain(controllerIssue, domains)) {
                    issues.add(IssueFactory.create(controllerIssue));
                }
            }
        }

        return issues.build();
    }
    /**
     * Linear scan; an empty domain list rejects every issue.
     */
    private boolean issueMatchesDomain(final com.telnovia.sig.desktop.controller.v1.services.analysis.Issue controllerIssue, final List<Domain> domains) {
        for (final Domain domain : domains) {
            if (controllerIssue.getTool().getToolDomain() == domain.getDomainType()) {
                return true;
            }
        }
        return false;
    }
    /**
     * Reloads with the stored sort state on a background thread and discards the Boolean result,
     * so a reload refused by the manual-mode gate still completes normally.
     */
    @Override
    @NotNull
    public ListenableFuture<Void> filterIssuesAsync(@NotNull final IssuesTab tab) {
        final IssuesSortState sortState = getServiceProvider().getService(IssuesViewStateService.class).getIssuesSortState(tab);

        return Fluent
            .beginOnBackgroundThread()
            .thenAsync(given0 -> requestReloadIssuesAsync(sortState, tab))
            .thenAsync(given0 -> Futures.immediateFuture(null)).toFuture();
    }
    /**
     * Sends one dismiss or un-dismiss request for a single issue ID. The current analysis context
     * is observed on a background thread before the request. The result is true only when a
     * response arrived and reported no failed IDs, and false at once when no issues service is
     * available.
     */
    @Override
    public ListenableFuture<Boolean> setDismissedStatusAsync(final String issueId, final boolean dismiss, final String comment) {
        final IssuesService issuesService = getServiceProvider().getService(ControllerClientService.class).getIssuesService().orElse(null);
        if (issuesService == null) {
            return Futures.immediateFuture(false);
        }

        final AnalysisContext.Id contextId = getServiceProvider().getService(AnalysisContextService.class).getContextId();

        final DismissIssuesRequest request = DismissIssuesRequest
            .newBuilder()
            .setContextId(contextId)
            .setDismiss(dismiss)
            .addAllIssueIds(Collections.singletonList(issueId))
            .setComment(comment)
            .build();

        return Fluent
            .beginOnBackgroundThread()
            .then((Runnable) () -> getServiceProvider().getService(AnalysisContextObservationService.class).observeCurrentContext())
            .thenAsync(given0 -> {
                final ListenableFuture<DismissIssuesResponse> dismissResult = issuesService.DismissIssueAsync(request);
                return dismissResult;
            })
            .then((Function) given0 -> (given0 != null) && (((DismissIssuesResponse) given0).getFailedIssueIdsCount() == 0))
            .toFuture();
    }
    /**
     * Normalizes the path the same way addIssuesForFile does, so lookups match stored keys.
     */
    private boolean hasIssuesForFile(final String filepath,
                                     @NotNull final IssuesTab tab) {
        final String path = FilenameUtils.separatorsToSystem(filepath);
        final LinkedHashMultimap<String, Issue> issues = getIssuesByType(tab);
        synchronized (issues) {
            return issues.containsKey(path);
        }
    }
    /**
     * Returns a copy of both stores' issues for one file, code analysis first, so callers can
     * iterate without holding either lock.
     */
    private Set<Issue> getIssuesInFile(final String filepath) {
        final String path = FilenameUtils.separatorsToSystem(filepath);
        final Set<Issue> setCopy = new LinkedHashSet<>();

        synchronized (codeAnalysisIssues) {
            final Set<Issue> issuesForFile = codeAnalysisIssues.get(path);
            if (issuesForFile != null) {
                setCopy.addAll(issuesForFile);
            }
        }

        synchronized (openSourceIssues) {
            final Set<Issue> issuesForFile = openSourceIssues.get(path);
            if (issuesForFile != null) {
                setCopy.addAll(issuesForFile);
            }
        }

        return setCopy;
    }
    /**
     * A copy of the keys, taken under lock, for marker redraws; every tab other than code analysis
     * reads the open source store.
     */
    private Set<String> getAllFilePaths(@NotNull final IssuesTab tab) {
        if (tab == IssuesTab.CODE_ANALYSIS) {
            synchronized (codeAnalysisIssues) {
                return new HashSet<>(codeAnalysisIssues.keySet());
            }
        }

        synchronized (openSourceIssues) {
            return new HashSet<>(openSourceIssues.keySet());
        }
    }
    /**
     * Empties only the tab's store; selection state is left for setIssues to restore.
     */
    private void clearIssues(@NotNull final IssuesTab tab) {
        final LinkedHashMultimap<String, Issue> issues = getIssuesByType(tab);
        synchronized (issues) {
            issues.clear();
        }
    }
    /**
     * Normalizes the path before storing, so every key uses system separators regardless of the
     * event's own form.
     */
    private void addIssuesForFile(final String filepath, final Issue issue, @NotNull final IssuesTab tab) {
        final String path = FilenameUtils.separatorsToSystem(filepath);
        final LinkedHashMultimap<String, Issue> issues = getIssuesByType(tab);
        synchronized (issues) {
            issues.put(path, issue);
        }
    }
    /**
     * Line number updates go only to the SAST presenter, on a background thread.
     */
    @Override
    public ListenableFuture<Void> updateIssueLineNumberAsync(@NotNull final List<Issue> issues) {
        return Threading.runOnBackgroundThreadAsync(given0 -> {
            getSASTIssuesViewPresenter().updateIssueLineNumber(issues);
            return null;
        });
    }
    /**
     * Passes new event line numbers to the contributing detail view on a background thread.
     */
    @Override
    public ListenableFuture<Void> updateEventLineNumberAsync(@NotNull final List<SASTEvent> events) {
        return Threading.runOnBackgroundThreadAsync(given0 -> {
            getContributingDetailPresenter().updateEventsLineNumbers(events);
            return null;
        });
    }
    /**
     * Asks the issues service to move a component issue to targetVersion after observing the
     * current context. The future holds null when no issues service is available.
     */
    @Override
    public ListenableFuture<UpdateComponentResponse> updateComponentAsync(final String issueId, final String targetVersion) {
        final IssuesService issuesService = getServiceProvider().getService(ControllerClientService.class).getIssuesService().orElse(null);
        if (issuesService == null) {
            return Futures.immediateFuture(null);
        }

        final AnalysisContext.Id contextId = getServiceProvider().getService(AnalysisContextService.class).getContextId();

        final UpdateComponentRequest request = UpdateComponentRequest
            .newBuilder()
            .setContextId(contextId)
            .setIssueId(issueId)
            .setTargetVersion(targetVersion)
            .build();

        return Fluent
            .beginOnBackgroundThread()
            .then((Runnable) () -> getServiceProvider().getService(AnalysisContextObservationService.class).observeCurrentContext())
            .thenAsync(given0 -> issuesService.UpdateComponentAsync(request)).toFuture();
    }
    /**
     * Shows the stored issues in both analysis presenters when a project opens and empty lists
     * when it closes; the stores themselves are left unchanged.
     */
    @Override
    public void updateOnProjectOpen(final Boolean projectOpen) {
        if (projectOpen) {
            getIssuesViewPresenterForTool(IssuesTab.CODE_ANALYSIS).updateIssues(getAllIssues(IssuesTab.CODE_ANALYSIS));
            getIssuesViewPresenterForTool(IssuesTab.OPEN_SOURCE_ANALYSIS).updateIssues(getAllIssues(IssuesTab.OPEN_SOURCE_ANALYSIS));
        } else {
            getIssuesViewPresenterForTool(IssuesTab.CODE_ANALYSIS).updateIssues(Collections.emptyList());
            getIssuesViewPresenterForTool(IssuesTab.OPEN_SOURCE_ANALYSIS).updateIssues(Collections.emptyList());
        }
    }
    /**
     * Each call returns a new accessor bound to this coordinator.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Inner class so it can reach the protected presenter getter, creating the presenter if
     * needed.
     */
    public class TestAccessor {
        public ContributingDetailViewPresenter getContributingDetailViewPresenter() {
            return getContributingDetailPresenter();
        }
    }
}
