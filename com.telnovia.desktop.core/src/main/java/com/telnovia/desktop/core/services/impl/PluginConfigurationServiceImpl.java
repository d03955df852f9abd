/*
 * Keeps plugin settings as JSON in code_sight_plugin.json under the default home path from
 * EnvironmentUtils. The service is shared through a static instance that is created lazily and can
 * be replaced with setInstance. Setters stage settings in an in-memory map, and the settings reach
 * disk only when savePluginConfigurationFile rewrites the whole file from that map. Reads go
 * straight to the file, so getWorkingDirectory reflects the last save rather than a value set
 * since then. Each save ends by asking Logger to refresh its output file location.
 */
package com.telnovia.desktop.core.services.impl;

import com.google.common.base.Strings;
import com.telnovia.desktop.core.services.PluginConfigurationService;
import com.telnovia.desktop.core.utils.EnvironmentUtils;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import vendor.com.google.gson.Gson;
import vendor.com.google.gson.GsonBuilder;
import vendor.com.google.gson.JsonObject;
import vendor.com.google.gson.JsonParser;

public class PluginConfigurationServiceImpl implements PluginConfigurationService {
    private final CSLogger logger;
    private final String pluginConfigurationFullPath;
    /**
     * Starts empty for each instance and is never loaded from disk, so a save writes only keys set
     * on this instance. A stored workingDirectory is dropped unless it was set again.
     */
    private final Map<String, Object> configMap;
    private static PluginConfigurationService instance;

    /**
     * Creates the instance on the first call if none was set; later calls return that same object
     * until setInstance swaps it.
     */
    public static PluginConfigurationService getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new PluginConfigurationServiceImpl();
            return instance;
        }
    }

    private PluginConfigurationServiceImpl() {
        logger = Logger.getLogger(getClass());
        pluginConfigurationFullPath = buildPluginConfigurationFullPath();
        configMap = new HashMap<>();
    }

    @Override
    public boolean createPluginConfigurationFile() {

        try {
            boolean isFileCreated;
            // Files.createDirectory creates only the last directory level. If a parent is missing
            // it throws IOException, which is logged, and the method returns false.
            Path synopsysHomePath = Paths.get(EnvironmentUtils.getDefaultSynopsysHomePath());

            File currentFile = new File(synopsysHomePath.toString());
            if (!currentFile.exists()) {
                Files.createDirectory(synopsysHomePath);
            }

            // createNewFile returns false when the file already exists, so false here does not by
            // itself mean an error.
            isFileCreated = new File(pluginConfigurationFullPath).createNewFile();

            return isFileCreated;
        } catch (IOException e) {
            logger.error("Error creating Code Sight plugin configuration file 'code_sight_plugin.json' at " + pluginConfigurationFullPath, e);
            return false;
        }

    }

    @Override
    public void savePluginConfigurationFile() {
        boolean hasConfigFile = pluginConfigurationFileExists();
        if (!hasConfigFile) {
            // The result is ignored; newBufferedWriter below creates the file anyway once the
            // directory exists.
            createPluginConfigurationFile();
        }

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        // The default open options truncate an existing file, so the JSON replaces the file's
        // whole content.
        try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(pluginConfigurationFullPath))) {
            writer.write(gson.toJson(configMap));
            writer.flush();
        } catch (Exception e) {
            logger.error("Error saving Code Sight plugin configuration file", e);
        } finally {
            // Runs after both success and failure, so the logger's output location is refreshed on
            // every save attempt.
            Logger.updateLoggingOutputFileLocation();
        }
    }

    @Override
    public void setWorkingDirectory(String path) {
        configMap.put("workingDirectory", path);
    }

    @Override
    public String getWorkingDirectory() {
        String workingDirectoryPath = "";
        boolean hasConfigFile = pluginConfigurationFileExists();
        if (hasConfigFile) {
            try {
                Reader reader = Files.newBufferedReader(Paths.get(pluginConfigurationFullPath));
                JsonObject parser = JsonParser.parseReader(reader).getAsJsonObject();
                // If the key is absent, get returns null and getAsString throws; the catch logs
                // this and the method returns the empty string. A file that is not a JSON object
                // ends the same way.
                String path = parser.get("workingDirectory").getAsString();
                // Paths.get rewrites the stored text in the platform's separator form; for
                // example, "a/b" becomes "a\b" on Windows.
                workingDirectoryPath = Paths.get(path).toString();
                reader.close();
            } catch (Exception e) {
                logger.error("Error reading \"workingDirectory\" from Code Sight plugin configuration file", e);
            }
        }
        return workingDirectoryPath;
    }

    @Override
    public String getWorkingDirectoryDesktopPath() {
        String workingDirectory = getWorkingDirectory();

        // An empty working directory gives ""; otherwise, for example, "/home/u/work" becomes
        // "/home/u/work/desktop".
        return Strings.isNullOrEmpty(workingDirectory)
            ? ""
            : Paths.get(workingDirectory, "desktop").toString();
    }

    @Override
    public boolean pluginConfigurationFileExists() {
        File file = new File(pluginConfigurationFullPath);
        return file.exists();
    }

    private String buildPluginConfigurationFullPath() {
        return Paths.get(EnvironmentUtils.getDefaultSynopsysHomePath(), "code_sight_plugin.json").toString();
    }

    public static void setInstance(PluginConfigurationService newInstance) {
        instance = newInstance;
    }
}
