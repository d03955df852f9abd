/*
 * Resolves where the plugin keeps its files and declares the feature flags that are read from JVM
 * properties or environment variables. The directory lookups form a chain. getPluginDirectory
 * appends "plugin" to getWorkingDirectory. getWorkingDirectory prefers the path from the plugin
 * configuration file and otherwise appends "desktop" to getSynopsysHomePath. getSynopsysHomePath
 * prefers an explicit home variable over a per-OS default built from APPDATA or HOME. Every
 * variable read goes through getEnvNoThrow, so a refused or empty variable falls back to a JVM
 * property of the same name.
 */
package com.telnovia.desktop.core.utils;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.telnovia.desktop.core.services.PluginConfigurationService;
import com.telnovia.desktop.core.services.impl.PluginConfigurationServiceImpl;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;

/**
 * An enum with no constants cannot be instantiated, so it serves as a holder for static members
 * only.
 */
public enum EnvironmentUtils {;
    /**
     * Used in this file only to report that the default home directory could not be resolved.
     */
    private static final CSLogger logger = Logger.getLogger(EnvironmentUtils.class.getName());

    /* Dynamic feature flags */
    public static final FeatureFlag SYNOPSYS_DESKTOP_COVERITY_TEAM_VIEW =
            new FeatureFlag(
                    "SYNOPSYS_DESKTOP_COVERITY_TEAM_VIEW",
                    ImmutableSet.<FeatureOption>builder()
                            .add(FeatureOption.ENABLED_BY_DEFAULT, FeatureOption.DYNAMIC)
                            .build()
            );

    /**
     * The only option is DYNAMIC, so the flag is re-read on every query. It is on when set to
     * anything except "0" or "false" (trimmed, case-insensitive), and off when unset.
     */
    public static final FeatureFlag SYNOPSYS_DESKTOP_DEVELOPER_SIGMA_QUICKFIX =
            new FeatureFlag(
                    "SYNOPSYS_DESKTOP_DEVELOPER_SIGMA_QUICKFIX",
                    ImmutableSet.<FeatureOption>builder()
                            .add(FeatureOption.DYNAMIC)
                            .build()
            );

    public static final FeatureFlag SYNOPSYS_DESKTOP_DEVELOPER_ECLIPSE_TEAM_VIEW_POLARIS =
            new FeatureFlag(
                    "SYNOPSYS_DESKTOP_DEVELOPER_ECLIPSE_TEAM_VIEW_POLARIS",
                    ImmutableSet.<FeatureOption>builder()
                            .add(FeatureOption.DYNAMIC)
                            .build()
            );

    public static final FeatureFlag SYNOPSYS_DESKTOP_DEVELOPER_ENABLE_PACKAGE_MANAGER =
            new FeatureFlag(
                    "SYNOPSYS_DESKTOP_DEVELOPER_ENABLE_PACKAGE_MANAGER",
                    ImmutableSet.<FeatureOption>builder()
                            .add(FeatureOption.DYNAMIC)
                            .build()
            );

    /* Test feature flags */
    public static final FeatureFlag SYNOPSYS_DESKTOP_TEST_SKIP_LOAD_ON_STARTUP =
            new FeatureFlag(
                    "SYNOPSYS_DESKTOP_TEST_SKIP_LOAD_ON_STARTUP"
            );

    /**
     * With no options, the first lookup is cached for the life of the JVM, so setting the property
     * later has no effect.
     */
    public static final FeatureFlag SYNOPSYS_DESKTOP_TEST_SKIP_FULL_SCAN_TIMER =
            new FeatureFlag(
                    "SYNOPSYS_DESKTOP_TEST_SKIP_FULL_SCAN_TIMER"
            );

    /**
     * DYNAMIC lets a test switch the welcome message off at runtime without a restart.
     */
    public static final FeatureFlag SYNOPSYS_DESKTOP_TEST_SKIP_WELCOME_MESSAGE =
            new FeatureFlag(
                    "SYNOPSYS_DESKTOP_TEST_SKIP_WELCOME_MESSAGE",
                    ImmutableSet.<FeatureOption>builder()
                            .add(FeatureOption.DYNAMIC)
                            .build()
            );

    public static final FeatureFlag SYNOPSYS_DESKTOP_TEST_SKIP_INSTALLED_VERSIONS_MESSAGE =
            new FeatureFlag(
                    "SYNOPSYS_DESKTOP_TEST_SKIP_INSTALLED_VERSIONS_MESSAGE",
                    ImmutableSet.<FeatureOption>builder()
                            .add(FeatureOption.DYNAMIC)
                            .build()
            );



    /* Misc feature flags */
    public static final FeatureFlag SYNOPSYS_DESKTOP_ENABLE_CUSTOM_DIRECTORY =
            new FeatureFlag("SYNOPSYS_DESKTOP_ENABLE_CUSTOM_DIRECTORY",
                    ImmutableSet.<FeatureOption>builder()
                            .add(FeatureOption.DYNAMIC)
                            .build()
            );

    public static final FeatureFlag SYNOPSYS_DESKTOP_ENABLE_PROXY_SUPPORT =
            new FeatureFlag("SYNOPSYS_DESKTOP_ENABLE_PROXY_SUPPORT",
                    ImmutableSet.<FeatureOption>builder()
                            .add(FeatureOption.DYNAMIC)
                            .build()
            );

    /**
     * The value is a size in megabytes, read by getGrpcReceiveLimit. Because a default exists, the
     * raw value is never null, so isEnabled is true unless the "-"-prefixed complementary flag is
     * set.
     */
    public static final FeatureFlag SYNOPSYS_DESKTOP_GRPC_MSG_LIMIT =
            new FeatureFlag("SYNOPSYS_DESKTOP_GRPC_MSG_LIMIT",
                    ImmutableSet.<FeatureOption>builder()
                            .add(FeatureOption.DYNAMIC, FeatureOption.HAS_VALUE)
                            .build(),
                    "250"
            );

    /**
     * Like the gRPC limit flag, it has a "250" default, so getValue never returns null and the
     * flag counts as enabled unless its "-" flag is set.
     */
    public static final FeatureFlag SYNOPSYS_CODE_SIGHT_SIGMA_ONCHANGE_INTERVAL =
            new FeatureFlag(
                    "SYNOPSYS_CODE_SIGHT_SIGMA_ONCHANGE_INTERVAL",
                    ImmutableSet.<FeatureOption>builder()
                            .add(FeatureOption.DYNAMIC, FeatureOption.HAS_VALUE)
                            .build(),
                    "250"
            );

    /**
     * Carries a value but has no default, so getValue returns null and isEnabled is false while
     * neither the property nor the variable is defined.
     */
    public static final FeatureFlag SYNOPSYS_DESKTOP_SIGMA_ONCHANGE_INTERVAL =
            new FeatureFlag(
                    "SYNOPSYS_DESKTOP_SIGMA_ONCHANGE_INTERVAL",
                    ImmutableSet.<FeatureOption>builder()
                            .add(FeatureOption.DYNAMIC, FeatureOption.HAS_VALUE)
                            .build()
            );

    /**
     * On by default. It is turned off by setting it to "0" or "false", or by defining the
     * "-"-prefixed flag.
     */
    public static final FeatureFlag SYNOPSYS_DESKTOP_ENABLE_CC_AUTHKEY =
            new FeatureFlag(
                    "SYNOPSYS_DESKTOP_ENABLE_CC_AUTHKEY",
                    ImmutableSet.<FeatureOption>builder()
                            .add(FeatureOption.DYNAMIC,FeatureOption.ENABLED_BY_DEFAULT)
                            .build()
            );

    /**
     * HAS_VALUE without DYNAMIC: the first lookup is cached, and any defined value, even "false",
     * makes isEnabled true.
     */
    public static final FeatureFlag SYNOPSYS_DESKTOP_ENABLE_BRIDGE =
            new FeatureFlag(
                    "SYNOPSYS_DESKTOP_ENABLE_BRIDGE",
                    ImmutableSet.<FeatureOption>builder()
                            .add(FeatureOption.HAS_VALUE)
                            .build()
            );

    /**
     * The name reads as a negation, but because the flag has HAS_VALUE, a value of "0" or "false"
     * still makes isEnabled return true; only leaving it undefined keeps it off.
     */
    public static final FeatureFlag SYNOPSYS_DESKTOP_TELEMETRY_DISABLED =
            new FeatureFlag(
                    "SYNOPSYS_DESKTOP_TELEMETRY_DISABLED",
                    ImmutableSet.<FeatureOption>builder()
                            .add(FeatureOption.HAS_VALUE)
                            .build()
            );

    /**
     * Expand and return the default Synopsys home directory
     *
     * @return the Synopsys home directory
     */
    public static String getDefaultSynopsysHomePath() {
        // Stays null when the needed variables are missing, and the method returns that null after
        // logging.
        String synopsysHomePath;

        if (ArchUtils.os == ArchUtils.OSName.WIN) {
            synopsysHomePath = getFirstResolvedEnv("APPDATA", "HOME");
            if (synopsysHomePath != null) {
                synopsysHomePath = Paths.get(Paths.get(synopsysHomePath).toString(), getDefaultSynopsysFolderName()).toString();
            }
        } else {
            // Elsewhere only HOME is used. For example, HOME=/home/u yields /home/u/.synopsys.
            synopsysHomePath = getEnvNoThrow("HOME");
            if (synopsysHomePath != null) {
                synopsysHomePath = Paths.get(Paths.get(synopsysHomePath).toString(), getDefaultSynopsysFolderName()).toString();
            }
        }

        // Failure is only logged, not thrown, so callers receive null and must handle it.
        if ((synopsysHomePath == null) || (synopsysHomePath.isEmpty())) {
            logger.error("Error: Could not resolve path to the default Synopsys home directory, likely due to missing environment variable(s) $HOME and / or %APPDATA% (Windows).");
        }

        return synopsysHomePath;
    }

    /**
     * Return the Synopsys home directory
     *
     * @return the Synopsys home directory
     */
    public static String getSynopsysHomePath() {
        // An explicit override is returned exactly as given; unlike the default, no folder name is
        // appended to it.
        final String synopsysHomePath = getEnvNoThrow("SYNOPSYS_HOME");
        if (synopsysHomePath != null) {
            return synopsysHomePath;
        }
        return getDefaultSynopsysHomePath();
    }

    /**
     * Return the working directory used for persistent storage. If not defined by the plugin configuration file,
     * this defaults to the "desktop" folder inside the Synopsys home directory.
     *
     * @return the working directory
     */
    public static String getWorkingDirectory() {
        String sysHomePath = null;

        // The configured path is consulted only when the configuration file exists.
        PluginConfigurationService pluginConfigurationService = PluginConfigurationServiceImpl.getInstance();
        if (pluginConfigurationService.pluginConfigurationFileExists()) {
            sysHomePath = pluginConfigurationService.getWorkingDirectoryDesktopPath();
        }

        // A missing or empty configured path falls back to the home directory plus "desktop", for
        // example /home/u/.synopsys/desktop.
        if ((sysHomePath == null) || (sysHomePath.isEmpty())) {
            sysHomePath = Paths.get(getSynopsysHomePath(), "desktop").toString();
        }

        return sysHomePath;
    }

    /**
     * Return the plugin directory, which is the working directory appended with "plugin".
     *
     * @return the plugin directory
     */
    public static String getPluginDirectory() {
        // Resolved anew on each call, so a change to the configuration file or the variables
        // alters the result.
        return Paths.get(getWorkingDirectory(), "plugin").toString();
    }

    public static String getDefaultSynopsysFolderName() {
        // The leading dot hides the folder in listings on Unix-like systems.
        if (ArchUtils.os == ArchUtils.OSName.WIN) {
            return "Synopsys";
        } else {
            return ".synopsys";
        }
    }

    public static int getGrpcReceiveLimit() {
        int grpcLimit;

        // A non-numeric value such as "abc" throws NumberFormatException and falls back to the
        // default of 250.
        try {
            grpcLimit = Integer.parseInt(SYNOPSYS_DESKTOP_GRPC_MSG_LIMIT.getValue());
        } catch (NumberFormatException e) {
            grpcLimit = Integer.parseInt(SYNOPSYS_DESKTOP_GRPC_MSG_LIMIT.getDefaultValue());
        }

        // The megabyte count is clamped to the range 4 to 1000. For example, 2 becomes 4 and 5000
        // becomes 1000.
        if (grpcLimit < 4) {
            grpcLimit = 4;
        }

        if (grpcLimit > 1000) {
            grpcLimit = 1000;
        }

        // Converts megabytes to bytes: 250 gives 262,144,000. The upper clamp keeps the product
        // (at most 1,048,576,000) within the int range.
        return grpcLimit * 1024 * 1024;
    }

    /**
     * Never throws on a refused read. A variable that is null or empty falls back to the JVM
     * property of the same name, so an empty variable with no property yields null.
     */
    private static String getEnvNoThrow(String variable) {
        String sysHomePath = null;
        try {
            sysHomePath = System.getenv(variable);
        } catch (SecurityException ignored) {
        }

        if (StringUtils.isEmpty(sysHomePath)) {
            sysHomePath = System.getProperty(variable);
        }

        return sysHomePath;
    }

    /**
     * Returns the first resolved environment variable value or null if none were resolved
     *
     * @param names Environment variable names to try resolving
     * @return Resolved value or null.
     */
    public static String getFirstResolvedEnv(String... names) {
        // Null or empty names are skipped, and the names are tried in the order given.
        for (final String name : names) {
            if (!Strings.isNullOrEmpty(name)) {
                String value = getEnvNoThrow(name);
                // The first non-null value wins, even if an earlier name in the list resolved to
                // nothing.
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }
}
