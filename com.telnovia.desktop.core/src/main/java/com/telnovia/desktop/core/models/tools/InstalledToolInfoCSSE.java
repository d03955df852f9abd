/*
 * Describes one tool type as found on this machine: its installed version, a suggested version,
 * its install path and an active flag. A null version or suggested version is stored as an empty
 * string. An empty version reads as not installed, and an empty suggested version as no
 * suggestion. getProductTileEnum maps the tool type to a product tile.
 */
package com.telnovia.desktop.core.models.tools;

import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.ProductTileEnum;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig.Type;

import org.apache.commons.lang3.StringUtils;

public class InstalledToolInfoCSSE implements Model {
    private final boolean isActive;
    private final String installPath;
    private final Type toolType;
    private final String version;
    private final String suggestedVersion;

    public InstalledToolInfoCSSE(final Type type, final String version, final String suggestedVersion, final String installPath, final boolean isActive) {
        this.isActive = isActive;
        this.installPath = installPath;
        this.toolType = type;
        // Replacing null with an empty string means a null version leads to isInstalled returning
        // false instead of failing.
        this.version = (version == null) ? "" : version;
        this.suggestedVersion = (suggestedVersion == null) ? "" : suggestedVersion;
    }

    public InstalledToolInfoCSSE(final Type type, final String version, final String suggestedVersion) {
        // Defaults to an empty install path and an inactive tool.
        this(type, version, suggestedVersion, "", false);
    }

    public InstalledToolInfoCSSE(final Type tool) {
        // With an empty version, isInstalled returns false for this instance.
        this(tool, "", "", "", false);
    }

    public String getVersion() {
        return version;
    }

    public String getSuggestedVersion() {
        return suggestedVersion;
    }

    public boolean hasSuggestedVersion() {
        return StringUtils.isNotEmpty(suggestedVersion);
    }

    public Type getToolType() {
        return this.toolType;
    }

    public boolean isInstalled() {
        return StringUtils.isNotEmpty(version);
    }

    public String getInstallPath() {
        return installPath;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isSigma() {
        if (toolType == Type.Sigma) {
            return true;
        } else {
            return false;
        }
    }
    
    public ProductTileEnum getProductTileEnum() {
        // Coverity and Blackduck get their own tiles, and every other type, Sigma included, falls
        // to CODESIGHT; a null toolType makes this switch throw NullPointerException.
        switch (toolType) {
        case Coverity:
            return ProductTileEnum.COVERITY;
        case Blackduck:
            return ProductTileEnum.BLACKDUCK;
        default:
            return ProductTileEnum.CODESIGHT;
        }
    }
}
