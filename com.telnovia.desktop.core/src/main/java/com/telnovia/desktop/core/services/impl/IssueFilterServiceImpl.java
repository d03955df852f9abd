/*
 * Bridges the issues UI and the controller client: it reloads a tab's issues with that tab's
 * stored sort state, and it fetches the current user, a searched user list and the server's named
 * issue filters. Each fetch starts a Fluent chain with beginOnBackgroundThread and looks up its
 * controller service. It then builds a request stamped with the current analysis context id and
 * the source's server type, and maps the reply into a model that carries either data or an error.
 * The void methods wrap these futures and hand the mapped model to a consumer supplied by the
 * caller.
 */
package com.telnovia.desktop.core.services.impl;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.controller.IssuesService;
import com.telnovia.desktop.core.controller.UserService;
import com.telnovia.desktop.core.issues.models.NamedFilter;
import com.telnovia.desktop.core.issues.models.RemoteFilterModel;
import com.telnovia.desktop.core.issues.models.UserInfo;
import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.scan.IssueCoordinator;
import com.telnovia.desktop.core.scan.IssueFilterService;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.view.IssuesViewStateService;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.ProtoUtils;
import com.telnovia.sig.desktop.controller.ConfiguredSource;
import com.telnovia.sig.desktop.controller.services.analysis.AnalysisContext;
import com.telnovia.sig.desktop.controller.services.tool.Error;
import com.telnovia.sig.desktop.controller.services.users.GetCurrentUserRequest;
import com.telnovia.sig.desktop.controller.services.users.UsersRequest;
import com.telnovia.sig.desktop.controller.v1.services.issues.GetIssueFiltersRequest;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("rawtypes")
public class IssueFilterServiceImpl extends ProviderBase implements IssueFilterService {

    /**
     * Status code given to the filter model when no issues service is available, so there is no
     * reply at all; errors sent by the server keep their own code.
     */
    private static final int INTERNAL_SERVER_ERROR_CODE = 500;

    public IssueFilterServiceImpl(@NotNull final ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    @NotNull
    public ListenableFuture<Void> filterIssuesAsync(@NotNull final CodeSightIssuesTab tab) {
        // The sort state is read on the calling thread as soon as this method is called, before
        // the chain starts, so a sort change made afterwards does not affect this reload.
        final IssuesSortState sortState = getServiceProvider().getService(IssuesViewStateService.class).getIssuesSortState(tab);
        final IssueCoordinator issueCoordinator = getServiceProvider().getService(IssueCoordinator.class);
        // The reload future's value is dropped and replaced with a null Void, so callers learn
        // only when the reload finished.
        return Fluent
                .beginOnBackgroundThread()
                .thenAsync(ignored -> issueCoordinator.requestReloadIssuesAsync(sortState, tab))
                .thenAsync(ignored -> Futures.<Void>immediateFuture(null))
                .toFuture();
    }

    /**
     * Starts the lookup and returns at once; the future from transformAsync is not kept, so the
     * result reaches the caller only through the consumer.
     */
    @Override
    public void loadCurrentUser(
            final ConfiguredSource configuredSource,
            final Consumer<UserInfo> onCurrentUserAvailable
    ) {
        MoreFutures.transformAsync(
                getCurrentUser(configuredSource),
                user -> {
                    // The consumer gets whatever getCurrentUser produced, which is a UserInfo
                    // holding an error message rather than null when the service is missing or the
                    // server reports an error.
                    onCurrentUserAvailable.accept(user);
                    return MoreFutures.immediateNull();
                }
        );
    }

    /**
     * The mapping step turns every reply into a UserInfo: a converted user on success, otherwise
     * one built from an error message. configuredSource must be non-null, because the request step
     * reads its source's server type.
     */
    public ListenableFuture<UserInfo> getCurrentUser(final ConfiguredSource configuredSource) {
        return Fluent
                .beginOnBackgroundThread()
                .thenAsync(ignored ->
                {
                    final UserService userService =
                            getServiceProvider().getService(ControllerClientService.class).getUserService().orElse(null);
                    // With no user service, a null reply is passed on, and the next step turns it
                    // into an error UserInfo with a fixed message instead of failing the future.
                    if (userService == null) {
                        return Futures.immediateFuture(null);
                    }
                    GetCurrentUserRequest.Builder requestBuilder = GetCurrentUserRequest.newBuilder();
                    // Every request in this class carries the current analysis context id, read
                    // fresh on each call.
                    final AnalysisContext.Id contextId = getServiceProvider().getService(AnalysisContextService.class).getContextId();
                    requestBuilder.setContextId(contextId);
                    requestBuilder.setServerType(configuredSource.getSource().getServerType());
                    final GetCurrentUserRequest request = requestBuilder.build();
                    return userService.GetCurrentUser(request);
                })
                .then(response -> {
                    // A null reply and an error reported by the server both take the else branch;
                    // for example, a reply whose error message is "denied" yields new
                    // UserInfo("denied").
                    if (response != null && !response.hasError()) {
                        return ProtoUtils.convertUserInfo(response.getCurrentUserInfo());
                    } else {
                        Error error;
                        if (response == null) {
                            // This Error is built only for its message, so the null case and the
                            // server-error case produce the same shape of UserInfo.
                            error = Error.newBuilder().setMessage("Problem retrieving current user from the server").build();
                        } else {
                            error = response.getError();
                        }
                        return new UserInfo(error.getMessage());
                    }
                })
                .toFuture();
    }

    /**
     * Same pattern as loadCurrentUser. searchText and timeOfRequest are echoed in every response,
     * success or error, which lets the consumer tell which request a response answers when several
     * searches overlap.
     */
    @Override
    public void getUsers(
            final ConfiguredSource configuredSource,
            final String searchText,
            final Instant timeOfRequest,
            Consumer<ControllerGetUsersResponse> onUsersAvailable
    ) {
        MoreFutures.transformAsync(
                getUsers(configuredSource, searchText, timeOfRequest),
                user -> {
                    onUsersAvailable.accept(user);
                    return MoreFutures.immediateNull();
                }
        );
    }

    /**
     * As with the current-user lookup, a missing user service yields a null response here, which
     * is reported as an error-carrying response.
     */
    private ListenableFuture<ControllerGetUsersResponse> getUsers(
            final ConfiguredSource configuredSource,
            final String searchText,
            final Instant timeOfRequest
    ) {
        return Fluent
                .beginOnBackgroundThread()
                .thenAsync(ignored ->
                {
                    final UserService userService =
                            getServiceProvider().getService(ControllerClientService.class).getUserService().orElse(null);
                    if (userService == null) {
                        return Futures.immediateFuture(null);
                    }
                    UsersRequest.Builder requestBuilder = UsersRequest.newBuilder();
                    final AnalysisContext.Id contextId = getServiceProvider().getService(AnalysisContextService.class).getContextId();
                    requestBuilder.setContextId(contextId);
                    requestBuilder.setServerType(configuredSource.getSource().getServerType());
                    // The search text goes into the request's user filter unchanged; no trimming
                    // or length check is done here.
                    requestBuilder.setFilter(UsersRequest.UserFilter.newBuilder().setFilter(searchText).build());
                    UsersRequest request = requestBuilder.build();
                    return userService.GetUsers(request);
                })
                .then(response -> {
                    // There are three outcomes: no reply gives a fixed error and an empty list, a
                    // server error is passed through with an empty list, and success converts each
                    // user in the server's order.
                    if (response == null) {
                        Error error = Error.newBuilder().setMessage("Problem retrieving users from the server").build();
                        return new ControllerGetUsersResponse(searchText, timeOfRequest, error);
                    } else if (response.hasError()) {
                        return new ControllerGetUsersResponse(searchText, timeOfRequest, response.getError());
                    } else {
                        List<UserInfo> userInfos = new ArrayList<>();
                        response.getUsersList().forEach(user -> {
                            userInfos.add(ProtoUtils.convertUserInfo(user));
                        });
                        // On success the reply's getError() value is still passed along with the
                        // converted list, so the error field is filled in this branch too.
                        return new ControllerGetUsersResponse(searchText, timeOfRequest, userInfos, response.getError());
                    }
                })
                .toFuture();
    }

    /**
     * Wrapper over getIssueFiltersAsync that hands the resulting RemoteFilterModel, whether it
     * holds data or an error, to the consumer without keeping the future.
     */
    @Override
    public void refreshIssueFilters(ConfiguredSource configuredSource, Consumer<RemoteFilterModel> onFiltersLoaded) {
        MoreFutures.transformAsync(
                getIssueFiltersAsync(configuredSource),
                remoteFilterModel -> {
                    onFiltersLoaded.accept(remoteFilterModel);
                    return MoreFutures.immediateNull();
                }
        );
    }

    /**
     * Unlike the user requests, this request also names the source by its reference. Every result
     * model carries the configuredSource it was asked for.
     */
    @Override
    public ListenableFuture<RemoteFilterModel> getIssueFiltersAsync(ConfiguredSource configuredSource) {
        return Fluent
                .beginOnBackgroundThread()
                .thenAsync(ignored ->
                {
                    final IssuesService issueService =
                            getServiceProvider().getService(ControllerClientService.class).getIssuesService().orElse(null);
                    if (issueService == null) {
                        return Futures.immediateFuture(null);
                    }
                    final GetIssueFiltersRequest.Builder requestBuilder = GetIssueFiltersRequest.newBuilder();
                    final AnalysisContext.Id contextId = getServiceProvider().getService(AnalysisContextService.class).getContextId();
                    requestBuilder.setContextId(contextId);
                    requestBuilder.setServerType(configuredSource.getSource().getServerType());
                    requestBuilder.setSource(configuredSource.getSource().getReference());
                    final GetIssueFiltersRequest request = requestBuilder.build();
                    return issueService.GetIssueFilters(request);
                })
                .then(response ->
                {
                    RemoteFilterModel remoteFilterResponse;
                    // No issues service yields code 500 with the localized
                    // RemoteFilterInternalError message. A server error copies its own code and
                    // message. Success converts the filter list and passes a null error.
                    if (response == null) {
                        remoteFilterResponse =
                                new RemoteFilterModel(configuredSource, new RemoteFilterModel.Error(INTERNAL_SERVER_ERROR_CODE, Messages.getMessage("RemoteFilterInternalError")));
                    } else if (response.hasError()) {
                        remoteFilterResponse =
                                new RemoteFilterModel(configuredSource, new RemoteFilterModel.Error(response.getError().getCode(), response.getError().getMessage()));
                    } else {
                        final List<NamedFilter> namedFilters = ProtoUtils.convertNamedFilters(response.getFiltersList());
                        remoteFilterResponse = new RemoteFilterModel(configuredSource, namedFilters, null);
                    }
                    return remoteFilterResponse;
                })
                .toFuture();
    }

    /**
     * Result of a user search: either a user list or an error, plus the search text and request
     * time it answers. The list is stored and returned as given, without a copy.
     */
    public static class ControllerGetUsersResponse {

        private final Error error;

        private final List<UserInfo> users;

        private final String searchText;

        private final Instant timeOfRequest;

        /**
         * Form used when there is only an error; it supplies a fresh empty list, so getUsersList
         * is not null for failed searches.
         */
        public ControllerGetUsersResponse(String searchText, Instant timeOfRequest, Error error) {
            this(searchText, timeOfRequest, new ArrayList<>(), error);
        }

        public ControllerGetUsersResponse(
                String searchText,
                Instant timeOfRequest,
                List<UserInfo> users,
                Error error
        ) {
            this.users = users;
            this.searchText = searchText;
            this.error = error;
            this.timeOfRequest = timeOfRequest;
        }

        public List<UserInfo> getUsersList() {
            return users;
        }

        public Error getError() {
            return error;
        }

        public String getSearchText() {
            return searchText;
        }

        public Instant getTimeOfRequest() {
            return timeOfRequest;
        }

    }

}
