/*
 * View contract for the scans tab, bound to a ScansTabModel. Callers push data and state into it:
 * table rows, sort and filter state, and full-scan status, timestamps, sources and visibility for
 * each of two tools. They also register Consumer callbacks that the view invokes on user actions
 * such as file double-clicks, reason clicks, column changes, cancels and retries.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.desktop.core.models.scans.FileScanInfo;
import com.telnovia.desktop.core.models.scans.ScansFilterState;
import com.telnovia.desktop.core.models.scans.ScansSortState;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

public interface ScansTabView extends PopoverDisplayingView<ScansTabModel> {
    boolean updateScansTabTable(Collection<FileScanInfo> scanInfoList);
    void setSortState(ScansSortState sortState);
    void hideWarningMessage();
    void setOnFileDoubleClickAction(Consumer<String> action);
    void setOnReasonClickAction(Consumer<ReasonActionData> action);
    void setCurrentFilterAction(Consumer<String> action);
    void setFilterState(ScansFilterState filterState);
    void setOnColumnsChanged(Consumer<List<ScansTabColumnState>> action);

    void updateCoverityFullScanStatus(FileScanInfo fileScanInfo);

    void updateBlackDuckFullScanStatus(FileScanInfo fileScanInfo);

    void updateCoverityFullScanTimestampText(String date, String time, boolean enableLink);

    /**
     * The Source type belongs to the controller-services FileScanInfo, not the models.scans
     * FileScanInfo imported above; they share a simple name, hence the qualified reference.
     */
    void updateCoverityFullScanSource(com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.Source source);

    void updateBlackDuckFullScanTimestampText(String date, String time, boolean enableLink);

    void updateBlackDuckFullScanSource(com.telnovia.sig.desktop.controller.services.analysis.FileScanInfo.Source source);

    void setCoverityFullScanCancelAction(Consumer<String> action);

    void setBlackDuckFullScanCancelAction(Consumer<String> action);

    /**
     * A Consumer<Void> can only be called with null, so retry callbacks carry no data.
     */
    void setCoverityFullScanRetryAction(Consumer<Void> action);

    void setBlackDuckFullScanRetryAction(Consumer<Void> action);

    void setSingleFileScanCancelAction(Consumer<String> action);

    void setSingleFileScanRetryAction(Consumer<Resource> action);

    void setVisibilityOfFullScanIconsAndResultsCoverity(boolean isVisible);

    void setVisibilityOfFullScanIconsAndResultsBlackDuck(boolean isVisible);

    boolean isScansTableEmpty();

    /**
     * Bundles the alert and scanned file path handed to the reason-click callback; both fields are
     * public and mutable.
     */
    public static class ReasonActionData {
        public NotificationMessage alert;
        public String scannedFilePath;

        public ReasonActionData(NotificationMessage alert, String scannedFilePath) {
            this.alert = alert;
            this.scannedFilePath = scannedFilePath;
        }
    }
}
