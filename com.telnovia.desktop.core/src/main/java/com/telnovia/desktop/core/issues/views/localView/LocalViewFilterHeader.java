/*
 * Declares the header above the local issues table. It switches between automatic scanning and a
 * chosen historical scan, and holds a user search box. Historical scans are fetched asynchronously
 * through a supplier of a Guava ListenableFuture. Selection, scan-details clicks and search text
 * changes come back as String callbacks. The remaining setters put the header into states such as
 * a running manual scan, no scans, a load error or a new background scan.
 */
package com.telnovia.desktop.core.issues.views.localView;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.scan.HistoricalScan;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.View;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LocalViewFilterHeader extends View<Model> {
    void setGetHistoricalScansCallback(Supplier<ListenableFuture<List<HistoricalScan>>> callback);
    void setHistoricalScanSelectedCallback(Consumer<String> callback);
    void setOnScanDetailsLinkClickedCallback(Consumer<String> callback);
    void setOnUserSearchStringChangedCallback(Consumer<String> callback);

    void setScanModeToAuto();
    /**
     * The scan may be null here, while updateSelectedHistoricalScanLink requires a non-null one.
     */
    void setScanModeToManual(final @Nullable HistoricalScan scan);

    void updateSelectedHistoricalScanLink(final @NotNull HistoricalScan historicalScan);
    void setManualScanRunning(String message, String runningLabel, boolean canceling);
    void setNoHistoricalScansAvailable(String title, String label);
    void setHistoricalScanLoadingError(String title, String label);
    void setNewBackgroundScanAvailable(String label);

    void setUserSearchString(String filterText);
    void setUserSearchToolTip(String userFilterToolTip);
    void setUserSearchBoxEnabled(boolean enabled);
}
