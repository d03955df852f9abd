/*
 * Holds the installed-tool information for Coverity, Black Duck and Sigma. All three start from
 * empty placeholders, and resetAsync returns them to that state. Setters replace the stored info
 * and broadcast a ToolStateEvent through PluginEventService, but only when something changed. The
 * map-based setter gathers every change into one event; the deprecated setters each send their own
 * event. As a PlugInStateProvider, it is reset by the state reset service.
 */
package com.telnovia.desktop.core.services.impl;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.tools.InstalledToolInfo;
import com.telnovia.desktop.core.services.PlugInStateProvider;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.events.PluginEventService;
import com.telnovia.desktop.core.services.events.types.toolstate.ToolStateEvent;
import com.telnovia.desktop.core.services.events.types.toolstate.ToolStateEventFilter;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ToolStateService extends ProviderBase implements PlugInStateProvider
{

    /**
     * Never null once the constructor has run, because resetToolInfo assigns all three fields and
     * the setters store only non-null values.
     */
    private InstalledToolInfo coverityInfo;
    private InstalledToolInfo blackDuckInfo;
    private InstalledToolInfo sigmaInfo;

    public ToolStateService(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
        // Placeholders must exist before any query, since the availability checks dereference
        // these fields.
        resetToolInfo();
    }

    public boolean isLocalCoverityToolsAvailable()
    {
        return coverityInfo.isInstalled();
    }

    public boolean isLocalBlackDuckToolsAvailable()
    {
        return blackDuckInfo.isInstalled();
    }

    /**
     * Any type other than the three handled here yields null.
     */
    public InstalledToolInfo getToolInfo(LicensedToolsConfig.Type type) {
        if (type == LicensedToolsConfig.Type.Coverity){
            return coverityInfo;
        }
        if (type == LicensedToolsConfig.Type.Blackduck){
            return blackDuckInfo;
        }
        if (type == LicensedToolsConfig.Type.Sigma){
            return sigmaInfo;
        }
        return null;
    }

    public boolean isLocalSigmaToolsAvailable()
    {
        return sigmaInfo.isInstalled();
    }

    /**
     * Only the version string and the installed flag are compared. The version becomes a fixed
     * marker or empty, and the other fields are copied from the current info. The info is replaced
     * even when nothing changed, but an event goes out only when the installed flag flips. Calling
     * with true while already installed sends no event.
     */
    @Deprecated
    public void setLocalCoverityToolsAvailable(final boolean available)
    {
        boolean changed = isLocalCoverityToolsAvailable() ^ available;

        String version = available? "installedVersion" : "";
        coverityInfo = new InstalledToolInfo(coverityInfo.getToolType(), version, coverityInfo.getSuggestedVersion(), coverityInfo.getInstallPath(), coverityInfo.isActive());
        if(changed) {
            Map<ToolStateEventFilter, InstalledToolInfo> changedToolInfos = new HashMap<>(1);
            changedToolInfos.put(ToolStateEventFilter.COVERITY, coverityInfo);
            notifyToolStateChanged(changedToolInfos);
        }
    }

    @Deprecated
    public void setLocalBlackDuckToolsAvailable(final boolean available)
    {
        boolean changed = isLocalBlackDuckToolsAvailable() ^ available;

        String version = available? "installedVersion" : "";
        blackDuckInfo = new InstalledToolInfo(blackDuckInfo.getToolType(), version, blackDuckInfo.getSuggestedVersion(), blackDuckInfo.getInstallPath(), blackDuckInfo.isActive());
        if(changed) {
            Map<ToolStateEventFilter, InstalledToolInfo> changedToolInfos = new HashMap<>(1);
            changedToolInfos.put(ToolStateEventFilter.BLACK_DUCK, blackDuckInfo);
            notifyToolStateChanged(changedToolInfos);
        }
    }

    @Deprecated
    public void setLocalSigmaToolsAvailable(final boolean available)
    {
        boolean changed = isLocalSigmaToolsAvailable() ^ available;

        String version = available? "installedVersion" : "";
        sigmaInfo = new InstalledToolInfo(sigmaInfo.getToolType(), version, sigmaInfo.getSuggestedVersion(), sigmaInfo.getInstallPath(), sigmaInfo.isActive());
        if(changed) {
            Map<ToolStateEventFilter, InstalledToolInfo> changedToolInfos = new HashMap<>(1);
            changedToolInfos.put(ToolStateEventFilter.SIGMA, sigmaInfo);
            notifyToolStateChanged(changedToolInfos);
        }
    }

    /**
     * Tools missing from the map are left as they are. If Coverity differs and Sigma matches its
     * stored info, only Coverity is replaced, and one event carrying just the COVERITY key is
     * sent. An all-unchanged map sends nothing.
     */
    public void setLocalToolsAvailable(@NotNull final Map<LicensedToolsConfig.Type, InstalledToolInfo> toolsInfo) {
        Map<ToolStateEventFilter, InstalledToolInfo> changedToolsInfo = new HashMap<>(3);

        InstalledToolInfo coverityInfo = toolsInfo.get(LicensedToolsConfig.Type.Coverity);
        if (coverityInfo != null && setLocalCoverityToolsAvailable(coverityInfo)) {
            changedToolsInfo.put(ToolStateEventFilter.COVERITY, coverityInfo);
        }
        InstalledToolInfo blackDuckInfo = toolsInfo.get(LicensedToolsConfig.Type.Blackduck);
        if (blackDuckInfo != null && setLocalBlackDuckToolsAvailable(blackDuckInfo)) {
            changedToolsInfo.put(ToolStateEventFilter.BLACK_DUCK, blackDuckInfo);
        }
        InstalledToolInfo sigmaInfo = toolsInfo.get(LicensedToolsConfig.Type.Sigma);
        if (sigmaInfo != null && setLocalSigmaToolsAvailable(sigmaInfo)) {
            changedToolsInfo.put(ToolStateEventFilter.SIGMA, sigmaInfo);
        }
        if (!changedToolsInfo.isEmpty()){
            notifyToolStateChanged(changedToolsInfo);
        }

    }

    /**
     * Stores the new info only when checkIfChanged finds a difference. It returns whether the info
     * was stored, so the caller can build its event map.
     */
    private boolean setLocalCoverityToolsAvailable(InstalledToolInfo toolInfo)
    {
        boolean changed = checkIfChanged(coverityInfo, toolInfo);
        if(changed) {
            coverityInfo = toolInfo;
            return true;
        }
        return false;
    }

    private boolean setLocalBlackDuckToolsAvailable(InstalledToolInfo toolInfo)
    {
        boolean changed = checkIfChanged(blackDuckInfo, toolInfo);
        if(changed) {
            blackDuckInfo = toolInfo;
            return true;
        }
        return false;
    }

    private boolean setLocalSigmaToolsAvailable(InstalledToolInfo toolInfo)
    {
        boolean changed = checkIfChanged(sigmaInfo, toolInfo);
        if(changed) {
            sigmaInfo = toolInfo;
            return true;
        }
        return false;
    }

    /**
     * True when at least one of the three tools reports installed.
     */
    public boolean isAnyLocalToolAvailable()
    {
        if(!isLocalCoverityToolsAvailable() && !isLocalBlackDuckToolsAvailable() && !isLocalSigmaToolsAvailable())
        {
            return false;
        }

        return true;
    }

    /**
     * Compares suggested version, version and install path by equals, plus the suggested-version,
     * installed and active flags. Any one difference counts as a change. The calls are made on
     * oldInfo, so the stored info's strings are the receivers.
     */
    private boolean checkIfChanged(InstalledToolInfo oldInfo, InstalledToolInfo newInfo){
        if(oldInfo.getSuggestedVersion().equals(newInfo.getSuggestedVersion()) &&
                oldInfo.hasSuggestedVersion() == newInfo.hasSuggestedVersion() &&
                oldInfo.getVersion().equals(newInfo.getVersion()) &&
                oldInfo.isInstalled() == newInfo.isInstalled() &&
                oldInfo.isActive() == newInfo.isActive() &&
                oldInfo.getInstallPath().equals(newInfo.getInstallPath())){
            return false;
        }else {
            return true;
        }
    }

    private void notifyToolStateChanged(Map<ToolStateEventFilter, InstalledToolInfo> changedToolInfos)
    {
        //broadcast tool state changed event here
        PluginEventService pluginEventService = getServiceProvider().getService(PluginEventService.class);
        // The changed tool keys go with the event, so each event lists exactly the tools that
        // changed.
        pluginEventService.notifyPluginEventListenersAsync(new ToolStateEvent(changedToolInfos), changedToolInfos.keySet());
    }

    @NotNull
    @Override
    public ListenableFuture<Void> resetAsync() {
        // The reset is synchronous and returns an already completed future. No ToolStateEvent is
        // sent for it.
        resetToolInfo();
        return MoreFutures.immediateNull();
    }

    public boolean isToolInstalled(LicensedToolsConfig.Type tool){
        // Types without a case return false; a null argument makes the switch throw
        // NullPointerException.
        switch (tool) {
            case Coverity:
                return isLocalCoverityToolsAvailable();
            case Blackduck:
                return isLocalBlackDuckToolsAvailable();
            case Sigma:
                return isLocalSigmaToolsAvailable();
        }
        return false;
    }

    /**
     * Each placeholder has empty version, suggested version and install path and is inactive,
     * following the argument order used in the deprecated setters.
     */
    private void resetToolInfo() {
        coverityInfo = new InstalledToolInfo(LicensedToolsConfig.Type.Coverity, "", "", "", false);
        blackDuckInfo = new InstalledToolInfo(LicensedToolsConfig.Type.Blackduck, "", "", "", false);
        sigmaInfo = new InstalledToolInfo(LicensedToolsConfig.Type.Sigma, "", "", "", false);
    }
}
