/*
 * Opens a preference page chosen from the enum, or the authentication page for a given server
 * type.
 */
package com.telnovia.desktop.core.services;

import com.telnovia.sig.desktop.controller.ServerType;

public interface OpenPreferencePageService {
    void openPreferencePage(PreferencePageEnum page);

    void openAuthenticationPreferencePage(ServerType serverType);

    /**
     * The six pages openPreferencePage can open.
     */
    enum PreferencePageEnum {
        AUTHENTICATION_PAGE,
        PROXY_CONFIGURATION_PAGE,
        RAPID_SCAN_SCA_PAGE,
        RAPID_SCAN_STATIC_PAGE,
        ANALYSIS_SETTINGS_PAGE,
        SOURCES_PAGE,
    }
}
