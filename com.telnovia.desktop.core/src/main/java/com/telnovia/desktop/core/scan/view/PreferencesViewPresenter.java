/*
 * Settings page for credentials that creates an AuthenticationViewPresenter over the same view and
 * model in initView and delegates apply, proxy disconnect and result handling to it. Every method
 * except getTestAccessor uses that inner presenter, so initView must have run first. reset
 * restores the inner presenter's previous state, or an empty model when there is none.
 */
package com.telnovia.desktop.core.scan.view;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.view.AuthenticationModel;
import com.telnovia.desktop.core.models.view.AuthenticationView;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class PreferencesViewPresenter extends AbstractViewPresenter<AuthenticationView, AuthenticationModel> {
    private AuthenticationViewPresenter authenticationViewPresenter;

    public PreferencesViewPresenter(@NotNull ServiceProvider serviceProvider, @NotNull AuthenticationView view, AuthenticationModel model) {
        super(serviceProvider, view, model);
    }

    @Override
    protected void initView(AuthenticationModel model) {
        super.initView(model);
        // The constructor takes a non-null view, so this get expects the view to be present.
        authenticationViewPresenter = new AuthenticationViewPresenter(getServiceProvider(), getView().get(), model);
        authenticationViewPresenter.bindListeners();
        // Listeners are bound before the stored credentials are requested.
        authenticationViewPresenter.requestExistingCredentials();
    }

    public void apply() {
        // Runs the inner presenter's credential test with a null input.
        authenticationViewPresenter.testCredentialsFn.apply(null);
    }

    public void reset() {
        if (authenticationViewPresenter.getPreviousState() != null) {
            getView().ifPresent(view -> view.setModel(authenticationViewPresenter.getPreviousState()));
        } else {
            getView().ifPresent(view -> view.setModel(new AuthenticationModel()));
        }
    }

    /**
     * Having no previous state counts as changed. Otherwise only the user name and server URL are
     * compared, so same user and URL with a new password gives false. No model gives false.
     */
    private boolean isConfigChanged() {
        return authenticationViewPresenter.getPreviousState() == null || getModel().map(model -> !model.getUserName().equals(authenticationViewPresenter.getPreviousState().getUserName())
                || !model.getServerUrl().equals(authenticationViewPresenter.getPreviousState().getServerUrl())).orElse(false);
    }

    public boolean isConfigValidAndModified() {
        // Valid means a non-empty user name and a non-empty password array, and both checks run
        // before isConfigChanged.
        return getModel().map(model -> !StringUtils.isEmpty(model.getUserName()) && model.getPassword() != null && model.getPassword().length > 0 && isConfigChanged()).orElse(false);
    }

    public void disconnectProxyListener() {
        authenticationViewPresenter.disconnectProxyChangeListener();
    }

    public ListenableFuture<Void> handleAuthenticationResultAsync(String errorMessage, boolean isApplySelected, LicensedToolsConfig.Type toolType) {
        return authenticationViewPresenter.handleAuthenticationResultAsync(errorMessage, isApplySelected, toolType);
    }

    /**
     * Returns a new accessor on each call; its getModel gives the model, or null when there is
     * none.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {
        private TestAccessor() {
        }

        public AuthenticationModel getModel() {
            return PreferencesViewPresenter.this.getModel().orElse(null);
        }
    }
}
