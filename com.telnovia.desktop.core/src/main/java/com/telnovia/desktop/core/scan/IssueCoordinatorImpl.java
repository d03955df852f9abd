/*
 * Keeps the analysis issues for each issues tab in a path-to-issue index, drives editor markers
 * and issue views from it, and reloads it from the controller's analysis service. Each tab has its
 * own LinkedHashMultimap, keyed by file path with system separators and guarded by its own
 * monitor. An issue is indexed under its main or first occurrence path and, for SAST or remote
 * issues, under every event path as well. requestReloadIssuesAsync builds a filtered
 * GetResultsRequest and converts the responses through IssueFactory. It then hands them to
 * setIssuesAsync, which swaps the tab's index on a background thread, restores the selection,
 * refreshes the presenter and redraws the markers. Reloads in manual mode are gated by a reload
 * state per domain, set through setAllowManualModeIssueReload.
 */
package com.telnovia.desktop.core.scan;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.AnalysisService;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.models.issues.CodeEvent;
import com.telnovia.desktop.core.models.issues.Domain;
import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.models.issues.SASTIssue;
import com.telnovia.desktop.core.models.issues.SelectionType;
import com.telnovia.desktop.core.models.issues.factories.IssueFactory;
import com.telnovia.desktop.core.models.issues.tabs.strategies.IssuesTabStrategyProvider;
import com.telnovia.desktop.core.models.scan.ScanMode;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.scan.view.AbstractIssuesViewPresenter;
import com.telnovia.desktop.core.scan.view.ContributingDetailViewPresenter;
import com.telnovia.desktop.core.scan.view.SASTIssuesViewPresenter;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.EditorService;
import com.telnovia.desktop.core.services.PlugInStateProvider;
import com.telnovia.desktop.core.services.PluginStateService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.desktop.core.services.view.ContributingDetailPresenterProvider;
import com.telnovia.desktop.core.services.view.IssuesPresenterProvider;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;
import com.telnovia.desktop.core.utils.IssueUtils;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;
import com.telnovia.sig.desktop.controller.services.analysis.FilterInfo;
import com.telnovia.sig.desktop.controller.services.analysis.FilterItem;
import com.telnovia.sig.desktop.controller.services.analysis.GetResultsRequest;
import com.telnovia.sig.desktop.controller.v1.services.analysis.GetResultsResponse;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IssueCoordinatorImpl extends ProviderBase implements IssueCoordinator, PlugInStateProvider {

	private static final CSLogger logger = Logger.getLogger(IssueCoordinatorImpl.class.getName());

	/**
	 * Index for the CODE_ANALYSIS tab. A LinkedHashMultimap stores each path/issue pair once and
	 * keeps insertion order, so re-adding an issue under a path it already has changes nothing.
	 */
	private final LinkedHashMultimap<String, Issue> codeAnalysisIssues = LinkedHashMultimap.create();
	/**
	 * Index for the OPEN_SOURCE_ANALYSIS tab.
	 */
	private final LinkedHashMultimap<String, Issue> openSourceIssues = LinkedHashMultimap.create();
	/**
	 * Index for the TEAM_VIEW tab.
	 */
	private final LinkedHashMultimap<String, Issue> remoteIssues = LinkedHashMultimap.create();
	/**
	 * Index for LOCAL_VIEW, which also receives any tab value not matched by the switches below.
	 */
	private final LinkedHashMultimap<String, Issue> localViewIssues = LinkedHashMultimap.create();
	/**
	 * Starts at DENY_PLUGIN_LOADING, so manual-mode reloads of code analysis issues are refused
	 * until setAllowManualModeIssueReload sets ALLOW for CODE_ANALYSIS.
	 */
	private IssueReloadState SASTAllowManualModeReload = IssueReloadState.DENY_PLUGIN_LOADING;
	/**
	 * Reload gate used for every tab other than CODE_ANALYSIS, which in practice means
	 * OPEN_SOURCE_ANALYSIS.
	 */
	private IssueReloadState SCAAllowManualModeReload = IssueReloadState.DENY_PLUGIN_LOADING;
	private final IssuesTabStrategyProvider tabStrategyProvider;

	public IssueCoordinatorImpl(@NotNull ServiceProvider serviceProvider) {
		super(serviceProvider);
		tabStrategyProvider = serviceProvider.getService(IssuesTabStrategyProvider.class);
	}

	/**
	 * Gathers the code events that lie in one file, for the issues of the currently active tab. An
	 * issue contributes only the events whose path equals the normalized path, not all of its
	 * events.
	 */
	@Override
	@NotNull
	public ImmutableList<CodeEvent> getAllEvents(String filepath) {
		List<CodeEvent> allEvents = new ArrayList<>();

		// Normalizing the separators makes the key match the form used by addIssuesForFile; for
		// example "src/a/B.java" becomes "src\a\B.java" on Windows.
		String path = FilenameUtils.separatorsToSystem(filepath);
		CodeSightIssuesTab tab = getServiceProvider().getService(IssueTabService.class).getActiveTab();
		// Returns a copy, so the loop runs without holding the index lock.
		Set<Issue> issuesInFile = getIssuesInFile(path, tab);
		for (Issue issue : issuesInFile) {
			if (issue == null) {
				logger.warn(MessageFormat.format("Null issue in issues set for file: {0}", path));
				continue;
			}

			// The hard-selected issue is looked up for the issue's own tab, which can differ from
			// the active tab passed to getIssuesInFile.
			IssueSelectionService issueSelectionService = getServiceProvider().getService(IssueSelectionService.class);
			boolean isSelected = (issueSelectionService.getHardSelectedIssue(issue.getTab()) != null
					  && StringUtils.equals(issueSelectionService.getHardSelectedIssue(issue.getTab()).getIssueId(), issue.getIssueId()));

			if ((isSelected && issue instanceof SASTIssue) || (isSelected && issue instanceof RemoteIssue)) {
				SASTIssue sastIssue = IssueUtils.getAsSastIssue(issue);
				List<CodeEvent> events = sastIssue.getEventsList();
				for (CodeEvent event : events) {
					// Event paths are compared as stored and are not normalized here, so an event
					// written with the other separator style is not matched.
					if (StringUtils.equals(event.getFilePath(), path)) {
						allEvents.add(event);
					}
				}
			} else if (issue instanceof SASTIssue || issue instanceof RemoteIssue) {
				SASTIssue sastIssue = IssueUtils.getAsSastIssue(issue);
				List<CodeEvent> events = sastIssue.getEventsList();
				for (CodeEvent event : events) {
					if (StringUtils.equals(event.getFilePath(), path)) {
						allEvents.add(event);
					}
				}
			}
		}

		return ImmutableList.copyOf(allEvents);
	}

	/**
	 * Merges all four indexes, taking each lock in turn, so the result is not one atomic snapshot
	 * across the tabs.
	 */
	@NotNull
	@Override
	public List<Issue> getAllIssues() {
		ImmutableList.Builder<Issue> allIssues = ImmutableList.builder();
		synchronized (codeAnalysisIssues) {
			allIssues.addAll(codeAnalysisIssues.values());
		}
		synchronized (openSourceIssues) {
			allIssues.addAll(openSourceIssues.values());
		}
		synchronized (remoteIssues) {
			allIssues.addAll(remoteIssues.values());
		}
		synchronized (localViewIssues) {
			allIssues.addAll(localViewIssues.values());
		}
		// An issue is listed once for every path it is indexed under. The LinkedHashSet collapses
		// these to one entry and keeps first-seen order; an issue filed under A.java and B.java is
		// returned once.
		return ImmutableList.copyOf(new LinkedHashSet<>(allIssues.build()));
	}

	/**
	 * Clears every index at once and returns an already-completed future. Markers, presenters and
	 * selection are left untouched.
	 */
	@NotNull
	@Override
	public ListenableFuture<Void> resetAsync() {
		synchronized (openSourceIssues) {
			openSourceIssues.clear();
		}
		synchronized (codeAnalysisIssues) {
			codeAnalysisIssues.clear();
		}
		synchronized (remoteIssues) {
			remoteIssues.clear();
		}
		synchronized (localViewIssues) {
			localViewIssues.clear();
		}
		return MoreFutures.immediateNull();
	}

	@Override
	@NotNull
	public List<Issue> getAllIssues(@NotNull CodeSightIssuesTab view) {
		return ImmutableList.copyOf(new LinkedHashSet<>(getIssuesByType(view).values()));
	}

	/**
	 * Returns an immutable copy made under the tab's lock, so callers can iterate it freely while
	 * other threads write to the index.
	 */
	private ImmutableListMultimap<String, Issue> getIssuesByType(CodeSightIssuesTab type) {
		switch (type) {
			case CODE_ANALYSIS:
				synchronized (codeAnalysisIssues) {
					return ImmutableListMultimap.copyOf(codeAnalysisIssues);
				}
			case OPEN_SOURCE_ANALYSIS:
				synchronized (openSourceIssues) {
					return ImmutableListMultimap.copyOf(openSourceIssues);
				}
			case TEAM_VIEW:
				synchronized (remoteIssues) {
					return ImmutableListMultimap.copyOf(remoteIssues);
				}
			case LOCAL_VIEW:
			default:
				synchronized (localViewIssues) {
					return ImmutableListMultimap.copyOf(localViewIssues);
				}
		}
	}

	/**
	 * The paths returned by setIssues, covering issues that were removed or added, are passed to
	 * hideMarkersAsync. After that, markers are shown for every path the tab now indexes. Each
	 * step waits for the one before it, and the returned future completes only after the last
	 * step.
	 */
	@Override
	public ListenableFuture<Void> setIssuesAsync(@NotNull List<? extends Issue> newIssues, @NotNull CodeSightIssuesTab tab) {
		EditorService editorService = getServiceProvider().getService(EditorService.class);
		return Fluent
				.beginOnBackgroundThread()
				.then(() -> setIssues(newIssues, tab))
				.thenAsync(editorService::hideMarkersAsync)
				.then(() -> getAllFilePaths(tab))
				.thenAsync(editorService::showMarkersAsync)
				.toFuture();
	}

	/**
	 * Hides and then re-shows the markers of one file in sequence. No future is returned, so
	 * callers cannot tell when the redraw is finished.
	 */
	@Override
	public void updateEventMarkersInFileAsync(@NotNull String filepath) {
		EditorService editorService = getServiceProvider().getService(EditorService.class);
		Fluent
				.beginOnBackgroundThread()
				.thenAsync(ignore -> editorService.hideMarkersAsync(filepath))
				.thenAsync(ignore -> editorService.showMarkersAsync(filepath));
	}

	@Override
	public ImmutableListMultimap<String, Issue> getIssuesForTab(CodeSightIssuesTab tab) {
		return getIssuesByType(tab);
	}

	/**
	 * Synchronized on the instance, so two replacements never interleave. The per-map locks still
	 * guard each read and write.
	 */
	@NotNull
	private synchronized Set<String> setIssues(@NotNull List<? extends Issue> newIssues, @NotNull CodeSightIssuesTab tab) {
		// removedIssues begins as the old content, and addedIssues becomes the new list minus the
		// old. For old {A,B} and new {B,C}, addedIssues is {C}.
		LinkedHashSet<Issue> removedIssues = new LinkedHashSet<>(getAllIssues(tab));
		LinkedHashSet<Issue> addedIssues = new LinkedHashSet<>(newIssues);
		removedIssues.forEach(addedIssues::remove);

		// The old index must be captured above before it is cleared here. Without that, nothing
		// would be known to have been removed and stale markers would remain.
		clearIssues(tab);
		IssueSelectionService issueSelectionService = getServiceProvider().getService(IssueSelectionService.class);
		Issue selectedIssue = issueSelectionService.getSelectedIssue(tab);
		String selectedIssueId = selectedIssue == null ? "" : selectedIssue.getIssueId();
		Issue previousSelectedIssue = selectedIssue;
		// Cleared so that the selection ends up null if no new issue has the previously selected
		// ID. When several new issues share that ID, the last one wins.
		selectedIssue = null;

		for (Issue issue : newIssues) {
			String path = issue.getMainEventOrFirstOccurrenceFilePath();
			if (issue.getIssueId().equals(selectedIssueId)) {
				selectedIssue = issue;
			}
			// An issue is filed under its main path first. SAST and remote issues are then also
			// filed under each event path below, so getIssuesInFile finds them from any file they
			// touch.
			addIssuesForFile(path, issue, tab);

			if (issue instanceof SASTIssue || issue instanceof RemoteIssue) {
				SASTIssue sastIssue = IssueUtils.getAsSastIssue(issue);
				if (previousSelectedIssue != null && issue.getIssueId().equals(selectedIssueId)) {
					// The occurrence index chosen on the previous selection is carried over to
					// the matching issue from the new list.
					SASTIssue selectedSastIssue = IssueUtils.getAsSastIssue(previousSelectedIssue);
					int selectedOccurrenceIndex = selectedSastIssue.getSelectedOccurrenceIndex();
					sastIssue.setSelectedOccurrence(selectedOccurrenceIndex);
				}
				sastIssue.getEventsList().forEach(event -> addIssuesForFile(event.getFilePath(), issue, tab));
			}
		}

		// reselect the issue, or deselect it if it is no longer present
		SelectionType previousIssueSelectionType = issueSelectionService.getIssueSelectionState(tab).getSelectionType();
		issueSelectionService.setSelectedIssue(selectedIssue, tab, previousIssueSelectionType);

		// With a project open, the new issues are taken out of removedIssues; for the example
		// above it becomes {A}. With no project open, the presenter is not updated and
		// removedIssues keeps the whole old set.
		if (getServiceProvider().getService(EditorService.class).isProjectOpen()) {
			newIssues.forEach(removedIssues::remove);
			getIssuesViewPresenterForTool(tab).updateIssues(newIssues);
		} else {
			// Only the local variable is replaced, so an empty list here triggers the warning
			// notification below while the index still holds the new issues.
			newIssues = Collections.emptyList();
		}

		// The changed paths are the event paths of removed and added issues together. Issues
		// present in both lists contribute nothing, so their markers are not hidden.
		Set<String> allPaths = new HashSet<>();
		for (Issue removed : removedIssues) {
			allPaths.addAll(IssueUtils.getEventFilePathsFromIssue(removed));
		}
		for (Issue newIssue : addedIssues) {
			allPaths.addAll(IssueUtils.getEventFilePathsFromIssue(newIssue));
		}
		// Fires when the new list was empty or no project was open.
		if (newIssues.isEmpty()) {
			getServiceProvider().getService(PluginStateService.class)
					  .notifyListenersOfStateChange(PluginStateService.PluginStateTypeEnum.UPDATE_WARNING_MSG);
		}
		return allPaths;
	}

	/**
	 * A request made for a scan mode the tab is no longer showing is answered false without any
	 * reload.
	 */
	@Override
	public ListenableFuture<Boolean> requestReloadIssuesAsync(@Nullable final IssuesSortState sortState, @NotNull final ScanMode scanModeOfRequest, @NotNull CodeSightIssuesTab tab) {
		IssuesViewStateService issuesViewStateService = getServiceProvider().getService(IssuesViewStateService.class);
		ScanMode scanModeOfView = issuesViewStateService.getScanMode(tab);
		if (scanModeOfRequest != scanModeOfView) {
			return Futures.immediateFuture(false);
		}

		return requestReloadIssuesAsync(sortState, tab);
	}

	/**
	 * Completes with true when the issues were fetched and stored, and with false when a
	 * manual-mode gate blocks the reload.
	 */
	@Override
	public ListenableFuture<Boolean> requestReloadIssuesAsync(@Nullable final IssuesSortState sortState, @NotNull CodeSightIssuesTab tab) {
		//for the team and local views, do not change any issues, just return
		if (tab == CodeSightIssuesTab.TEAM_VIEW || tab == CodeSightIssuesTab.LOCAL_VIEW) {
			// These views are not reloaded from the analysis service; their index changes only
			// through setIssuesAsync or resetAsync.
			return Futures.immediateFuture(true);
		}

		IssuesViewStateService issuesViewStateService = getServiceProvider().getService(IssuesViewStateService.class);
		ScanMode scanMode = issuesViewStateService.getScanMode(tab);
		IssueReloadState allowIssueReload = (tab == CodeSightIssuesTab.CODE_ANALYSIS ? SASTAllowManualModeReload : SCAAllowManualModeReload);
		// Only MANUAL mode is gated. AUTO and REMOTE reloads go ahead whatever the reload state.
		if (scanMode == ScanMode.MANUAL && allowIssueReload != IssueReloadState.ALLOW) {
			String reason = "";
			switch (allowIssueReload) {
				case DENY_PLUGIN_LOADING:
					reason = "the plug-in is still loading";
					break;
				case DENY_SCAN_RUNNING:
					reason = "a scan of that type is already running";
					break;
				case DENY_LAST_SCAN_ERRORED:
					reason = "the last scan for that domain failed or was cancelled and the user has not requested to view old issues";
					break;
			}
			logger.debug(MessageFormat.format("Prevented issue reload for tab {0} because {1}.", tab, reason));
			return Futures.immediateFuture(false);
		}

		// A null sortState falls back to the tab's most recent sort.
		IssuesSortState sortParams = sortState != null ? sortState : getServiceProvider().getService(IssueSortService.class).getLatestSortState(tab);
		String userSearchString;
		FilterItem.FilterType scope;
		String editorFile = "";
		// Only code analysis issues are scoped by scan mode; open source issues always use the
		// unspecified scope.
		if (tab == CodeSightIssuesTab.CODE_ANALYSIS) {
			userSearchString = issuesViewStateService.getSASTUserSearchString();
			if (scanMode == ScanMode.AUTO) {
				scope = issuesViewStateService.getSASTIssuesViewAutoScope();
			} else if (scanMode == ScanMode.MANUAL) {
				scope = issuesViewStateService.getSASTIssuesViewManualScope();
			} else {
				// Reached for REMOTE and any other mode that is neither AUTO nor MANUAL.
				scope = issuesViewStateService.getSASTIssuesViewRemoteScope();
			}
			if (scope == FilterItem.FilterType.FileScope) {
				EditorService editorService = getServiceProvider().getService(EditorService.class);
				// The editor file is filled in only for file scope; every other scope sends the
				// filter value set above.
				editorFile = editorService.getCurrentEditorFile();
			}
		} else {
			userSearchString = issuesViewStateService.getSCAUserSearchString();
			scope = FilterItem.FilterType.UnspecifiedFilterType;
		}
		logger.debug(MessageFormat.format(
				  "Requesting issues matching the following filters:\tScan mode: {0}\t| User search string: {1}\t| Issue scope: {2}\t| Editor file: {3}",
				  scanMode, userSearchString, scope, editorFile));

		// Remote scans filter by Source and the others by ScanSource, with the mode's own value as
		// the filter value in both cases.
		FilterItem.FilterType filterType = (scanMode == ScanMode.REMOTE) ? FilterItem.FilterType.Source : FilterItem.FilterType.ScanSource;
		FilterInfo.Builder filterInfo = FilterInfo.newBuilder()
				  .addFilterItems(createFilterItem(filterType, scanMode.mode))
				  .addFilterItems(createFilterItem(FilterItem.FilterType.AnyFilter, userSearchString))
				  .addFilterItems(createFilterItem(scope, editorFile));
		AnalysisContext.Id contextId = getServiceProvider().getService(AnalysisContextService.class).getContextId();
		GetResultsRequest request = GetResultsRequest.newBuilder()
													   .setContextId(contextId)
													   .setSort(sortParams.toSortInfo())
													   .setFilter(filterInfo)
													   .build();

		Optional<AnalysisService> analysisServiceOpt = getServiceProvider().getService(ControllerClientService.class).getAnalysisService();
		// Without an analysis service the iterator is empty, so the tab is replaced with an empty
		// list and cleared. The responses are read on the calling thread before any future is
		// returned.
		Iterator<GetResultsResponse> results = analysisServiceOpt.map(analysisService -> analysisService.getResults(request)).orElseGet(Collections::emptyIterator);

		ImmutableList<Issue> issuesList = getIssuesAsList(results, tabStrategyProvider.get(tab).getDomains());
		logger.debug(MessageFormat.format("Got {0} total issues for tab {1}.", Integer.toString(issuesList.size()), tab));
		// Completes with true only after the index, selection and markers have all been updated.
		return Fluent.begin(setIssuesAsync(issuesList, tab))
				  .thenAsync(unused -> Futures.immediateFuture(true))
				  .toFuture();
	}

	/**
	 * Any tab other than CODE_ANALYSIS sets the open source gate.
	 */
	@Override
	public void setAllowManualModeIssueReload(@NotNull IssueReloadState allowIssueReload, @NotNull CodeSightIssuesTab tab) {
		if (tab == CodeSightIssuesTab.CODE_ANALYSIS) {
			SASTAllowManualModeReload = allowIssueReload;
		} else {
			SCAAllowManualModeReload = allowIssueReload;
		}
	}

	private FilterItem createFilterItem(FilterItem.FilterType filterType, String filterValue) {
		return FilterItem.newBuilder().setType(filterType).setFilterValue(filterValue).build();
	}

	/**
	 * Drains every response and keeps only the issues whose tool domain belongs to one of the
	 * tab's domains. An empty domain list therefore gives an empty result.
	 */
	private ImmutableList<Issue> getIssuesAsList(Iterator<GetResultsResponse> results, @NotNull List<Domain> domains) {
		ImmutableList.Builder<Issue> issues = ImmutableList.builder();
		while (results.hasNext()) {
			GetResultsResponse result = results.next();
			for (com.telnovia.sig.desktop.controller.v1.services.analysis.Issue controllerIssue : result.getIssuesList()) {
				if (issueMatchesDomain(controllerIssue, domains)) {
					issues.add(IssueFactory.create(controllerIssue));
				}
			}
		}
		return issues.build();
	}

	/**
	 * Compares the controller tool's domain with each domain's type and returns at the first
	 * match.
	 */
	private boolean issueMatchesDomain(com.telnovia.sig.desktop.controller.v1.services.analysis.Issue controllerIssue, List<Domain> domains) {
		for (Domain domain : domains) {
			if (controllerIssue.getTool().getToolDomain() == domain.getDomainType()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A null tab gives an empty set. A path with no issues also gives an empty set, since the
	 * multimap returns an empty collection rather than null.
	 */
	private Set<Issue> getIssuesInFile(String filepath, CodeSightIssuesTab tab) {
		String path = FilenameUtils.separatorsToSystem(filepath);
		Set<Issue> setCopy = new LinkedHashSet<>();
		if (tab == null) {
			return setCopy;
		}
		switch (tab) {
			case CODE_ANALYSIS:
				synchronized (codeAnalysisIssues) {
					Set<Issue> issuesForFile = codeAnalysisIssues.get(path);
					setCopy.addAll(issuesForFile);
				}
				break;
			case OPEN_SOURCE_ANALYSIS:
				synchronized (openSourceIssues) {
					Set<Issue> issuesForFile = openSourceIssues.get(path);
					setCopy.addAll(issuesForFile);
				}
				break;
			case LOCAL_VIEW:
				synchronized (localViewIssues) {
					Set<Issue> issuesForFile = localViewIssues.get(path);
					setCopy.addAll(issuesForFile);
				}
				break;
			case TEAM_VIEW:
				synchronized (remoteIssues) {
					Set<Issue> issuesForFile = remoteIssues.get(path);
					setCopy.addAll(issuesForFile);
				}
				break;
			default:
				break;
		}
		return setCopy;
	}

	/**
	 * Copies the key set under the lock. A tab value not listed here gives an empty set, unlike
	 * getIssuesByType, which falls back to the local view.
	 */
	@Override
	public Set<String> getAllFilePaths(@NotNull CodeSightIssuesTab tab) {
		if (tab == CodeSightIssuesTab.CODE_ANALYSIS) {
			synchronized (codeAnalysisIssues) {
				return new HashSet<>(codeAnalysisIssues.keySet());
			}
		} else if (tab == CodeSightIssuesTab.OPEN_SOURCE_ANALYSIS) {
			synchronized (openSourceIssues) {
				return new HashSet<>(openSourceIssues.keySet());
			}
		} else if (tab == CodeSightIssuesTab.TEAM_VIEW) {
			synchronized (remoteIssues) {
				return new HashSet<>(remoteIssues.keySet());
			}
		} else if (tab == CodeSightIssuesTab.LOCAL_VIEW) {
			synchronized (localViewIssues) {
				return new HashSet<>(localViewIssues.keySet());
			}
		}
		return Collections.emptySet();
	}

	/**
	 * Any tab value not listed clears the local view index, matching addIssuesForFile.
	 */
	private void clearIssues(@NotNull CodeSightIssuesTab tab) {
		switch (tab) {
			case CODE_ANALYSIS:
				synchronized (codeAnalysisIssues) {
					codeAnalysisIssues.clear();
				}
				break;
			case OPEN_SOURCE_ANALYSIS:
				synchronized (openSourceIssues) {
					openSourceIssues.clear();
				}
				break;
			case TEAM_VIEW:
				synchronized (remoteIssues) {
					remoteIssues.clear();
				}
				break;
			default:
				synchronized (localViewIssues) {
					localViewIssues.clear();
				}
				break;
		}
	}

	/**
	 * Normalizes the path the same way as the lookups, so reads and writes use identical keys.
	 */
	private void addIssuesForFile(String filepath, Issue issue, @NotNull CodeSightIssuesTab tab) {
		String path = FilenameUtils.separatorsToSystem(filepath);
		switch (tab) {
			case CODE_ANALYSIS:
				synchronized (codeAnalysisIssues) {
					codeAnalysisIssues.put(path, issue);
				}
				break;
			case OPEN_SOURCE_ANALYSIS:
				synchronized (openSourceIssues) {
					openSourceIssues.put(path, issue);
				}
				break;
			case TEAM_VIEW:
				synchronized (remoteIssues) {
					remoteIssues.put(path, issue);
				}
				break;
			default:
				synchronized (localViewIssues) {
					localViewIssues.put(path, issue);
				}
				break;
		}
	}

	/**
	 * Fire-and-forget: hands the line-number update to the SAST presenter on a background thread
	 * and returns no future.
	 */
	@Override
	public void updateIssueLineNumberAsync(@NotNull final List<Issue> issues) {
		Threading.runOnBackgroundThreadAsync((AsyncFunction<Void, Void>)input -> {
			getSASTIssuesViewPresenter().updateIssueLineNumber(issues);
			return MoreFutures.immediateNull();
		});
	}

	/**
	 * Fire-and-forget: the contributing detail presenter receives the changed events on a
	 * background thread.
	 */
	@Override
	public void updateEventLineNumberAsync(@NotNull final List<CodeEvent> events) {
		Threading.runOnBackgroundThreadAsync((AsyncFunction<Void, Void>)input -> {
			getContributingDetailPresenter().updateEventsLineNumbers(events);
			return MoreFutures.immediateNull();
		});
	}

	/**
	 * Refreshes only the code analysis and open source views. When the project closes they get an
	 * empty list, while their indexes keep their contents.
	 */
	@Override
	public void updateOnProjectOpen(Boolean projectOpen) {
		if (projectOpen) {
			this.getIssuesViewPresenterForTool(CodeSightIssuesTab.CODE_ANALYSIS).updateIssues(this.getAllIssues(CodeSightIssuesTab.CODE_ANALYSIS));
			this.getIssuesViewPresenterForTool(CodeSightIssuesTab.OPEN_SOURCE_ANALYSIS).updateIssues(this.getAllIssues(CodeSightIssuesTab.OPEN_SOURCE_ANALYSIS));
		} else {
			this.getIssuesViewPresenterForTool(CodeSightIssuesTab.CODE_ANALYSIS).updateIssues(Collections.emptyList());
			this.getIssuesViewPresenterForTool(CodeSightIssuesTab.OPEN_SOURCE_ANALYSIS).updateIssues(Collections.emptyList());
		}

	}

	private ContributingDetailViewPresenter getContributingDetailPresenter() {
		return getServiceProvider().getService(ContributingDetailPresenterProvider.class).getContributingDetailViewPresenter();
	}

	/**
	 * Presenters are fetched from the service provider on every call rather than cached.
	 */
	private AbstractIssuesViewPresenter getIssuesViewPresenterForTool(CodeSightIssuesTab view) {
		return getServiceProvider().getService(IssuesPresenterProvider.class).getIssuesViewPresenterForTool(view);
	}

	private SASTIssuesViewPresenter getSASTIssuesViewPresenter() {
		return getServiceProvider().getService(IssuesPresenterProvider.class).getSASTIssuesViewPresenter();
	}

}
