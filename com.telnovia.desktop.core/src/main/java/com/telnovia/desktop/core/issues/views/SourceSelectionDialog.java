/*
 * Declares a paged, column-based source picker dialog. The caller sets column names, then fills
 * each column with string data, flagging the last page and whether a loading indicator stays.
 * Selection changes arrive as two integers, and next-page requests as one Integer.
 */
package com.telnovia.desktop.core.issues.views;

import com.telnovia.desktop.core.issues.models.SourceSelectionDialogModel;
import com.telnovia.desktop.core.models.view.DialogExitStatus;
import com.telnovia.desktop.core.models.view.View;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

public interface SourceSelectionDialog extends View<SourceSelectionDialogModel> {
    void setOnTableSelectionChanged(BiConsumer<Integer, Integer> onSelectionChanged);

    void setOnNextPageNeeded(Consumer<Integer> onNextPageNeeded);

    void showDialog();

    void updateColumns(String[] columnNames);

    void setLoadingColumn(int columnIndex);

    /**
     * isLast and enableLoadingIndicator let the caller say whether more data for this column may
     * still follow.
     */
    void updateColumnData(int columnIndex, String[] columnData, boolean isLast, boolean enableLoadingIndicator);

    void clearRows(Integer rootColumn);

    void setSelectedSourceLabel(String text);

    void setOkayButtonEnabled(boolean b);

    /**
     * The result is read after showDialog through DialogExitStatus.
     */
    DialogExitStatus getExitStatus();

    void setColumnError(int columnIndex, String errorText);
}
