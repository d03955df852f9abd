/*
 * Keeps two lists of configured source rows, one for unsaved edits and one for the last persisted
 * state, and both start empty.
 */
package com.telnovia.desktop.core.remote.models;

import com.telnovia.desktop.core.models.view.Model;

import java.util.ArrayList;
import java.util.List;

public class SourceConfigurationModel implements Model {
    /**
     * List of sources that has been modified by user interaction but not persisted.
     */
    private List<ConfiguredSourceRow> currentSources = new ArrayList<>();
    /**
     * List of sources as they were last persisted.
     */
    private List<ConfiguredSourceRow> persistedSources = new ArrayList<>();

    /**
     * Builds a fresh list of ConfiguredSourceRow.clone results, so later additions or removals in
     * the caller's list leave this model unchanged; the getter returns the internal list itself.
     */
    public void setCurrentSources(List<ConfiguredSourceRow> sources) {
        currentSources = new ArrayList<>();
        for (ConfiguredSourceRow source : sources) {
            currentSources.add(ConfiguredSourceRow.clone(source));
        }
    }

    public List<ConfiguredSourceRow> getCurrentSources() {
        return currentSources;
    }

    /**
     * Copies the rows the same way as setCurrentSources, into the persisted list.
     */
    public void setPersistedSource(List<ConfiguredSourceRow> sources) {
        persistedSources = new ArrayList<>();
        for (ConfiguredSourceRow source : sources) {
            persistedSources.add(ConfiguredSourceRow.clone(source));
        }
    }

    public List<ConfiguredSourceRow> getPersistedSources() {
        return persistedSources;
    }
}
