package com.telnovia.desktop.core.remote.views;

import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.models.view.ColumnModel;
import com.telnovia.desktop.core.models.view.IssuesView;
import com.telnovia.desktop.core.models.view.SidePanelContentTypeEnum;
import com.telnovia.desktop.core.remote.models.RemoteFilterModel;
import com.telnovia.desktop.core.remote.presenters.TeamViewPresenter;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.JPanel;

public interface TeamView extends IssuesView<RemoteIssue> {
    /**
     * The two texts label the button while it is idle and while a refresh is running. The cancel
     * action is used while the refresh is in progress.
     */
    void setupRefreshButton(Runnable onRefresh, Runnable onCancel, String refreshText, String refreshInProgressText);

    void setRefreshRunningState(boolean b);

    /**
     * The filter state and the count of named filter values drive the icon. The disabled text
     * explains why filtering is not available.
     */
    void enableFilterIcon(RemoteFilterModel.FilterState hasFilter, long namedFilterValuesCount, String disabledText);

    /**
     * The table pulls rows lazily through these suppliers. It calls the page request when the last
     * loaded row is reached and another page is available.
     */
    void setupIssueTableCallbacks(Supplier<Integer> getIssueTableRowCount, Supplier<Boolean> isNextPageAvailable, Function<Integer, RemoteIssue> getRemoteIssue, Runnable requestNextRemoteIssuePage);

    /**
     * Returns the refresh button to idle after a cancel has finished.
     */
    void setCancelRefreshComplete();

    void updateColumns(List<ColumnModel> columns);

    void setStatusText(String text, String linkText, boolean linkVisible);

    void setStatusToolTip(String text);

    void setStatusIcon(TeamViewPresenter.Status downloadingStatus);

    void setStatusLinkAction(Runnable runnable);

    void setFilterAction(Runnable runnable);

    /**
     * Tells the table that more rows are ready without rebuilding it, while reloadTable redraws it
     * completely.
     */
    void announceNewPageAvailable();

    void reloadTable();

    void setLastRefreshedText(String lastRefresh);

    void attachSourceSelectionComponent(SourceDropdownComponent sourceDropdownComponent);

    /**
     * The parameter is named for whether a source is configured, since a refresh is only possible
     * with one.
     */
    void setRefreshButtonEnabled(boolean hasSource);

    void setDetailsContentTitle(JPanel titlePanel);

    void switchDetailsContent(SidePanelContentTypeEnum contentType);
}
