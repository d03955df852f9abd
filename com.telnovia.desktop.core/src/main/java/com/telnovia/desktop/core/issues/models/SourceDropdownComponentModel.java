/*
 * Mutable state for a source dropdown: the sources keyed by string, the selected source, the
 * active source id, and two flags for whether any server and any source are configured. Each value
 * is set on its own, and the flags are not derived from the map.
 */
package com.telnovia.desktop.core.issues.models;

import com.telnovia.desktop.core.models.view.Model;

import java.util.LinkedHashMap;
import java.util.Map;

public class SourceDropdownComponentModel implements Model {
    /**
     * Insertion-ordered by default, but setSources replaces it with the caller's map, and that
     * map's iteration order then applies.
     */
    private Map<String, ConfiguredSourceRow> sources = new LinkedHashMap<>();
    private boolean atLeastOneConfiguredServer;
    private boolean atLeastOneConfiguredSource;
    /**
     * Null until setSelectedSource is called, while activeSourceId starts as an empty string.
     */
    private ConfiguredSourceRow selectedSource;
    private String activeSourceId = "";

    public void setSources(Map<String, ConfiguredSourceRow> sources) {
        this.sources = sources;
    }

    public Map<String, ConfiguredSourceRow> getSources() {
        return sources;
    }

    public void setAtLeastOneConfiguredServer(boolean atLeastOneConfiguredServer) {
        this.atLeastOneConfiguredServer = atLeastOneConfiguredServer;
    }

    public void setAtLeastOneConfiguredSource(boolean atLeastOneConfiguredSource) {
        this.atLeastOneConfiguredSource = atLeastOneConfiguredSource;
    }

    public boolean atLeastOneConfiguredServer() {
        return atLeastOneConfiguredServer;
    }

    public boolean atLeastOneConfiguredSource() {
        return atLeastOneConfiguredSource;
    }

    public void setSelectedSource(ConfiguredSourceRow value) {
        this.selectedSource = value;
    }

    public ConfiguredSourceRow getSelectedSource() {
        return selectedSource;
    }

    public String getActiveSourceId() {
        return activeSourceId;
    }

    public void setActiveSourceId(String activeSourceId) {
        this.activeSourceId = activeSourceId;
    }
}
