/*
 * Backs the proxy page of the preferences view: it loads the user configuration from the
 * controller's configuration service into the model and view, and writes the view's proxy fields
 * back. Loading runs as a background chain. Saving builds a chain of fetching the current
 * configuration, merging in a ProxyConfig read from the view, sending it with any typed passwords
 * as UserSecrets, and reporting the result; the calling thread blocks on it. The fields
 * newUserConfig and oldState carry state between these steps and isConfigUpdated, which compares
 * the view against the last loaded or saved model.
 */
package com.telnovia.desktop.core.scan.view;

import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.ConfigurationService;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.models.view.ProxyModel;
import com.telnovia.desktop.core.models.view.ProxyView;
import com.telnovia.desktop.core.services.AnalysisContextService;
import com.telnovia.desktop.core.services.PluginStateService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.BoolValue;
import com.telnovia.sig.desktop.controller.HttpProxyConfig;
import com.telnovia.sig.desktop.controller.ProxyConfig;
import com.telnovia.sig.desktop.controller.StringValue;
import com.telnovia.sig.desktop.controller.Uint32Value;
import com.telnovia.sig.desktop.controller.UserConfig;
import com.telnovia.sig.desktop.controller.services.config.GetConfigurationRequest;
import com.telnovia.sig.desktop.controller.services.config.GetConfigurationResponse;
import com.telnovia.sig.desktop.controller.services.config.UpdateConfigurationRequest;
import com.telnovia.sig.desktop.controller.services.config.UpdateConfigurationResponse;
import com.telnovia.sig.desktop.controller.services.config.UserSecrets;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Presents the proxy settings page on the preferences view
 */
public class ProxyPreferencesViewPresenter extends AbstractViewPresenter<ProxyView,ProxyModel> {

    private static final CSLogger logger = Logger.getLogger(ProxyPreferencesViewPresenter.class.getName());
    /**
     * Holds the configuration built by updateConfiguration so that the later updateStatus step of
     * the same save chain can read it; saveState replaces it with a fresh, empty reference at the
     * start of each save.
     */
    private AtomicReference<UserConfig> newUserConfig;
    /**
     * Stays null until a load or save succeeds, and isConfigUpdated reports no change while it is
     * null.
     */
    private ProxyModel oldState; // the model state as last loaded or saved

    public ProxyPreferencesViewPresenter(@NotNull ServiceProvider serviceProvider, @Nullable ProxyView view, @Nullable ProxyModel model) {
        super(serviceProvider, view, model);
    }

    @Override
    protected void initView(ProxyModel model) {
        super.initView(model);
        // Loading follows the base initialization, so the view given to the base class is the one
        // that receives the model.
        initializeAndSetModel(model);
    }

    /**
     * Gets the user configuration in the background, then parses it into the model
     * and sets the model on the view.
     *
     * @param model model receiving the data
     */
    private void initializeAndSetModel(ProxyModel model) {

        getView().ifPresent(view -> {
            view.showLoadingSpinner(true, Messages.getMessage("PreferencesViewProxySettingsLoading"));

            // The fetch runs off the calling thread; if no configuration service is available,
            // getConfiguration yields a null response, and then the model, view and oldState are
            // left untouched.
            Fluent.beginOnBackgroundThread()
                .thenAsync(none -> getConfiguration())
            .then((GetConfigurationResponse response) -> {
                if (response != null) {
                    model.parseUserConfig(response.getUserConfig());
                    view.setModel(model);
                    oldState = model;
                }
            });
        });
    }

    /**
     * Save proxy settings
     *
     * @return whether the settings were saved
     */
    public boolean apply() {
        // Threading.join in saveState surfaces a failure anywhere in the save chain as
        // ExecutionException, so this method reports it as not saved rather than throwing.
        try {
            return saveState();
        } catch (ExecutionException e) {
            logger.error("Unexpected error saving proxy settings", e);
            return false;
        }
    }

    /**
     * Return whether or not the proxy settings have been modified since they were last loaded or successfully saved.
     */
    public boolean isConfigUpdated() {
        if (oldState == null) {
            return false;
        }

        ProxyView view = getView().orElse(null);
        if (view == null) {
            return false;
        }

        // A password field counts as unchanged when it holds the filler text or is empty, because
        // real passwords are never loaded into the model. For example, a typed "secret" makes this
        // method return true, while leaving the filler in place does not.
        String fillerPassword = Messages.getMessage("PreferencesViewProxySettingsPasswordFiller");

        // Any single differing field is enough to report a change; the bypass list is compared as
        // a whole string.
        if (view.isNoProxyEnabled() != oldState.isNoProxy()
            || view.isSystemProxyEnabled() != oldState.isSystemProxy()
            || view.isHttpProxyEnabled() != oldState.isHttpProxyEnabled()
            || !view.getHttpHostName().equals(oldState.getHttpHostName())
            || !view.getHttpPortNumber().equals(oldState.getHttpPortNumber())
            || view.isHttpProxyAuthenticated() != oldState.isHttpProxyAuthenticationEnabled()
            || !view.getHttpLogin().equals(oldState.getHttpLogin())
            || !((view.getHttpPassword().equals(fillerPassword)) || view.getHttpPassword().isEmpty())
            || view.isHttpsProxyEnabled() != oldState.isHttpsProxyEnabled()
            || !view.getHttpsHostName().equals(oldState.getHttpsHostName())
            || !view.getHttpsPortNumber().equals(oldState.getHttpsPortNumber())
            || view.isHttpsProxyAuthenticated() != oldState.isHttpsProxyAuthenticationEnabled()
            || !view.getHttpsLogin().equals(oldState.getHttpsLogin())
            || !((view.getHttpsPassword().equals(fillerPassword)) || view.getHttpsPassword().isEmpty())
            || !view.getBypassHosts().equals(oldState.getBypassList())) {

            return true;
        }

        return false;
    }

    private boolean saveState() throws ExecutionException {
        ProxyView view = getView().orElse(null);
        if (view == null) {
            return false;
        }
        // A new reference per save keeps a config built by an earlier save from reaching
        // updateStatus.
        newUserConfig = new AtomicReference<>();

        view.showLoadingSpinner(true, Messages.getMessage("PreferencesViewProxySettingsSaving"));

        // Each step receives the previous step's result. If the configuration service is missing,
        // getConfiguration yields null, updateConfiguration passes null on, and updateStatus
        // returns a null future too, so saved is null and the method returns false.
        ListenableFuture<Boolean> success = Fluent.beginOnBackgroundThread()
        .thenAsync(none -> getConfiguration())
        .thenAsync(this::updateConfiguration)
        .thenAsync(response -> updateStatus(response, newUserConfig.get()))
        .toFuture();

        // Blocks the caller until the whole chain has finished, which is why apply can return a
        // definite result.
        Boolean saved = Threading.join(success);
        // A null result, from a missing service, view or response, counts as not saved.
        return saved != null && saved;
    }

    private ListenableFuture<GetConfigurationResponse> getConfiguration() { // gets the user configuration
        GetConfigurationRequest request = GetConfigurationRequest.newBuilder()
                .setContextId(getServiceProvider().getService(AnalysisContextService.class).getContextId())
                .build();

        ConfigurationService configurationService = getServiceProvider().getService(ControllerClientService.class)
            .getConfigurationService().orElse(null);

        if (configurationService == null) {
            // A null-valued future rather than an exception lets callers treat "no service" as an
            // empty response.
            return MoreFutures.immediateNull();
        }

        return configurationService.getConfiguration(request);
    }

    private ListenableFuture<UpdateConfigurationResponse> updateConfiguration(GetConfigurationResponse getConfigurationResponse)
    throws ExecutionException, InterruptedException {

        ConfigurationService configurationService = getServiceProvider().getService(ControllerClientService.class)
            .getConfigurationService().orElse(null);

        // A null response comes from the missing-service case in getConfiguration and is passed on
        // as null.
        if (configurationService == null || getConfigurationResponse == null) {
            return MoreFutures.immediateNull();
        }

        UserConfig oldUserConfig = getConfigurationResponse.getUserConfig();

        // Only the proxy part is replaced; every other setting is carried over from the
        // configuration just fetched. The get() waits for the view to be read through
        // Threading.runOnMainThreadAsync.
        UserConfig newConfig = oldUserConfig.toBuilder()
            .setProxyConfig(getCurrentProxyConfig().get())
            .build();
        // Stored for updateStatus, which receives only the update response from the chain.
        newUserConfig.set(newConfig);

        UpdateConfigurationRequest.Builder requestBuilder = UpdateConfigurationRequest.newBuilder()
            .setUserConfig(newConfig);

        // Add the user secrets to request here if there are any
        UserSecrets secrets = getUserSecrets().get();
        // The builder in getUserSecrets returns null only when the view is gone; otherwise secrets
        // are sent even when neither password was set.
        if (secrets != null) {
            requestBuilder.setUserSecrets(secrets);
        }

        return configurationService.updateConfiguration(requestBuilder.build());
    }

    private ListenableFuture<ProxyConfig> getCurrentProxyConfig() {
        // View fields are read inside Threading.runOnMainThreadAsync, and the callers wait on the
        // returned future with get().
        return Threading.runOnMainThreadAsync((Function<Void, ProxyConfig>) unused -> {
            ProxyView view = getView().orElse(null);
            if (view == null) {
                return null;
            }

            ProxyConfig.Builder proxyConfigBuilder = ProxyConfig.newBuilder();

            proxyConfigBuilder.setNoProxy(BoolValue.newBuilder().setValue(view.isNoProxyEnabled()).build());
            proxyConfigBuilder.setUseSystemProxy(BoolValue.newBuilder().setValue(view.isSystemProxyEnabled()).build());

            // A section with nothing filled in is left out of the config entirely instead of being
            // sent as an empty HttpProxyConfig.
            if (httpSectionNotEmpty(view)) {
                proxyConfigBuilder.setHttpProxyConfig(getCurrentHttpProxyConfig(view));
            }

            if (httpsSectionNotEmpty(view)) {
                proxyConfigBuilder.setHttpsProxyConfig(getCurrentHttpsProxyConfig(view));
            }

            // The bypass list is sent as one string, exactly as typed, and is omitted when empty.
            if (!view.getBypassHosts().isEmpty()) {
                proxyConfigBuilder.setBypassHosts(StringValue.newBuilder().setValue(view.getBypassHosts()).build());
            }

            return proxyConfigBuilder.build();
        });
    }

    private boolean httpsSectionNotEmpty(ProxyView view) {
        // Returns false only when every listed field is blank or off; the password is not checked,
        // so a section in which only a password was typed is left out of the ProxyConfig.
        if (!view.isHttpsProxyEnabled()
            && view.getHttpsHostName().isEmpty()
            && view.getHttpsPortNumber().isEmpty()
            && !view.isHttpsProxyAuthenticated()
            && view.getHttpsLogin().isEmpty()) {
            return false;
        }

        return true;
    }

    private boolean httpSectionNotEmpty(@NotNull ProxyView view) {
        if (!view.isHttpProxyEnabled()
            && view.getHttpHostName().isEmpty()
            && view.getHttpPortNumber().isEmpty()
            && !view.isHttpProxyAuthenticated()
            && view.getHttpLogin().isEmpty()) {
            return false;
        }

        return true;
    }

    private HttpProxyConfig getCurrentHttpsProxyConfig(@NotNull ProxyView view) {
        HttpProxyConfig.Builder httpsProxyConfigBuilder = HttpProxyConfig.newBuilder();

        // Flags are only ever set to true; an unchecked box leaves the field unset instead of
        // writing false.
        if (view.isHttpsProxyEnabled()) {
            httpsProxyConfigBuilder.setEnabled(BoolValue.newBuilder().setValue(true).build());
        }
        if (!view.getHttpsHostName().isEmpty()) {
            httpsProxyConfigBuilder.setHostName(StringValue.newBuilder().setValue(view.getHttpsHostName()).build());
        }
        if (!view.getHttpsPortNumber().isEmpty()) {
            // Integer.parseInt throws NumberFormatException for non-numeric text, so this step
            // relies on the port field holding digits.
            httpsProxyConfigBuilder.setPort(Uint32Value.newBuilder().setValue(Integer.parseInt(view.getHttpsPortNumber())).build());
        }
        if (view.isHttpsProxyAuthenticated()) {
            httpsProxyConfigBuilder.setAuthenticated(BoolValue.newBuilder().setValue(true).build());
        }
        if (!view.getHttpsLogin().isEmpty()) {
            httpsProxyConfigBuilder.setUsername(StringValue.newBuilder().setValue(view.getHttpsLogin()).build());
        }

        return httpsProxyConfigBuilder.build();
    }

    private HttpProxyConfig getCurrentHttpProxyConfig(@NotNull ProxyView view) {
        HttpProxyConfig.Builder httpProxyConfigBuilder = HttpProxyConfig.newBuilder();

        // Mirrors the HTTPS builder field for field, reading the HTTP inputs instead.
        if (view.isHttpProxyEnabled()) {
            httpProxyConfigBuilder.setEnabled(BoolValue.newBuilder().setValue(true).build());
        }
        if (!view.getHttpHostName().isEmpty()) {
            httpProxyConfigBuilder.setHostName(StringValue.newBuilder().setValue(view.getHttpHostName()).build());
        }
        if (!view.getHttpPortNumber().isEmpty()) {
            httpProxyConfigBuilder.setPort(Uint32Value.newBuilder().setValue(Integer.parseInt(view.getHttpPortNumber())).build());
        }
        if (view.isHttpProxyAuthenticated()) {
            httpProxyConfigBuilder.setAuthenticated(BoolValue.newBuilder().setValue(true).build());
        }
        if (!view.getHttpLogin().isEmpty()) {
            httpProxyConfigBuilder.setUsername(StringValue.newBuilder().setValue(view.getHttpLogin()).build());
        }

        return httpProxyConfigBuilder.build();
    }

    private ListenableFuture<UserSecrets> getUserSecrets() {
        return Threading.runOnMainThreadAsync((Function<Void, UserSecrets>) unused -> {
            ProxyView view = getView().orElse(null);
            String fillerPassword = Messages.getMessage("PreferencesViewProxySettingsPasswordFiller");

            // A missing view yields null, which updateConfiguration treats as having no secrets to
            // send.
            if (view != null) {
                UserSecrets.Builder userSecretsBuilder = UserSecrets.newBuilder();

                // don't save the password if it is empty or the filler password text
                if (!view.getHttpPassword().isEmpty() &&
                    !view.getHttpPassword().equals(fillerPassword)) {
                    // The HTTPS password is handled on its own, so either secret can be sent
                    // without the other.
                    userSecretsBuilder.setHttpProxyPassword(view.getHttpPassword());
                }
                if (!view.getHttpsPassword().isEmpty() &&
                    !view.getHttpsPassword().equals(fillerPassword)) {
                    userSecretsBuilder.setHttpsProxyPassword(view.getHttpsPassword());
                }

                return userSecretsBuilder.build();
            }

            return null;
        });
    }

    /**
     * The parameter of this name hides the field; the save chain passes the field's value in.
     */
    private ListenableFuture<Boolean> updateStatus(UpdateConfigurationResponse updateConfigurationResponse, UserConfig newUserConfig) {
        ProxyView view = getView().orElse(null);
        // A null response from an earlier step ends the chain with a null result, which saveState
        // turns into false.
        if (updateConfigurationResponse == null || view == null) {
            return MoreFutures.immediateNull();
        }

        // create and display error status message
        List<com.telnovia.sig.desktop.controller.services.tool.Error> errorList = updateConfigurationResponse.getErrorList();

        // Each error message is followed by a newline, so two errors "A" and "B" are shown as
        // "A\nB\n" in a single failure status.
        if (!errorList.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (com.telnovia.sig.desktop.controller.services.tool.Error error : errorList) {
                builder.append(error.getMessage()).append("\n");
            }

            view.showStatusMessage(false, builder.toString());
        } else {
            view.showStatusMessage(true, Messages.getMessage("PreferencesViewProxySettingsSuccessMessage"));

            // Notify listeners that the proxy changed, then clear the filler password of sections that are no longer authenticated.
            getServiceProvider().getService(PluginStateService.class).notifyListenersOfStateChange(
                PluginStateService.PluginStateTypeEnum.CONTROLLER_PROXY_STATE_CHANGED);

            try {
                Threading.runOnMainThread(unused -> {
                    String fillerPassword = Messages.getMessage("PreferencesViewProxySettingsPasswordFiller");
                    // The filler is removed only from a section the saved config marks as not
                    // authenticated, so the field no longer looks like it holds a stored password;
                    // sections that stay authenticated keep their filler.
                    if (!newUserConfig.getProxyConfig().getHttpProxyConfig().getAuthenticated().getValue() &&
                        view.getHttpPassword().equals(fillerPassword)) {
                        view.clearHttpPassword();
                    }

                    if (!newUserConfig.getProxyConfig().getHttpsProxyConfig().getAuthenticated().getValue() &&
                        view.getHttpsPassword().equals(fillerPassword)) {
                        view.clearHttpsPassword();
                    }

                    return null;
                });
            } catch (ExecutionException e) {
                logger.error("Error updating proxy settings status", e);
            }
        }

        // only set new model / oldState when we have a success
        if (updateConfigurationResponse.getErrorCount() == 0) {
            getModel().ifPresent(model -> {
                model.parseUserConfig(newUserConfig);
                oldState = model;
            });
            return Futures.immediateFuture(true);
        }

        return Futures.immediateFuture(false);
    }
}
