/*
 * Reads the proxy form's current input back for a presenter: the mode flags, and for each protocol
 * the host, port text, authentication flag and login, plus the bypass hosts. Passwords come only
 * from the view and can be cleared there, and the view can also show a status message or a loading
 * spinner.
 */
package com.telnovia.desktop.core.models.view;

public interface ProxyView extends View<ProxyModel> {

    boolean isSystemProxyEnabled();

    boolean isNoProxyEnabled();

    boolean isHttpProxyEnabled();

    String getHttpHostName();

    String getHttpPortNumber();

    boolean isHttpProxyAuthenticated();

    String getHttpLogin();

    boolean isHttpsProxyEnabled();

    String getHttpsHostName();

    String getHttpsPortNumber();

    boolean isHttpsProxyAuthenticated();

    String getHttpsLogin();

    String getBypassHosts();

    void showStatusMessage(boolean error, String statusMessage);

    String getHttpPassword();

    void clearHttpPassword();

    String getHttpsPassword();

    void clearHttpsPassword();

    void showLoadingSpinner(boolean visible, String status);
}
