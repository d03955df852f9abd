/*
 * Holds one server entry (name, type, URL) and the issue source configured for it; the source may
 * be absent and can be replaced later. Static helpers build a display path by walking a remote
 * reference up through its parents, copy a row, and compare two rows while allowing nulls.
 */
package com.telnovia.desktop.core.remote.models;

import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.sig.desktop.controller.ConfiguredSource;
import com.telnovia.sig.desktop.controller.RemoteReference;
import com.telnovia.sig.desktop.controller.ServerType;

import java.util.ArrayList;
import java.util.List;

public class ConfiguredSourceRow implements Model {
    private final String serverName;
    private final ServerType serverType;
    private final String serverUrl;
    /**
     * Only mutable field; null means no source is configured, which getSourceName turns into a
     * message and getSourceId into an empty string.
     */
    private ConfiguredSource configuredSource;

    public ConfiguredSourceRow(ConfiguredSource configuredSource,
                               ServerType serverType,
                               String serverName,
                               String serverUrl) {
        this.serverName = serverName;
        this.serverUrl = serverUrl;
        this.configuredSource = configuredSource;
        this.serverType = serverType;
    }
    public ConfiguredSourceRow(
            ServerType serverType,
            String serverName,
            String serverUrl) {
        // Builds a row with no configured source yet.
        this(null, serverType, serverName, serverUrl);
    }

    public static String getSourceFullPath(ConfiguredSource configuredSource) {
        if (configuredSource == null) {
            return "";
        }
        return getSourceFullPath(configuredSource.getSource().getReference());
    }

    /**
     * Walks from the given reference up through its parents, inserting each display name at the
     * front so the path reads root first; for example Branch with parent Project with parent Org
     * gives "Org > Project > Branch". A null reference gives an empty string.
     */
    public static String getSourceFullPath(RemoteReference remoteReference) {
        if (remoteReference == null) {
            return "";
        }

        List<String> fullSourcePathList = new ArrayList<>();
        RemoteReference workingReference = remoteReference;

        while (workingReference != null) {
            fullSourcePathList.add(0, workingReference.getInfo().getDisplayName());
            workingReference = workingReference.hasParent() ? workingReference.getParent() : null;
        }

        return String.join(" > ", fullSourcePathList);
    }

    /**
     * The copy holds the same ConfiguredSource object, but a later setConfiguredSource on one row
     * does not change the other.
     */
    public static ConfiguredSourceRow clone(ConfiguredSourceRow original) {
        return new ConfiguredSourceRow(original.getConfiguredSource(), original.getServerType(), original.getServerName(), original.getServerUrl());
    }

    public ServerType getServerType() {
        return serverType;
    }

    public ConfiguredSource getConfiguredSource() {
        return configuredSource;
    }

    /**
     * Two nulls are equal and one null is not. Otherwise name, URL and configured source are
     * compared; server type is not.
     */
    public static boolean areEqual(ConfiguredSourceRow lhs, ConfiguredSourceRow rhs) {
        if (lhs == null) {
            return rhs == null;
        }

        if (rhs == null) {
            return false;
        }

        return lhs.getServerName().equals(rhs.getServerName())
                && lhs.getServerUrl().equals(rhs.getServerUrl())
                && configuredSourcesAreEqual(lhs.getConfiguredSource(), rhs.getConfiguredSource());
    }

    private static boolean configuredSourcesAreEqual(ConfiguredSource lhs, ConfiguredSource rhs) {
        // Both null counts as equal; otherwise the protobuf message equals decides.
        return (lhs == null && rhs == null) || (lhs != null && lhs.equals(rhs));
    }

    public String getServerName() {
        return serverName;
    }

    public String getSourceName() {
        return configuredSource != null ? getSourceFullPath(configuredSource) : Messages.getMessage("PreferencesSourcesNoSourceConfigured");
    }

    public void setConfiguredSource(final ConfiguredSource configuredSource) {
        this.configuredSource = configuredSource;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getSourceId() {
        return configuredSource != null ? configuredSource.getId() : "";
    }
}
