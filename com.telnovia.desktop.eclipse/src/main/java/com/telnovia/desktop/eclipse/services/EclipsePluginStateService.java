/*
 * Keeps plug-in UI state in Eclipse preferences: the welcome and installed-versions message flags,
 * a new-install flag, the saved plug-in version, a scan warning choice and the selected tool
 * window tab. Each getter and setter reads or writes one preference key, and a getter applies its
 * own default when the key is unset. On construction the service first clears the
 * installed-versions flag, then compares the running bundle version with the saved one. As a
 * result, the flag is left on only when an upgrade is detected at startup.
 */
package com.telnovia.desktop.eclipse.services;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.tabs.CodeSightTab;
import com.telnovia.desktop.core.services.impl.AbstractPluginStateService;
import com.telnovia.desktop.core.utils.EnvironmentUtils;
import com.telnovia.desktop.core.utils.PluginUtils;
import com.telnovia.desktop.eclipse.EclipsePreferences;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class EclipsePluginStateService extends AbstractPluginStateService {
    /**
     * These strings are the stored preference keys, so renaming one makes values already stored
     * under it unreachable and readers fall back to their defaults.
     */
    private static final String SAVED_PLUGIN_VERSION = "SYNOPSYS_DESKTOP_ECLIPSE_SAVED_PLUGIN_VERSION";
    private static final String IS_NEW_PLUGIN_INSTALL = "SYNOPSYS_DESKTOP_ECLIPSE_IS_NEW_PLUGIN_INSTALL";
    private static final String SHOULD_FORCE_SHOW_WELCOME_MESSAGE = "SYNOPSYS_DESKTOP_ECLIPSE_SHOULD_FORCE_SHOW_WELCOME_MESSAGE";
    private static final String SHOULD_FORCE_SHOW_INSTALLED_VERSIONS_MESSAGE = "SYNOPSYS_DESKTOP_ECLIPSE_SHOULD_FORCE_SHOW_INSTALLED_VERSIONS_MESSAGE";
    private static final String WARN_BEFORE_AUTO_MODE_CANCELS_MANUAL_SCAN_PREFERENCE = "WARN_BEFORE_AUTO_MODE_CANCELS_MANUAL_SCAN_PREFERENCE";

    public EclipsePluginStateService() {
        // This must run before updatePluginVersionNumber. The reset clears a stale flag, and the
        // version check may then set it again on upgrade; in the other order an upgrade would
        // never show the message.
        setShouldForceShowInstalledVersionsMessage(false);
        updatePluginVersionNumber();
    }

    public void setShouldForceShowWelcomeMessage(boolean shouldOpen) {
        EclipsePreferences.setPreferenceBoolean(SHOULD_FORCE_SHOW_WELCOME_MESSAGE, shouldOpen);
    }

    public void setShouldForceShowInstalledVersionsMessage(boolean shouldOpen) {
        EclipsePreferences.setPreferenceBoolean(SHOULD_FORCE_SHOW_INSTALLED_VERSIONS_MESSAGE, shouldOpen);
    }

    public void setIsNewPluginInstall(boolean isNewInstall) {
        EclipsePreferences.setPreferenceBoolean(IS_NEW_PLUGIN_INSTALL, isNewInstall);
    }

    public String getCurrentPluginVersionNumber() {
        // If the bundle cannot be found, the version is an empty string rather than null.
        final Bundle bundle = Platform.getBundle("com.telnovia.desktop.eclipse");
        return (bundle != null ? PluginUtils.extractVersionNumber(getBundleVersionString(bundle)) : "");
    }

    public boolean shouldForceShowWelcomeMessage() {
        // The environment switch overrides the preference. An unset preference defaults to true,
        // so a fresh workspace shows the welcome message.
        return (!EnvironmentUtils.SYNOPSYS_DESKTOP_TEST_SKIP_WELCOME_MESSAGE.isEnabled()
                && EclipsePreferences.getPreferenceBoolean(SHOULD_FORCE_SHOW_WELCOME_MESSAGE, true));
    }

    public boolean shouldForceShowInstalledVersionsMessage() {
        // The default is false, so the message appears only after updatePluginVersionNumber has
        // set the flag.
        return (!EnvironmentUtils.SYNOPSYS_DESKTOP_TEST_SKIP_INSTALLED_VERSIONS_MESSAGE.isEnabled()
                && EclipsePreferences.getPreferenceBoolean(SHOULD_FORCE_SHOW_INSTALLED_VERSIONS_MESSAGE, false));
    }

    public boolean isNewPluginInstall() {
        // An unset key means true, so a fresh workspace reports a new install until
        // setIsNewPluginInstall(false) is stored.
        return EclipsePreferences.getPreferenceBoolean(IS_NEW_PLUGIN_INSTALL, true);
    }

    private String getBundleVersionString(@NotNull Bundle bundle) {
        Version version = bundle.getVersion();
        // Keeps only major, minor and micro and drops the OSGi qualifier; for example, 3.4.1 with
        // any qualifier becomes "3.4.1".
        return String.format("%d.%d.%d", version.getMajor(), version.getMinor(), version.getMicro());
    }

    private void setSavedPluginVersionNumber(String pluginVersion) {
        // The stored value goes through the same extraction as getCurrentPluginVersionNumber, so
        // saved and current numbers compare like for like.
        final String pluginVersionNumber = PluginUtils.extractVersionNumber(pluginVersion);
        EclipsePreferences.setPreference(SAVED_PLUGIN_VERSION, pluginVersionNumber);
    }

    /**
     * Checks if the current plugin version number is different from the saved plugin version.
     * If they are different, then the new plugin version is saved and
     * <code>shouldForceShowInstalledVersionsMessage</code> is set to true if the saved plugin
     * version number is not empty.
     */
    private void updatePluginVersionNumber() {
        final String savedPluginVersionNumber = EclipsePreferences.getPreference(SAVED_PLUGIN_VERSION);
        final String currentPluginVersionNumber = getCurrentPluginVersionNumber();

        // equals is called on the current value, so a null saved preference simply counts as
        // different. Example: saved "1.2.0" and current "1.3.0" stores "1.3.0" and sets the flag
        // true. With nothing saved, the number is stored and the flag is set false.
        if (!currentPluginVersionNumber.equals(savedPluginVersionNumber)) {
            setSavedPluginVersionNumber(currentPluginVersionNumber);

            // Show the installed versions info message if this is an upgrade.
            setShouldForceShowInstalledVersionsMessage(StringUtils.isNotEmpty(savedPluginVersionNumber));
        }
    }

    @NotNull
    @Override
    public ListenableFuture<Void> resetAsync() {
        // Only delegates to the base implementation.
        return super.resetAsync();
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Gives tests access to the private version bookkeeping. setSavedPluginVersion stores the
     * extracted number, not the raw string passed in.
     */
    public class TestAccessor {
        public String getSavedPluginVersion() {
            return EclipsePreferences.getPreference(SAVED_PLUGIN_VERSION);
        }

        public void setSavedPluginVersion(String pluginVersion) {
            setSavedPluginVersionNumber(pluginVersion);
        }

        public void callUpdatePluginVersionNumber() {
            updatePluginVersionNumber();
        }
    }

    public boolean getWarnBeforeAutoModeCancelsManualScanPreference() {
        // Defaults to true, so users are warned until they turn the warning off.
        return EclipsePreferences.getPreferenceBoolean(WARN_BEFORE_AUTO_MODE_CANCELS_MANUAL_SCAN_PREFERENCE, true);
    }

    public void setWarnBeforeAutoModeCancelsManualScanPreference(boolean preference) {
        EclipsePreferences.setPreferenceBoolean(WARN_BEFORE_AUTO_MODE_CANCELS_MANUAL_SCAN_PREFERENCE, preference);
    }

    @Nullable
    public CodeSightTab getSelectedCodeSightToolWindowTab() {
        // Storage of the tab is handled by EclipsePreferences, and the result may be null when no
        // tab is stored.
        return EclipsePreferences.getSelectedCodeSightToolWindowTab();
    }

    public void setSelectedCodeSightToolWindowTab(@Nullable CodeSightTab codeSightTab) {
        EclipsePreferences.setSelectedCodeSightToolWindowTab(codeSightTab);
    }

    /**
     * The argument is ignored.
     */
    public void setAnalyzeOnChange(boolean analyzeOnChange) {
        // not supported for Eclipse
    }

    public boolean isAnalyzeOnChange() {
        // not supported for Eclipse
        return false;
    }
}
