/*
 * Holds three mutable strings for a popover: a user-level configuration location, a project-level
 * configuration location and a scan file path. Each is null until set, with plain getters and
 * setters and no validation.
 */
package com.telnovia.desktop.core.models.view;

/**
 * Default popover view model
 */
public class DefaultPopoverModel implements Model {

	private String userCoverityConfLocation;
	private String projectCoverityConfLocation;
	private String scanFilePath;

	public void setUserCoverityConfLocation(String userCoverityConfLocation) {
		this.userCoverityConfLocation = userCoverityConfLocation;
	}

	public String getUserCoverityConfLocation() {
		return this.userCoverityConfLocation;
	}

	public void setProjectCoverityConfLocation(String projectCoverityConfLocation) {
		this.projectCoverityConfLocation = projectCoverityConfLocation;
	}

	public String getProjectCoverityConfLocation() {
		return this.projectCoverityConfLocation;
	}

	public String getScanFilePath() {
		return scanFilePath;
	}

	public void setScanFilePath(String scanFilePath) {
		this.scanFilePath = scanFilePath;
	}
}
