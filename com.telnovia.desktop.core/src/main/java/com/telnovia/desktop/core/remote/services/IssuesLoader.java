/*
 * Contract for a paged, row-indexed cache of remote issues. Callers prepare a reset, request pages
 * one after another for a configured source, and read loaded issues by row while the counts report
 * progress.
 */
package com.telnovia.desktop.core.remote.services;

import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.remote.models.IssuesLoaderResult;
import com.telnovia.desktop.core.utils.observables.CancellationObservable;
import com.telnovia.sig.desktop.controller.ConfiguredSource;

import java.util.Collection;
import java.util.function.Consumer;

public interface IssuesLoader {
    RemoteIssue getIssue(Integer row);

    boolean hasNextPage();

    int getLoadedIssuesCount();

    void loadNextPage(ConfiguredSource configuredSource, Consumer<IssuesLoaderResult> onPageLoaded, CancellationObservable cancellationObservable);

    void prepareReset();

    int getTotalIssuesCount();

    Collection<RemoteIssue> getAllLoadedIssues();
}
