/*
 * Drives the scan log table. The constructor gives the model a sort callback and the saved column
 * order. initView seeds the view with the latest sort and filter states and wires its callbacks.
 * Sorting and filtering are handed to ScanLogSortService and ScanLogFilterService, and each
 * callback joins the returned future, so it blocks until that service finishes. Search text from
 * the view is kept in currentFilterString, which feeds both the filter state and the empty-table
 * warning. Column changes are written back to ScanLogStateService.
 */
package com.telnovia.desktop.core.scan.view;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.scans.FileScanInfo;
import com.telnovia.desktop.core.models.scans.ScanLogFilter;
import com.telnovia.desktop.core.models.scans.ScanLogFilterState;
import com.telnovia.desktop.core.models.scans.ScanLogSortState;
import com.telnovia.desktop.core.models.view.PopoverDisplayingView;
import com.telnovia.desktop.core.models.view.ScanLogModel;
import com.telnovia.desktop.core.models.view.ScanLogModelImpl;
import com.telnovia.desktop.core.models.view.ScanLogTableColumnState;
import com.telnovia.desktop.core.models.view.ScanLogView;
import com.telnovia.desktop.core.scan.ScanLogFilterService;
import com.telnovia.desktop.core.scan.ScanLogSortService;
import com.telnovia.desktop.core.services.EditorService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.UiComponentFactory;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.services.view.ScanLogStateService;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.services.analysis.FileScanInfoFilterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScanLogPresenter extends AbstractViewPresenter<ScanLogView, ScanLogModel> {
	private static com.telnovia.desktop.core.utils.log.CSLogger logger = Logger.getLogger(ScanLogView.class.getName());

	/**
	 * Holds the last search text from the view and is null until the first updateFilter call. It
	 * is read both when building the filter state and when showing the no-results warning.
	 */
	private String currentFilterString;

	public ScanLogPresenter(@NotNull ServiceProvider serviceProvider, @Nullable ScanLogView view) {
		super(serviceProvider, view, new ScanLogModelImpl());

		// Set in the constructor, so the model gets its sort callback and saved column order
		// whether or not a view is present.
		getModel().ifPresent(model -> {
			model.setSortAction(this::sortScanLog);
			model.setColumnsOrder(getServiceProvider().getService(ScanLogStateService.class).getScanLogColumnsList());
		});
	}

	@Override
	protected void initView(ScanLogModel model) {
		super.initView(model);

		getView().ifPresent(view -> {
			view.setSortState(getServiceProvider().getService(ScanLogSortService.class).getLatestSortState());
			view.setFilterState(getServiceProvider().getService(ScanLogFilterService.class).getLatestFilterState());

			view.setCurrentFilterAction(this::updateFilter);
			view.setOnFileDoubleClickAction(this::openFileAction);
			view.setOnReasonClickAction(this::openErrorAction);
			view.setOnColumnsChanged(this::updateColumnsList);
		});
	}

	public void hideErrorMessage() {
		getView().ifPresent(PopoverDisplayingView::hidePopover);
	}

	public void updateScanLogTable(@NotNull Collection<FileScanInfo> fileScanInfoItems) {
		getView().ifPresent(view -> {
			view.updateScanLogTable(fileScanInfoItems);

			// An empty collection, such as a search that matches nothing, shows the warning
			// component together with the current filter text. Any non-empty result hides the
			// warning instead.
			if (fileScanInfoItems.size() < 1) {
				getServiceProvider().getService(UiComponentFactory.class).setScanLogWarningComponent(view, currentFilterString);
			} else {
				view.hideWarningMessage();
			}
		});
	}

	private void sortScanLog(@NotNull ScanLogSortState sortState) {
		try {
			ScanLogSortService sortService = getServiceProvider().getService(ScanLogSortService.class);
			ListenableFuture<Void> sortAsync = sortService.sortScanLogAsync(sortState);
			// Blocks the calling thread until the async sort completes. A failure inside the sort
			// arrives as ExecutionException and is only logged, not rethrown.
			Threading.join(sortAsync);
		} catch (ExecutionException e) {
			logger.warn("Unexpected error sorting scan log table", e);
		}
	}

	private void openFileAction(String filePath) {
		getServiceProvider().getService(EditorService.class).openTextEditor(filePath, 1, false);
	}

	private void openErrorAction(NotificationMessage alert) {
		getView().ifPresent(view -> {
			// Show popover with corresponding details of error
			getServiceProvider().getService(UiComponentFactory.class).showDefaultPopover(view, alert);
			view.showPopover();
		});
	}

	private void updateFilter(String filter) {
		currentFilterString = filter;

		applyFilter();
	}

	private void applyFilter() {
		try {
			ScanLogFilterService scanLogFilterService = getServiceProvider().getService(ScanLogFilterService.class);
			ListenableFuture<Void> scanLogFilterAsync = scanLogFilterService.filterScanLogsAsync(createScanLogFilterState());
			// Blocks until filtering finishes. Errors are logged rather than rethrown, so the
			// view's filter callback returns normally.
			Threading.join(scanLogFilterAsync);
		} catch (ExecutionException e) {
			logger.error("Unexpected error filtering scan logs", e);
		}
	}

	private ScanLogFilterState createScanLogFilterState() {
		List<ScanLogFilter> filters = new ArrayList<>();

		// A null or empty search yields a ScanLogFilterState with an empty list. A text such as
		// "main" adds exactly one SearchFilterType filter.
		if (StringUtils.isNotEmpty(currentFilterString)) {
			filters.add(new ScanLogFilter(FileScanInfoFilterItem.FileScanInfoFilterType.SearchFilterType, currentFilterString));
		}

		return new ScanLogFilterState(filters);
	}

	private void updateColumnsList(List<ScanLogTableColumnState> columnsList) {
		// Stores the column layout the view reports. The constructor reads this list back as the
		// model's column order whenever a presenter is created.
		getServiceProvider().getService(ScanLogStateService.class).setScanLogColumnsList(columnsList);
	}
}
