/*
 * Declares the view side of the paged remote-issue table: it is given pull callbacks once, then
 * the presenter tells it when to reload rows and which columns to show.
 */
package com.telnovia.desktop.core.myview.views;

import com.telnovia.desktop.core.models.issues.RemoteIssue;
import com.telnovia.desktop.core.models.view.ColumnModel;
import com.telnovia.desktop.core.models.view.IssuesView;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

public interface MyView extends IssuesView<RemoteIssue> {
    void setupIssueTableCallbacks(Supplier<Integer> rowCount,
                                  Supplier<Boolean> morePagesAvailable,
                                  Function<Integer, RemoteIssue> issueGetter,
                                  Runnable nextPageRequester);

    void reloadTable();

    void updateColumns(final List<ColumnModel> columns);
}
