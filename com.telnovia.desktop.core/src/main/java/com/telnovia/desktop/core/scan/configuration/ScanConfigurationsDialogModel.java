/*
 * Tracks the scan configurations edited in the dialog, keyed by configuration key, each with a
 * state of PRE_EXISTING, NEW or DELETED. Deleting a new configuration removes it outright, while
 * deleting a pre-existing one only marks it. That way the three state filters can report which
 * configurations to delete, create and keep. After applying, removeDeletedConfigurations and
 * setConfigurationsToPreExisting reduce the map to a single set of existing entries. The model
 * also records the selected key and whether anything was applied.
 */
package com.telnovia.desktop.core.scan.configuration;

import com.telnovia.desktop.core.models.view.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ScanConfigurationsDialogModel implements Model {
    public enum ConfigState {
        PRE_EXISTING,
        NEW,
        DELETED
    }

    /**
     * Starts as a LinkedHashMap, so the list methods return configurations in insertion order;
     * setScanConfigurations can replace it with any HashMap, and that map's order then applies.
     */
    private HashMap<String, ScanConfigurationInformation> scanConfigurations = new LinkedHashMap<>();
    private boolean applied = false;
    private String selectedScanConfig = "";

    public ScanConfigurationsDialogModel() {
    }

    public void setScanConfigurations(HashMap<String, ScanConfigurationInformation> scanConfigurations) {
        this.scanConfigurations = scanConfigurations;
    }

    public void addScanConfiguration(ScanConfigurationInformation scanConfiguration) {
        scanConfigurations.put(scanConfiguration.getKey(), scanConfiguration);
    }

    /**
     * The key must be present: for an unknown key, get returns null and the call throws
     * NullPointerException. The same holds for the other key lookups here.
     */
    public ScanConfigurationFormView getScanConfigurationForm(String key) {
        return scanConfigurations.get(key).getForm();
    }

    // returns a list of all the modified configs
    public List<ScanConfiguration> getScanConfigurations() {
        // Includes every entry whatever its state, and gives each entry's modified configuration.
        return scanConfigurations.values().stream().map(ScanConfigurationInformation::getModel).map(ScanConfigurationFormModel::getModifiedScanConfig).collect(Collectors.toList());
    }

    // returns a list of all the pre existing configs
    public List<ScanConfiguration> getAppliedConfigurations() {
        return scanConfigurations.values().stream().filter(scanConfigurationInformation -> scanConfigurationInformation.getState() == ConfigState.PRE_EXISTING)
            .map(ScanConfigurationInformation::getModel).map(ScanConfigurationFormModel::getOriginalScanConfig).collect(Collectors.toList());
    }

    public List<ScanConfigurationFormPresenter> getScanConfigurationFormPresenters() {
        return scanConfigurations.values().stream().map(ScanConfigurationInformation::getPresenter).collect(Collectors.toList());
    }

    /**
     * For example, with A pre-existing and B new, deleting both leaves only A, marked DELETED, so
     * getDeletedConfigurations returns A's original configuration and B is never reported.
     */
    public void deleteScanConfiguration(String key) {
        ScanConfigurationInformation scanConfig = scanConfigurations.get(key);
        if (scanConfig.getState() == ConfigState.NEW) {
            scanConfigurations.remove(key);
        } else {
            scanConfig.setState(ConfigState.DELETED);
        }
    }

    public List<ScanConfiguration> getDeletedConfigurations() {
        return scanConfigurations.values().stream().filter(scanConfigurationInformation -> scanConfigurationInformation.getState() == ConfigState.DELETED)
            .map(ScanConfigurationInformation::getModel).map(ScanConfigurationFormModel::getOriginalScanConfig).collect(Collectors.toList());
    }

    public List<ScanConfiguration> getCreatedConfigurations() {
        return scanConfigurations.values().stream().filter(scanConfigurationInformation -> scanConfigurationInformation.getState() == ConfigState.NEW)
            .map(ScanConfigurationInformation::getModel).map(ScanConfigurationFormModel::getOriginalScanConfig).collect(Collectors.toList());
    }

    // get rid of deleted configurations from the map
    public void removeDeletedConfigurations() {
        // Keys are collected first and removed afterwards, since removing from the map while
        // iterating its entry set would throw ConcurrentModificationException.
        ArrayList<String> toDelete = new ArrayList<>();
        for (Map.Entry<String, ScanConfigurationInformation> scanConfigInfo: scanConfigurations.entrySet()) {
            if (scanConfigInfo.getValue().getState() == ConfigState.DELETED) {
                toDelete.add(scanConfigInfo.getKey());
            }
        }
        for (String key : toDelete) {
            scanConfigurations.remove(key);
        }
    }

    /**
     * Resets every entry in the map to PRE_EXISTING, whatever its current state.
     */
    public void setConfigurationsToPreExisting() {
        for (ScanConfigurationInformation scanConfigInfo: scanConfigurations.values()) {
            scanConfigInfo.setState(ConfigState.PRE_EXISTING);
        }
    }

    public ScanConfigurationFormModel getScanConfiguration(String key) {
        return scanConfigurations.get(key).getModel();
    }

    public ScanConfigurationFormPresenter getScanConfigurationPresenter(String key) {
        return scanConfigurations.get(key).getPresenter();
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    public boolean getApplied() {
        return applied;
    }

    public void setSelectedScanConfig(String selectedScanConfig) {
        this.selectedScanConfig = selectedScanConfig;
    }

    public String getSelectedScanConfig() {
        return this.selectedScanConfig;
    }
}
