package com.telnovia.desktop.core.models.view;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * The connected platform's view that consists of its own navigation bar, which anchors two views that are being switched
 * between each other depending on the user's choice: the plug-in status view and the scan log view.
 */
public interface OverviewTabView extends View<Model> {
    /**
     * The consumer receives the pane the user picked, which lets the caller switch between the
     * plug-in and scan log sections.
     */
    void setOnNavigationPanelSelectionAction(@NotNull Consumer<OverviewPaneEnum> onNavigationPanelSelectionAction);
    void showScanLogSectionView();
    void showPluginSectionView();
    ScanLogView getScanLogView();
    PluginStatusView getPluginStatusView();
}
