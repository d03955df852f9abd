/*
 * Declares the team issues view, an IssuesView of RemoteIssue. Table rows are not handed over as a
 * list. The view gets suppliers and a row-by-index function through setupIssueTableCallbacks, and
 * asks for rows as it needs them. Refresh, filter and status controls each have their own setters.
 * The source dropdown and the side panel's title come from outside and are attached.
 */
package com.telnovia.desktop.core.issues.views;

import com.telnovia.desktop.core.issues.models.RemoteFilterModel;
import com.telnovia.desktop.core.issues.models.SourceDropdownComponentModel;
import com.telnovia.desktop.core.issues.presenters.TeamViewPresenter;
import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.models.view.ColumnModel;
import com.telnovia.desktop.core.models.view.IssuesView;
import com.telnovia.desktop.core.models.view.SidePanelContentTypeEnum;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.JPanel;

public interface TeamView extends IssuesView<RemoteIssue> {
    /**
     * Refresh and cancel are registered together with their labels. setRefreshRunningState and
     * setCancelRefreshComplete later report the running state.
     */
    void setupRefreshButton(Runnable refreshAction, Runnable cancelAction, String refreshMessage, String cancelMessage);

    void setRefreshRunningState(boolean isRefreshing);

    void enableFilterIcon(RemoteFilterModel.FilterState filterState, long currentFilterId, String text);

    /**
     * rowCountFetcher and hasMoreResults give the size and paging state, dataFetcher maps a row
     * index to an issue, and fetchCompleted is the caller's hook when a fetch ends.
     */
    void setupIssueTableCallbacks(Supplier<Integer> rowCountFetcher, Supplier<Boolean> hasMoreResults, Function<Integer, RemoteIssue> dataFetcher, Runnable fetchCompleted);

    void setCancelRefreshComplete();

    void updateColumns(List<ColumnModel> data);

    /**
     * showButton decides whether buttonText appears beside the status text.
     */
    void setStatusText(String statusText, String buttonText, boolean showButton);

    void setStatusToolTip(String tooltip);

    void setStatusIcon(TeamViewPresenter.Status status);

    void setStatusLinkAction(Runnable statusLinkAction);

    void setFilterAction(Runnable openFilterOptions);

    void announceNewPageAvailable();

    void reloadTable();

    void setLastRefreshedText(String text);

    /**
     * The dropdown is built elsewhere and handed in ready-made.
     */
    void attachSourceSelectionComponent(DropdownOrButtonComponent<SourceDropdownComponentModel> sourceSelectionComponent);

    void setRefreshButtonEnabled(boolean enabled);

    void setDetailsContentTitle(JPanel titlePanel);

    void switchDetailsContent(SidePanelContentTypeEnum remoteDetails);
}
