/*
 * Creates, checks for and saves the plugin configuration file, and gets or sets its working
 * directory; the working-directory presenter saves right after setting it.
 */
package com.telnovia.desktop.core.services;

public interface PluginConfigurationService {
    boolean createPluginConfigurationFile();

    void savePluginConfigurationFile();

    void setWorkingDirectory(String workingDirectory);

    String getWorkingDirectory();

    String getWorkingDirectoryDesktopPath();

    boolean pluginConfigurationFileExists();
}
