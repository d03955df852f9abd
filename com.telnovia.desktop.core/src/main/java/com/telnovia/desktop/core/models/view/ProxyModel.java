/*
 * Holds the proxy settings for a proxy form, filled by parseUserConfig and read back through
 * getters. Until parseUserConfig runs, system proxy is on and every string field is null, and the
 * getters turn null into an empty string. HTTP and HTTPS share one shape: an enabled flag, a host,
 * a port as text, an authentication flag and a login. A single bypass list follows them, and the
 * class holds no password.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.sig.desktop.controller.ProxyConfig;
import com.telnovia.sig.desktop.controller.UserConfig;

public class ProxyModel implements Model {
    private boolean noProxy;
    /**
     * Starts true, so a model read before parseUserConfig reports system proxy as selected, as the
     * default-configuration branch does.
     */
    private boolean systemProxy = true;
    private boolean httpProxyEnabled;
    private String httpHostName;
    private String httpPortNumber;
    private boolean httpProxyAuthenticationEnabled;
    private String httpLogin;
    private boolean httpsProxyEnabled;
    private String httpsHostName;
    private String httpsPortNumber;
    private boolean httpsProxyAuthenticationEnabled;
    private String httpsLogin;
    private String bypassList;

    public void parseUserConfig(UserConfig userConfig) {
        ProxyConfig proxyConfig = userConfig.getProxyConfig();
        // A configuration equal to the default instance is treated as nothing set. The model then
        // resets to system proxy with both protocols off and every text field empty.
        if (proxyConfig.equals(ProxyConfig.getDefaultInstance())) {
            systemProxy = true;
            noProxy = false;
            httpProxyEnabled = false;
            httpHostName = "";
            httpPortNumber = "";
            httpProxyAuthenticationEnabled = false;
            httpLogin = "";
            httpsProxyEnabled = false;
            httpsHostName = "";
            httpsPortNumber = "";
            httpsProxyAuthenticationEnabled = false;
            httpsLogin = "";
            bypassList = "";
        } else {
            // Each setting is a wrapped value read through getValue, and the two mode flags are
            // copied independently of each other.
            systemProxy = proxyConfig.getUseSystemProxy().getValue();
            noProxy = proxyConfig.getNoProxy().getValue();

            // Takes the value of the enabled field.
            httpProxyEnabled = proxyConfig.getHttpProxyConfig().getEnabled().getValue();
            httpHostName = proxyConfig.getHttpProxyConfig().getHostName().getValue();
            // A port of 0 is shown as an empty field rather than "0". For example, 8080 becomes
            // "8080", while 0 leaves the field blank.
            String portNumber = "";
            if (proxyConfig.getHttpProxyConfig().getPort().getValue() != 0){
                portNumber = Integer.toString(proxyConfig.getHttpProxyConfig().getPort().getValue());
            }
            httpPortNumber = portNumber;
            httpProxyAuthenticationEnabled = proxyConfig.getHttpProxyConfig().getAuthenticated().getValue();
            httpLogin = proxyConfig.getHttpProxyConfig().getUsername().getValue();

            // As with HTTP, this reads the value of the enabled field.
            httpsProxyEnabled = proxyConfig.getHttpsProxyConfig().getEnabled().getValue();
            httpsHostName = proxyConfig.getHttpsProxyConfig().getHostName().getValue();
            // The same local is reused for the HTTPS port, so it is reset here. Without the reset,
            // an HTTPS port of 0 would carry the HTTP port text over.
            portNumber = "";
            if (proxyConfig.getHttpsProxyConfig().getPort().getValue() != 0) {
                portNumber =  Integer.toString(proxyConfig.getHttpsProxyConfig().getPort().getValue());
            }
            httpsPortNumber = portNumber;
            httpsProxyAuthenticationEnabled = proxyConfig.getHttpsProxyConfig().getAuthenticated().getValue();
            httpsLogin = proxyConfig.getHttpsProxyConfig().getUsername().getValue();

            bypassList = proxyConfig.getBypassHosts().getValue();
        }
    }

    public boolean isSystemProxy() {
        return systemProxy;
    }

    public boolean isNoProxy() {
        return noProxy;
    }

    public boolean isHttpProxyEnabled() {
        return httpProxyEnabled;
    }

    public String getHttpHostName() {
        // Each string getter returns "" instead of null, which covers fields that parseUserConfig
        // has not set yet.
        return httpHostName != null ? httpHostName : "";
    }

    public String getHttpPortNumber() {
        return httpPortNumber != null ? httpPortNumber : "";
    }

    public boolean isHttpProxyAuthenticationEnabled() {
        return httpProxyAuthenticationEnabled;
    }

    public String getHttpLogin() {
        return httpLogin != null ? httpLogin : "";
    }

    public boolean isHttpsProxyEnabled() {
        return httpsProxyEnabled;
    }

    public String getHttpsHostName() {
        return httpsHostName != null ? httpsHostName : "";
    }

    public String getHttpsPortNumber() {
        return httpsPortNumber != null ? httpsPortNumber : "";
    }

    public boolean isHttpsProxyAuthenticationEnabled() {
        return httpsProxyAuthenticationEnabled;
    }

    public String getHttpsLogin() {
        return httpsLogin != null ? httpsLogin : "";
    }

    public String getBypassList() {
        return bypassList != null ? bypassList : "";
    }
}
