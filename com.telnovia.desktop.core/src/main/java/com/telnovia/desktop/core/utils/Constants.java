/*
 * Holds shared constants: environment variable names, folder and file names for the per-user
 * install layout, architecture codes, a date pattern and a list of server types.
 */
package com.telnovia.desktop.core.utils;

import com.telnovia.sig.desktop.controller.ServerType;

import java.util.Arrays;
import java.util.List;

public enum Constants {
    ;


    public static final String ENV_SYNOPSYS_HOME = "SYNOPSYS_HOME";
    public static final String ENV_APP_DATA = "APPDATA";
    public static final String ENV_HOME = "HOME";
    public static final String ENV_SYNOPSYS_DESKTOP_SIGMA_LOCATION = "SYNOPSYS_DESKTOP_SIGMA_LOCATION";
    public static final String ENV_SYNOPSYS_CODE_SIGHT_SIGMA_LOG_PATH = "SYNOPSYS_CODE_SIGHT_SIGMA_LOG_PATH";

    public static final String FOLDER_NAME_SYNOPSYS_WINDOWS = "Synopsys";

    public static final String FOLDER_NAME_SYNOPSYS_UNIX = ".synopsys";

    public static final String FOLDER_NAME_DESKTOP = "desktop";

    public static final String FOLDER_NAME_CONTROLLER = "controller";

    public static final String FOLDER_NAME_CONFIG = "config";

    public static final String FOLDER_NAME_PLUGIN = "plugin";

    public static final String FOLDER_NAME_LOGS = "logs";

    public static final String FOLDER_NAME_BINARY = "bin";

    public static final String FOLDER_NAME_LICENSE = "license";
    /**
     * The {0} token is a positional placeholder, and CONTROLLER_STARTUP_CONFIG below is this same
     * prefix followed by .json.
     */
    public static final String CONTROLLER_STARTUP_CONFIG_PREFIX = "startup-{0}";

    /**
     * These three codes are exactly the values archMap in ArchUtils produces, and getGOARCH
     * switches on them, so changing one here breaks that switch.
     */
    public static final String OS_ARCH_32 = "32";

    public static final String OS_ARCH_64 = "64";

    public static final String OS_ARM_ARCH_64 = "arm64";

    public static final String JAR_EXTENSION = ".jar";

    public static final String ZIP_EXTENSION = ".zip";

    public static final String CONTROLLER_BINARY_NAME = "controller";

    public static final String CONTROLLER_VERSION_FILE_NAME = "VERSION";

    public static final String Logger_FILE_NAME = "synopsys_plugin";
    public static final String Logger_FILE_EXT = ".log";

    public static final String CONTROLLER_STARTUP_CONFIG = "startup-{0}.json";

    /**
     * Four-digit year, month, day, a literal T, then 24-hour hour, minute and second, with no
     * separators.
     */
    public static final String LOGGING_DATE_PATTERN = "yyyyMMdd'T'HHmmss";

    public static final String CODE_SIGHT_PLUGIN_CONFIG_FILE = "code_sight_plugin.json";

    public static final String WORKING_DIRECTORY = "workingDirectory";

    public static final String TEST_FOLDER_NAME = "testWorkingDirectory";

    public static final String SYNOPSYS_DESKTOP_GRPC_MSG_LIMIT = "SYNOPSYS_DESKTOP_GRPC_MSG_LIMIT";

    /**
     * Arrays.asList gives a fixed-size list, so adding or removing elements throws
     * UnsupportedOperationException.
     */
    public static final List<ServerType> TEAM_VIEW_SERVERS = Arrays.asList(ServerType.Polaris, ServerType.SoftwareRiskManager,
            ServerType.CoverityConnect, ServerType.SynopsysPlatform);

    public static final String CWE_LINK_TYPE = "CWE";

    public static final int ZERO_BASED_INDEX_OFFSET = 1;

}
