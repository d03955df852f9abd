/*
 * Contract for the per-tab issue store. It lists events by file path, lists issues for all tabs or
 * one tab, lists file paths and groups issues by key. It replaces a tab's issues and reloads them
 * under a sort state and scan mode. It adjusts issue and event line numbers, refreshes event
 * markers in a file, and controls per tab whether a manual-mode reload is allowed.
 */
package com.telnovia.desktop.core.scan;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.issues.CodeEvent;
import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.models.scan.ScanMode;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IssueCoordinator {

    @NotNull
    ImmutableList<CodeEvent> getAllEvents(String filePath);

    @NotNull
    List<Issue> getAllIssues();

    @NotNull
    List<Issue> getAllIssues(@NotNull CodeSightIssuesTab tab);

    ListenableFuture<Boolean> requestReloadIssuesAsync(@Nullable IssuesSortState sortState, @NotNull ScanMode scanMode, @NotNull CodeSightIssuesTab tab);

    /**
     * Overload without a ScanMode argument; the mode it uses is left to the implementation.
     */
    ListenableFuture<Boolean> requestReloadIssuesAsync(@Nullable IssuesSortState sortState, @NotNull CodeSightIssuesTab tab);

    void setAllowManualModeIssueReload(@NotNull IssueReloadState issueReloadState, @NotNull CodeSightIssuesTab tab);

    Set<String> getAllFilePaths(@NotNull CodeSightIssuesTab tab);

    void updateIssueLineNumberAsync(@NotNull List<Issue> remainingIssues);

    void updateEventLineNumberAsync(@NotNull List<CodeEvent> remaingEvents);

    ListenableFuture<Void> setIssuesAsync(@NotNull List<? extends Issue> issues, @NotNull CodeSightIssuesTab tab);

    void updateEventMarkersInFileAsync(@NotNull String filePath);

    ImmutableListMultimap<String, Issue> getIssuesForTab(CodeSightIssuesTab codeSightIssuesTab);

    void updateOnProjectOpen(Boolean createIfDoesNotExist);

    /**
     * Passed to setAllowManualModeIssueReload per tab: ALLOW is the only permitting value, and
     * each of the three DENY_ values names a separate cause.
     */
    enum IssueReloadState {
        ALLOW,
        DENY_PLUGIN_LOADING,
        DENY_SCAN_RUNNING,
        DENY_LAST_SCAN_ERRORED
    }
}
