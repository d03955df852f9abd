/*
 * Holds the automatic scanning settings: one IDE-wide switch plus a set of project paths with
 * scanning turned off. A project therefore counts as enabled unless its path is in that set.
 */
package com.telnovia.desktop.core.models.scanning;

import com.telnovia.desktop.core.models.view.Model;

import java.util.HashSet;

public class AutomaticScanningState implements Model {

    private boolean automaticScanningEnabledForIDE;
    private HashSet<String> projectsWithAutomaticScanningDisabled;

    public AutomaticScanningState() {
        automaticScanningEnabledForIDE = true;
        projectsWithAutomaticScanningDisabled = new HashSet<String>();
    }

    /**
     * Copies the set, so later changes to one state do not reach the other.
     */
    public AutomaticScanningState(AutomaticScanningState other) {
        automaticScanningEnabledForIDE = other.isAutomaticScanningEnabledForIDE();
        projectsWithAutomaticScanningDisabled = new HashSet<String>(other.getProjectsWithAutomaticScanningDisabled());
    }

    /**
     * Keeps the given set itself, not a copy, so changes made through either side are shared.
     */
    public AutomaticScanningState(boolean ideScanning, HashSet<String> disabledProjects) {
        automaticScanningEnabledForIDE = ideScanning;
        projectsWithAutomaticScanningDisabled = disabledProjects;
    }

    public boolean isAutomaticScanningEnabledForIDE() {
        return automaticScanningEnabledForIDE;
    }

    public void setAutomaticScanningEnabledForIDE(boolean enabled) {
        automaticScanningEnabledForIDE = enabled;
    }

    public boolean isScanningEnabledForProject(String projectPath) {
        return !projectsWithAutomaticScanningDisabled.contains(projectPath);
    }

    /**
     * Repeated calls with the same value leave the set unchanged.
     */
    public void setScanningStateForProject(String projectPath, boolean enabled) {
        if (enabled) {
            projectsWithAutomaticScanningDisabled.remove(projectPath);
        } else {
            projectsWithAutomaticScanningDisabled.add(projectPath);
        }
    }

    /**
     * Returns the live set, so changes made through it alter this state.
     */
    public HashSet<String> getProjectsWithAutomaticScanningDisabled() {
        return projectsWithAutomaticScanningDisabled;
    }
}
