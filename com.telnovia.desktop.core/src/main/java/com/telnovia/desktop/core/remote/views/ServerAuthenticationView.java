package com.telnovia.desktop.core.remote.views;

import com.telnovia.desktop.core.models.view.View;
import com.telnovia.desktop.core.remote.models.ServerAuthenticationModel;
import com.telnovia.desktop.core.remote.presenters.ServerAuthenticationPresenterImpl;

import java.util.function.Consumer;

public interface ServerAuthenticationView extends View<ServerAuthenticationModel> {

    /**
     * Wires all actions and instruction texts in one call. The Boolean consumer receives the new
     * state of the use-default-URL checkbox.
     */
    void setupView(Consumer<Boolean> useDefaultUrlStateChanged, Runnable testConnection, Runnable storeToken, Runnable addSource, String gbSourceInstructions, String urlInstructions, String gbTokenInstructions, String backToFormLinkText, String fullUrlPrompt, String configureSourceLinkText);

    void setUrl(String url);

    void enableUrlTextField(boolean enabled);

    void checkDefaultUrlCheckbox(boolean checked);

    void setTokenIsStored(boolean isStored);

    String getUrl();

    void updateConnectionStatus(ServerAuthenticationPresenterImpl.TestConnectionStatus testConnectionStatus, String msg);

    void updateConfigureSourceWarning(boolean visible);

    boolean getUseDefaultUrlSetting();

    /**
     * The token is returned as a char array, which the caller can overwrite after use. clearToken
     * empties the field in the view.
     */
    char[] getToken();

    void clearToken();

    void setFocusToTestConnectionButton();

    /**
     * Hidden for server types whose model supplies no default-URL checkbox label.
     */
    void setDefaultUrlCheckBoxVisible(boolean visible);

    /**
     * Receives the proxy host in abbreviated form.
     */
    void setProxyStatus(String abbreviateHost);
}
