package com.telnovia.desktop.core.remote.views;

import com.telnovia.desktop.core.models.view.View;
import com.telnovia.desktop.core.remote.models.SourceDropdownComponentModel;

import java.awt.Component;
import java.util.Map;
import java.util.function.Consumer;

public interface SourceDropdownComponent extends View<SourceDropdownComponentModel> {
    Component getRoot();

    void setOpenPreferencesAction(Runnable runnable);

    /**
     * The consumer receives the id of the chosen source.
     */
    void setSourceSelectedAction(Consumer<String> updateSelectedSource);

    void setEditSourcesText(String text);

    /**
     * Each map entry is one source shown in the dropdown. The iteration order of the map decides
     * the display order.
     */
    void updateSources(Map<String, String> configuredSources);

    void setButtonBehaviorEnabled(boolean enabled);

    void setMainText(String message);
}
