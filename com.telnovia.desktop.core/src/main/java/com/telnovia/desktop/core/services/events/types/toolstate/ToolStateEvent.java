/*
 * Reports install status for three tools, built either from three InstalledToolInfo values or from
 * a map keyed by ToolStateEventFilter. Each tool's info is exposed as a field or looked up by
 * LicensedToolsConfig.Type, and the boolean flags are derived once from those infos.
 */
package com.telnovia.desktop.core.services.events.types.toolstate;

import com.telnovia.desktop.core.models.tools.InstalledToolInfo;
import com.telnovia.desktop.core.services.events.PluginEvent;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

import java.util.Map;

public class ToolStateEvent implements PluginEvent {

    @Deprecated
    public final boolean isSigmaInstalled, isCoverityInstalled, isBlackDuckInstalled;
    public final InstalledToolInfo sigmaInfo, coverityInfo, blackDuckInfo;

    /**
     * Every argument must be non-null, because isInstalled is called on all three.
     */
    public ToolStateEvent(InstalledToolInfo sigma, InstalledToolInfo coverity, InstalledToolInfo blackDuck) {
        this.sigmaInfo = sigma;
        this.coverityInfo = coverity;
        this.blackDuckInfo = blackDuck;

        this.isSigmaInstalled = sigma.isInstalled();
        this.isCoverityInstalled = coverity.isInstalled();
        this.isBlackDuckInstalled = blackDuck.isInstalled();
    }

    /**
     * Tools missing from the map leave their info null and their flag false; for example, a map
     * holding only COVERITY gives a null sigmaInfo and a false isSigmaInstalled.
     */
    public ToolStateEvent(Map<ToolStateEventFilter, InstalledToolInfo> installedTools) {
        this.coverityInfo = installedTools.get(ToolStateEventFilter.COVERITY);
        this.sigmaInfo = installedTools.get(ToolStateEventFilter.SIGMA);
        this.blackDuckInfo = installedTools.get(ToolStateEventFilter.BLACK_DUCK);

        this.isSigmaInstalled = sigmaInfo == null ? false : sigmaInfo.isInstalled();
        this.isCoverityInstalled = coverityInfo == null ? false : coverityInfo.isInstalled();
        this.isBlackDuckInstalled = blackDuckInfo == null ? false : blackDuckInfo.isInstalled();
    }

    public InstalledToolInfo getToolInfo(LicensedToolsConfig.Type tool) {
        switch (tool) {
            case Coverity:
                return coverityInfo;
            case Blackduck:
                return blackDuckInfo;
            case Sigma:
                return sigmaInfo;
            // Any other Type constant yields null, as does a tool that was absent from the map
            // passed to the map-based constructor.
            default:
                return null;
        }
    }
}
