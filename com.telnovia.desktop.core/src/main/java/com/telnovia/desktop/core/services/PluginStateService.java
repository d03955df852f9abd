package com.telnovia.desktop.core.services;

import com.telnovia.desktop.core.models.scanning.AutomaticScanningState;
import com.telnovia.desktop.core.models.tabs.CodeSightTab;

import org.jetbrains.annotations.Nullable;

/**
 * Holds plugin preferences and flags, and notifies registered listeners of state changes.
 */
public interface PluginStateService {

    enum PluginStateTypeEnum {
        UPDATE_WARNING_MSG,
        ALL_FILES_CLOSED,
        HIDE_BLACKDUCK_POPOVER,
        CONTROLLER_PROXY_STATE_CHANGED,
        LSP_STATE_CHANGED,
        CONTROLLER_STARTUP_FAILED;
    }

    /**
     * Called with the kind of state that changed.
     */
    interface PluginStateChangeListener {
        void notifyStateChanged(PluginStateTypeEnum changedState);
    }

    void setShouldForceShowWelcomeMessage(boolean flag);

    void setShouldForceShowInstalledVersionsMessage(boolean flag);

    void setAnalyzeOnChange(boolean flag);

    boolean isAnalyzeOnChange();

    String getCurrentPluginVersionNumber();

    void setIsNewPluginInstall(boolean flag);

    boolean isNewPluginInstall();

    boolean shouldForceShowWelcomeMessage();

    boolean shouldForceShowInstalledVersionsMessage();

    boolean getWarnBeforeAutoModeCancelsManualScanPreference();

    void setWarnBeforeAutoModeCancelsManualScanPreference(boolean warnFlag);

    /**
     * Returns null when no tab is selected.
     */
    @Nullable
    CodeSightTab getSelectedCodeSightToolWindowTab();

    void setSelectedCodeSightToolWindowTab(@Nullable CodeSightTab codeSightToolWindowTab);

    /**
     * Records whether the analysis tools were found installed on this machine, as the last tool
     * setup message reported.
     */
    void setLocalToolsAvailable(boolean available);

    /**
     * Records the version of the Coverity tools that the last tool setup message reported.
     */
    void setCoverityToolVersion(String toolVersion);

    /**
     * Whether automatic scanning is on for the IDE and for each project.
     */
    AutomaticScanningState getAutomaticScanningState();

    void setScanningStateForIDE(boolean enabled);

    void setScanningStateForProject(String projectPath, boolean enabled);

    void addPluginStateChangedListener(PluginStateChangeListener listener);

    void removePluginStateChangedListener(PluginStateChangeListener changeListener);

    /**
     * Sends the given state change to every listener registered through
     * addPluginStateChangedListener.
     */
    void notifyListenersOfStateChange(PluginStateTypeEnum changedState);
}
