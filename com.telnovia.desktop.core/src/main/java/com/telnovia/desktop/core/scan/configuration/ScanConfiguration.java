/*
 * Holds one scan configuration: its name, type, id, location and the list of groups that contain
 * its fields. Only the name can change after construction. copy builds a new list from each
 * group's own copy, while the type, id and location are shared.
 */
package com.telnovia.desktop.core.scan.configuration;

import java.util.ArrayList;
import java.util.List;

public class ScanConfiguration {
	private String name;
	private final ScanConfigType scanConfigType;
	private final List<ScanConfigurationGroup> groups;
	private final String id;
	private final String location;
	
	public ScanConfiguration(String name, ScanConfigType scanConfigType, List<ScanConfigurationGroup> groups, String id, String location) {
		this.name = name;
		this.scanConfigType = scanConfigType;
		this.groups = groups;
		this.id = id;
		this.location = location;
	}
	
	/**
	 * The default has a null type, an empty mutable group list and empty id and location.
	 */
	public static ScanConfiguration getDefault(String name) {
		return new ScanConfiguration(name, null, new ArrayList<>(), "", "");
	}
	
	public String getName() {
		return name;
	}

	public void setName(String newName) {
		name = newName;
	}

	public ScanConfigType getScanType(){
		return scanConfigType;
	}

	public List<ScanConfigurationGroup> getGroups(){
		return groups;
	}
	
	public String getId() {
		return id;
	}
	
	public ScanConfiguration copy() {
		ArrayList<ScanConfigurationGroup> copiedGroups = new ArrayList<>();
		for(ScanConfigurationGroup group : groups) {
			copiedGroups.add(group.copy());
		}
		return new ScanConfiguration(name, scanConfigType, copiedGroups, id, location);
	}
	
	public String getLocation() {
		return location;
	}
	
}
