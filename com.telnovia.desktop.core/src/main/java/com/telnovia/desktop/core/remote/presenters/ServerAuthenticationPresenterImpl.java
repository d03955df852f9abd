/*
 * Drives a server-authentication settings form. On construction it looks up the active server of
 * the model's type, stores it as the applied AuthenticationModel, fills the view from it and tests
 * that connection in the background. The view's callbacks route back into private handlers, and
 * each handler posts view updates to the main thread through Fluent. isModified compares the view
 * fields with the applied model. apply blocks on a token authentication and writes the URL
 * settings into the applied model only when the returned message is empty. reset restores the view
 * from the applied model.
 */
package com.telnovia.desktop.core.remote.presenters;

import com.telnovia.desktop.core.models.exceptions.ApplyException;
import com.telnovia.desktop.core.models.view.AuthenticationModel;
import com.telnovia.desktop.core.remote.models.ServerAuthenticationModel;
import com.telnovia.desktop.core.remote.views.ServerAuthenticationView;
import com.telnovia.desktop.core.services.AuthenticationService;
import com.telnovia.desktop.core.services.PluginStateService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.WebBrowserService;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.UrlUtils;
import com.telnovia.desktop.core.utils.config.ProxyConfigUtils;
import com.telnovia.sig.desktop.controller.AuthenticationMethod;
import com.telnovia.sig.desktop.controller.ServerInfo;
import com.telnovia.sig.desktop.controller.ServerType;
import com.telnovia.sig.desktop.controller.services.config.GetActiveServerInfoResponse;
import com.telnovia.sig.desktop.controller.services.config.TestServerConnectionResponse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import vendor.com.google.protobuf.ByteString;

/**
 * Polaris presenter implementation for server authentication view
 */
public class ServerAuthenticationPresenterImpl extends AbstractViewPresenter<ServerAuthenticationView, ServerAuthenticationModel>
        implements ServerAuthenticationPresenter {

    /**
     * States of the connection-status indicator: HIDDEN clears it, WAITING is shown while a test
     * or an apply authentication is in progress, and SUCCESS or FAILURE shows the outcome.
     */
    public enum TestConnectionStatus {
        HIDDEN,
        WAITING,
        SUCCESS,
        FAILURE
    }

    public ServerAuthenticationPresenterImpl(
            @NotNull ServiceProvider serviceProvider,
            @Nullable ServerAuthenticationView view,
            ServerAuthenticationModel model) {
        super(serviceProvider, view, model);

        // Get the existing server info and populate the form when we initialize
        Fluent.begin(getServiceProvider().getService(AuthenticationService.class).getActiveServerOfTypes(model.getServerType()))
                .then(this::populateFieldsWithServerInfo);

        // Proxy status is fetched once here, and again each time the listener below sees a
        // controller proxy change.
        updateProxySettings();

        serviceProvider.getService(PluginStateService.class).addPluginStateChangedListener((controllerPluginStateTypeEnum -> {
            // Only CONTROLLER_PROXY_STATE_CHANGED triggers a refresh; all other plugin state types
            // are ignored.
            if (controllerPluginStateTypeEnum == PluginStateService.PluginStateTypeEnum.CONTROLLER_PROXY_STATE_CHANGED) {
                updateProxySettings();
            }
        }));
    }

    @Override
    public void initView(ServerAuthenticationModel model) {
        Fluent.beginOnMainThread()
            .then(
                    () -> {
                        getView().ifPresent(
                                (view) -> {
                                    // Connects the four view callbacks to this presenter's
                                    // handlers and passes in the model's label texts. The
                                    // default-URL checkbox is shown only when the model has a
                                    // default URL.
                                    view.setupView(
                                            this::handleUrlSettingChanged,
                                            this::handleUrlOrTokenChanged,
                                            this::testConnection,
                                            this::openServerUrl,
                                            model.getUrlLabelText(),
                                            model.getDefaultUrlCheckBoxText(),
                                            model.getConfigureSourcesDescription(),
                                            model.getTokenGenerationInstructionsText(),
                                            model.getConfigureSourcesLinkText(),
                                            model.getUrlInstructionsText());
                                    view.setDefaultUrlCheckBoxVisible(model.hasDefaultUrl());
                                });
                    });

        super.initView(model);
    }

    @Override
    public boolean isModified() {
        // With no view attached, the form counts as unmodified.
        return getView().map(this::isModified).orElse(false);
    }

    @Override
    public void apply() throws ApplyException {
        // Need to perform authentication testing. If it fails, we don't store any of the values and throw
        // an ApplyException with the reason
        AtomicReference<String> result = new AtomicReference<>();
        // The values are read inside lambdas, so AtomicReference holders carry them out. If no
        // view is present, url, token and defaultCheck stay null.
        AtomicReference<String> url = new AtomicReference<>();
        AtomicReference<Boolean> defaultCheck = new AtomicReference<>();
        AtomicReference<ServerType> serverType = new AtomicReference<>();
        AtomicReference<char[]> token = new AtomicReference<>();

        getView().ifPresent(view -> {
            // WAITING is shown with an empty message before the blocking authentication call
            // below.
            updateStatus(TestConnectionStatus.WAITING, "");
            url.set(view.getUrl());
            defaultCheck.set(view.getUseDefaultUrlSetting());
            token.set(view.getToken());
        });
        getModel().ifPresent(m -> serverType.set(m.getServerType()));
        try {
            // Blocks the calling thread on the returned future until authentication finishes. The
            // token is sent with AuthenticationMethod.Token for the model's server type and the
            // URL from the view.
            String resultMessage = getServiceProvider().getService(AuthenticationService.class).authenticateAsync(
                    "", AuthenticationMethod.Token, serverType.get(), token.get(), url.get(),"")
                    .get();
            result.set(resultMessage);
        } catch (InterruptedException | ExecutionException e) {
            // An interruption, or an exception thrown inside the future, is reported with a
            // generic localized message rather than its cause.
            updateStatus(TestConnectionStatus.FAILURE, "");
            throw new ApplyException(Messages.getMessage("AuthenticationValidationExecutionError"));
        }

        // An empty message means success. Any non-empty message is the failure text and becomes
        // the ApplyException message, and the applied model is left unchanged.
        if (!result.get().isEmpty()) {
            updateStatus(TestConnectionStatus.FAILURE, "");
            throw new ApplyException(result.get());
        }

        getModel().ifPresent(model -> {
            // The applied model can still be null if populateFieldsWithServerInfo has not yet run,
            // so one is created here.
            if (model.getAppliedModel() == null) {
                model.setAppliedModel(new AuthenticationModel());
            }
            model.getAppliedModel().setServerUrl(url.get());
            model.getAppliedModel().setUsingDefaultUrl(defaultCheck.get());
            // The token has just authenticated, so it is marked as stored. The token field is then
            // cleared and the view is told that a token is stored.
            model.getAppliedModel().setPasswordStored(true);
            updateStatus(TestConnectionStatus.SUCCESS, "");
            getView().ifPresent(view -> {
                view.clearToken();
                view.setTokenIsStored(model.getAppliedModel().isPasswordStored());
            });
        });
    }

    @Override
    public void reset() {
        // Only acts once an applied model exists. Without one, the view keeps whatever it
        // currently shows.
        Fluent.beginOnMainThread().then(() -> {
            getView().ifPresent(
                    view -> {
                        getModel().ifPresent(
                                model -> {
                                    // Could have never been applied because it was only server info in the GetServerInfoResponse
                                    // in populateFieldsWithServerInfo
                                    if (model.getAppliedModel() != null) {
                                        view.setUrl(model.getAppliedModel().getServerUrl());
                                        view.checkDefaultUrlCheckbox(model.getAppliedModel().isUsingDefaultUrl());
                                        // The URL field is editable unless a default URL exists
                                        // and is in use. For example, hasDefaultUrl true and
                                        // usingDefaultUrl true gives !true || !true = false, so
                                        // the field is disabled.
                                        view.enableUrlTextField(
                                                !model.hasDefaultUrl() || !model.getAppliedModel().isUsingDefaultUrl());
                                        view.clearToken();
                                        view.setFocusToTestConnectionButton();
                                        hideTestConnectionStatus();
                                        // Re-runs the modification check against the restored
                                        // values, which refreshes both the stored-token indicator
                                        // and the configure-sources warning.
                                        handleUrlOrTokenChanged();
                                    }
                                });
                    });
        });
    }

    /**
     * Callback for the active-server lookup started in the constructor. Its result replaces the
     * applied model.
     */
    private void populateFieldsWithServerInfo(GetActiveServerInfoResponse response) {
        AuthenticationModel authModel = new AuthenticationModel();
        // When a server is configured, its URL and user name become the applied state, the token
        // counts as stored, and that server's info is tested as is.
        if (response.hasServerInfo()) {
            authModel.setServerUrl(response.getServerInfo().getUrl());
            authModel.setUserName(response.getServerInfo().getAuthInfo().getUserName());
            authModel.setPasswordStored(true);
            // The default-URL flag comes from an exact string match with the fixed URL, so any
            // difference in spelling, such as a missing trailing slash, gives false.
            authModel.setUsingDefaultUrl(response.getServerInfo().getUrl().equals(
                    "https://server.example/"));

            // Test the connection with this pre-populated data
            testServerConnection(response.getServerInfo());
        } else {
            // With no configured server, the model's default URL is used, or "" when there is no
            // model. The token is marked as not stored and the default checkbox is checked.
            authModel.setServerUrl(getModel().map(ServerAuthenticationModel::getDefaultServerUrl).orElse(""));
            authModel.setUserName("");
            authModel.setPasswordStored(false);
            authModel.setUsingDefaultUrl(true);
        }

        getModel().ifPresent(model -> {
            // The applied model is set before the main-thread update is queued, so the view is
            // filled from these values.
            model.setAppliedModel(authModel);
            Fluent.beginOnMainThread().then(() ->{
                getView().ifPresent(
                        view -> {
                            view.setUrl(model.getAppliedModel().getServerUrl());
                            view.setTokenIsStored(model.getAppliedModel().isPasswordStored());
                            view.checkDefaultUrlCheckbox(model.getAppliedModel().isUsingDefaultUrl());
                            view.enableUrlTextField(!model.hasDefaultUrl() || !model.getAppliedModel().isUsingDefaultUrl());
                            // Passing isModified() here also refreshes the warning, because the
                            // isModified overload updates it as a side effect.
                            view.updateConfigureSourceWarning(isModified());
                        });
            });
        });
    }

    /**
     * Hands whatever URL is currently in the view to UrlUtils, which calls the browser service
     * with the resulting URL.
     */
    private void openServerUrl() {
        getView().ifPresent(view ->
                UrlUtils.createUrlAndRun(view.getUrl(), u -> getServiceProvider().getService(WebBrowserService.class).browse(u)));
    }

    private void testConnection() {
        // A null ServerInfo tells testServerConnection to build one from the current form fields.
        testServerConnection(null);
    }

    private void testServerConnection(@Nullable ServerInfo serverInfo) {
        getView().ifPresent(view -> {
            getModel().ifPresent(model -> {

                ServerInfo info;

                if (serverInfo == null) {
                    // The token's chars are turned into a String, and then into UTF-8 bytes for
                    // the protobuf key field.
                    String pw = new String(view.getToken());

                    byte[] pwBytes = pw.getBytes(StandardCharsets.UTF_8);

                    // Builds the ServerInfo from the model's server type, the view's URL and Token
                    // authentication carrying those bytes.
                    info = ServerInfo.newBuilder().setType(model.getServerType()).setUrl(view.getUrl())
                            .setAuthInfo(ServerInfo.AuthInfo.newBuilder().setMethod(AuthenticationMethod.Token)
                                    .setKey(ByteString.copyFrom(pwBytes)).build())
                            .build();
                } else {
                    info = serverInfo;
                }

                updateStatus(TestConnectionStatus.WAITING, Messages.getMessage("ServerAuthenticationTestingConnection"));
                // The test runs on a background thread, and updateStatus moves the result back to
                // the main thread.
                Fluent.beginOnBackgroundThread().then(() -> {

                    TestServerConnectionResponse result = getServiceProvider().getService(AuthenticationService.class).testServerConnection(info);

                    // Any status other than Success maps to FAILURE. The service's status message
                    // is shown in both cases.
                    TestConnectionStatus status = (result.getStatus() == TestServerConnectionResponse.Status.Success) ? TestConnectionStatus.SUCCESS : TestConnectionStatus.FAILURE;
                    updateStatus(status, result.getStatusMessage());
                });
            });
        });
    }

    /**
     * All status changes go through here, so the view is only touched on the main thread.
     */
    private void updateStatus(TestConnectionStatus status, String text) {
        Fluent.beginOnMainThread().then(() -> {
            getView().ifPresent(view -> view.updateConnectionStatus(status, text));
        });
    }

    private void handleUrlOrTokenChanged() {
        Fluent.beginOnMainThread().then(() -> {
            getView().ifPresent(
                    view -> {
                        // The stored-token indicator stays on only while the form matches the
                        // applied model. Any edit to the URL, the default setting or the token
                        // turns it off.
                        getModel().ifPresent(model -> view.setTokenIsStored(!isModified()));
                    });
        });
    }

    /**
     * Receives the checkbox state. Checking it disables the URL field when the model has a default
     * URL and overwrites the URL with that default. Unchecking it enables the field but leaves the
     * typed URL as it is.
     */
    private void handleUrlSettingChanged(Boolean useDefaultUrl) {
        Fluent.beginOnMainThread().then(() -> {
            getView().ifPresent(
                    view -> {
                        getModel().ifPresent(model -> {
                            view.enableUrlTextField(!model.hasDefaultUrl() || !useDefaultUrl);

                            if (useDefaultUrl) {
                                view.setUrl(model.getDefaultServerUrl());
                            }
                        });
                    });
        });
    }

    /**
     * Returns false when there is no model or no applied model. Otherwise it returns true if the
     * URL text, the default-URL setting or the token differs. Arrays.equals compares the char
     * arrays by content. Every call also pushes the result to the configure-sources warning.
     */
    private boolean isModified(ServerAuthenticationView view) {
        // We already have the view instance on the main thread, so we won't wrap this in a fluent
        boolean isModified = getModel().map(model ->
                model.getAppliedModel() != null &&
                        (!model.getAppliedModel().getServerUrl().equals(view.getUrl()) ||
                                model.getAppliedModel().isUsingDefaultUrl() != view.getUseDefaultUrlSetting() ||
                                !Arrays.equals(model.getAppliedModel().getPassword(), view.getToken()))
        ).orElse(false);

        view.updateConfigureSourceWarning(isModified);

        return isModified;
    }

    private void updateProxySettings() {
        // The status callback posts setProxyStatus to the main thread before touching the view.
        ProxyConfigUtils.refreshProxySettings(getServiceProvider(),
                status -> getView().ifPresent(
                       view -> { Fluent.beginOnMainThread().then(aVoid -> { view.setProxyStatus(status); });}));
    }

    /**
     * HIDDEN with empty text clears the indicator. reset uses it after restoring the fields.
     */
    private void hideTestConnectionStatus() {
        updateStatus(TestConnectionStatus.HIDDEN, "");
    }
}
