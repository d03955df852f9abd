package com.telnovia.desktop.core.models.view;

import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

/**
 * Credentials entered in, or stored for, an authentication view: user name, server URL and
 * password, plus whether a password is stored and whether the default URL is used. The tool type
 * names the product the credentials are for and is null when none is given.
 */
public class AuthenticationModel implements Model {
    private String userName;
    private String serverUrl;
    private char[] password;
    private boolean passwordStored;
    private boolean usingDefaultUrl;
    /**
     * Set only by the constructor, so one model always refers to the same tool type.
     */
    private final LicensedToolsConfig.Type toolType;

    public AuthenticationModel() {
        // Leaves the tool type null, meaning none is given.
        this((LicensedToolsConfig.Type) null);
    }

    public AuthenticationModel(LicensedToolsConfig.Type toolType) {
        // User name and server URL start as empty strings, not null. The password stays null and
        // both flags stay false.
        this("", "", toolType);
    }

    public AuthenticationModel(String userName, String serverUrl, LicensedToolsConfig.Type toolType) {
        this.userName = userName;
        this.serverUrl = serverUrl;
        this.toolType = toolType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * Null until a password is entered.
     */
    public char[] getPassword() {
        return password;
    }

    /**
     * The array reference is stored as passed, so later changes by the caller to that array show
     * through getPassword.
     */
    public void setPassword(char[] password) {
        this.password = password;
    }

    public boolean isPasswordStored() {
        return passwordStored;
    }

    public void setPasswordStored(boolean passwordStored) {
        this.passwordStored = passwordStored;
    }

    public boolean isUsingDefaultUrl() {
        return usingDefaultUrl;
    }

    public void setUsingDefaultUrl(boolean usingDefaultUrl) {
        this.usingDefaultUrl = usingDefaultUrl;
    }

    public LicensedToolsConfig.Type getToolType() {
        return toolType;
    }
}
