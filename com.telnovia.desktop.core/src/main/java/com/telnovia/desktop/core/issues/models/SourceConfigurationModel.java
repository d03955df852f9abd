/*
 * Keeps two separate lists of source rows, current and persisted. Each setter rebuilds its list
 * from ConfiguredSourceRow.clone of every row passed in, and each getter returns its list
 * directly.
 */
package com.telnovia.desktop.core.issues.models;

import com.telnovia.desktop.core.models.view.Model;

import java.util.ArrayList;
import java.util.List;

public class SourceConfigurationModel implements Model {
    private List<ConfiguredSourceRow> currentSources = new ArrayList<>();
    private List<ConfiguredSourceRow> persistedSources = new ArrayList<>();

    /**
     * A fresh list is built on each call, so the caller's list object is never stored; the getter
     * still hands out this internal list.
     */
    public void setCurrentSources(List<ConfiguredSourceRow> sources) {
        currentSources = new ArrayList<>();
        for (final ConfiguredSourceRow source : sources) {
            currentSources.add(ConfiguredSourceRow.clone(source));
        }
    }

    public List<ConfiguredSourceRow> getCurrentSources() {
        return currentSources;
    }

    public void setPersistedSource(List<ConfiguredSourceRow> sources) {
        persistedSources = new ArrayList<>();
        for (final ConfiguredSourceRow source : sources) {
            persistedSources.add(ConfiguredSourceRow.clone(source));
        }
    }

    public List<ConfiguredSourceRow> getPersistedSources() {
        return persistedSources;
    }
}
