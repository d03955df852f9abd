package com.telnovia.desktop.core.models.settings.upgrade;

/**
 * One step of a settings migration, identified by the version it upgrades the settings to.
 */
public interface SettingsUpgradeStep {
    // The version that this step brings the settings to
    int getTargetVersion();

    // Perform the upgrade
    void run();
}
