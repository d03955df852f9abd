/*
 * Describes the outcome of loading a page of issues: a status, error text, table columns and a
 * scan date. The shorter constructors fill in defaults. The status-only and error forms give an
 * empty column list and no scan date. The columns form is SUCCESS with an empty error.
 */
package com.telnovia.desktop.core.remote.models;

import com.telnovia.desktop.core.models.view.ColumnModel;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class IssuesLoaderResult {
    private final LoadResultStatus status;
    private final String error;
    private final List<ColumnModel> columns;
    private final LocalDateTime scanDate;

    public enum LoadResultStatus {
        SUCCESS,
        ERROR,
        CANCELLED
    }

    public IssuesLoaderResult(final LoadResultStatus status)
    {
        this(status, "", new ArrayList<>(), null);
    }

    public IssuesLoaderResult(final List<ColumnModel> columns, final LocalDateTime scanDate)
    {
        this(LoadResultStatus.SUCCESS, "", columns, scanDate);
    }

    public IssuesLoaderResult(final String error)
    {
        this(LoadResultStatus.ERROR, error, new ArrayList<>(), null);
    }

    public IssuesLoaderResult(final LoadResultStatus status, final String error, final List<ColumnModel> columns, final LocalDateTime scanDate) {
        this.status = status;
        this.error = error;
        this.columns = columns;
        this.scanDate = scanDate;
    }

    public List<ColumnModel> getColumns() {
        return columns;
    }

    public String getError() {
        return error;
    }

    /**
     * A SUCCESS result is neither cancelled nor an error; MyViewPresenter applies columns only in
     * that case.
     */
    public boolean isCancelled() {
        return status == LoadResultStatus.CANCELLED;
    }

    public boolean isError() {
        return status == LoadResultStatus.ERROR;
    }

    public LocalDateTime getScanDate() {
        return scanDate;
    }
}
