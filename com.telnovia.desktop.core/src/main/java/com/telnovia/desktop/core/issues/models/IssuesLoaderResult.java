/*
 * Outcome of an issues load: a status of success, error or cancellation, with an error text, the
 * result columns and the scan date. The shortcut constructors fill the unused parts with an empty
 * string, an empty list and a null date.
 */
package com.telnovia.desktop.core.issues.models;

import com.telnovia.desktop.core.models.view.ColumnModel;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class IssuesLoaderResult {
	public enum LoadResultStatus
	{
		SUCCESS,
		ERROR,
		CANCELLED
	}

	private final LoadResultStatus status;
	private final String error;
	private final List<ColumnModel> columns;
	private final LocalDateTime scanDate;

	public IssuesLoaderResult(LoadResultStatus loadResultStatus) {
		this(loadResultStatus, "", new ArrayList<>(), null);
	}
	public IssuesLoaderResult(List<ColumnModel> columns, LocalDateTime scanDate) {
		this(LoadResultStatus.SUCCESS, "", columns, scanDate);
	}
	public IssuesLoaderResult(String error) {
		this(LoadResultStatus.ERROR, error, new ArrayList<>(), null);
	}

	public IssuesLoaderResult(LoadResultStatus status, String error, List<ColumnModel> columns, LocalDateTime scanDate) {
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
	 * Success has no predicate of its own; a result is successful when neither isCancelled nor
	 * isError holds.
	 */
	public boolean isCancelled() {
		if (status == LoadResultStatus.CANCELLED) {
			return true;
		}
		return false;
	}

	public boolean isError() {
		if (status == LoadResultStatus.ERROR) {
			return true;
		}
		return false;
	}

	public LocalDateTime getScanDate() {
		return scanDate;
	}
}
