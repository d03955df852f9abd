/*
 * Tracks which issue is selected in each issues tab and drives the editor, marker and panel
 * updates that follow a change. Each tab has one IssueSelectionState, and a state counts as
 * selected when its type is HARD or SOFT. Selection runs from selectIssueAsync through
 * selectIssueAndOpenEditorAsync to doSelectIssueAsync. That checks the issue's file is known to
 * the tab, records a HARD selection through setSelectedIssue, hides and then shows editor markers
 * for each affected file, and finally notifies the tab's presenter; the main event is selected or,
 * for open-source issues, the first occurrence is opened. Remote issues without details load them
 * on a background thread, and the result is applied only while that issue is still the hard
 * selection.
 */
package com.telnovia.desktop.core.services.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.issues.models.RemoteIssueDetails;
import com.telnovia.desktop.core.issues.services.RemoteDetailsLoader;
import com.telnovia.desktop.core.models.issues.CodeEvent;
import com.telnovia.desktop.core.models.issues.Component;
import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.models.issues.SASTIssue;
import com.telnovia.desktop.core.models.issues.SCAIssue;
import com.telnovia.desktop.core.models.issues.SelectionType;
import com.telnovia.desktop.core.models.scan.IssueSelectionState;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.view.SidePanelContentTypeEnum;
import com.telnovia.desktop.core.scan.EventSelectionService;
import com.telnovia.desktop.core.scan.IssueCoordinator;
import com.telnovia.desktop.core.scan.IssueSelectionService;
import com.telnovia.desktop.core.scan.IssueTabService;
import com.telnovia.desktop.core.scan.view.AbstractIssuesViewPresenter;
import com.telnovia.desktop.core.scan.view.ContributingDetailViewPresenter;
import com.telnovia.desktop.core.services.EditorService;
import com.telnovia.desktop.core.services.PlugInStateProvider;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.ViewService;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.view.ContributingDetailPresenterProvider;
import com.telnovia.desktop.core.services.view.IssuesPresenterProvider;
import com.telnovia.desktop.core.utils.IssueUtils;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.google.common.util.concurrent.Futures.allAsList;
import static com.google.common.util.concurrent.Futures.immediateFailedFuture;
import static com.google.common.util.concurrent.Futures.immediateFuture;
import static com.telnovia.desktop.core.models.issues.SelectionType.HARD;
import static com.telnovia.desktop.core.models.issues.SelectionType.NONE;
import static com.telnovia.desktop.core.services.concurrent.utils.MoreFutures.immediateNull;
import static com.telnovia.desktop.core.services.concurrent.utils.MoreFutures.transformAsync;

/**
 * Keeps one selection state object per tab; the objects are created once and changed in place, so
 * a state returned by getIssueSelectionState always reflects later selections.
 */
public class IssueSelectionServiceImpl extends ProviderBase implements IssueSelectionService, PlugInStateProvider {
    @NotNull
    private static final CSLogger logger = Logger.getLogger(IssueSelectionServiceImpl.class.getName());

    /**
     * MessageFormat pattern whose {0} receives the issue ID when doSelectIssueAsync refuses an
     * issue whose file has no issues in the tab.
     */
    @NotNull
    private static final String invalidIdMessage
        = "Invalid Issue ID \"{0}\" provided.  Only null and IDs matching issues are allowed.";

    /**
     * Every state starts with no issue and type NONE, so the getters below return null until a
     * selection is made.
     */
    private final IssueSelectionState sastIssueSelectionState = new IssueSelectionState(CodeSightIssuesTab.CODE_ANALYSIS, SelectionType.NONE);

    private final IssueSelectionState scaIssueSelectionState = new IssueSelectionState(CodeSightIssuesTab.OPEN_SOURCE_ANALYSIS, SelectionType.NONE);

    private final IssueSelectionState teamViewSelectionState = new IssueSelectionState(CodeSightIssuesTab.TEAM_VIEW, SelectionType.NONE);

    private final IssueSelectionState localViewSelectionState = new IssueSelectionState(CodeSightIssuesTab.LOCAL_VIEW, SelectionType.NONE);

    public IssueSelectionServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @NotNull
    @Override
    public ListenableFuture<Void> selectIssueAsync(@Nullable Issue issue, Boolean shouldFocus, @NotNull CodeSightIssuesTab tab) {
        // A null issue completes at once and changes nothing; clearing a selection goes through
        // setSelectedIssue with null instead.
        if (issue == null)
            return MoreFutures.immediateNull();

        // Selecting the current hard selection again skips markers and editor and only switches
        // the side panel back to the detail view; the check uses the issue's own tab, while the
        // panel switched belongs to the tab argument.
        if (isSelectedIssue(issue)) {
            getIssuesViewPresenterForTool(tab).switchDetailsContent(SidePanelContentTypeEnum.DETAIL_VIEW);
            return MoreFutures.immediateNull();
        }

        return selectIssueAndOpenEditorAsync(issue, shouldFocus, tab);
    }

    @Override
    public void refreshSelectedIssueAsync(boolean shouldFocus, @NotNull CodeSightIssuesTab tab) {
        // Reads the hard selection of the active tab, while the tab argument decides where it is
        // selected again; with nothing hard-selected nothing happens, and the returned future is
        // not kept.
        Issue selected = getHardSelectedIssue(getActiveTab());
        if (selected == null) {
            return;
        }
        selectIssueAndOpenEditorAsync(selected, shouldFocus, tab);
    }

    @Override
    public void selectNextIssue() {
        // getActiveTab can return null, for instance before any issues view is shown, and then
        // there is nothing to step through.
        if (getActiveTab() == null) {
            return;
        }

        // Only the code-analysis and open-source tabs support stepping; team and local views are
        // ignored here.
        if (getActiveTab() == CodeSightIssuesTab.CODE_ANALYSIS
                || getActiveTab() == CodeSightIssuesTab.OPEN_SOURCE_ANALYSIS) {
            // With no hard or soft selection the first issue of the tab is selected instead of
            // stepping; otherwise the presenter steps on from the current selection.
            if (StringUtils.isEmpty(getSelectedIssueId(getActiveTab()))) {
                getFirstIssue(getActiveTab()).ifPresent(issue -> selectIssueAsync(issue, false, getActiveTab())); //if the user hasn't selected one open the first one
            } else {
                getIssuesViewPresenterForTool(getActiveTab()).selectNextIssueAsync(getSelectedIssue(getActiveTab()));
            }
        }
    }

    @Override
    public void selectPreviousIssue() {
        if (getActiveTab() == null) {
            return;
        }

        if (getActiveTab() == CodeSightIssuesTab.CODE_ANALYSIS
                || getActiveTab() == CodeSightIssuesTab.OPEN_SOURCE_ANALYSIS) {
            // Starts from the current selection, which can be null, and falls back to the first
            // issue when there is none; with an empty tab the Optional stays empty and nothing is
            // sent to the presenter.
            Optional<Issue> issue = Optional.ofNullable(getSelectedIssue(getActiveTab()));
            if (StringUtils.isEmpty(getSelectedIssueId(getActiveTab()))) {
                issue = getFirstIssue(getActiveTab()); //if the user hasn't selected one open the first one
            }
            issue.ifPresent(value -> getIssuesViewPresenterForTool(getActiveTab()).selectPreviousIssueAsync(value));
        }
    }

    @Override
    public void selectPreviousIssue(CodeEvent e) {
        // The tab comes from the event's issue, and its issues view is opened first when it is not
        // the active one; unlike the parameterless version, no tab kind is excluded.
        CodeSightIssuesTab tab = e.getIssue().getTab();
        if (tab != getActiveTab()) {
            getServiceProvider().getService(ViewService.class).openIssuesView(tab);
        }
        Optional<Issue> issue = Optional.ofNullable(getSelectedIssue(tab));
        if (StringUtils.isEmpty(getSelectedIssueId(tab))) {
            issue = getFirstIssue(tab);
        }
        issue.ifPresent(value -> getIssuesViewPresenterForTool(tab).selectPreviousIssueAsync(value));
    }

    @Override
    public String getSelectedIssueId(@NotNull CodeSightIssuesTab tab) {
        // A stored issue whose type is NONE is not reported, so after a cleared selection, stored
        // as (null, NONE), this returns null.
        IssueSelectionState issueSelectionState = getIssueSelectionState(tab);
        Issue selected = issueSelectionState.getIssue();
        if (selected != null
                && (issueSelectionState.getSelectionType() == SelectionType.HARD ||
                issueSelectionState.getSelectionType() == SelectionType.SOFT)) {
            return selected.getIssueId();
        }
        return null;
    }

    @Override
    public IssueSelectionState getIssueSelectionState(@NotNull CodeSightIssuesTab tab) {
        // Tabs map one to one onto the four state fields; LOCAL_VIEW and any unlisted value share
        // the local view state.
        switch (tab) {
            case CODE_ANALYSIS:
                return sastIssueSelectionState;
            case OPEN_SOURCE_ANALYSIS:
                return scaIssueSelectionState;
            case TEAM_VIEW:
                return teamViewSelectionState;
            case LOCAL_VIEW:
            default:
                return localViewSelectionState;
        }
    }


    @NotNull
    @Override
    public ListenableFuture<String> getSelectedIssueIdAsync(CodeSightIssuesTab tab) {
        // The ID is computed synchronously, so the future is already complete when returned.
        return immediateFuture(getSelectedIssueId(tab));
    }

    @Override
    public boolean isSelectedMainEvent(CodeEvent event) {
        CodeSightIssuesTab tab = event.getIssue().getTab();
        // Only main events can match; the issue must also be the HARD selection of the event
        // issue's tab, so a soft selection never counts.
        if (!event.isMainEvent())
            return false;

        if (StringUtils.isEmpty(getHardSelectedIssueId(tab)))
            return false;

        String selectedIssue = getHardSelectedIssueId(tab);
        if (selectedIssue == null) {
            return false;
        }

        // Matching is by issue ID string, not by issue equality.
        return selectedIssue.equals(event.getIssue().getIssueId());
    }

    @Override
    public void selectNextIssue(CodeEvent e) {
        // Same flow as selectNextIssue without arguments, but on the event's tab and without
        // restricting which tab kinds may step.
        CodeSightIssuesTab tab = e.getIssue().getTab();
        if (tab != getActiveTab()) {
            getServiceProvider().getService(ViewService.class).openIssuesView(tab);
        }

        if (StringUtils.isEmpty(getSelectedIssueId(tab))) {
            getFirstIssue(tab).ifPresent(issue -> selectIssueAsync(issue, false, tab)); //if the user hasn't selected one open the first one
        } else {
            getIssuesViewPresenterForTool(tab).selectNextIssueAsync(getSelectedIssue(tab));
        }
    }

    // A null tab yields null instead of failing
    @Override
    public Issue getHardSelectedIssue(CodeSightIssuesTab tab) {
        if (tab == null)
            return null;
        IssueSelectionState issueSelectionState = getIssueSelectionState(tab);
        // SOFT and NONE both yield null here, unlike getSelectedIssue, which also accepts SOFT.
        if (issueSelectionState.getSelectionType().equals(SelectionType.HARD)) {
            return issueSelectionState.getIssue();
        }
        return null;
    }

    @Override
    public Issue getSelectedIssue(@NotNull CodeSightIssuesTab tab) {
        IssueSelectionState issueSelectionState = getIssueSelectionState(tab);
        // For HARD or SOFT the stored issue is returned as is, which can itself be null.
        if (issueSelectionState.getSelectionType().equals(SelectionType.HARD) ||
                issueSelectionState.getSelectionType().equals(SelectionType.SOFT)) {
            return issueSelectionState.getIssue();
        }
        return null;
    }

    @NotNull
    @Override
    public ListenableFuture<Void> resetAsync() {
        // Clears the code-analysis and open-source tabs; with a null issue setSelectedIssue stores
        // (null, NONE) and clears the cached event, whatever type is passed. Team and local view
        // states are left unchanged.
        setSelectedIssue(null, CodeSightIssuesTab.CODE_ANALYSIS, HARD);
        setSelectedIssue(null, CodeSightIssuesTab.OPEN_SOURCE_ANALYSIS, HARD);
        return MoreFutures.immediateNull();
    }

    @Override
    public void setSelectedIssue(Issue issue, @NotNull CodeSightIssuesTab tab, SelectionType selectionType) {
        // Compared against the hard selection only, so a soft selection never prevents the update.
        Issue selected = getHardSelectedIssue(tab);
        // Work happens when clearing, when the issue differs from the hard selection by areEqual,
        // or when it is the same issue with a changed occurrence; otherwise the call does nothing
        // and no panel is redrawn.
        if (issue == null || // if new issue is set to null
                !issue.areEqual(selected) || // is different from selected
                differentOccurrence(issue, selected)
                ) {

            IssueSelectionState issueSelectionState = getIssueSelectionState(tab);
            // Stored first; the remote-details callback below compares its issue with
            // getHardSelectedIssue, so it acts only if this write stored the issue as HARD.
            issueSelectionState.setIssueSelection(issue, selectionType);

            //clear the cached selected event when the selection is cleared
            if (issue == null) {
                // Clearing also drops the cached event and forces the state to NONE, so the passed
                // selection type is not kept for a null issue.
                getServiceProvider().getService(EventSelectionService.class).updateCachedSelectedEvent(null);
                issueSelectionState.setIssueSelection(null, NONE);
            } else if (getServiceProvider().getService(EventSelectionService.class).getSelectedEvent() == null && issue instanceof SASTIssue) {
                getServiceProvider()
                        .getService(EventSelectionService.class)
                        .updateCachedSelectedEvent(((SASTIssue) issue).getMainEvent());
            }

            // Panels are updated with the new issue, or with null when clearing.
            updateDetailsAndContributingEvents(tab, issue);

            if (issue instanceof RemoteIssue) {
                RemoteIssue remoteIssue = (RemoteIssue) issue;
                // Remote issues that already carry details skip loading and keep the panels just
                // updated.
                if (!remoteIssue.hasDetails()) {
                    RemoteDetailsLoader detailsLoader = new RemoteDetailsLoader(getServiceProvider());
                    try {
                        // Loading runs on a background thread and the result is handled in the
                        // consumer; failures surfacing from join as ExecutionException are caught
                        // below.
                        Fluent
                                .beginOnBackgroundThread()
                                .thenAsync(nothing -> detailsLoader.loadDetails(remoteIssue))
                                .then((Consumer<RemoteDetailsLoader.RemoteIssueDetailsResult>) result -> {
                                    // Discards the result when another issue became the hard
                                    // selection while loading, so stale details never replace the
                                    // current panels.
                                    if (getHardSelectedIssue(tab) != null && getHardSelectedIssue(tab).equals(issue)) {
                                        if (result.isError()) {
                                            // The loader's own error message is shown in the
                                            // details panel, and the contributing panel shows its
                                            // error state.
                                            updateDetailsAndContributingEventsWithError(tab, result.getErrorMessage());
                                        } else {
                                            // After details arrive the panels are refreshed and
                                            // the issue selected again with focus, so the main
                                            // event from the new details is used; the nested
                                            // setSelectedIssue does nothing further unless the
                                            // issue compares different or its occurrence changed.
                                            updateDetailsAndContributingEvents(tab, issue);
                                            selectIssueAndOpenEditorAsync(issue, true, tab);
                                        }
                                    }
                                })
                                .join();
                    } catch (ExecutionException e) {
                        // Internal failures show a generic localized message instead of a loader
                        // message.
                        logger.warn("internal error while retrieving issue details", e);
                        updateDetailsAndContributingEventsWithError(tab, Messages.getMessage("RemoteIssueDetailsInternalError"));
                    }
                }
            }
        }
    }

    private void updateDetailsAndContributingEventsWithError(CodeSightIssuesTab tab, String errorMessage) {
        // Both the tab's details panel and the contributing-events panel switch to an error
        // display.
        getIssuesViewPresenterForTool(tab).showDetailsError(errorMessage);
        getContributingDetailPresenter().showError(tab);
    }

    private void updateDetailsAndContributingEvents(CodeSightIssuesTab tab, Issue issue) {
        // The details view of the given tab is always updated; the events panel below only for the
        // active tab, so selecting in an inactive tab leaves it unchanged.
        getIssuesViewPresenterForTool(tab).updateIssueDetailsView(issue);

        if (tab == getActiveTab()) {
            getContributingDetailPresenter().updateEventsView(issue);
            // After the events view is rebuilt, the currently selected event, if any, is marked in
            // it again.
            CodeEvent selectedEvent = getServiceProvider().getService(EventSelectionService.class).getSelectedEvent();
            if (selectedEvent != null) {
                getContributingDetailPresenter().updateSelectedEvent(selectedEvent);
            }
        }

        if (issue instanceof RemoteIssue) {
            // Remote issues are handed back to the coordinator for this tab as a one-element list.
            getServiceProvider().getService(IssueCoordinator.class).setIssuesAsync(Collections.singletonList(issue), tab);
        }
    }


    /**
     * Like getSelectedIssueId but only for HARD selections; used by isSelectedMainEvent.
     */
    private String getHardSelectedIssueId(@NotNull CodeSightIssuesTab tab) {
        IssueSelectionState issueSelectionState = getIssueSelectionState(tab);
        Issue selected = issueSelectionState.getIssue();

        if (selected != null && issueSelectionState.getSelectionType() == HARD) {
            return selected.getIssueId();
        }
        return null;
    }

    private boolean isSelectedIssue(Issue issue) {
        CodeSightIssuesTab tab = issue.getTab();

        IssueSelectionState issueSelectionState = getIssueSelectionState(tab);
        // Needs both equality with the stored issue and type HARD, so a soft selection of the same
        // issue lets selectIssueAsync carry out a full selection.
        if (Objects.equals(issueSelectionState.getIssue(), issue) && Objects.equals(issueSelectionState.getSelectionType(), SelectionType.HARD)) {
            return true;
        }
        return false;
    }

    private ListenableFuture<Void> selectIssueAndOpenEditorAsync(Issue issue, boolean shouldFocus, @NotNull CodeSightIssuesTab tab) {
        // Selection starts first; every branch below chains its follow-up step after this future.
        final ListenableFuture<Void> selectIssue = doSelectIssueAsync(issue, tab);

        if (issue instanceof SCAIssue) {
            // Open-source issues are handled through their Component view to reach the
            // occurrences.
            Component component = (Component) issue;
            // Without occurrences there is no file to open, so the result just waits for the
            // selection.
            if (component.getOccurrences().isEmpty()) {
                return transformAsync(
                        selectIssue,
                        nothing -> immediateNull()
                );
            } else {
                EditorService editorService = getServiceProvider().getService(EditorService.class);
                int lineNumber = component.getOccurrences().get(0).getLineNumber();
                lineNumber = lineNumber > 0 ? lineNumber : 1; // set first line if line number is not set
                // The editor is asked to open right away, alongside the selection, and its Boolean
                // result is discarded once both finish.
                ListenableFuture<Boolean> openEditor =
                        editorService.openTextEditorAsync(component.getOccurrences().get(0).getFilePath(),
                                lineNumber, shouldFocus);
                return transformAsync(
                        selectIssue,
                        nothing -> transformAsync(
                                openEditor,
                                isOpened -> immediateNull()
                        )
                );
            }
        } else if (issue instanceof RemoteIssue) {
            RemoteIssue remoteIssue;
            if ((remoteIssue = (RemoteIssue) issue) == issue) {
                // The main event of a remote issue comes from its loaded details; without details,
                // null is passed to selectEventAsync.
                final CodeEvent event = Optional.ofNullable(remoteIssue.getDetails())
                        .map(RemoteIssueDetails::getMainEvent)
                        .orElse(null);

                return transformAsync(
                        selectIssue,
                        nothing -> getServiceProvider()
                                .getService(EventSelectionService.class)
                                .selectEventAsync(event, shouldFocus)
                );
            }
        }

        // Remaining issues are read as SAST issues, and their main event is selected once the
        // selection finishes.
        SASTIssue sastIssue = IssueUtils.getAsSastIssue(issue);
        final CodeEvent event = sastIssue.getMainEvent();

        return transformAsync(
                selectIssue,
                nothing -> getServiceProvider()
                        .getService(EventSelectionService.class)
                        .selectEventAsync(event, shouldFocus)
        );
    }

    private CodeSightIssuesTab getActiveTab() {
        // Looked up from IssueTabService on every call; the value can be null, which several
        // callers check.
        return getServiceProvider().getService(IssueTabService.class).getActiveTab();
    }

    private Optional<Issue> getFirstIssue(@NotNull CodeSightIssuesTab tab) {
        // Returns the first non-null issue in the multimap's iteration order; an empty tab gives
        // an empty Optional.
        for (Issue issue : getIssuesByType(tab).values()) {
            if (issue != null)
                return Optional.of(issue);
        }
        return Optional.empty();
    }

    private ImmutableListMultimap<String, Issue> getIssuesByType(CodeSightIssuesTab tab) {
        // The coordinator's multimap is looked up by file path in system separator form, as the
        // lookups in this class do.
        return getServiceProvider().getService(IssueCoordinator.class).getIssuesForTab(tab);
    }

    @NotNull
    private AbstractIssuesViewPresenter getIssuesViewPresenterForTool(CodeSightIssuesTab view) {
        return getServiceProvider().getService(IssuesPresenterProvider.class).getIssuesViewPresenterForTool(view);
    }

    private ListenableFuture<Void> doSelectIssueAsync(Issue issue, @NotNull CodeSightIssuesTab tab) {
        // The previous hard selection is captured before setSelectedIssue overwrites it, because
        // the marker lists need both issues.
        final Issue oldSelectedIssue = getHardSelectedIssue(tab);
        final List<ListenableFuture<Void>> showEventFutures = new ArrayList<>();
        final List<ListenableFuture<Void>> hideEventFutures = new ArrayList<>();

        EditorService editorService = getServiceProvider().getService(EditorService.class);
        // Refuses issues whose main-event or first-occurrence file is not a key of the tab's
        // issues, returning a failed future carrying the issue ID before any state changes.
        if (!hasIssuesForFile(issue.getMainEventOrFirstOccurrenceFilePath(), tab)) {
            return immediateFailedFuture(
                    new IllegalStateException(MessageFormat.format(invalidIdMessage, issue.getIssueId())));
        }

        // The state changes before any marker work, so the marker steps run with the new hard
        // selection already stored.
        setSelectedIssue(issue, tab, HARD);

        // File paths from the new and old issue are merged in a set, so a file shared by both is
        // handled once.
        Set<String> affectedPaths = new HashSet<>(IssueUtils.getEventFilePathsFromIssue(issue));

        if (oldSelectedIssue != null) {
            affectedPaths.addAll(IssueUtils.getEventFilePathsFromIssue(oldSelectedIssue));
        }

        // first hide
        for (String eventPath : affectedPaths) {
            // Hide requests for all files are issued at once; the show step below starts only
            // after all of them complete.
            ImmutableList<CodeEvent> eventsList = getEventsToHideOnSelectIssue(issue, oldSelectedIssue, eventPath, tab);
            hideEventFutures.add(editorService.hideMarkersAsync(eventsList, eventPath));
        }

        // The show list is filled only inside this function, so show requests start after every
        // hide has finished, and the presenter's selectIssueAsync runs last, after every show.
        AsyncFunction<List<Void>, Void> doSelect = results -> { // then show
            for (String eventPath : affectedPaths) {
                ImmutableList<CodeEvent> eventsList = getEventsToShowOnSelectIssue(issue, oldSelectedIssue, eventPath, tab);
                showEventFutures.add(editorService.showMarkersAsync(eventsList, eventPath));
            }
            // last, update issue view
            return transformAsync(
                    allAsList(showEventFutures),
                    given -> getIssuesViewPresenterForTool(tab).selectIssueAsync(issue)
            );
        };

        return transformAsync(allAsList(hideEventFutures), doSelect);
    }

    private boolean hasIssuesForFile(String filepath, @NotNull CodeSightIssuesTab tab) {
        // Team and local views skip the file check
        if (tab != CodeSightIssuesTab.TEAM_VIEW && tab != CodeSightIssuesTab.LOCAL_VIEW) {
            // Separators are converted to the system form used by the multimap keys, so on Windows
            // src/a/B.java is looked up as src\a\B.java.
            String path = FilenameUtils.separatorsToSystem(filepath);
            return getIssuesByType(tab).containsKey(path);
        } else {
            // Team and local views accept any file without checking.
            return true;
        }
    }

    private ImmutableList<CodeEvent> getEventsToHideOnSelectIssue(Issue newSelectedIssue, @Nullable Issue oldSelectedIssue,
                                                                  String filepath, @NotNull CodeSightIssuesTab tab) {
        // A new SAST issue's main event in this file seeds the hide set.
        String path = FilenameUtils.separatorsToSystem(filepath);
        Set<CodeEvent> events = new HashSet<>();
        if (newSelectedIssue instanceof SASTIssue) {
            SASTIssue newSastIssue = (SASTIssue) newSelectedIssue;
            // first the details events
            CodeEvent newIssueMainEvent = newSastIssue.getMainEvent();

            if (newIssueMainEvent != null &&
                    StringUtils.equals(newIssueMainEvent.getFilePath(), path)) {
                events.add(newIssueMainEvent);
            }
        }

        // Both calls add into and return the same events set, so the result combines the old
        // issue's events (or its previous occurrence's, on a refresh), the new issue's events, and
        // main events of other issues on any of their lines.
        Set<CodeEvent> oldSelectedIssueRelatedEvents = this.getRelatedEvents(oldSelectedIssue, filepath, events, tab, true, newSelectedIssue.equals(oldSelectedIssue));
        Set<CodeEvent> newSelectedIssueRelatedEvents = this.getRelatedEvents(newSelectedIssue, filepath, events, tab, true, false);
        oldSelectedIssueRelatedEvents.addAll(newSelectedIssueRelatedEvents);
        return ImmutableList.copyOf(oldSelectedIssueRelatedEvents);
    }

    private ImmutableList<CodeEvent> getEventsToShowOnSelectIssue(Issue newSelectedIssue, @Nullable Issue oldSelectedIssue,
                                                                  String filepath, @NotNull CodeSightIssuesTab tab) {
        String path = FilenameUtils.separatorsToSystem(filepath);
        Set<CodeEvent> events = new HashSet<>();
        if (newSelectedIssue instanceof SASTIssue) {
            SASTIssue newSastIssue = (SASTIssue) newSelectedIssue;
            // first the details events
            for (CodeEvent newIssueEvent : newSastIssue.getEventsList()) {
                if (StringUtils.equals(newIssueEvent.getFilePath(), path)) {
                    events.add(newIssueEvent);
                }
            }
        }

        // The old issue's own events are not added back, but their lines still pull in other
        // issues' main events, so markers that were hidden on those lines reappear.
        return ImmutableList.copyOf(this.getRelatedEvents(oldSelectedIssue, filepath, events, tab, false, newSelectedIssue.equals(oldSelectedIssue)));
    }

    private Set<CodeEvent> getRelatedEvents(@Nullable Issue oldSelectedIssue, String filepath, Set<CodeEvent> events,
                                            @NotNull CodeSightIssuesTab tab, boolean includeOldSelectedIssueNonMainEvents,
                                            boolean selectionIsRefresh) {
        // The passed set is filled and returned as is; its events' start lines are collected
        // first.
        String path = FilenameUtils.separatorsToSystem(filepath);
        Set<Integer> eventLines = new HashSet<>();
        // ImmutableListMultimap.get yields an empty list for an unknown path, so a file without
        // issues adds no main events.
        ImmutableList<Issue> fileIssues = getIssuesByType(tab).get(path);
        events.forEach(event -> eventLines.add(event.getStartLineNumber()));
        if (oldSelectedIssue instanceof SASTIssue) {
            SASTIssue oldSastIssue = (SASTIssue) oldSelectedIssue;
            // when the same issue is selected again, use the events of its previous occurrence
            List<CodeEvent> oldIssueEvents = selectionIsRefresh ? oldSastIssue.getPreviousOccurrenceEventsList() : oldSastIssue.getEventsList();
            for (CodeEvent oldIssueEvent : oldIssueEvents) {
                if (StringUtils.equals(oldIssueEvent.getFilePath(), path)) {
                    if (includeOldSelectedIssueNonMainEvents) {
                        events.add(oldIssueEvent);
                    }
                    // The line is recorded even when the event itself is not added, so other
                    // issues' main events on it are still picked up.
                    eventLines.add(oldIssueEvent.getStartLineNumber());
                }
            }
        }

        for (Issue otherIssue : fileIssues) {
            if (otherIssue instanceof SASTIssue) {
                SASTIssue sastIssue = (SASTIssue) otherIssue;
                CodeEvent mainEvent = sastIssue.getMainEvent();
                if (mainEvent != null && eventLines.contains(mainEvent.getStartLineNumber())) {
                    events.add(mainEvent);
                }
            }
        }
        return events;
    }

    // True when the issue itself did not change but its selected occurrence did,
    // so the issue display must still be refreshed
    private boolean differentOccurrence(Issue issue, Issue selected) {
        // Only SAST-to-SAST or remote-to-remote pairs are compared, with remote issues read as
        // SAST through IssueUtils; mixed types or a null selection give false.
        SASTIssue sastIssue = null;
        SASTIssue selectedSastIssue = null;
        if (issue instanceof SASTIssue && selected instanceof SASTIssue) {
            sastIssue = (SASTIssue) issue;
            selectedSastIssue = (SASTIssue) selected;
        } else if (issue instanceof RemoteIssue && selected instanceof RemoteIssue) {
            sastIssue = IssueUtils.getAsSastIssue(issue);
            selectedSastIssue = IssueUtils.getAsSastIssue(selected);
        }
        if (sastIssue == null) {
            return false;
        }
        // Compares the new issue's current occurrence index with the selected issue's previously
        // selected index, so 2 against 0 gives true.
        int previouslySelectedIndex = selectedSastIssue.getPreviouslySelectedOccurrenceIndex();
        if (sastIssue.getSelectedOccurrenceIndex() != previouslySelectedIndex) {
            return true;
        }
        return false;
    }

    private ContributingDetailViewPresenter getContributingDetailPresenter() {
        // The contributing-detail presenter is looked up from the service provider on every use.
        return getServiceProvider().getService(ContributingDetailPresenterProvider.class).getContributingDetailViewPresenter();
    }
}
