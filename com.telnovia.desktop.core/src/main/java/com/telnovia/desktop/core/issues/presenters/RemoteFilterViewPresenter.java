/*
 * Drives the remote filter panel: it wires the view's close, apply and owner-search actions to
 * this presenter and keeps the chosen named filters in a RemoteFilterModel. refreshFilters swaps
 * in a new model, starts loading the current user on a background chain, and pushes the server
 * name, filter list and error text to the view on the main-thread chain. Applying copies the
 * view's filter list into the model and announces REMOTE_FILTERS_CHANGED through
 * PluginEventService, while closing announces HIDE_REMOTE_FILTERS. Owner searches run in the
 * background and come back through setOwnerFilterUsers.
 */
package com.telnovia.desktop.core.issues.presenters;

import com.telnovia.desktop.core.issues.models.NamedFilter;
import com.telnovia.desktop.core.issues.models.RemoteFilterModel;
import com.telnovia.desktop.core.issues.models.UserInfo;
import com.telnovia.desktop.core.issues.views.RemoteFilterView;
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
    public RemoteFilterViewPresenter(@NotNull ServiceProvider serviceProvider, @NotNull RemoteFilterView view, @NotNull RemoteFilterModel model) {
        super(serviceProvider, view, model);
        view.setCloseButtonAction(this::onCloseClicked);
        view.setApplyButtonAction(this::onApplyClicked);
        view.setOwnerFilterAction(this::onOwnerFilterDocumentChange);
    }

    public void refreshFilters(RemoteFilterModel model, String serverName) {
        // The model is set before retrieveCurrentUser so that the user lookup reads the new
        // model's configured source.
        setModel(model);
        retrieveCurrentUser();
        getView().ifPresent(view -> Fluent.beginOnMainThread()
                .then(() -> {
                    view.setServerName(serverName);
                    view.setFilterList(model.getFilterList());
                    view.setError(model.getErrorMessage());
                }));
    }

    public List<NamedFilter> getFilters() {
        // With no model, a new empty list is returned.
        return getModel().map(RemoteFilterModel::getFilterList)
                .orElse(new ArrayList<>());
    }

    public void onCloseClicked() {
        getServiceProvider().getService(PluginEventService.class)
                .notifyPluginEventListenersAsync(new RemoteFilterViewEvent(RemoteFilterViewEvent.EventType.HIDE_REMOTE_FILTERS), DefaultEventFilter.NO_FILTER);
    }

    public void onApplyClicked() {
        getView().ifPresent(view -> {
            List<NamedFilter> filters = view.getFilterList();
            getModel().ifPresent(model -> {
                // The view's list replaces the model's before the event is sent, so listeners that
                // read the filters through getFilters see the applied ones.
                model.setFilterList(filters);
                getServiceProvider().getService(PluginEventService.class)
                        .notifyPluginEventListenersAsync(new RemoteFilterViewEvent(RemoteFilterViewEvent.EventType.REMOTE_FILTERS_CHANGED), DefaultEventFilter.NO_FILTER);
            });
        });
    }

    public void onOwnerFilterDocumentChange(String searchText, Instant timeOfRequest) {
        getView().ifPresent(view -> {
            getModel().ifPresent(model -> {
                // A null or empty search text starts no lookup.
                if (searchText == null || searchText.isEmpty()) {
                    return;
                }
                Fluent.beginOnBackgroundThread().then(() -> {
                    // The request time travels with the query, and setOwnerFilterUsers passes the
                    // search text and time back to the view with the users. Each result list
                    // therefore carries the search text and time it answers.
                    getServiceProvider().getService(IssueFilterService.class)
                            .getUsers(model.getConfiguredSource(), searchText, timeOfRequest, this::setOwnerFilterUsers);
                });
            });
        });
    }

    public void setOwnerFilterUsers(IssueFilterServiceImpl.ControllerGetUsersResponse response) {
        getView().ifPresent(view -> {
            Fluent.beginOnMainThread().then(() -> {
                view.setUserList(response.getSearchText(), response.getTimeOfRequest(), response.getUsersList());
                // The error code and message are forwarded on each response together with the user
                // list.
                view.setUserError(response.getError().getCode(), response.getError().getMessage());
            });
        });
    }

    private void retrieveCurrentUser() {
        getModel().ifPresent(model -> {
            Fluent.beginOnBackgroundThread().then(() -> {
                getServiceProvider().getService(IssueFilterService.class).loadCurrentUser(model.getConfiguredSource(), this::setCurrentUser);
            });
        });
    }

    private void setCurrentUser(UserInfo currentUser) {
        getView().ifPresent(view -> {
            view.setCurrentUser(currentUser);
        });
    }

    public void showLoadingMessage() {
        getView().ifPresent(RemoteFilterView::showLoadingMessage);
    }
}
