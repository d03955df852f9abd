/*
 * Mutable state for a scan-configuration dropdown: the map of configurations, the selected
 * configuration id, and a flag for whether any scan type is configured, each set on its own by its
 * setter.
 */
package com.telnovia.desktop.core.issues.models;

import com.telnovia.desktop.core.models.view.Model;

import java.util.Map;

public class ScanConfigDropdownModel implements Model {
    /**
     * Null until setScanConfigs runs; the map is stored and returned by reference.
     */
    private Map<String, String> scanConfigs;
    /**
     * Starts as an empty string, so the getter does not return null before a setter is called.
     */
    private String selectedScanConfigId = "";
    private boolean atLeastOneConfiguredScanType;

    public void setScanConfigs(Map<String, String> scanConfigs) {
        this.scanConfigs = scanConfigs;
    }

    public void setSelectedScanConfig(String scanConfigId) {
        this.selectedScanConfigId = scanConfigId;
    }

    public Map<String, String> getScanConfigMap() {
        return scanConfigs;
    }

    public String getSelectedScanConfig() {
        return selectedScanConfigId;
    }

    public void setAtLeastOneConfiguredScanType(boolean atLeastOneConfiguredScanType) {
        this.atLeastOneConfiguredScanType = atLeastOneConfiguredScanType;
    }

    public boolean getAtLeastOneConfiguredScanType() {
        return atLeastOneConfiguredScanType;
    }
}
