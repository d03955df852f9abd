/*
 * Resolves where the controller lives and where its startup config file goes, letting three
 * feature flags override the defaults. The controller home is a flag value or a "controller"
 * folder in the working directory. The startup file is a fixed flag path, a new temp file, or a
 * versioned file in the home's config folder. Versions are cut to their first three dot-separated
 * parts for the file names.
 */
package com.telnovia.desktop.core.controller;

import com.google.common.collect.ImmutableSet;
import com.telnovia.desktop.core.utils.EnvironmentUtils;
import com.telnovia.desktop.core.utils.FeatureFlag;
import com.telnovia.desktop.core.utils.FeatureOption;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;

@SuppressWarnings("PMD.AvoidDuplicateLiterals")
public enum ControllerUtils {
    /**
     * Enum with no constants, so it has no instances and serves only as a holder for static
     * helpers.
     */
    ;

    private static final FeatureFlag SYNOPSYS_DESKTOP_CONTROLLER_OUTPUT_FILE = new FeatureFlag(
            "SYNOPSYS_DESKTOP_CONTROLLER_OUTPUT_FILE",
            ImmutableSet.of(FeatureOption.HAS_VALUE, FeatureOption.DYNAMIC));
    /**
     * Enabled by default, so unless it is turned off, each lookup of the startup file creates a
     * fresh temp file.
     */
    private static final FeatureFlag SYNOPSYS_DESKTOP_CONTROLLER_USE_TEMP_OUTPUT_FILE = new FeatureFlag(
            "SYNOPSYS_DESKTOP_CONTROLLER_USE_TEMP_OUTPUT_FILE",
            ImmutableSet.of(FeatureOption.HAS_VALUE, FeatureOption.DYNAMIC, FeatureOption.ENABLED_BY_DEFAULT));
    private static final FeatureFlag SYNOPSYS_DESKTOP_CONTROLLER_HOME = new FeatureFlag("SYNOPSYS_DESKTOP_CONTROLLER_HOME",
            ImmutableSet.of(FeatureOption.HAS_VALUE, FeatureOption.DYNAMIC));

    public static Path getControllerBinaryRootPath() {
        return Paths.get(getControllerHome().toString(), "bin");
    }

    public static Path getControllerHome() {
        if (SYNOPSYS_DESKTOP_CONTROLLER_HOME.isEnabled()) {
            return Paths.get(SYNOPSYS_DESKTOP_CONTROLLER_HOME.getValue());
        } else {
            return Paths.get(EnvironmentUtils.getWorkingDirectory(), "controller");
        }
    }

    /**
     * The explicit output-file flag takes precedence over the temp flag. The home-based default is
     * used only when both are off.
     */
    public static File getStartupOutputConfigFile(String version) throws IOException {
        final String controllerVersion = getMajorMinorVersion(version);

        if (SYNOPSYS_DESKTOP_CONTROLLER_OUTPUT_FILE.isEnabled()) {
            return new File(SYNOPSYS_DESKTOP_CONTROLLER_OUTPUT_FILE.getValue());
        } else if (SYNOPSYS_DESKTOP_CONTROLLER_USE_TEMP_OUTPUT_FILE.isEnabled()) {
            // createTempFile creates an empty file in the system temp directory with a random part
            // in its name, so every call gives a different path; version "1.2.3" yields a name
            // like startup-1.2.3 plus random digits plus .json.
            return File.createTempFile(MessageFormat.format("startup-{0}", controllerVersion), ".json");
        } else {
            return new File(getDefaultOutputConfigFilePath(controllerVersion));
        }
    }

    public static String getDefaultOutputConfigFilePath(final String controllerVersion) {
        return Paths.get(getControllerHome().toString(), "config", MessageFormat.format("startup-{0}.json", controllerVersion))
                       .toFile().getAbsolutePath();
    }

    /**
     * Returns null instead of throwing when the temp file cannot be created. With the temp flag
     * on, each call creates another temp file.
     */
    public static String getStartupOutputConfFilePath(String version) {
        try {
            return getStartupOutputConfigFile(version).getAbsolutePath();
        } catch (IOException exception) {
            return null;
        }
    }

    public static String getMajorMinorVersion(String version) {
        //Keeps only the first three sections of the version; shorter versions give an empty string.
        final String[] versionFields = version.split("\\.");
        return versionFields.length < 3 ? "" : new StringBuilder(versionFields[0]).append(".")
                                                       .append(versionFields[1]).append(".").append(versionFields[2]).toString();
    }
}
