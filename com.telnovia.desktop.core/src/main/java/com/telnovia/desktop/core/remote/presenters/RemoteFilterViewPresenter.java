/*
 * Drives the remote filter panel. The constructor wires the close, apply and owner-search actions.
 * refreshFilters swaps in a new model, starts a background load of the current user and pushes the
 * server name, filter list and error onto the view on the main thread. Apply copies the view's
 * filter list into the model and then broadcasts REMOTE_FILTERS_CHANGED, while close broadcasts
 * HIDE_REMOTE_FILTERS. Owner search queries users on a background thread, and the results come
 * back through setOwnerFilterUsers.
 */
package com.telnovia.desktop.core.remote.presenters;

import com.telnovia.desktop.core.remote.models.NamedFilter;
import com.telnovia.desktop.core.remote.models.RemoteFilterModel;
import com.telnovia.desktop.core.remote.models.UserInfo;
import com.telnovia.desktop.core.remote.views.RemoteFilterView;
import com.telnovia.desktop.core.scan.IssueFilterService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.events.PluginEventService;
import com.telnovia.desktop.core.services.events.types.DefaultEventFilter;
import com.telnovia.desktop.core.services.events.types.remote.RemoteFilterViewEvent;
import com.telnovia.desktop.core.services.impl.IssueFilterServiceImpl;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RemoteFilterViewPresenter extends AbstractViewPresenter<RemoteFilterView, RemoteFilterModel> {
    public RemoteFilterViewPresenter(@NotNull final ServiceProvider serviceProvider, @NotNull final RemoteFilterView view, @NotNull final RemoteFilterModel model) {
        super(serviceProvider, view, model);
        // The view calls these handlers, so they are bound once per presenter.
        view.setCloseButtonAction(this::onCloseClicked);
        view.setApplyButtonAction(this::onApplyClicked);
        view.setOwnerFilterAction(this::onOwnerFilterDocumentChange);
    }

    public void refreshFilters(final RemoteFilterModel model, final String serverName) {
        // Must come before retrieveCurrentUser, which reads the configured source from the model
        // stored here.
        setModel(model);
        retrieveCurrentUser();
        // The view is filled from the passed model on the main thread.
        getView().ifPresent(view -> Fluent.beginOnMainThread().then(() -> {
            view.setServerName(serverName);
            view.setFilterList(model.getFilterList());
            view.setError(model.getErrorMessage());
        }));
    }

    public List<NamedFilter> getFilters() {
        // Without a model a fresh empty list is returned; changes to it are not kept anywhere.
        return getModel().map(RemoteFilterModel::getFilterList).orElse(new ArrayList<>());
    }

    public void onCloseClicked() {
        getServiceProvider().getService(PluginEventService.class)
                .notifyPluginEventListenersAsync(new RemoteFilterViewEvent(RemoteFilterViewEvent.EventType.HIDE_REMOTE_FILTERS), DefaultEventFilter.NO_FILTER);
    }

    /**
     * Needs both a view and a model; the model is updated before the event fires, so anything
     * reading getFilters afterwards sees the applied list.
     */
    public void onApplyClicked() {
        getView().ifPresent(view -> {
            final List<NamedFilter> filters = view.getFilterList();
            getModel().ifPresent(model -> {
                model.setFilterList(filters);
                getServiceProvider().getService(PluginEventService.class)
                        .notifyPluginEventListenersAsync(new RemoteFilterViewEvent(RemoteFilterViewEvent.EventType.REMOTE_FILTERS_CHANGED), DefaultEventFilter.NO_FILTER);
            });
        });
    }

    public void onOwnerFilterDocumentChange(final String searchText, final Instant timeOfRequest) {
        getView().ifPresent(view -> {
            getModel().ifPresent(model -> {
                // Null or empty search text sends no request.
                if (searchText != null && !searchText.isEmpty()) {
                    // The search text and request time go with the query and come back in the
                    // response, where both are handed to view.setUserList.
                    Fluent.beginOnBackgroundThread().then(() -> getServiceProvider().getService(IssueFilterService.class).getUsers(model.getConfiguredSource(), searchText, timeOfRequest, this::setOwnerFilterUsers));
                }
            });
        });
    }

    public void setOwnerFilterUsers(final IssueFilterServiceImpl.ControllerGetUsersResponse response) {
        getView().ifPresent(view -> Fluent.beginOnMainThread().then(() -> {
            view.setUserList(response.getSearchText(), response.getTimeOfRequest(), response.getUsersList());
            // The error code and message are set on every response, not only on failures.
            view.setUserError(response.getError().getCode(), response.getError().getMessage());
        }));
    }

    private void retrieveCurrentUser() {
        // Loads the user for the model's configured source off the main thread and delivers it to
        // setCurrentUser.
        getModel().ifPresent(model -> Fluent.beginOnBackgroundThread()
                .then(() -> getServiceProvider().getService(IssueFilterService.class).loadCurrentUser(model.getConfiguredSource(), this::setCurrentUser)));
    }

    /**
     * Passes the loaded user to the view unchanged.
     */
    private void setCurrentUser(final UserInfo currentUser) {
        getView().ifPresent(view -> view.setCurrentUser(currentUser));
    }

    public void showLoadingMessage() {
        getView().ifPresent(RemoteFilterView::showLoadingMessage);
    }
}
