/*
 * Shows the event details of whichever issue belongs to the active tab, keeping one last-seen
 * issue for each of the code analysis, open source, local view and team view tabs. When a tab is
 * selected, the view is filled again from that tab's stored issue, or shows an error message for a
 * remote tab whose flag is set, and then the cached selected event is applied again.
 * updateEventsView hands the view its model and selection callbacks on the main thread and files
 * the issue into its slot. Event clicks go to EventSelectionService, and remote SAST wrappers
 * first have their markers redrawn for the clicked occurrence.
 */
package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.models.issues.CodeEvent;
import com.telnovia.desktop.core.models.issues.CodeOccurrence;
import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.models.issues.RemoteSASTIssueWrapper;
import com.telnovia.desktop.core.models.issues.SASTIssue;
import com.telnovia.desktop.core.models.issues.SCAIssue;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.view.ContributingDetailView;
import com.telnovia.desktop.core.scan.EventSelectionService;
import com.telnovia.desktop.core.scan.IssueCoordinator;
import com.telnovia.desktop.core.services.EditorService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.events.PluginEventService;
import com.telnovia.desktop.core.services.events.types.DefaultEventFilter;
import com.telnovia.desktop.core.services.events.types.tabs.TabSelectedEventListener;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.utils.IssueUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ContributingDetailViewPresenter extends AbstractViewPresenter<ContributingDetailView, Issue> {
    private RemoteIssue teamViewIssue;
    private SCAIssue openSourceAnalysisIssue;
    private SASTIssue codeAnalysisIssue;
    private CodeEvent cachedEvent;

    private boolean teamViewDetailsHasError;
    private RemoteIssue localViewIssue;
    private boolean localViewDetailsHasError;

    public ContributingDetailViewPresenter(@NotNull ServiceProvider serviceProvider, @Nullable ContributingDetailView view) {
        super(serviceProvider, view, null);
        // The listener has no filter, so every tab selection for the life of this presenter calls
        // switchContent.
        serviceProvider.getService(PluginEventService.class).addPluginEventListener((TabSelectedEventListener) e -> switchContent(e.getTab()), DefaultEventFilter.NO_FILTER);
    }

    private void switchContent(CodeSightIssuesTab tab) {
        switch (tab) {
            case CODE_ANALYSIS:
                this.updateEventsView(this.codeAnalysisIssue);
                break;
            case OPEN_SOURCE_ANALYSIS:
                this.updateEventsView(this.openSourceAnalysisIssue);
                break;
            case LOCAL_VIEW:
            case TEAM_VIEW:
                updateEventsOrShowError(tab);
                break;
        }
        // Applies again the last event given to updateSelectedEvent, so the highlighted event is
        // restored after the model swap above.
        updateSelectedEvent(cachedEvent);
    }

    public void updateEventsView(Issue issue) {
        // Only the view work is queued on the main thread; the slot bookkeeping below runs at once
        // on the caller's thread, so fields can change before the view does.
        Fluent.beginOnMainThread().then((Runnable) () -> {
            this.getView().ifPresent(view -> view.setModel(issue));
            this.getView().ifPresent(view -> view.onEventSelected(this::eventSelected));
            this.getView().ifPresent(view -> view.onDependencySelected(this::selectBlackDuckDependency));
        });

        // A null issue blanks the view but leaves every stored slot as it was, so returning to a
        // tab still restores its issue.
        if (issue == null)
            return;

        // Remote issues are routed by their own tab: TEAM_VIEW goes to the team slot and any other
        // tab to the local slot, and storing one clears that slot's error flag.
        if (issue instanceof RemoteIssue) {
            if (issue.getTab() == CodeSightIssuesTab.TEAM_VIEW) {
                this.teamViewIssue = (RemoteIssue) issue;
                this.teamViewDetailsHasError = false;
            } else {
                this.localViewIssue = (RemoteIssue) issue;
                this.localViewDetailsHasError = false;
            }
        } else if (issue instanceof SCAIssue) {
            this.openSourceAnalysisIssue = (SCAIssue) issue;
        } else {
            this.codeAnalysisIssue = (SASTIssue) issue;
        }
    }

    private void eventSelected(CodeEvent event) {
        // Only events of remote SAST wrappers need their markers redrawn; every event, null
        // included, is still passed on to the selection service.
        if (event != null && event.getIssue() instanceof RemoteSASTIssueWrapper) {
            updateMarkersForRemoteIssues(event);
        }

        this.getServiceProvider().getService(EventSelectionService.class).selectEventAsync(event, true);
    }

    private void updateMarkersForRemoteIssues(CodeEvent event) {
        CodeOccurrence selectedEventOccurrence = event.getParentOccurrence();
        SASTIssue parentIssue = event.getIssue();

        if (selectedEventOccurrence == null || parentIssue == null) {
            return;
        }

        // Markers in every file the issue's events touch are hidden before the issue is published
        // again, so markers of the previous occurrence do not remain.
        EditorService service = this.getServiceProvider().getService(EditorService.class);
        service.hideMarkersAsync(IssueUtils.getEventFilePathsFromIssue(parentIssue));

        // The occurrence has to be set before setIssuesAsync so that the coordinator draws markers
        // for the clicked occurrence.
        parentIssue.setSelectedOccurrence(selectedEventOccurrence);
        this.getServiceProvider().getService(IssueCoordinator.class).setIssuesAsync(List.of(parentIssue), parentIssue.getTab());
    }

    private void selectBlackDuckDependency(int line, String filePath) {
        EditorService editorService = this.getServiceProvider().getService(EditorService.class);
        editorService.openTextEditorAsync(filePath, line == 0 ? 1 : line, false);
    }

    public ContributingDetailView getEventView() {
        return this.getView().orElse(null);
    }

    public void updateSelectedEvent(@NotNull CodeEvent event) {
        // Kept so switchContent can restore this selection after a tab change.
        this.cachedEvent = event;
        Fluent.beginOnMainThread().then((Runnable) () -> {
            this.getView().ifPresent(view -> view.updateSelectedEvent(event));
        });
    }

    public void updateEventsLineNumbers(@NotNull List<CodeEvent> events) {
        // Unlike the other view updates, this runs directly on the caller's thread.
        this.getView().ifPresent(view -> view.updateEventLineNumbers(events));
    }

    private void updateEventsOrShowError(CodeSightIssuesTab tab) {
        // An error applies only to a remote tab whose own flag is set, e.g. TEAM_VIEW with only
        // the local flag set still shows the team issue.
        boolean shouldShowError = tab == CodeSightIssuesTab.TEAM_VIEW && teamViewDetailsHasError ||
                tab == CodeSightIssuesTab.LOCAL_VIEW && localViewDetailsHasError;
        Issue issue = tab == CodeSightIssuesTab.TEAM_VIEW ? teamViewIssue : localViewIssue;

        if (shouldShowError)
            showErrorMessage();
        else
            updateEventsView(issue);
    }

    public void showError(CodeSightIssuesTab tab) {
        // Flags only ever turn on here; a flag is cleared only when updateEventsView stores a new
        // remote issue for that tab. The message is shown whatever tab is visible.
        teamViewDetailsHasError = teamViewDetailsHasError || tab == CodeSightIssuesTab.TEAM_VIEW;
        localViewDetailsHasError = localViewDetailsHasError || tab == CodeSightIssuesTab.LOCAL_VIEW;

        showErrorMessage();
    }

    private void showErrorMessage() {
        this.getView().ifPresent(ContributingDetailView::showErrorMessage);
    }
}
