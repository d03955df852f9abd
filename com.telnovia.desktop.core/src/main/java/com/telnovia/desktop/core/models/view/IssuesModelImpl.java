/*
 * Holds the issue list, the selected index, the sort callback and the column layout for an issues
 * table. updateIssues swaps in a new list and keeps the selection on the same issue by matching
 * issue IDs, falling back to -1 when that issue is gone. The navigation methods find the current
 * issue with indexOf, so they rely on Issue equality, and they wrap around at both ends. Column
 * header captions come from localized messages looked up once when the class loads.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.issues.IssuesSortState;
import com.telnovia.desktop.core.utils.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

public class IssuesModelImpl<TIssue extends Issue> implements IssuesModel<TIssue> {
    public static final String COLUMN_IMPACT = "";
    /**
     * These captions are resolved once at class initialization, so later changes to what Messages
     * returns do not reach them.
     */
    public static final String COLUMN_TYPE = Messages.getMessage("IssuesViewColumnType");
    public static final String SCA_COLUMN_TYPE = Messages.getMessage("BlackDuckIssuesColumnType");
    public static final String REMOTE_COLUMN_TYPE = Messages.getMessage("RemoteIssuesColumnType");
    public static final String COLUMN_LOCATION = Messages.getMessage("IssuesViewColumnLocation");
    public static final String COLUMN_FIRST_DETECTED = Messages.getMessage("IssuesViewColumnFirstDetected");
    public static final String COLUMN_DISMISSED_ON = Messages.getMessage("IssuesViewColumnDismissedOn");
    public static final String DOMAIN_COLUMN = Messages.getMessage("IssuesViewColumnDomain");

    private ArrayList<TIssue> issues = new ArrayList<>();
    /**
     * -1 means no selection; getIssue and getSelectedIssue return null for it.
     */
    private Integer selectedIssueIndex = -1;
    private Consumer<IssuesSortState> sortAction;
    private List<IssuesColumnState> columnsOrder;

    public IssuesModelImpl() {
        this(new ArrayList<>());
    }

    /**
     * Stores the given list reference itself, so later changes the caller makes to that list show
     * through getColumnsOrder.
     */
    public IssuesModelImpl(List<IssuesColumnState> columnsOrder) {
        this.columnsOrder = columnsOrder;
    }

    @Override
    public TIssue getIssue(int issueIndex) {
        // Out-of-range indexes, including the -1 no-selection value, give null instead of
        // throwing.
        if (issues == null || issueIndex < 0 || issueIndex >= issues.size()) {
            return null;
        }
        return issues.get(issueIndex);
    }

    @Override
    public void updateIssues(Collection<TIssue> updatedIssues) {
        // The selected issue's ID is captured before the list is replaced, because the old index
        // may point at a different issue in the new list.
        Issue selectedIssue = getIssue(getSelectedIssueIndex());
        String selectedId = (selectedIssue == null) ? null : selectedIssue.getIssueId();

        // Copies the incoming collection, so later changes to it do not affect the model.
        this.issues = new ArrayList<>(updatedIssues);

        // Linear search for the remembered ID. For example, if issue A was selected and the new
        // list is [B, A, C], the selection becomes 1. A null ID never matches, so the selection
        // clears.
        int selectedIndex = 0;
        boolean found = false;
        for (Issue issue : this.issues) {
            if (selectedId != null && selectedId.equals(issue.getIssueId())) {
                found = true;
                break;
            }

            selectedIndex++;
        }

        if (found) {
            this.selectedIssueIndex = selectedIndex;
        } else {
            this.selectedIssueIndex = -1;
        }
    }

    @Override
    public void setSortAction(Consumer<IssuesSortState> sortAction) {
        this.sortAction = sortAction;
    }

    @Override
    public Consumer<IssuesSortState> getSortAction() {
        return this.sortAction;
    }

    @Override
    public ArrayList<TIssue> getIssues() {
        // Returns the internal list, not a copy; updateIssues replaces this list rather than
        // changing it.
        return issues;
    }

    @Override
    public Issue getSelectedIssue() {
        return getIssue(selectedIssueIndex);
    }

    @Override
    public void selectNextIssue(Issue currentIssue) {
        // indexOf gives -1 for an issue that is not in the list, and the branch below then selects
        // index 0.
        int currentSelection = issues.indexOf(currentIssue);

        // Wraps past the end to the first issue: with 5 issues and the current one at 4, 5 <= 5
        // holds, so the selection becomes 0. On an empty list the index also becomes 0, which
        // getIssue treats as no issue.
        if (issues.size() <= currentSelection + 1) {
            selectedIssueIndex = 0;
        } else {
            selectedIssueIndex = currentSelection + 1;
        }
    }

    @Override
    public void selectPreviousIssue(Issue currentIssue) {
        // An issue not in the list gives -1, so the else branch stores -2, which getIssue treats
        // as out of range.
        int currentSelection = issues.indexOf(currentIssue);

        // Wraps from the first issue to the last: with 5 issues, 0 becomes 4. On an empty list
        // indexOf is -1, so this branch is not taken.
        if (currentSelection == 0) {
            selectedIssueIndex = issues.size() - 1;
        } else {
            selectedIssueIndex = currentSelection - 1;
        }
    }

    @Override
    public void selectIssue(Issue issue) {
        // Stores -1 when the issue is absent, which clears the selection.
        selectedIssueIndex = issues.indexOf(issue);
    }

    @Override
    public int getSelectedIssueIndex() {
        return selectedIssueIndex;
    }

    @Override
    public void setSelectedIssueIndex(int issue) {
        // No bounds check; an out-of-range value only makes getSelectedIssue return null.
        selectedIssueIndex = issue;
    }

    @Override
    public int getIssueIndex(Issue issue) {
        return issues.indexOf(issue);
    }

    @Override
    public void setColumnsOrder(List<IssuesColumnState> columnsOrder) {
        this.columnsOrder = columnsOrder;
    }

    @Override
    public List<IssuesColumnState> getColumnsOrder() {
        return columnsOrder;
    }
}
