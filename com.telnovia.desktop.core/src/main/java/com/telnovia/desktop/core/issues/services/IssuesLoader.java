package com.telnovia.desktop.core.issues.services;

import com.telnovia.desktop.core.issues.models.IssuesLoaderResult;
import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.models.scan.ScanModeV2;
import com.telnovia.desktop.core.models.scan.ScanType;
import com.telnovia.desktop.core.utils.observables.CancellationObservable;

import java.util.Collection;
import java.util.function.Consumer;

/**
 * Loads paged issues from Code Sight Engine.
 *
 * Implemented by AbstractIssuesLoader.
 */
public interface IssuesLoader {

    /**
     * Returns null when row is outside the loaded issues.
     */
    RemoteIssue getIssue(Integer row);

    boolean hasNextPage();

    int getLoadedIssuesCount();

    void loadNextPage(IssuesLoaderSource issueLoaderSource, Consumer<IssuesLoaderResult> onPageLoaded, CancellationObservable cancellationObservable);

    /**
     * Load the next page for the supplied scan type and scan mode.
     */
    void loadNextPage(ScanType scanType, ScanModeV2 scanMode, Consumer<IssuesLoaderResult> onPageLoaded, CancellationObservable cancellationObservable);

    /**
     * Call before reloading from the first page; it drops the loaded issues and cached filters.
     */
    void prepareReset();

    /**
     * Total reported by the engine for the latest page, which may be greater than the number
     * loaded so far.
     */
    int getTotalIssuesCount();

    Collection<RemoteIssue> getAllLoadedIssues();
}
