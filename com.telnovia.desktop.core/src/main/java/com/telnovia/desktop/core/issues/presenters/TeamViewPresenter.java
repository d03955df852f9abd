/*
 * Drives the team view, which pages remote issues for the selected source into a table, shows a
 * status line and manages server-side issue filters. The table pulls rows, page availability and
 * further pages through callbacks that all go to the IssuesLoader, and each loaded page comes back
 * through onNextPageLoaded. Plugin events for source changes, team view state and filter view
 * actions start the flows that cancel a running load, reload filters and restart paging with
 * refreshIssues. The currentStatus field is shared by every flow and selects which statusMap entry
 * updateStatus renders. Work moves between background and main threads through Fluent chains, and
 * view updates are made on the main thread.
 */
package com.telnovia.desktop.core.issues.presenters;

import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.controller.IssuesService;
import com.telnovia.desktop.core.issues.models.ConfiguredSourceRow;
import com.telnovia.desktop.core.issues.models.IssuesLoaderResult;
import com.telnovia.desktop.core.issues.models.NamedFilter;
import com.telnovia.desktop.core.issues.models.RemoteFilterModel;
import com.telnovia.desktop.core.issues.models.RemoteStatusModel;
import com.telnovia.desktop.core.issues.services.IssuesLoader;
import com.telnovia.desktop.core.issues.services.IssuesLoaderSource;
import com.telnovia.desktop.core.issues.views.TeamView;
import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.models.issues.SelectionType;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.models.utils.NotificationMessageUtils;
import com.telnovia.desktop.core.models.utils.ViewUtils;
import com.telnovia.desktop.core.models.view.IssuesColumnState;
import com.telnovia.desktop.core.models.view.IssuesModelImpl;
import com.telnovia.desktop.core.models.view.IssuesView;
import com.telnovia.desktop.core.models.view.SidePanelContentTypeEnum;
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
import com.telnovia.sig.desktop.controller.ServerType;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;
import com.telnovia.sig.desktop.controller.v1.services.issues.StoreIssueFiltersRequest;

import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.TemporalAccessor;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TimerTask;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class TeamViewPresenter extends AbstractIssuesViewPresenter<TeamView, RemoteIssue> {
  /**
   * Holds the paged issue data; the table callbacks and the model both read from it.
   */
  private final IssuesLoader issuesLoader;
  /**
   * Maps each Status to the text, tooltip and flags that updateStatus renders; populateStatusMap
   * fills it.
   */
  private final HashMap<Status, RemoteStatusModel> statusMap = new HashMap<>();
  private final SourceDropdownComponentPresenter dropdownPresenter;
  private final RemoteFilterViewPresenter remoteFilterViewPresenter;
  /**
   * Null until the first page result arrives, which keeps the last refreshed suffix empty until
   * then.
   */
  private Instant lastRefreshedTime = null;
  /**
   * Set while a page request is in flight so repeated getNextPage calls from the table are
   * ignored.
   */
  private boolean waitingForNextPage;
  /**
   * Replaced for each page request; cancelRefresh cancels whichever one is current.
   */
  private CancellationObservable cancellationObservable;
  private Status currentStatus = Status.INFO_ADD_SERVER;
  /**
   * Text of the last failed page load, shown by openErrorMessage.
   */
  private String errorMessage = "";
  private TemporalAccessor scanDateTime;
  /**
   * The source captured when filters or the active source last changed; reloadIssueFilters and the
   * filter icon read its server name from here.
   */
  private ConfiguredSourceRow source = null;
  /**
   * Last state received from TeamViewStateEvent, used to ignore repeated identical events.
   */
  private TeamViewStateEvent.TeamViewState currentTeamViewState;

  public TeamViewPresenter(@NotNull ServiceProvider serviceProvider, @NotNull TeamView view, @NotNull IssuesLoader remoteIssuesLoader) {
    super(serviceProvider, view, new IssuesModelImpl<>());
    this.issuesLoader = remoteIssuesLoader;

    // The task refreshes only the status line, because the elapsed last refreshed text changes as
    // time passes even when nothing else does.
    Timer timer = serviceProvider.getService(TimerProvider.class).createTimer();
    timer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
        //need to update periodically due to the last refreshed message changing
        TeamViewPresenter.this.updateStatus();
      }
    }, 30, 60 * 1000);
    // Filled here because updateStatus looks up every status in statusMap.
    populateStatusMap();
    view.setupRefreshButton(
      this::refreshIssues,
      this::cancelRefresh,
      Messages.getMessage("TeamViewRefreshTooltip"),
      Messages.getMessage("ManualScanCancelScan")
    );
    // Rows are not pushed into the view; the table asks for the row count, whether more pages
    // exist, single issues and the next page through these callbacks.
    view.setupIssueTableCallbacks(
      this::getRowCount,
      this::areMorePagesAvailable,
      this::getIssue,
      this::getNextPage
    );
    view.setStatusLinkAction(this::openErrorMessage);
    view.setFilterAction(this::showFilters);
    getServiceProvider().getService(PluginEventService.class).addPluginEventListener((SourceStateEventListener) e -> handleActiveSourceChange(), Set.of(SourceStateEventFilter.ACTIVE_CHANGED));
    getServiceProvider().getService(PluginEventService.class).addPluginEventListener((TeamViewStateEventListener) (e) -> handleStatusUpdate(e.getState()), DefaultEventFilter.NO_FILTER);
    getServiceProvider().getService(PluginEventService.class).addPluginEventListener((RemoteFilterViewEventListener) (e) -> handleFilterEvents(e.getEventType()), DefaultEventFilter.NO_FILTER);
    dropdownPresenter = serviceProvider.getService(UiComponentFactory.class).createSourceSelectionComponent(view);
    remoteFilterViewPresenter = serviceProvider.getService(UiComponentFactory.class).createRemoteFilterViewComponent(view);
  }

  /**
   * Opens the remote filter panel, and only when the dropdown has a source selected; the filters
   * are refetched each time it opens.
   */
  private void showFilters() {
    if (dropdownPresenter.getSelectedSource() != null) {
      reloadIssueFilters();
      switchDetailsContent(SidePanelContentTypeEnum.REMOTE_FILTER_VIEW);
      getView().ifPresent(IssuesView::resetScrollPane);
    }
  }

  /**
   * Event types other than these two are ignored.
   */
  private void handleFilterEvents(RemoteFilterViewEvent.EventType eventType) {
    switch (eventType) {
      case HIDE_REMOTE_FILTERS:
        switchDetailsContent(SidePanelContentTypeEnum.DETAIL_VIEW);
        break;
      case REMOTE_FILTERS_CHANGED:
        handleIssueFilterChange();
        break;
      default:
        break;
    }
  }

  /**
   * Saves the edited filters on the server for the current analysis context, refreshes the local
   * filter state and icon, and then restarts paging so the table reflects the new filters.
   */
  private void handleIssueFilterChange() {
    // Without filters nothing is saved or refreshed.
    if (remoteFilterViewPresenter.getFilters() == null) {
      return;
    }

    source = dropdownPresenter.getSelectedSource();

    Fluent.beginOnBackgroundThread().then(response -> {
      // A running refresh or page load is cancelled first so its result does not land in the table
      // after the filters have changed.
      if (currentStatus == Status.REFRESHING || currentStatus == Status.LOADING) {
        cancelRefresh();
      }
    })
      .then(() -> {
        IssuesService issueService = getServiceProvider().getService(ControllerClientService.class).getIssuesService()
          .orElse(null);

        // With no issues service available, the filters are not stored, but an immediate null
        // future keeps the rest of the chain going.
        if (issueService == null) {
          return Futures.immediateFuture(null);
        }

        AnalysisContext.Id contextId = getServiceProvider().getService(AnalysisContextService.class).getContextId();
        // Each NamedFilter is converted to its proto form and sent together with the source's
        // server type and the context id.
        StoreIssueFiltersRequest storeIssueFiltersRequest = StoreIssueFiltersRequest.newBuilder()
          .setServerType(source.getServerType())
          .setContextId(contextId)
          .addAllFilters(remoteFilterViewPresenter.getFilters().stream()
            .map(NamedFilter::toProto)
            .collect(Collectors.toList()))
          .build();
        return issueService.StoreIssueFilters(storeIssueFiltersRequest);
      })
      .then(() -> {
        getServiceProvider().getService(IssueFilterService.class).refreshIssueFilters(source.getConfiguredSource(), this::updateFilterIcon);
      })
      .then(this::refreshIssues);
  }

  /**
   * Maps the team view state to one of the info statuses; a state that matches the previous one
   * does nothing, and a state not handled in the switch leaves currentStatus as it was but still
   * redraws the status.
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
   * When the dropdown's source really changes, any running load is cancelled, filters are reloaded
   * for the new source, paging restarts and the side panel goes back to the detail view.
   */
  private void handleActiveSourceChange() {
    // The comparison goes through ConfiguredSourceRow.areEqual rather than reference equality, so
    // a repeated event for the same source does nothing.
    if (ConfiguredSourceRow.areEqual(dropdownPresenter.getSelectedSource(), source)) {
      return;
    }

    source = dropdownPresenter.getSelectedSource();
    Fluent.beginOnBackgroundThread()
      .then(() -> {
        if (currentStatus == Status.REFRESHING || currentStatus == Status.LOADING) {
          cancelRefresh();
        }
      })
      .then(() -> {
        // Filters exist only for a selected source, and reloadIssueFilters reads the source field.
        if (source != null) {
          reloadIssueFilters();
        }
      })
      .then(this::refreshIssues)
      .then(() -> {
        switchDetailsContent(SidePanelContentTypeEnum.DETAIL_VIEW);
      });
  }

  /**
   * Shows a loading message on the main thread, then fetches the filters for the source field in
   * the background; onFiltersLoaded receives the result.
   */
  private void reloadIssueFilters() {
    Fluent.beginOnMainThread().then(remoteFilterViewPresenter::showLoadingMessage);
    Fluent.beginOnBackgroundThread().then(() -> {
      getServiceProvider().getService(IssueFilterService.class).refreshIssueFilters(source.getConfiguredSource(), this::onFiltersLoaded);
    });
  }

  /**
   * Updates both the toolbar filter icon and the filter panel from the same model.
   */
  private void onFiltersLoaded(RemoteFilterModel model) {
    updateFilterIcon(model);
    remoteFilterViewPresenter.refreshFilters(model, source.getServerName());
  }

  /**
   * The icon shows the filter state, the active filter count and the server name of the current
   * source.
   */
  private void updateFilterIcon(RemoteFilterModel model) {
    Fluent.beginOnMainThread().then(() -> {
      getView().ifPresent(view -> view.enableFilterIcon(model.getFilterState(), model.getActiveFilterCount(), source.getServerName()));
    });
  }

  /**
   * The sort is requested asynchronously, and the loader is then reset so pages are fetched again
   * from the start.
   */
  @Override
  protected void sortIssues(IssuesSortState sortState) {
    getServiceProvider().getService(IssueSortService.class).sortIssuesAsync(sortState, CodeSightIssuesTab.TEAM_VIEW);
    refreshIssues();
  }

  /**
   * Issues reach the model from the loader in onNextPageLoaded, not through this method.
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
   * The team view is available without any entitlement check.
   */
  @Override
  protected boolean isEntitledForView() {
    return true;
  }

  @Override
  protected CodeSightIssuesTab getTab() {
    return CodeSightIssuesTab.TEAM_VIEW;
  }

  /**
   * Shows errorMessage from the last failed page load in an error popover; the constructor
   * registers this as the status link action, which goes with the link text that only the ERROR
   * entry supplies.
   */
  private void openErrorMessage() {
    NotificationMessage notificationMessage = new NotificationMessage(
      NotificationMessageUtils.newDefaultErrorNotificationMessage(
        Messages.getMessage("TeamViewErrorStatusLink"), errorMessage, Message.Severity.Error, false, false
      )
    );
    getView().ifPresent(view ->
      Threading.runOnMainThreadAsync((Function<Void, Void>) unused -> {
        getServiceProvider().getService(UiComponentFactory.class).showDefaultPopover(view, notificationMessage);
        view.showPopover();
        return null;
      })
    );
  }

  /**
   * Redraws the status line on the main thread from the statusMap entry for currentStatus; the
   * label suppliers are called here, so counts and dates are current at each redraw.
   */
  private void updateStatus() {
    getView().ifPresent(view ->
      Threading.runOnMainThreadAsync((Function<Void, Void>) unused -> {
        RemoteStatusModel statusModel = statusMap.get(currentStatus);
        view.setStatusToolTip(statusModel.getToolTip());
        view.setStatusIcon(currentStatus);
        view.setStatusText(
          statusModel.getLabelText(),
          statusModel.getLinkText(),
          statusModel.isItalicized()
        );
        view.setRefreshButtonEnabled(statusModel.isRefreshEnabled());
        // The elapsed time gets a leading space so it reads as a suffix of the label, and it is
        // omitted entirely before the first load.
        String lastRefreshedTime = this.lastRefreshedTime == null ? "" : " " + ViewUtils.getElapsedTimeUntilNow(
          Duration.between(this.lastRefreshedTime, Instant.now()));
        view.setLastRefreshedText(Messages.getMessage("TeamViewLastRefreshedLabel") + lastRefreshedTime);
        return null;
      })
    );
  }

  /**
   * Starts paging over from scratch: the loader is reset and the hard selection is cleared,
   * because rows from the old load are being replaced.
   */
  private void refreshIssues() {
    // Set before the first page is requested so getNextPage keeps showing refreshing rather than
    // loading more.
    currentStatus = Status.REFRESHING;
    issuesLoader.prepareReset();
    getServiceProvider().getService(IssueSelectionService.class).setSelectedIssue(null, CodeSightIssuesTab.TEAM_VIEW, SelectionType.HARD);

    // No page is loaded here; loading is left to getNextPage, the callback handed to the view.
    Fluent.beginOnMainThread().then(() -> {
      getView().ifPresent(view -> {
        view.setRefreshRunningState(true);
        view.reloadTable();
        updateStatus();
      });
    });
  }

  /**
   * The status shows cancelled at once, while the cancel signal goes to the observable of the most
   * recent page request on a background thread; the loader then reports the result through
   * onNextPageLoaded.
   */
  private void cancelRefresh() {
    currentStatus = Status.CANCELLED;
    updateStatus();
    Fluent.beginOnBackgroundThread().thenAsync(unused -> {
      cancellationObservable.cancel();
      return MoreFutures.immediateNull();
    });
  }

  /**
   * Requests one page from the loader for the source selected in the dropdown, which must not be
   * null here; the result arrives in onNextPageLoaded.
   */
  private void getNextPage() {
    if (waitingForNextPage) {
      return;
    }

    waitingForNextPage = true;
    cancellationObservable = new CancellationObservable();

    // Status REFRESHING is kept for the first page after a refresh, and any later page is shown as
    // loading more.
    if (currentStatus != Status.REFRESHING) {
      currentStatus = Status.LOADING;
    }
    updateStatus();
    Fluent.beginOnBackgroundThread().thenAsync(unused -> {
      // Column order is set for the current server type before the page is fetched.
      updateModelColumnState();
      issuesLoader.loadNextPage(
        new IssuesLoaderSource(dropdownPresenter.getSelectedSource().getConfiguredSource()),
        this::onNextPageLoaded,
        cancellationObservable
      );
      return MoreFutures.immediateNull();
    });
  }

  /**
   * Tells the view state service which server type is active, with UnknownServerType when no
   * source is selected, and applies that type's stored column order to the model.
   */
  private void updateModelColumnState() {
    IssuesViewStateService stateService = getServiceProvider().getService(IssuesViewStateService.class);
    ServerType serverType = Optional.ofNullable(dropdownPresenter.getSelectedSource()).map(ConfiguredSourceRow::getServerType).orElse(ServerType.UnknownServerType);
    stateService.setTeamViewServerType(serverType);

    getModel().ifPresent(issueModel -> {
      List<IssuesColumnState> teamViewColumnList = stateService.getTeamViewColumnList(serverType);
      issueModel.setColumnsOrder(teamViewColumnList);
    });
  }

  /**
   * Handles every page outcome on the main thread; the waiting flag, refresh time and running
   * state are reset in all three branches, so a failed or cancelled page still lets the next
   * request go through.
   */
  private void onNextPageLoaded(IssuesLoaderResult pageLoadResult) {
    Fluent.beginOnMainThread().then(() -> {
      getView().ifPresent(view -> {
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
          // Scan date, columns and sort state come from or are restored after a successful page
          // only; error and cancel keep the previous ones.
          scanDateTime = pageLoadResult.getScanDate();
          view.updateColumns(pageLoadResult.getColumns());
          view.setSortState(getServiceProvider().getService(IssueSortService.class).getLatestSortState(getTab()));
        }

        view.announceNewPageAvailable();
        // The model gets every issue loaded so far, not just the new page.
        getModel().ifPresent(model ->
          model.updateIssues(issuesLoader.getAllLoadedIssues())
        );
        updateStatus();
      });
    });
  }

  private RemoteIssue getIssue(Integer row) {
    return issuesLoader.getIssue(row);
  }

  private Boolean areMorePagesAvailable() {
    return issuesLoader.hasNextPage();
  }

  private Integer getRowCount() {
    return issuesLoader.getLoadedIssuesCount();
  }

  /**
   * Each status gets a label supplier, two flags, a tooltip supplier and a final flag; ERROR is
   * the only entry built with a second text supplier.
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
      true)
    );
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
    // For example, 50 loaded issues out of 200 fill arguments {0} and {1} of the message pattern
    // with 50 and 200; both counts are read at each redraw.
    statusMap.put(Status.SUCCESS, new RemoteStatusModel(
      () -> MessageFormat.format(
        Messages.getMessage("TeamViewDisplayingIssuesStatus"),
        issuesLoader.getLoadedIssuesCount(),
        issuesLoader.getTotalIssuesCount()
      ),
      false,
      this::getScanDateTooltip,
      true
    ));
    statusMap.put(Status.CANCELLED, new RemoteStatusModel(
      () -> Messages.getMessage("TeamViewCancelledStatus"),
      false,
      () -> "",
      true
    ));
    statusMap.put(Status.ERROR, new RemoteStatusModel(
      () -> Messages.getMessage("TeamViewErrorStatusLink"),
      () -> Messages.getMessage("TeamViewErrorStatusClickRefresh"),
      false,
      () -> "",
      true
    ));
  }

  /**
   * Empty until a successful page has set scanDateTime; after that the date is formatted with
   * ViewUtils.DATETIME_FORMATTER into the tooltip message.
   */
  private String getScanDateTooltip() {
    if (scanDateTime == null) {
      return "";
    }

    return MessageFormat.format(
      Messages.getMessage("TeamViewScanDateToolTip"),
      ViewUtils.DATETIME_FORMATTER.format(scanDateTime)
    );
  }

  @Override
  public void switchDetailsContent(SidePanelContentTypeEnum contentType) {
    getView().ifPresent(view -> view.switchDetailsContent(contentType));
  }

  /**
   * Column changes are saved per server type, with UnknownServerType when no source is selected,
   * and only while no refresh or page load is running.
   */
  @Override
  protected void updateColumnsList(List<IssuesColumnState> columnsList) {
    if (currentStatus != Status.LOADING && currentStatus != Status.REFRESHING) {
      getServiceProvider().getService(IssuesViewStateService.class).setTeamViewColumnList(columnsList,
        Optional.ofNullable(dropdownPresenter.getSelectedSource()).map(ConfiguredSourceRow::getServerType).orElse(ServerType.UnknownServerType));
    }
  }

  /**
   * The status line states: three info states set by team view state events, two in-progress
   * states for a full refresh and for further pages, and three outcomes of a page load.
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
}
