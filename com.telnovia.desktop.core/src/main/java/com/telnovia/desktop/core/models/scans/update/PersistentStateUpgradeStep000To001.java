package com.telnovia.desktop.core.models.scans.update;

import com.telnovia.desktop.core.models.scans.PersistentState;
import com.telnovia.desktop.core.models.view.ScansTabModelImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Upgrade step from persistent state version 0 to version 1.
 * This step performs the following operations:
 * <ul>
 * <li>Renames {@link ScansTabModelImpl#COLUMN_REASON_DEPRECATED Reason (deprecated)} to
 * {@link ScansTabModelImpl#COLUMN_REASON Reason}</li>
 * <li>Renames {@link ScansTabModelImpl#COLUMN_SCAN_RESULT__DEPRECATED Scan Result (deprecated)} to
 * {@link ScansTabModelImpl#COLUMN_LAST_RESULT Last Result}</li>
 * <li>Add {@link ScansTabModelImpl#COLUMN_CURRENT_STATUS Current Status} column if missed</li>
 * <li>Add column with empty name if missed - for the retry action</li>
 * <li>Adjusts order for all remaining columns,
 * also accounts for the columns added by the previous operations</li>
 * <li>Update persistent state version to 1</li>
 * </ul>
 *
 */
public class PersistentStateUpgradeStep000To001 implements PersistentStateUpgradeStep {
    /**
     * Performs step described in the class documentation.
     *
     * @param scanState to update
     */
    @Override
    public void run(PersistentState scanState) {
        if (scanState == null) {
            return;
        }

        // The version is set before the null-columns check, so state without columns is still
        // marked as version 1.
        updateTargetVersion(scanState);

        List<PersistentState.ColumnState> scanStateColumnsState = scanState.columnStates;

        if (scanStateColumnsState == null) {
            return;
        }

        boolean hasColumnCurrentStatus = false;
        boolean hasColumnRetry = false;
        // Assumes sortField is non-null; a null value throws here.
        if (scanState.sortField.equals(ScansTabModelImpl.COLUMN_REASON_DEPRECATED)) {
            scanState.sortField = ScansTabModelImpl.COLUMN_REASON;
        } else if (scanState.sortField.equals(ScansTabModelImpl.COLUMN_SCAN_RESULT__DEPRECATED)) {
            scanState.sortField = ScansTabModelImpl.COLUMN_LAST_RESULT;
        }

        // Renames are applied in place on the existing column objects, before any early return
        // below.
        for (PersistentState.ColumnState column : scanStateColumnsState) {
            if (column.name.equals(ScansTabModelImpl.COLUMN_REASON_DEPRECATED)) {
                column.name = ScansTabModelImpl.COLUMN_REASON;
            } else if (column.name.equals(ScansTabModelImpl.COLUMN_SCAN_RESULT__DEPRECATED)) {
                column.name = ScansTabModelImpl.COLUMN_LAST_RESULT;
            } else if (column.name.equals(ScansTabModelImpl.COLUMN_CURRENT_STATUS)) {
                hasColumnCurrentStatus = true;
            } else if (column.name.isEmpty()) {
                hasColumnRetry = true;
            }
        }

        // When every order is zero or less, the saved orders carry no information and list
        // position is used instead.
        boolean isResortEntireList = true;
        for (PersistentState.ColumnState columnState : scanStateColumnsState) {
            if (columnState.order > 0) {
                isResortEntireList = false;
                break;
            }
        }

        // Both columns already exist, so renames are the only change and the orders stay as they
        // were.
        if (hasColumnCurrentStatus && hasColumnRetry) {
            return;
        }

        int numColumnsAdded = 0;
        List<PersistentState.ColumnState> newScanStateColumnsState = new ArrayList<>();
        if (!hasColumnCurrentStatus) {
            PersistentState.ColumnState currentStatusColumn = new PersistentState.ColumnState();
            currentStatusColumn.name = ScansTabModelImpl.COLUMN_CURRENT_STATUS;
            // The added columns take the first slots. With both added, existing columns shift by
            // 2, e.g. order 3 becomes 5.
            currentStatusColumn.order = 0;
            currentStatusColumn.width = 60;
            newScanStateColumnsState.add(currentStatusColumn);
            numColumnsAdded++;
        }

        if (!hasColumnRetry) {
            PersistentState.ColumnState retryColumn = new PersistentState.ColumnState();
            // An empty name marks the retry column, matching the isEmpty check above.
            retryColumn.name = "";
            retryColumn.order = 1;
            retryColumn.width = 40;
            newScanStateColumnsState.add(retryColumn);
            numColumnsAdded++;
        }

        for (int i = 0; i < scanStateColumnsState.size(); i++) {
            PersistentState.ColumnState col = scanStateColumnsState.get(i);
            // With isResortEntireList, a column at index 2 with one column added gets order 3.
            col.order = isResortEntireList ? i + numColumnsAdded : col.order + numColumnsAdded;
            newScanStateColumnsState.add(col);
        }
        scanState.columnStates = newScanStateColumnsState;
    }

    @Override
    public int getTargetVersion() {
        return 1;
    }

    private void updateTargetVersion(PersistentState scanState) {
        scanState.version = getTargetVersion();
    }

}
