/*
 * Contract for filtering a tab's issues and for fetching filter definitions, the current user and
 * matching users from a configured source. Two styles coexist: refreshIssueFilters,
 * loadCurrentUser and getUsers deliver results to a callback, while filterIssuesAsync and
 * getIssueFiltersAsync return futures.
 */
package com.telnovia.desktop.core.scan;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.issues.models.RemoteFilterModel;
import com.telnovia.desktop.core.issues.models.UserInfo;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.services.impl.IssueFilterServiceImpl;
import com.telnovia.sig.desktop.controller.ConfiguredSource;

import java.time.Instant;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public interface IssueFilterService {
    @NotNull
    ListenableFuture<Void> filterIssuesAsync(CodeSightIssuesTab codeSightIssuesTab);

    void refreshIssueFilters(ConfiguredSource controllerConfigContext, Consumer<RemoteFilterModel> callback);

    void loadCurrentUser(ConfiguredSource controllerConfigContext, Consumer<UserInfo> callback);

    /**
     * The response type is nested in IssueFilterServiceImpl, so this interface depends on that
     * implementation class.
     */
    void getUsers(ConfiguredSource controllerConfigContext, String query, Instant since, Consumer<IssueFilterServiceImpl.ControllerGetUsersResponse> consumer);

    ListenableFuture<RemoteFilterModel> getIssueFiltersAsync(ConfiguredSource controllerConfigContext);
}
