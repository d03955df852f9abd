/*
 * Backs an authentication settings page. initView builds an AuthenticationViewPresenter over the
 * same view and model, binds its listeners and requests the active server for the configured
 * server types. reset restores the inner presenter's previous state, or an empty model if none is
 * remembered. isConfigValidAndModified reports whether the entered user name and password are
 * usable and differ from that state. Proxy listener removal and authentication results are
 * forwarded to the inner presenter.
 */
package com.telnovia.desktop.core.scan.view;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.view.AuthenticationModel;
import com.telnovia.desktop.core.models.view.AuthenticationView;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.ServerType;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class AuthenticationSettingsViewPresenter extends AbstractViewPresenter<AuthenticationView, AuthenticationModel>{
    /**
     * Server types whose active server is requested; the two-argument constructor uses the
     * platform and Coverity Connect types.
     */
    private final ServerType[] initServers;
    private AuthenticationViewPresenter authenticationViewPresenter;

    public AuthenticationSettingsViewPresenter(@NotNull ServiceProvider serviceProvider, @NotNull AuthenticationView view) {
        this(serviceProvider, view, new ServerType[]{ServerType.SynopsysPlatform, ServerType.CoverityConnect});
    }

    public AuthenticationSettingsViewPresenter(@NotNull ServiceProvider serviceProvider, @NotNull AuthenticationView view, ServerType[] initServers) {
        super(serviceProvider, view, new AuthenticationModel());

        this.initServers = initServers;

        authenticationViewPresenter.requestActiveServerOfTypes(initServers);
    }

    @Override
    protected void initView(AuthenticationModel model) {
        super.initView(model);

        authenticationViewPresenter = new AuthenticationViewPresenter(getServiceProvider(), getView().get(), model);
        authenticationViewPresenter.bindListeners();

        // Skips the server request when no server types are set.
        if (initServers != null) {
            authenticationViewPresenter.requestActiveServerOfTypes(initServers);
        }
    }

    public void apply() {
    }

    public void reset() {
        // With no remembered state, the form is replaced by a fresh empty model rather than left
        // as typed.
        if (authenticationViewPresenter.getPreviousState() != null) {
            getView().ifPresent(view -> view.setModel(authenticationViewPresenter.getPreviousState()));
        } else {
            getView().ifPresent(view -> view.setModel(new AuthenticationModel()));
        }
    }

    private boolean isConfigChanged() {
        // True when nothing is remembered yet. Otherwise it is true if the user name or the server
        // URL differs, for example the same user with a different URL. It is false when no model
        // is present.
        return authenticationViewPresenter.getPreviousState() == null || getModel().map(model -> !model.getUserName().equals(authenticationViewPresenter.getPreviousState().getUserName()) ||
                                                                                                  !model.getServerUrl().equals(authenticationViewPresenter.getPreviousState().getServerUrl())).orElse(false);
    }

    public boolean isConfigValidAndModified() {
        // Requires a non-empty user name, a password of at least one character and a change. For
        // example, user "alice" with an empty password array gives false even if the URL changed.
        return getModel().map(model -> !StringUtils.isEmpty(model.getUserName()) && model.getPassword() != null && model.getPassword().length > 0 && isConfigChanged()).orElse(false);
    }

    public void disconnectProxyListener() {
        authenticationViewPresenter.disconnectProxyChangeListener();
    }

    public ListenableFuture<Void> handleAuthenticationResultAsync(String errorMessage, boolean isApplySelected, LicensedToolsConfig.Type type) {
        return authenticationViewPresenter.handleAuthenticationResultAsync(errorMessage, isApplySelected, type);
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Gives tests read access to the current model; instances come only from getTestAccessor.
     */
    public class TestAccessor {
        private TestAccessor() {
            //intentionally empty
        }

        public AuthenticationModel getModel() {
            // Returns null instead of an empty Optional when no model is held.
            return AuthenticationSettingsViewPresenter.this.getModel().orElse(null);
        }
    }
}
