/*
 * Holds the state of a source dropdown: sources keyed by string, flags for at least one configured
 * server and source, the selected row and the active source id. Each field is a plain
 * setter/getter pair with no checks between them. The flags and the selection are therefore not
 * derived from the map.
 */
package com.telnovia.desktop.core.remote.models;

import com.telnovia.desktop.core.models.view.Model;

import java.util.LinkedHashMap;
import java.util.Map;

public class SourceDropdownComponentModel implements Model {
    /**
     * setSources replaces this map wholesale and keeps the caller's map instead of copying it, so
     * the iteration order is whatever that map provides.
     */
    private Map<String, ConfiguredSourceRow> sources = new LinkedHashMap<>();
    private boolean atLeastOneConfiguredServer;
    private boolean atLeastOneConfiguredSource;
    private ConfiguredSourceRow selectedSource;
    /**
     * Starts as an empty string rather than null.
     */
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
