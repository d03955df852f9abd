/*
 * Shows issues loaded page by page from a remote source, and keeps a status bar in step with the
 * loading cycle. Source-change and filter events cancel any load in progress, reload the source's
 * filters and call refreshIssues. refreshIssues resets the loader and reloads the table. The table
 * then pulls rows through the callbacks set up in the constructor. Each page request goes through
 * getNextPage to a background thread and returns in onNextPageLoaded on the main thread.
 * currentStatus is the shared state these steps write, and updateStatus renders it from statusMap.
 */
package com.telnovia.desktop.core.remote.presenters;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.controller.IssuesService;
import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.models.issues.tabs.IssuesTab;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.scans.SelectionType;
import com.telnovia.desktop.core.models.utils.NotificationMessageUtils;
import com.telnovia.desktop.core.models.utils.ViewUtils;
import com.telnovia.desktop.core.models.view.IssuesModelImpl;
import com.telnovia.desktop.core.models.view.IssuesView;
import com.telnovia.desktop.core.models.view.SidePanelContentTypeEnum;
import com.telnovia.desktop.core.remote.models.ConfiguredSourceRow;
import com.telnovia.desktop.core.remote.models.IssuesLoaderResult;
import com.telnovia.desktop.core.remote.models.NamedFilter;
import com.telnovia.desktop.core.remote.models.RemoteFilterModel;
import com.telnovia.desktop.core.remote.models.RemoteStatusModel;
import com.telnovia.desktop.core.remote.services.IssuesLoader;
import com.telnovia.desktop.core.remote.views.TeamView;
import com.telnovia.desktop.core.scan.IssueFilterService;
import com.telnovia.desktop.core.scan.IssueSelectionService;
import com.telnovia.desktop.core.scan.IssueSortService;
import com.telnovia.desktop.core.scan.view.AbstractIssuesViewPresenter;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.UiComponentFactory;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.events.PluginEventService;
import com.telnovia.desktop.core.services.events.types.DefaultEventFilter;
import com.telnovia.desktop.core.services.events.types.remote.RemoteFilterViewEvent;
import com.telnovia.desktop.core.services.events.types.remote.RemoteFilterViewEventListener;
import com.telnovia.desktop.core.services.events.types.remote.TeamViewStateEvent;
import com.telnovia.desktop.core.services.events.types.remote.TeamViewStateEventListener;
import com.telnovia.desktop.core.services.events.types.source.SourceStateEventFilter;
import com.telnovia.desktop.core.services.events.types.source.SourceStateEventListener;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.core.utils.observables.CancellationObservable;
import com.telnovia.desktop.core.utils.timer.Timer;
import com.telnovia.desktop.core.utils.timer.TimerProvider;
import com.telnovia.sig.desktop.controller.Message;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;
import com.telnovia.sig.desktop.controller.v1.services.issues.StoreIssueFiltersRequest;

import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.TemporalAccessor;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.TimerTask;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class TeamViewPresenter extends AbstractIssuesViewPresenter<TeamView, RemoteIssue> {

    /**
     * Each value keys one RemoteStatusModel in statusMap and is also passed to the view as the
     * status icon. The INFO values come from TeamViewStateEvent states, and the rest are set by
     * the refresh and page-loading cycle.
     */
    public enum Status {
        INFO_ADD_SERVER,
        INFO_ADD_SOURCE,
        INFO,
        REFRESHING,
        LOADING,
        SUCCESS,
        CANCELLED,
        ERROR
    }

    /**
     * Holds all loaded pages; the table's row count, rows and next-page check are read directly
     * from it.
     */
    private final IssuesLoader issuesLoader;

    /**
     * Filled once in the constructor with an entry for every one of the eight Status values, so
     * the lookup in updateStatus finds a model for any currentStatus.
     */
    private final HashMap<Status, RemoteStatusModel> statusMap = new HashMap<>();

    private final SourceDropdownComponentPresenter dropdownPresenter;
    private final RemoteFilterViewPresenter remoteFilterViewPresenter;
    /**
     * Stays null until the first page result arrives; while null, the last-refreshed label shows
     * only its prefix.
     */
    private Instant lastRefreshedTime = null;
    /**
     * Guard that keeps at most one page request in flight: getNextPage sets it and
     * onNextPageLoaded clears it.
     */
    private boolean waitingForNextPage;
    /**
     * Replaced on each page request; cancelRefresh cancels whichever request is current.
     */
    private CancellationObservable cancellationObservable;

    private Status currentStatus = Status.INFO_ADD_SERVER;
    /**
     * Text shown in the popover opened from the status link; set from an error page result.
     */
    private String errorMessage = "";
    /**
     * Scan date of the last successful page, used only for the SUCCESS tooltip.
     */
    private TemporalAccessor scanDateTime;
    /**
     * The selection this presenter last acted on; handleActiveSourceChange compares against it to
     * ignore events that do not change the selection.
     */
    private ConfiguredSourceRow source = null;
    /**
     * Last state received, so a repeated state event causes no status repaint.
     */
    private TeamViewStateEvent.TeamViewState currentTeamViewState;

    public TeamViewPresenter(
            @NotNull ServiceProvider serviceProvider,
            @NotNull TeamView view,
            @NotNull IssuesLoader remoteIssuesLoader
    ) {
        // Starts with an empty model; onNextPageLoaded pushes the loader's full issue list into it
        // after each page.
        super(serviceProvider, view, new IssuesModelImpl<>());
        this.issuesLoader = remoteIssuesLoader;

        final Timer timer = serviceProvider.getService(TimerProvider.class).createTimer();

        // Refresh the status text (e.g. the "last refreshed" time) once a minute
        timer.scheduleAtFixedRate(
                new TimerTask() {
                    @Override
                    public void run() {
                        // Recomputes the elapsed time since lastRefreshedTime on every run; the
                        // work is posted to the main thread, so running it from the timer thread
                        // is fine.
                        updateStatus();
                    }
                },
                30,
                Duration.ofMinutes(1).toMillis());

        // Must run before any listener below can call updateStatus, since updateStatus reads the
        // model for currentStatus from this map.
        populateStatusMap();
        view.setupRefreshButton(
                this::refreshIssues,
                this::cancelRefresh,
                Messages.getMessage("TeamViewRefreshTooltip"),
                Messages.getMessage("ManualScanCancelScan"));

        // The table pulls all its data through these callbacks, and getNextPage is the only place
        // in this class where a page load starts.
        view.setupIssueTableCallbacks(
                this::getRowCount,
                this::areMorePagesAvailable,
                this::getIssue,
                this::getNextPage);
        view.setStatusLinkAction(this::openErrorMessage);
        view.setFilterAction(this::showFilters);

        // Only ACTIVE_CHANGED source events reach handleActiveSourceChange; the two listeners
        // below take every TeamViewState and remote-filter event.
        getServiceProvider().getService(PluginEventService.class)
                .addPluginEventListener(
                        (SourceStateEventListener) event -> handleActiveSourceChange(),
                        Set.of(SourceStateEventFilter.ACTIVE_CHANGED)
                );

        getServiceProvider().getService(PluginEventService.class)
                .addPluginEventListener(
                        (TeamViewStateEventListener) event -> handleStatusUpdate(event.getState()),
                        DefaultEventFilter.NO_FILTER
                );

        getServiceProvider().getService(PluginEventService.class)
                .addPluginEventListener(
                        (RemoteFilterViewEventListener)
                                event -> handleFilterEvents(event.getEventType()), DefaultEventFilter.NO_FILTER);

        this.dropdownPresenter = serviceProvider.getService(UiComponentFactory.class).createSourceSelectionComponent(view);
        this.remoteFilterViewPresenter = serviceProvider.getService(UiComponentFactory.class).createRemoteFilterViewComponent(view);
    }

    /**
     * Does nothing while the dropdown has no selection; otherwise it fetches filters for the
     * source field, then swaps the side panel to the filter view and resets its scroll.
     */
    private void showFilters() {
        if (dropdownPresenter.getSelectedSource() != null) {
            reloadIssueFilters();

            getServiceProvider().getService(UiComponentFactory.class).switchSidePanelContentTo(SidePanelContentTypeEnum.REMOTE_FILTER_VIEW);
            getView().ifPresent(IssuesView::resetScrollPane);
        }
    }

    /**
     * Event types other than these two are ignored.
     */
    private void handleFilterEvents(RemoteFilterViewEvent.EventType eventType) {
        switch (eventType) {
            case HIDE_REMOTE_FILTERS:
                getServiceProvider().getService(UiComponentFactory.class).switchSidePanelContentTo(SidePanelContentTypeEnum.DETAIL_VIEW);
                break;
            case REMOTE_FILTERS_CHANGED:
                handleIssueFilterChange();
                break;
        }

    }

    /**
     * Runs in this order on a background thread: cancel any load, store the filters through the
     * controller, re-read them to update the icon, then reload from the first page. Cancelling
     * first stops a page load that was started under the old filters. It returns early when the
     * filter presenter has no filters.
     */
    private void handleIssueFilterChange() {
        if (remoteFilterViewPresenter.getFilters() == null) {
            return;
        }
        // Captured before the chain starts; every later step reads this field rather than the
        // dropdown.
        source = dropdownPresenter.getSelectedSource();
        Fluent.beginOnBackgroundThread()
                .then(response -> {
                    if (currentStatus == Status.REFRESHING || currentStatus == Status.LOADING) {
                        cancelRefresh();
                    }
                })
                .then(() -> {
                    IssuesService issueService = getServiceProvider().getService(ControllerClientService.class).getIssuesService().orElse(null);
                    // With no issues service the store step yields an immediate null future
                    // instead of a request.
                    if (issueService == null) {
                        return Futures.immediateFuture(null);
                    }

                    AnalysisContext.Id contextId = getServiceProvider().getService(AnalysisContextService.class).getContextId();
                    // The request carries the captured source's server type, the current analysis
                    // context id, and every NamedFilter converted with toProto.
                    StoreIssueFiltersRequest storeIssueFiltersRequest = StoreIssueFiltersRequest.newBuilder()
                            .setServerType(source.getServerType())
                            .setContextId(contextId)
                            .addAllFilters(remoteFilterViewPresenter
                                    .getFilters().stream()
                                    .map(NamedFilter::toProto)
                                    .collect(Collectors.toList())
                            )
                            .build();

                    return issueService.StoreIssueFilters(storeIssueFiltersRequest);
                })
                .then(() -> {
                    // Re-reads the stored filters, but only to update the toolbar icon; the filter
                    // panel itself is not refreshed here.
                    getServiceProvider().getService(IssueFilterService.class).refreshIssueFilters(
                            source.getConfiguredSource(),
                            this::updateFilterIcon
                    );
                })
                .then(this::refreshIssues);
    }

    /**
     * A state equal to the last one returns early. States outside these three cases leave
     * currentStatus unchanged, but the status bar is still redrawn.
     */
    private void handleStatusUpdate(TeamViewStateEvent.TeamViewState state) {
        if (currentTeamViewState == state) {
            return;
        }
        currentTeamViewState = state;
        switch (state) {
            case NEEDS_SERVER:
                currentStatus = Status.INFO_ADD_SERVER;
                break;
            case NEEDS_SOURCE:
                currentStatus = Status.INFO_ADD_SOURCE;
                break;
            case READY:
                currentStatus = Status.INFO;
                break;
        }
        updateStatus();
    }

    /**
     * Uses ConfiguredSourceRow.areEqual to skip events that leave the selection unchanged. When
     * the new selection is null, the chain only cancels and switches the side panel, with no
     * reload.
     */
    private void handleActiveSourceChange() {
        if (ConfiguredSourceRow.areEqual(dropdownPresenter.getSelectedSource(), source)) {
            return;
        }

        source = dropdownPresenter.getSelectedSource();

        // Cancelling before the reload keeps a page from the previous source from being applied
        // after the switch.
        Fluent.beginOnBackgroundThread()
                .then(() -> {
                    if (currentStatus == Status.REFRESHING || currentStatus == Status.LOADING) {
                        cancelRefresh();
                    }
                })
                .then(() -> {
                    if (source != null) {
                        reloadIssueFilters();
                        refreshIssues();
                    }
                })
                .then(() -> getServiceProvider()
                        .getService(UiComponentFactory.class)
                        .switchSidePanelContentTo(SidePanelContentTypeEnum.DETAIL_VIEW));
    }

    /**
     * Shows the loading message on the main thread and fetches on a background thread as two
     * separate chains; onFiltersLoaded receives the result.
     */
    private void reloadIssueFilters() {
        Fluent.beginOnMainThread()
                .then(remoteFilterViewPresenter::showLoadingMessage);

        Fluent.beginOnBackgroundThread()
                .then(() ->
                        getServiceProvider().getService(IssueFilterService.class).refreshIssueFilters(
                                source.getConfiguredSource(),
                                this::onFiltersLoaded
        )
);
    }

    /**
     * Updates both the toolbar icon and the filter panel, labelled with the current source's
     * server name.
     */
    private void onFiltersLoaded(RemoteFilterModel model) {
        updateFilterIcon(model);
        remoteFilterViewPresenter.refreshFilters(model, source.getServerName());
    }

    /**
     * Posts to the main thread because it is called back from background filter loads. The icon
     * shows the filter state and the count of active filters.
     */
    private void updateFilterIcon(RemoteFilterModel model) {
        Fluent.beginOnMainThread()
                .then(() -> getView().ifPresent(
                        view -> view.enableFilterIcon(
                                model.getFilterState(),
                                model.getActiveFilterCount(),
                                source.getServerName()))
                );
    }

    /**
     * Saves the sort state for this tab, starts the async sort, then reloads from scratch through
     * refreshIssues.
     */
    @Override
    protected void sortIssues(IssuesSortState sortState) {
        getServiceProvider().getService(IssuesViewStateService.class).setIssuesSortState(sortState, getTab());
        getServiceProvider().getService(IssueSortService.class).sortIssuesAsync(sortState, IssuesTab.TEAM_VIEW);
        refreshIssues();
    }

    /**
     * Rows come from issuesLoader through the table callbacks, so pushed collections are not
     * needed.
     */
    @Override
    public void updateIssues(@NotNull Collection<RemoteIssue> issues) {
        // no-op
    }

    @Override
    public void setWarningMessageComponent() {
        // no-op
    }

    @Override
    protected CSLogger initLogger() {
        return Logger.getLogger(TeamViewPresenter.class.getName());
    }

    /**
     * The team view is always available, with no entitlement check.
     */
    @Override
    protected boolean isEntitledForView() {
        return true;
    }

    @Override
    protected IssuesTab getTab() {
        return IssuesTab.TEAM_VIEW;
    }

    /**
     * Builds the error notification from errorMessage on the calling thread, then shows the
     * popover on the main thread.
     */
    private void openErrorMessage() {
        final NotificationMessage notificationMessage = new NotificationMessage(
                NotificationMessageUtils.newDefaultErrorNotificationMessage(
                        Messages.getMessage("TeamViewErrorStatusLink"),
                        errorMessage,
                        Message.Severity.Error,
                        false,
                        false)
        );

        getView().ifPresent(view -> Threading.runOnMainThreadAsync(ignored1 -> {
            getServiceProvider().getService(UiComponentFactory.class).showDefaultPopover(view, notificationMessage);
            view.showPopover();
            return null;
        }));
    }

    /**
     * All view updates are posted to the main thread and read currentStatus and lastRefreshedTime
     * when they run, not when this is called. For example, if the last refresh was three minutes
     * ago, the label becomes the prefix, a space and ViewUtils' text for that three-minute
     * Duration.
     */
    private void updateStatus() {
        getView().ifPresent(view -> Threading.runOnMainThreadAsync(
                ignored -> {

                    RemoteStatusModel statusModel = statusMap.get(currentStatus);
                    view.setStatusToolTip(statusModel.getToolTip());
                    view.setStatusIcon(currentStatus);
                    view.setStatusText(statusModel.getLabelText(), statusModel.getLinkText(), statusModel.isItalicized());
                    view.setRefreshButtonEnabled(statusModel.isRefreshEnabled());

                    final String lastRefreshedTime =
                            (this.lastRefreshedTime == null)
                                    ? ""
                                    : (" " + ViewUtils.getElapsedTimeUntilNow(Duration.between(this.lastRefreshedTime, Instant.now())));
                    view.setLastRefreshedText(Messages.getMessage("TeamViewLastRefreshedLabel") + lastRefreshedTime);

                    return null;
                }));
    }

    /**
     * Sets REFRESHING before resetting the loader. getNextPage keeps that status, so the first
     * page after a refresh is labelled as refreshing rather than as loading more.
     */
    private void refreshIssues() {

        currentStatus = Status.REFRESHING;
        issuesLoader.prepareReset();
        // Clears the hard selection on the team tab, since the rows behind it are being reset.
        getServiceProvider().getService(IssueSelectionService.class).setSelectedIssue(null, IssuesTab.TEAM_VIEW, SelectionType.HARD);

        Fluent.beginOnMainThread()
                .then(() -> getView().ifPresent(view -> {
                    view.setRefreshRunningState(true);
                    // Reloading the table makes it pull rows again through the callbacks.
                    view.reloadTable();
                    updateStatus();
                }));
    }

    /**
     * CANCELLED is shown at once, while the cancel signal reaches the current observable from a
     * background thread. If the loader then reports the page as cancelled, onNextPageLoaded marks
     * the cancel as complete in the view.
     */
    private void cancelRefresh() {
        currentStatus = Status.CANCELLED;
        updateStatus();

        Fluent.beginOnBackgroundThread()
                .thenAsync(
                        _unused -> {
                            cancellationObservable.cancel();
                            return MoreFutures.immediateNull();
                        }
                );
    }

    /**
     * Returns at once while a request is pending. For example, right after refreshIssues the
     * status stays REFRESHING, but after a SUCCESS the next call switches it to LOADING.
     */
    private void getNextPage() {
        if (waitingForNextPage) {
            return;
        }

        waitingForNextPage = true;
        cancellationObservable = new CancellationObservable();

        if (currentStatus != Status.REFRESHING) {
            currentStatus = Status.LOADING;
        }
        updateStatus();

        Fluent.beginOnBackgroundThread()
                .thenAsync(ignored -> {
                    // Loads from the dropdown's current selection, not from the source field.
                    issuesLoader.loadNextPage(
                            dropdownPresenter.getSelectedSource().getConfiguredSource(),
                            this::onNextPageLoaded,
                            cancellationObservable);
                    return MoreFutures.immediateNull();
                });
    }

    /**
     * Runs on the main thread and always clears the guard, stamps the refresh time and stops the
     * running state, whatever the outcome. Error is checked before cancelled, so a result flagged
     * as both is shown as ERROR. The model and status are updated in all three cases.
     */
    private void onNextPageLoaded(IssuesLoaderResult pageLoadResult) {
        Fluent.beginOnMainThread()
                .then(() -> getView().ifPresent(view -> {
                    waitingForNextPage = false;
                    lastRefreshedTime = Instant.now();
                    view.setRefreshRunningState(false);

                    if (pageLoadResult.isError()) {
                        currentStatus = Status.ERROR;
                        errorMessage = pageLoadResult.getError();
                    } else if (pageLoadResult.isCancelled()) {
                        currentStatus = Status.CANCELLED;
                        view.setCancelRefreshComplete();
                    } else {
                        currentStatus = Status.SUCCESS;
                        this.scanDateTime = pageLoadResult.getScanDate();
                        // Column layout is only updated from successful pages.
                        view.updateColumns(pageLoadResult.getColumns());
                    }

                    view.announceNewPageAvailable();
                    getModel().ifPresent(model -> model.updateIssues(issuesLoader.getAllLoadedIssues()));
                    updateStatus();
                }));
    }

    /**
     * Passes the table's row index straight to the loader.
     */
    private RemoteIssue getIssue(final Integer row) {
        return issuesLoader.getIssue(row);
    }

    private Boolean areMorePagesAvailable() {
        return issuesLoader.hasNextPage();
    }

    private Integer getRowCount() {
        return issuesLoader.getLoadedIssuesCount();
    }

    /**
     * The text suppliers are evaluated each time updateStatus runs, so text that depends on counts
     * or the scan date is always current.
     */
    private void populateStatusMap() {
        statusMap.put(Status.INFO_ADD_SERVER, new RemoteStatusModel(
                () -> Messages.getMessage("TeamViewInitialStatusAddServer"),
                true,
                () -> "",
                false
        ));

        statusMap.put(Status.INFO_ADD_SOURCE, new RemoteStatusModel(
                () -> Messages.getMessage("TeamViewInitialStatusAddSource"),
                true,
                () -> "",
                false
        ));
        statusMap.put(Status.INFO, new RemoteStatusModel(
                () -> Messages.getMessage("TeamViewInitialStatus"),
                true,
                () -> "",
                true
        ));
        statusMap.put(Status.REFRESHING, new RemoteStatusModel(
                () -> Messages.getMessage("TeamViewTableRefreshingIssues"),
                true,
                () -> "",
                true
        ));
        statusMap.put(Status.LOADING, new RemoteStatusModel(
                () -> Messages.getMessage("TeamViewTableLoadingMoreIssues"),
                true,
                () -> "",
                true
        ));
        // Formats the loaded and total counts from the loader. For example, 50 loaded out of 200
        // fills the message with 50 and 200, and the tooltip comes from getScanDateTooltip.
        statusMap.put(Status.SUCCESS, new RemoteStatusModel(
                () -> MessageFormat.format(
                        Messages.getMessage("TeamViewDisplayingIssuesStatus"),
                        issuesLoader.getLoadedIssuesCount(),
                        issuesLoader.getTotalIssuesCount()),
                false,
                this::getScanDateTooltip,
                true
        ));
        statusMap.put(Status.CANCELLED, new RemoteStatusModel(
                () -> Messages.getMessage("TeamViewCancelledStatus"),
                false,
                () -> "",
                true));
        // ERROR is the only entry built with a second message supplier.
        statusMap.put(Status.ERROR, new RemoteStatusModel(
                () -> Messages.getMessage("TeamViewErrorStatusLink"),
                () -> Messages.getMessage("TeamViewErrorStatusClickRefresh"),
                false,
                () -> "",
                true));
    }

    /**
     * Returns empty until a successful page has supplied a scan date; otherwise it formats that
     * date with DATETIME_FORMATTER into the tooltip message.
     */
    private String getScanDateTooltip() {
        if (scanDateTime == null) {
            return "";
        } else {
            return MessageFormat.format(Messages.getMessage("TeamViewScanDateToolTip"),
                    ViewUtils.DATETIME_FORMATTER.format(scanDateTime));
        }
    }
}
