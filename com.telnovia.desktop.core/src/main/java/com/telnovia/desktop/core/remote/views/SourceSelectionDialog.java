package com.telnovia.desktop.core.remote.views;

import com.telnovia.desktop.core.models.view.View;
import com.telnovia.desktop.core.remote.models.SourceSelectionDialogModel;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

public interface SourceSelectionDialog extends View<SourceSelectionDialogModel> {
    /**
     * The listener receives the column and row of the new selection.
     */
    void setOnTableSelectionChanged(BiConsumer<Integer, Integer> listener);

    /**
     * Asks for more data for the given column when it scrolls past the loaded page.
     */
    void setOnNextPageNeeded(Consumer<Integer> listener);

    void showDialog();

    void updateColumns(String[] names);

    void setLoadingColumn(int col);

    /**
     * Replaces one column's data. The flags say whether a further page can be requested and
     * whether only part of the list is shown.
     */
    void updateColumnData(int col, String[] data, boolean nextPageAvailable, boolean displayedPartialList);

    /**
     * Removes the rows from the given row onward.
     */
    void clearRows(Integer startingRow);

    void setSelectedSourceLabel(String text);

    void setOkayButtonEnabled(boolean enabled);

    enum ExitStatus {OK, CANCEL}

    /**
     * Read after showDialog to tell whether the user confirmed with OK or cancelled.
     */
    ExitStatus getExitStatus();

    void setColumnError(int col, String message);
}
