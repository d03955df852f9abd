/*
 * Declares the view contract for configuring a server connection. setupView wires the default-URL
 * checkbox, test, save and cancel callbacks together with every display string in one call. The
 * caller then reads the URL, token and default-URL setting back through getters. Connection status
 * uses the presenter implementation's TestConnectionStatus enum, so this interface depends on that
 * class.
 */
package com.telnovia.desktop.core.issues.views;

import com.telnovia.desktop.core.issues.models.ServerAuthenticationModel;
import com.telnovia.desktop.core.issues.presenters.ServerAuthenticationPresenterImpl;
import com.telnovia.desktop.core.models.view.View;

import java.util.function.Consumer;

public interface ServerAuthenticationView extends View<ServerAuthenticationModel> {
    void setupView(Consumer<Boolean> defaultUrlCheckboxToggled, Runnable testConnectionAction, Runnable saveAuthenticationAction, Runnable cancelAction, String remoteServerName, String seeSetupInstructions, String configInitialText, String loadingText, String successText, String failureText);

    void setUrl(String serviceUrl);

    void enableUrlTextField(boolean enabled);

    void checkDefaultUrlCheckbox(boolean checked);

    /**
     * Only a flag is passed here; the stored token itself is never handed to the view through this
     * method.
     */
    void setTokenIsStored(boolean value);

    String getUrl();

    void updateConnectionStatus(ServerAuthenticationPresenterImpl.TestConnectionStatus status, String text);

    void updateConfigureSourceWarning(boolean configSourceStatus);

    boolean getUseDefaultUrlSetting();

    /**
     * The token is returned as a char array rather than a String, so a caller can overwrite it
     * after use. Removing it from the view goes through clearToken.
     */
    char[] getToken();

    void clearToken();

    void setFocusToTestConnectionButton();

    void setDefaultUrlCheckBoxVisible(boolean visible);

    void setProxyStatus(String configInitialText);
}
