/*
 * Holds the fixed texts and default URL used when authenticating against one server type, plus one
 * mutable slot for the applied authentication model. The constructor sets every text and flag
 * once; only appliedModel changes, through its setter.
 */
package com.telnovia.desktop.core.issues.models;

import com.telnovia.desktop.core.models.view.AuthenticationModel;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.sig.desktop.controller.ServerType;

public class ServerAuthenticationModel implements Model {
    /**
     * Null until setAppliedModel is called; the getter returns whatever was last set.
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
     * Stored separately from defaultServerUrl; nothing here derives it from whether that string is
     * present.
     */
    private final boolean hasDefaultUrl;


    /**
     * Seven String parameters follow the server type and flag by position, so swapping two still
     * compiles; keep the order when adding or moving arguments.
     */
    public ServerAuthenticationModel(
            ServerType serverType,
            boolean hasDefaultUrl,
            String urlLabelText,
            String useDefaultCheckboxText,
            String sourceInstructionsText,
            String tokenInstructionsText,
            String configureSourceLinkText,
            String urlInstructionsText,
            String defaultServerUrl
    ) {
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

    /**
     * Getter and field names differ here: this returns useDefaultCheckboxText, and
     * getConfigureSourcesDescription returns sourceInstructionsText.
     */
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
