/*
 * An immutable holder for configured source rows, server types and the active source id, passed
 * around as one value.
 */
package com.telnovia.desktop.core.issues.models;

import com.telnovia.sig.desktop.controller.ServerType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class SourceDataModel {
    private final List<ConfiguredSourceRow> sources;
    private final List<ServerType> servers;
    private final String activeSourceId;

    /**
     * Starts with empty mutable lists and no active source, so getActiveSourceId returns null.
     */
    public SourceDataModel() {
        this(new ArrayList<>(), new ArrayList<>(), null);
    }

    public SourceDataModel(
            List<ConfiguredSourceRow> sourceRows,
            List<ServerType> serverInfoResponses,
            String activeSourceId
    ) {
        this.sources = sourceRows;
        this.servers = serverInfoResponses;
        this.activeSourceId = activeSourceId;
    }

    public List<ConfiguredSourceRow> getSources() {
        return sources;
    }

    public List<ServerType> getServers() {
        return servers;
    }

    /**
     * Null when no source is active, as with the no-argument constructor.
     */
    @Nullable
    public String getActiveSourceId() {
        return activeSourceId;
    }
}
