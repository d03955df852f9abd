package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.scans.FileScanInfo;
import com.telnovia.desktop.core.models.scans.ScanLogFilterState;
import com.telnovia.desktop.core.models.scans.ScanLogSortState;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

/**
 * The connected platform's view that displays the scan log table.
 */
public interface ScanLogView extends PopoverDisplayingView<ScanLogModel> {
    /**
     * Populates the log table with the given {@link FileScanInfo} list.
     *
     * @param scanLog The list of {@link FileScanInfo} to populate the log table with.
     */
    void updateScanLogTable(Collection<FileScanInfo> scanLog);
    /**
     * Applies a sort state, such as ScanLogSortState.DEFAULT_SORT, to the table's displayed sort.
     */
    void setSortState(ScanLogSortState sortActionState);
    void hideWarningMessage();

    /**
     * Sets the action to be taken when a user double-clicks on a file in the scan log.
     *
     * @param onFileDoubleClickAction The action to be taken when a user double-clicks on a file in the scan log.
     */
    void setOnFileDoubleClickAction(Consumer<String> onFileDoubleClickAction);

    /**
     * Sets the action to be taken when a user clicks on a scan failure reason in the scan log.
     *
     * @param onReasonClickAction The action to be taken when a user clicks on a scan failure reason in the scan log.
     */
    void setOnReasonClickAction(Consumer<NotificationMessage> onReasonClickAction);

    /**
     * Sets the action to be taken when the filter is changed in the search box.
     *
     * @param filterAction the action to be taken when the filter is changed
     */
    void setCurrentFilterAction(Consumer<String> filterAction);

    /**
     * Sets the filter state of the model for the current filtered view to be rendered by the view
     *
     * @param filterState the current filter state (all items to be filtered) to be rendered by the view
     */
    void setFilterState(ScanLogFilterState filterState);

    /**
     * The consumer receives the column states after the user reorders or changes columns.
     */
    void setOnColumnsChanged(Consumer<List<ScanLogTableColumnState>> onColumnsChanged);
}
