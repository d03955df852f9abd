/*
 * Contract for asynchronously setting or clearing an issue's dismissed status along with a
 * comment, with a Boolean result.
 */
package com.telnovia.desktop.core.scan;

import com.google.common.util.concurrent.ListenableFuture;

public interface IssueTriageService {

    ListenableFuture<Boolean> setDismissedStatusAsync(String issueId, boolean dismissIssues, String comment);
}
