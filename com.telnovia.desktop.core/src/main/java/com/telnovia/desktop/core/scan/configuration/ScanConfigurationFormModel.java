/*
 * Backs a scan configuration form by keeping two configurations. The original is the baseline, and
 * the modified one is a copy whose groups getGroups exposes for editing. Comparing the two, for
 * example with ScanConfigurationComparer, shows whether there are unsaved changes.
 */
package com.telnovia.desktop.core.scan.configuration;

import com.telnovia.desktop.core.models.view.Model;

import java.util.List;

public class ScanConfigurationFormModel implements Model {
	private final String key;
	private ScanConfiguration originalScanConfig;
	private final ScanConfiguration modifiedScanConfig;
	private final boolean formLoaded;

	public ScanConfigurationFormModel(String key, ScanConfiguration scanConfig, boolean formLoaded) {
		this.key = key;
		this.originalScanConfig = scanConfig;
		// The caller's object becomes the original and only the modified side is a copy, so form
		// edits never reach the caller's configuration.
		this.modifiedScanConfig = scanConfig.copy();
		this.formLoaded = formLoaded;
	}
	
	public List<ScanConfigurationGroup> getGroups() {
		return modifiedScanConfig.getGroups();
	}
	
	public boolean isFormLoaded() {
		return formLoaded;
	}
	
	public ScanConfiguration getModifiedScanConfig() {
		return modifiedScanConfig;
	}
	
	public ScanConfiguration getOriginalScanConfig() {
		return originalScanConfig;
	}

	//Sets the given scan config as the baseline for computing if there are unsaved changes
	public void setOriginalScanConfig(ScanConfiguration scanConfig) {
		// Copying means later changes to the passed object don't move the baseline.
		this.originalScanConfig = scanConfig.copy();
	}
	
	public String getKey() {
		return key;
	}
}
