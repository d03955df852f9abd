/*
 * Declares the contract for an authentication screen over AuthenticationModel. Callers register
 * consumers for field edits, link clicks, tab selection and step changes, then drive which step is
 * shown and which status, spinner or proxy text appears. Three nested holder classes carry proxy
 * status strings, the texts for the access-token step, and a snapshot of one tab's entries. All
 * three expose public mutable fields, so any holder can change them after construction.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.scan.view.AuthenticationViewPresenter;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.ServerType;
import com.telnovia.sig.desktop.controller.services.config.AuthenticationMethodResponse;

import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public interface AuthenticationView extends View<AuthenticationModel> {

    void showStatusText(String text, boolean isSuccess, LicensedToolsConfig.Type type);

    void showDoneStatus(LicensedToolsConfig.Type type);

    void setOnUsernameChanged(Consumer<String> onUsernameChanged);

    /**
     * The password arrives as a char array rather than a String, so the receiver can overwrite its
     * contents after use.
     */
    void setOnPasswordChanged(Consumer<char[]> onPasswordChanged);

    void setOnServerUrlChanged(Consumer<String> onServerUrlChanged);

    void setOnTokenChanged(Consumer<String> onTokenChanged);

    void setOnToolAvailablePageButtonClicked(Consumer<LicensedToolsConfig.Type> action);

    void setOnChangeCredentialsAction(Consumer<LicensedToolsConfig.Type> action);

    void setOnPreviousButtonClicked(Runnable action);

    void setOnOpenCCAuthkeyLinkClicked(Consumer<String> action);

    void setOnOpenPolarisSSOLinkClicked(Consumer<String> action);

    void setOnLinkClicked(Consumer<String> action);

    void setOnAuthErrorTroubleshootingLinkClicked(Consumer<String> action);

    /**
     * The consumer receives an array of ServerType values rather than a single one, so one tab
     * selection can carry several server types.
     */
    void setOnUninitializedAuthTabSelected(Consumer<ServerType[]> action);

    void setOnAuthStepChanged(Consumer<AuthenticationViewPresenter.AuthStep> listener);

    void showInitialStep();

    void showPasswordStep();

    /**
     * The NotNull annotation makes a non-null SSOStepState a precondition, because the step is
     * built from that object's texts and server type.
     */
    void showAccessTokenStep(@NotNull SSOStepState ssoState);

    void showLoadingSpinner(boolean show);

    boolean getDoToolSetupOnSuccess();

    boolean isAuthStatusMessageShown();

    void setProxyStatus(String message);

    /**
     * Holds HTTP and HTTPS proxy status strings together with two flags that choose how they are
     * labelled.
     */
    class ProxyStatusInfo {
        public String httpProxyStatus;
        public String httpsProxyStatus;
        public boolean showNoLabel;
        public boolean showCombinedLabel;

        /**
         * Single status info constructor
         */
        public ProxyStatusInfo(String sharedStatus, boolean showNoLabel) {
            // The same status goes into both fields, and showCombinedLabel keeps its default of
            // false.
            this.httpProxyStatus = sharedStatus;
            this.httpsProxyStatus = sharedStatus;
            this.showNoLabel = showNoLabel;
        }


        /**
         * Dual status info constructor
         */
        public ProxyStatusInfo(String httpStatus, String httpsStatus, boolean showCombinedLabel, boolean showNoLabel) {
            // The two statuses are stored separately, and showCombinedLabel is set explicitly
            // here, unlike in the single-status constructor.
            this.httpProxyStatus = httpStatus;
            this.httpsProxyStatus = httpsStatus;
            this.showNoLabel = showNoLabel;
            this.showCombinedLabel = showCombinedLabel;
        }
    }

    /**
     * Groups the server type with the four texts needed to render the access-token step.
     */
    class SSOStepState {
        public ServerType serverType;
        public String ssoIntroText;
        public String ssoOpenServerButtonText;
        public String ssoCreateTokenText;
        public String ssoCreateTokenLinkText;

        public SSOStepState(ServerType serverType, String ssoIntroText, String ssoOpenServerButtonText, String ssoCreateTokenText, String ssoCreateTokenLinkText) {
            this.serverType = serverType;
            this.ssoIntroText = ssoIntroText;
            this.ssoOpenServerButtonText = ssoOpenServerButtonText;
            this.ssoCreateTokenText = ssoCreateTokenText;
            this.ssoCreateTokenLinkText = ssoCreateTokenLinkText;
        }
    }

    /**
     * A class to store the specific state of a tab.
     */
    class SavedTabState {
        public String username;
        public String serverUrl;
        public SSOStepState ssoState;

        public AuthenticationViewPresenter.AuthStep storedAuthStep;

        /**
         * A null status message together with a null statusSuccess means that no status message
         * was stored for the tab.
         */
        public String statusMessage = null;
        /**
         * The boxed Boolean allows three states: true, false, or null when nothing has been
         * recorded yet.
         */
        public Boolean statusSuccess = null;

        /**
         * The constructor leaves statusMessage and statusSuccess null, so a status has to be
         * assigned afterwards if one should be restored.
         */
        public SavedTabState(String username, String serverUrl, AuthenticationViewPresenter.AuthStep storedAuthStep, SSOStepState ssoStepState) {
            this.username = username;
            this.serverUrl = serverUrl;
            this.ssoState = ssoStepState;
            this.storedAuthStep = storedAuthStep;
        }
    }

    void setExistingCredentials(Runnable setExistingCredentials);

    void handleDoneResult(LicensedToolsConfig.Type type);

    void setOnAuthKeySelected(Consumer<String> action);

    void enableAuthKeyAuthentication(List<AuthenticationMethodResponse.TokenGenerationInstruction> instruction);

}
