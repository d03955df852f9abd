package com.telnovia.desktop.core.remote.views;

import com.telnovia.desktop.core.models.view.View;
import com.telnovia.desktop.core.remote.models.SourceConfigurationModel;

import java.util.function.Consumer;

public interface SourcePreferencesView extends View<SourceConfigurationModel> {
    /**
     * The runnable opens the configuration referred to by the link text.
     */
    void setupDescriptionPanel(String generalBlackDuckTitle, String generalBlackDuckMessage, String generalBlackDuckLinkText, Runnable config);

    public void setupTableHeaders(String[] columnNames);

    /**
     * Each inner array is one table row, with values in the column order set by the headers.
     */
    public void updateSources(String[][] data);

    /**
     * The consumer receives the index of the row to edit.
     */
    void setupEditAction(Consumer<Integer> selectedRow);

    void doneLoadingSources();
}
