/*
 * Contract for tracking and changing the selected issue per issues tab. It selects or refreshes an
 * issue, optionally opening its file, and steps to the next or previous issue, either plainly or
 * relative to a code event. It reads the selection as an id, an Issue or an IssueSelectionState,
 * and sets it with an explicit SelectionType.
 */
package com.telnovia.desktop.core.scan;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.issues.CodeEvent;
import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.issues.SelectionType;
import com.telnovia.desktop.core.models.scan.IssueSelectionState;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IssueSelectionService {
    /**
     * The issue parameter is nullable, so a null issue is an accepted input here.
     */
    @NotNull
    ListenableFuture<Void> selectIssueAsync(@Nullable Issue newlySelectedIssue, Boolean openFile, @NotNull CodeSightIssuesTab tab);

    void refreshSelectedIssueAsync(boolean openFile, @NotNull CodeSightIssuesTab tab);

    void selectNextIssue();

    void selectPreviousIssue();

    void selectNextIssue(CodeEvent selectedEvent);

    void selectPreviousIssue(CodeEvent selectedEvent);

    /**
     * A synchronous form of getSelectedIssueIdAsync below; both take the tab whose selection is
     * read.
     */
    String getSelectedIssueId(@NotNull CodeSightIssuesTab tab);

    IssueSelectionState getIssueSelectionState(@NotNull CodeSightIssuesTab tab);

    @NotNull
    ListenableFuture<String> getSelectedIssueIdAsync(CodeSightIssuesTab tab);

    boolean isSelectedMainEvent(CodeEvent closestOccurrence);

    /**
     * Separate from getSelectedIssue, which reads the same tab's selection without the "hard"
     * qualifier.
     */
    Issue getHardSelectedIssue(CodeSightIssuesTab codeSightIssuesTab);

    Issue getSelectedIssue(@NotNull CodeSightIssuesTab tab);

    void setSelectedIssue(Issue selectedIssue, CodeSightIssuesTab targetTab, SelectionType selectionType);
}
