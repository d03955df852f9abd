package com.telnovia.desktop.core.scan.view;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.view.AuthenticationModel;
import com.telnovia.desktop.core.models.view.AuthenticationView;
import com.telnovia.desktop.core.services.AuthenticationService;
import com.telnovia.desktop.core.services.PluginStateService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.WebBrowserService;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.UrlUtils;
import com.telnovia.desktop.core.utils.config.ProxyConfigUtils;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.AuthenticationMethod;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.ServerType;
import com.telnovia.sig.desktop.controller.services.config.AuthenticationMethodResponse;
import com.telnovia.sig.desktop.controller.services.config.GetActiveServerInfoResponse;

import java.util.function.BiConsumer;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Drives an authentication view shared by the preference pages through its steps: the user name
 * and server URL are entered first, the controller is asked which authentication the server uses,
 * and the matching step (password, password or auth key, access token) collects the secret that is
 * sent to the controller. The view and the model are those of the presenter that creates this one;
 * the view's callbacks are connected by {@link #bindListeners()}.
 */
public class AuthenticationViewPresenter extends AbstractViewPresenter<AuthenticationView, AuthenticationModel> {
    private static final CSLogger logger = Logger.getLogger(AuthenticationViewPresenter.class.getName());

    /**
     * The steps of the view, in the order they are shown.
     */
    public enum AuthStep {
        DETERMINE_AUTH_TYPE,
        PW_OR_AUTHKEY,
        PASSWORD,
        ACCESS_TOKEN,
        DONE
    }

    /**
     * Authenticates with the credentials entered so far, as the Apply button of a page does. Its
     * input is unused.
     */
    public final Function<Void, ListenableFuture<Void>> testCredentialsFn = ignored -> authenticateAsync(true);

    /**
     * Kept in a field so that the same listener instance is passed to both add and remove.
     */
    private final PluginStateService.PluginStateChangeListener proxyChangeListener = changeType -> {
        // Only controller proxy changes matter here; other plugin state changes are ignored.
        if (changeType == PluginStateService.PluginStateTypeEnum.CONTROLLER_PROXY_STATE_CHANGED) {
            updateProxyStatus();
        }
    };

    /**
     * Only DETERMINE_AUTH_TYPE and DONE make authenticateAsync send nothing. Every other step
     * sends credentials.
     */
    private AuthStep authStep = AuthStep.DETERMINE_AUTH_TYPE;
    /**
     * Stays unknown until showAuthStep accepts a response with a known server type.
     * authenticateAsync sends whatever value is held here.
     */
    private AuthenticationMethod authenticationMethod = AuthenticationMethod.UnknownAuthenticationMethod;
    private ServerType serverType = ServerType.UnknownServerType;
    /**
     * Empty rather than null, so authenticateAsync can call toCharArray on the token and pass the
     * key path without a null check.
     */
    private String accessToken = "";
    private String authKeyFilePath = "";
    private AuthenticationModel previousState;
    /**
     * Set on every result handled, so it stays true until a later result carries an error message.
     */
    private boolean authSuccessful;
    private BiConsumer<LicensedToolsConfig.Type, Boolean> setupAction;

    public AuthenticationViewPresenter(@NotNull ServiceProvider serviceProvider, @NotNull AuthenticationView view, AuthenticationModel model) {
        super(serviceProvider, view, model);
    }

    /**
     * Connects the view's callbacks, shows the proxy status and follows proxy changes until
     * {@link #disconnectProxyChangeListener()}.
     */
    public void bindListeners() {
        getView().ifPresent(view -> {
            view.setOnUsernameChanged(userName -> getModel().ifPresent(model -> model.setUserName(userName)));
            view.setOnPasswordChanged(password -> getModel().ifPresent(model -> model.setPassword(password)));
            view.setOnServerUrlChanged(serverUrl -> getModel().ifPresent(model -> model.setServerUrl(serverUrl)));
            // The token and the key file path are held by this presenter, not the model. Only the
            // user name, password and server URL are written to the model.
            view.setOnTokenChanged(token -> accessToken = token);
            view.setOnAuthKeySelected(path -> authKeyFilePath = path);
            view.setOnChangeCredentialsAction(this::onContinue);
            view.setOnPreviousButtonClicked(this::showInitialStep);
            view.setOnOpenCCAuthkeyLinkClicked(this::openLink);
            view.setOnOpenPolarisSSOLinkClicked(this::openLink);
            view.setOnLinkClicked(this::openLink);
            view.setOnAuthErrorTroubleshootingLinkClicked(this::openLink);
            view.setOnUninitializedAuthTabSelected(this::requestActiveServerOfTypes);
            // Keeps authStep in line with step changes the view makes on its own, since onContinue
            // and authenticateAsync decide from it.
            view.setOnAuthStepChanged(step -> authStep = step);
            view.setExistingCredentials(this::requestExistingCredentials);
        });
        getServiceProvider().getService(PluginStateService.class).addPluginStateChangedListener(proxyChangeListener);
        // Shows the current proxy status at once instead of waiting for the first change.
        updateProxyStatus();
    }

    public void disconnectProxyChangeListener() {
        getServiceProvider().getService(PluginStateService.class).removePluginStateChangedListener(proxyChangeListener);
    }

    /**
     * Looks up the server the controller holds credentials for, for the model's tool type: Black
     * Duck for Black Duck, otherwise a platform or Coverity Connect server.
     */
    public void requestExistingCredentials() {
        LicensedToolsConfig.Type toolType = getToolType();
        // A null tool type, as when there is no model, takes the platform and Coverity Connect
        // branch.
        if (toolType == LicensedToolsConfig.Type.Blackduck) {
            requestActiveServerOfTypes(new ServerType[]{ServerType.BlackDuckHub});
        } else {
            requestActiveServerOfTypes(new ServerType[]{ServerType.SynopsysPlatform, ServerType.CoverityConnect});
        }
    }

    /**
     * Fills the view with the user name and URL of the active server of the given types; they
     * become the previous state that the page resets to.
     */
    public void requestActiveServerOfTypes(ServerType[] serverTypes) {
        ListenableFuture<GetActiveServerInfoResponse> response = getServiceProvider().getService(AuthenticationService.class).getActiveServerOfTypes(serverTypes);
        // Null when the controller's configuration service is not available.
        if (response == null) {
            return;
        }
        Fluent.begin(response).then((GetActiveServerInfoResponse serverInfoResponse) -> {
            if (!serverInfoResponse.hasServerInfo()) {
                return;
            }
            previousState = new AuthenticationModel(serverInfoResponse.getServerInfo().getAuthInfo().getUserName(),
                    serverInfoResponse.getServerInfo().getUrl(), getToolType());
            getModel().ifPresent(model -> {
                model.setUserName(previousState.getUserName());
                model.setServerUrl(previousState.getServerUrl());
                // The password itself is not loaded. The flag marks that the controller already
                // holds one for this server.
                model.setPasswordStored(true);
            });
            getView().ifPresent(view -> view.setModel(previousState));
        });
    }

    /**
     * @return the credentials last stored with the controller, or null if there are none.
     */
    public AuthenticationModel getPreviousState() {
        return previousState;
    }

    public void setPreviousState(AuthenticationModel previousState) {
        this.previousState = previousState;
    }

    /**
     * @return whether the last authentication result shown was a success.
     */
    public boolean isAuthSuccessful() {
        return authSuccessful;
    }

    /**
     * The action run after a successful authentication, given the tool type and whether the
     * page's Apply was selected.
     */
    public void setSetupAction(BiConsumer<LicensedToolsConfig.Type, Boolean> setupAction) {
        this.setupAction = setupAction;
    }

    /**
     * Shows the outcome of an authentication: an empty error message means success. On success the
     * credentials become the previous state; after the page's Apply the view returns to its first
     * step, otherwise it shows the done step. A failure is shown in the current step.
     */
    public ListenableFuture<Void> handleAuthenticationResultAsync(String errorMessage, boolean isApplySelected, LicensedToolsConfig.Type toolType) {
        return Fluent.beginOnMainThread().then((Runnable) () -> getView().ifPresent(view -> {
            // Both null and "" count as success.
            authSuccessful = StringUtils.isEmpty(errorMessage);
            if (!authSuccessful) {
                view.showStatusText(errorMessage, false, toolType);
                return;
            }
            getModel().ifPresent(model -> {
                // Only the user name, server URL and tool type are kept. The password is not part
                // of the previous state.
                previousState = new AuthenticationModel(model.getUserName(), model.getServerUrl(), toolType);
                model.setPasswordStored(true);
            });
            if (setupAction != null) {
                // Runs only on success, and before the view changes step.
                setupAction.accept(toolType, isApplySelected);
            }
            if (isApplySelected) {
                authStep = AuthStep.DETERMINE_AUTH_TYPE;
                view.handleDoneResult(toolType);
            } else {
                authStep = AuthStep.DONE;
                view.showDoneStatus(toolType);
                view.showStatusText(Messages.getMessage("AuthenticationSuccessMessage"), true, toolType);
            }
        })).toFuture();
    }

    /**
     * The Continue button: asks for the authentication method on the first step, authenticates on
     * the credential steps and goes back to the first step once done.
     */
    private void onContinue(LicensedToolsConfig.Type toolType) {
        // PW_OR_AUTHKEY, PASSWORD and ACCESS_TOKEN all fall to the default branch and authenticate
        // without Apply.
        switch (authStep) {
            case DETERMINE_AUTH_TYPE:
                determineAuthType();
                break;
            case DONE:
                authStep = AuthStep.DETERMINE_AUTH_TYPE;
                getView().ifPresent(view -> view.handleDoneResult(getToolType()));
                break;
            default:
                authenticateAsync(false);
                break;
        }
    }

    private void showInitialStep() {
        authStep = AuthStep.DETERMINE_AUTH_TYPE;
        getView().ifPresent(AuthenticationView::showInitialStep);
    }

    private void determineAuthType() {
        getModel().ifPresent(model -> {
            // The spinner is switched off in showAuthStep once the response arrives.
            getView().ifPresent(view -> view.showLoadingSpinner(true));
            Fluent.begin(getServiceProvider().getService(AuthenticationService.class)
                            .determineAuthTypeAsync(model.getUserName(), model.getServerUrl(), getToolType()))
                    .then(this::showAuthStep);
        });
    }

    /**
     * An unknown server type means the server could not be identified: the controller's message is
     * shown on the first step. Otherwise a token server gets the access token step, a server with
     * auth key instructions the password or auth key step, and any other the password step.
     */
    private void showAuthStep(AuthenticationMethodResponse response) {
        getView().ifPresent(view -> {
            view.showLoadingSpinner(false);
            // authStep is left unchanged here, so the page stays on its first step and the next
            // Continue asks again.
            if (response.getServerType() == ServerType.UnknownServerType) {
                String message = StringUtils.isEmpty(response.getMessage())
                        ? Messages.getMessage("AuthenticationFailureWithServerText") : response.getMessage();
                view.showStatusText(message, false, getToolType());
                return;
            }
            authenticationMethod = response.getAuthMethod();
            serverType = response.getServerType();
            // The token method is checked first, so a token server goes to the access token step
            // even when instructions are also present.
            if (authenticationMethod == AuthenticationMethod.Token) {
                authStep = AuthStep.ACCESS_TOKEN;
                view.showAccessTokenStep(createSSOStepState(serverType));
            } else if (response.getTokenGenerationInstructionsCount() > 0) {
                authStep = AuthStep.PW_OR_AUTHKEY;
                view.enableAuthKeyAuthentication(response.getTokenGenerationInstructionsList());
            } else {
                authStep = AuthStep.PASSWORD;
                view.showPasswordStep();
            }
        });
    }

    private AuthenticationView.SSOStepState createSSOStepState(ServerType serverType) {
        // Every server type other than Black Duck gets the Polaris text.
        String openServerText = serverType == ServerType.BlackDuckHub
                ? Messages.getMessage("AuthenticationTokenOpenServer_BlackDuck")
                : Messages.getMessage("AuthenticationTokenOpenServer_Polaris");
        return new AuthenticationView.SSOStepState(serverType,
                Messages.getMessage("AuthenticationTokenIntro"),
                openServerText,
                Messages.getMessage("AuthenticationTokenCreateText"),
                Messages.getMessage("AuthenticationTokenCreateLinkText"));
    }

    /**
     * Sends the credentials of the current step to the controller: the access token on the token
     * step, otherwise the password, with the auth key file if one was chosen. Nothing is sent
     * before the authentication method is known.
     */
    private ListenableFuture<Void> authenticateAsync(boolean isApplySelected) {
        AuthenticationModel model = getModel().orElse(null);
        if (model == null || authStep == AuthStep.DETERMINE_AUTH_TYPE || authStep == AuthStep.DONE) {
            // Returns a completed future with a null value. The spinner is not shown and the
            // controller is not called.
            return MoreFutures.immediateNull();
        }
        LicensedToolsConfig.Type toolType = getToolType();
        // With no password in the model, a zero-length array is sent rather than null.
        char[] secret = authStep == AuthStep.ACCESS_TOKEN ? accessToken.toCharArray()
                : model.getPassword() == null ? new char[0] : model.getPassword();
        // A key file chosen earlier is not sent when the current step is not PW_OR_AUTHKEY.
        String keyFile = authStep == AuthStep.PW_OR_AUTHKEY ? authKeyFilePath : "";
        getView().ifPresent(view -> view.showLoadingSpinner(true));
        // The tool type and isApplySelected are captured now, so the result is shown for the
        // values current when the request was sent.
        return Fluent.begin(getServiceProvider().getService(AuthenticationService.class)
                        .authenticateAsync(model.getUserName(), authenticationMethod, serverType, secret, model.getServerUrl(), keyFile))
                .thenAsync(errorMessage -> handleAuthenticationResultAsync(errorMessage, isApplySelected, toolType))
                .toFuture();
    }

    private void updateProxyStatus() {
        ProxyConfigUtils.refreshProxySettings(getServiceProvider(), status -> getView().ifPresent(view -> view.setProxyStatus(status)));
    }

    private void openLink(String url) {
        // Unlike the tutorial link in the popover, a string that cannot become a URL is logged
        // here.
        if (!UrlUtils.createUrlAndRun(url, u -> getServiceProvider().getService(WebBrowserService.class).browse(u))) {
            logger.warn("Unable to open link: " + url);
        }
    }

    private LicensedToolsConfig.Type getToolType() {
        // Null when the presenter has no model.
        return getModel().map(AuthenticationModel::getToolType).orElse(null);
    }
}
