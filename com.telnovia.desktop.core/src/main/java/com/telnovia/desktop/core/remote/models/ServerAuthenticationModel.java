/*
 * Carries the fixed texts an authentication form shows for one server type. These are the URL
 * label, the use-default checkbox text, instructions for the URL, token generation and source
 * configuration, and the configure-sources link text. It also holds a default server URL and a
 * flag telling whether one exists. The constructor sets all of these once. The only mutable state
 * is the applied authentication model, and getAppliedModel returns whatever setAppliedModel last
 * stored.
 */
package com.telnovia.desktop.core.remote.models;

import com.telnovia.desktop.core.models.view.AuthenticationModel;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.sig.desktop.controller.ServerType;

public class ServerAuthenticationModel implements Model {
    /**
     * Null until setAppliedModel is called; the field keeps the reference it is given.
     */
    private AuthenticationModel appliedModel;
    private final ServerType serverType;
    private final String urlLabelText;
    private final String useDefaultCheckboxText;
    private final String sourceInstructionsText;
    private final String tokenInstructionsText;
    private final String configureSourceLinkText;
    private final String urlInstructionsText;
    private final String defaultServerUrl;
    /**
     * Stored independently of defaultServerUrl; the constructor does not check the two against
     * each other.
     */
    private final boolean hasDefaultUrl;

    public ServerAuthenticationModel(ServerType serverType, boolean hasDefaultUrl, String urlLabelText, String useDefaultCheckboxText, String sourceInstructionsText, String tokenInstructionsText,
        String configureSourceLinkText, String urlInstructionsText, String defaultServerUrl) {
        this.serverType = serverType;
        this.hasDefaultUrl = hasDefaultUrl;
        this.urlLabelText = urlLabelText;
        this.useDefaultCheckboxText = useDefaultCheckboxText;
        this.sourceInstructionsText = sourceInstructionsText;
        this.tokenInstructionsText = tokenInstructionsText;
        this.configureSourceLinkText = configureSourceLinkText;
        this.urlInstructionsText = urlInstructionsText;
        this.defaultServerUrl = defaultServerUrl;
    }

    public String getUrlLabelText() {
        return urlLabelText;
    }

    public String getDefaultUrlCheckBoxText() {
        return useDefaultCheckboxText;
    }

    public String getConfigureSourcesDescription() {
        return sourceInstructionsText;
    }

    public String getTokenGenerationInstructionsText() {
        return tokenInstructionsText;
    }

    public String getConfigureSourcesLinkText() {
        return configureSourceLinkText;
    }

    public String getUrlInstructionsText() {
        return urlInstructionsText;
    }

    public ServerType getServerType() {
        return serverType;
    }

    public String getDefaultServerUrl() {
        return defaultServerUrl;
    }

    public void setAppliedModel(AuthenticationModel model) {
        this.appliedModel = model;
    }

    public AuthenticationModel getAppliedModel() {
        return appliedModel;
    }

    public boolean hasDefaultUrl() {
        return hasDefaultUrl;
    }
}
