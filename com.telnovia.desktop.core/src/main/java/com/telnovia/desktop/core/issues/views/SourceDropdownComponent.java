/*
 * Declares an AWT-based view contract for a source dropdown, bound to a
 * SourceDropdownComponentModel, through which callers register action callbacks and push texts and
 * source entries.
 */
package com.telnovia.desktop.core.issues.views;

import com.telnovia.desktop.core.issues.models.SourceDropdownComponentModel;
import com.telnovia.desktop.core.models.view.View;

import java.awt.Component;
import java.util.Map;
import java.util.function.Consumer;

public interface SourceDropdownComponent extends View<SourceDropdownComponentModel> {

    /**
     * Returns the AWT component that a parent container embeds.
     */
    Component getRoot();

    void setOpenPreferencesAction(Runnable action);

    void setSourceSelectedAction(Consumer<String> action);

    void setEditSourcesText(String text);

    /**
     * Sources arrive as String pairs in a Map, so each key appears once per update.
     */
    void updateSources(Map<String, String> sources);

    void setButtonBehaviorEnabled(boolean enabled);

    void setMainText(String text);

}
