/*
 * Row model pairing a server's name, URL and type with the source configured on it; the source may
 * be absent and can be replaced later. Static helpers turn a source or remote reference into a
 * breadcrumb path, copy a row, and compare rows by server name, URL and source while ignoring
 * server type.
 */
package com.telnovia.desktop.core.issues.models;

import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.sig.desktop.controller.ConfiguredSource;
import com.telnovia.sig.desktop.controller.RemoteReference;
import com.telnovia.sig.desktop.controller.ServerType;

import java.util.ArrayList;
import java.util.List;

public class ConfiguredSourceRow implements Model {
	private final String serverUrl;
	private final String serverName;
	private final ServerType serverType;
	private ConfiguredSource configuredSource;

	public ConfiguredSourceRow(ConfiguredSource src, ServerType serverType, String serverName, String serverUrl) {
		this.serverName = serverName;
		this.serverUrl = serverUrl;
		this.configuredSource = src;
		this.serverType = serverType;
	}
	/**
	 * Builds a row with no source yet. Until setConfiguredSource is called, getSourceName shows
	 * the no-source message and getSourceId returns an empty string.
	 */
	public ConfiguredSourceRow(ServerType serverType, String serverName, String serverUrl)
	{
		this(null, serverType,serverName, serverUrl);
	}

	public static String getSourceFullPath(ConfiguredSource configuredSource) {
		if (configuredSource == null) {
			return "";
		}

		return ConfiguredSourceRow.getSourceFullPath(configuredSource.getSource().getReference());
	}

	/**
	 * Walks from the reference up its parent chain, inserting each display name at the front so
	 * the root comes first. For example, a reference named Proj whose parent is Root yields "Root
	 * > Proj", and a null reference yields an empty string.
	 */
	public static String getSourceFullPath(RemoteReference remoteRef)	{
		if (remoteRef == null) {
			return "";
		}
		List<String> displayNames = new ArrayList<>();

		while (remoteRef != null) {
			displayNames.add(0, remoteRef.getInfo().getDisplayName());
			remoteRef = remoteRef.hasParent() ? remoteRef.getParent() : null;
		}

		String fullPath = String.join(" > ", displayNames);
		return fullPath;
	}

	/**
	 * The copy shares the same ConfiguredSource object as the original, so both rows point to one
	 * source until either calls setConfiguredSource.
	 */
	public static ConfiguredSourceRow clone(ConfiguredSourceRow source) {
		return new ConfiguredSourceRow(source.getConfiguredSource(), source.getServerType(), source.getServerName(), source.getServerUrl());
	}

	public ServerType getServerType() {
		return serverType;
	}

	public ConfiguredSource getConfiguredSource() {
		return configuredSource;
	}

	/**
	 * Two nulls are equal and a single null is not; server type takes no part in the comparison.
	 */
	public static boolean areEqual(ConfiguredSourceRow configuredSourceRow1, ConfiguredSourceRow configuredSourceRow2) {
		if (configuredSourceRow1 == null) {
			return configuredSourceRow2 == null;
		}
		else if (configuredSourceRow2 == null){
			return false;
		}

		if (configuredSourceRow1.getServerName().equals(configuredSourceRow2.getServerName())
				&& configuredSourceRow1.getServerUrl().equals(configuredSourceRow2.getServerUrl())
				&& configuredSourcesAreEqual(configuredSourceRow1.getConfiguredSource(), configuredSourceRow2.getConfiguredSource())) {
			return true;
		}

		return false;
	}

	/**
	 * Both null counts as equal; otherwise the first source's equals decides, and the result is
	 * false when only one side is null.
	 */
	private static boolean configuredSourcesAreEqual(ConfiguredSource configuredSource1, ConfiguredSource configuredSource2) {
		if ( (configuredSource1 == null && configuredSource2 == null) ||
				(configuredSource1 != null && configuredSource1.equals(configuredSource2))) {
			return true;
		}
		return false;
	}

	public String getServerName() {
		return serverName;
	}

	public String getSourceName()
	{
		return configuredSource != null ? ConfiguredSourceRow.getSourceFullPath(configuredSource)
						: Messages.getMessage("PreferencesSourcesNoSourceConfigured");
	}

	public void setConfiguredSource(ConfiguredSource selectedSource)
	{
		this.configuredSource = selectedSource;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public String getSourceId() {
		return configuredSource != null ? configuredSource.getId() : "";
	}
}
