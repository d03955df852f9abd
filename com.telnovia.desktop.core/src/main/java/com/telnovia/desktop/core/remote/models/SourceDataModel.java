/*
 * Bundles configured source rows, the available server types and the id of the active source
 * exactly as the constructor receives them; both lists are kept by reference.
 */
package com.telnovia.desktop.core.remote.models;

import com.telnovia.sig.desktop.controller.ServerType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class SourceDataModel {
    private final List<ConfiguredSourceRow> sources;
    private final List<ServerType> servers;
    private final String activeSourceId;

    public SourceDataModel() {
        // Starts with empty mutable lists and no active source id, so getActiveSourceId reports
        // null.
        this(new ArrayList<>(), new ArrayList<>(), null);
    }

    public SourceDataModel(List<ConfiguredSourceRow> sourceRows, List<ServerType> serverInfoResponses, String activeSourceId) {
        sources = sourceRows;
        servers = serverInfoResponses;
        this.activeSourceId = activeSourceId;
    }

    public List<ConfiguredSourceRow> getSources() {
        return sources;
    }

    public List<ServerType> getServers() {
        return servers;
    }

    @Nullable
    public String getActiveSourceId() {
        return activeSourceId;
    }
}
