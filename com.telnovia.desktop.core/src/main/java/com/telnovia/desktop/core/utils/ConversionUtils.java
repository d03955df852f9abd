package com.telnovia.desktop.core.utils;

import com.telnovia.desktop.core.models.issues.Domain;
import com.telnovia.desktop.core.models.tabs.CodeSightIssuesTab;
import com.telnovia.desktop.core.services.events.types.authentication.AuthenticationStateEventFilter;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.ServerType;
import com.telnovia.sig.desktop.controller.services.analysis.Severity;

import java.util.Collections;
import java.util.Set;

/**
 * A location to define various conversion methods.
 */
public class ConversionUtils {

    /**
     * Convert the given ServerType to a LicensedToolsConfig.Type.
     *
     * @param serverType The ServerType.
     *
     * @return The LicensedToolsConfig.Type.
     */
    public static LicensedToolsConfig.Type convertServerTypeToType(final ServerType serverType) {
        // Stays null for Polaris, SoftwareRiskManager and unknown types, so callers must handle
        // null.
        LicensedToolsConfig.Type type = null;

        if (serverType == ServerType.BlackDuckHub) {
            type = LicensedToolsConfig.Type.Blackduck;
        } else if (serverType == ServerType.CoverityConnect || serverType == ServerType.SynopsysPlatform) {
            type = LicensedToolsConfig.Type.Coverity;
        }

        return type;
    }

    /**
     * Convert an Domain to a tab.
     *
     * @param domain The Domain.
     *
     * @return The tab.
     */
    public static CodeSightIssuesTab domainToTab(Domain domain) {
        // Any domain other than SAST, including SCA, maps to the open source tab. A null domain
        // throws NullPointerException from the switch.
        switch (domain) {
            case SAST:
                return CodeSightIssuesTab.CODE_ANALYSIS;
            default:
                return CodeSightIssuesTab.OPEN_SOURCE_ANALYSIS;
        }
    }

    /**
     * Convert String to Severity
     * @param severity the severity name, compared ignoring case
     * @return the matching Severity, or Severity.Unknown if none matches
     */
    public static Severity stringToSeverity(final String severity) {
        for (Severity sev : Severity.values()) {
            // A null severity throws NullPointerException here. An empty or unmatched name falls
            // through to Unknown.
            if (severity.compareToIgnoreCase(sev.name()) == 0) {
                return sev;
            }
        }
        return Severity.Unknown;
    }


    /**
     * Get event filter for server type
     * @param serverType the server type
     * @return the authentication event filters for the server type
     */
    public static Set<AuthenticationStateEventFilter> serverTypeToEventFilter(ServerType serverType) {
        switch (serverType) {
            case UnknownServerType:
            case UNRECOGNIZED:
                return AuthenticationStateEventFilter.NONE;
            // SynopsysPlatform shares the Coverity filter because it is licensed as Coverity too.
            case SynopsysPlatform:
            case CoverityConnect:
                return Collections.singleton(AuthenticationStateEventFilter.COVERITY);
            case BlackDuckHub:
                return Collections.singleton(AuthenticationStateEventFilter.BLACK_DUCK);
            case Polaris:
                return Collections.singleton(AuthenticationStateEventFilter.POLARIS);
            case SoftwareRiskManager:
                return Collections.singleton(AuthenticationStateEventFilter.SOFTWARE_RISK_MANAGER);
            default:
                return AuthenticationStateEventFilter.NONE;
        }
    }


    /**
     * Convert ServerType into the correct display name
     * @param serverType the server type
     * @return the display name, or an empty string for unknown types
     */
    public static String toServerName(ServerType serverType) {
        // The default label is grouped with the unknown cases, so any new ServerType constant gets
        // an empty name until it is added here.
        switch (serverType) {
            case UnknownServerType:
            case UNRECOGNIZED:
            default:
                return "";
            case CoverityConnect:
                return Messages.getMessage("ServerNameCoverityConnect");
            case SynopsysPlatform:
                return Messages.getMessage("ServerNameCoverityOnPolaris");
            case BlackDuckHub:
                return Messages.getMessage("ServerNameBlackDuckHub");
            case Polaris:
                return Messages.getMessage("ServerNamePolaris");
            case SoftwareRiskManager:
                return Messages.getMessage("ServerNameSoftwareRiskManager");
        }
    }

}
