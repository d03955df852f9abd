/*
 * Declares the preferences table of configured sources. Headers and rows are plain string arrays,
 * and edit requests come back as an Integer through setupEditAction.
 */
package com.telnovia.desktop.core.issues.views;

import com.telnovia.desktop.core.issues.models.SourceConfigurationModel;
import com.telnovia.desktop.core.models.view.View;

import java.util.function.Consumer;

public interface SourcePreferencesView extends View<SourceConfigurationModel> {
    void setupDescriptionPanel(String title, String description, String buttonName, Runnable addSourceAction);

    void  setupTableHeaders(String[] headers);

    void updateSources(String[][] sources);

    void setupEditAction(Consumer<Integer> showEditDialog);

    /**
     * Loading completion is reported apart from updateSources.
     */
    void doneLoadingSources();
}
