/*
 * Defines a filter header that switches between an automatic scan mode and a manual one tied to a
 * historical scan. The list of historical scans is fetched through a supplied ListenableFuture,
 * and a chosen scan is passed back as a String.
 */
package com.telnovia.desktop.core.issues.views.myView;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.scan.HistoricalScan;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.View;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MyViewFilterHeader extends View<Model> {
    void setScanModeToAuto();

    /**
     * The scan may be null, so manual mode can be set with no historical scan chosen.
     */
    void setScanModeToManual(@Nullable HistoricalScan historicalScan);

    void setGetHistoricalScansCallback(Supplier<ListenableFuture<List<HistoricalScan>>> callback);

    void setHistoricalScanSelectedCallback(Consumer<String> callback);

    void updateSelectedHistoricalScanLink(@NotNull HistoricalScan historicalScan);

    void setNoHistoricalScansAvailable(String title, String message);

    void setHistoricalScanLoadingError(String title, String message);

    void setNewBackgroundScanAvailable();
}
