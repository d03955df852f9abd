/*
 * Maps tool domains and licensed tool types to the three issue domains used by the models, each
 * constant keeping its matching ToolDomainType.
 */
package com.telnovia.desktop.core.models.issues;

import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig.ToolDomainType;

import org.jetbrains.annotations.NotNull;

public enum Domain {
    SAST(ToolDomainType.SAST), SCA(ToolDomainType.SCA), OTHER(ToolDomainType.UNKNOWN);

    private final ToolDomainType toolDomain;

    Domain(ToolDomainType domain) {
        this.toolDomain = domain;
    }

    @NotNull
    public static Domain fromToolDomainType(@NotNull ToolDomainType domain) {
        // Only SAST and SCA are accepted; UNKNOWN or any other value throws, so OTHER is never
        // returned here.
        switch (domain) {
            case SAST:
                return SAST;
            case SCA:
                return SCA;
            default:
                throw new IllegalArgumentException("Unknown tool domain: " + domain);
        }
    }

    @NotNull
    public static Domain fromToolType(@NotNull LicensedToolsConfig.Type toolType) {
        switch (toolType) {
            case Blackduck:
                return SCA;
            case Coverity:
            case Sigma:
                return SAST;
            case Bridge:
                return OTHER;
            default:
                throw new IllegalArgumentException("Unknown tool type: " + toolType);
        }
    }

    /**
     * Compares against constant names ignoring case, so "sca" gives SCA and any unmatched text
     * gives OTHER; a null argument throws NullPointerException.
     */
    public static Domain fromString(String stringDomain) {
        for (Domain domain : Domain.values()) {
            if (stringDomain.equalsIgnoreCase(domain.toString())) {
                return domain;
            }
        }
        return OTHER;
    }

    public ToolDomainType getDomainType() {
        return toolDomain;
    }
}
