/*
 * Connects a token-authentication settings view to the authentication service for one server type.
 * On construction it asynchronously loads the active server, stores it as the applied model,
 * pushes it into the view and immediately tests that connection. It also refreshes proxy status
 * whenever the plugin reports a proxy state change. User edits are compared against the applied
 * model to drive the "modified" warning and stored-token indicator. apply() blocks until
 * authentication finishes and records the new URL only when the service returns an empty message.
 * View updates are always queued onto the main thread.
 */
package com.telnovia.desktop.core.issues.presenters;

import com.telnovia.desktop.core.issues.models.ServerAuthenticationModel;
import com.telnovia.desktop.core.issues.views.ServerAuthenticationView;
import com.telnovia.desktop.core.models.exceptions.ApplyException;
import com.telnovia.desktop.core.models.view.AuthenticationModel;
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

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import vendor.com.google.protobuf.ByteString;

/**
 * Presenter for the token authentication view component
 */
public class ServerAuthenticationPresenterImpl extends AbstractViewPresenter<ServerAuthenticationView, ServerAuthenticationModel> implements ServerAuthenticationPresenter {

	/**
	 * Status shown next to the test-connection control; HIDDEN is sent on reset, WAITING while a
	 * test or apply runs, then SUCCESS or FAILURE from the result.
	 */
	public enum TestConnectionStatus {
		HIDDEN, // nothing is showing
		WAITING,
		SUCCESS,
		FAILURE
	}

	/**
	 * @param serviceProvider the service provider
	 * @param view            the view to create and present
	 * @param model           the page's model
	 */
	public ServerAuthenticationPresenterImpl(@NotNull ServiceProvider serviceProvider, @Nullable ServerAuthenticationView view, ServerAuthenticationModel model) {
		super(serviceProvider, view, model);

		// The active-server lookup is asynchronous, so the view may be populated later than the
		// proxy refresh below.
		Fluent.begin(getServiceProvider().getService(AuthenticationService.class).getActiveServerOfTypes(model.getServerType()))
			.then(this::populateFieldsWithServerInfo);
		updateProxySettings();

		// Re-diagnose proxy status if necessary.

		serviceProvider.getService(PluginStateService.class).addPluginStateChangedListener(changeType -> {
			if (changeType == PluginStateService.PluginStateTypeEnum.CONTROLLER_PROXY_STATE_CHANGED) {
				updateProxySettings();
			}
		});
	}

	@Override
	public void initView(ServerAuthenticationModel model) {
		// Setup is queued on the main thread, wiring the view's URL-setting, URL-or-token, test
		// and open-URL callbacks to this presenter.
		Fluent.beginOnMainThread()
			.then(() -> {
				getView().ifPresent((view) -> {
					view.setupView(this::handleUrlSettingChanged,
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
		// Without a view there is nothing to compare, so the page reports no changes.
		return getView().map(this::isModified).orElse(false);
	}

	@Override
	public void apply() throws ApplyException {
		// Holders let the view and model lambdas hand values out; any that stay unset because no
		// view or model is present are passed to the service as null.
		AtomicReference<String> result = new AtomicReference<>();
		AtomicReference<String> url = new AtomicReference<>();
		AtomicReference<Boolean> defaultCheck = new AtomicReference<>();
		AtomicReference<ServerType> serverType = new AtomicReference<>();
		AtomicReference<char[]> token = new AtomicReference<>();

		getView().ifPresent((view) -> {
			updateStatus(ServerAuthenticationPresenterImpl.TestConnectionStatus.WAITING, "");
			url.set(view.getUrl());
			defaultCheck.set(view.getUseDefaultUrlSetting());
			token.set(view.getToken());
		});
		getModel().ifPresent((model) -> {
			serverType.set(model.getServerType());
		});

		try {
			String resultMessage = getServiceProvider().getService(AuthenticationService.class).authenticateAsync("",
				AuthenticationMethod.Token,
				serverType.get(),
				token.get(),
				url.get(),
				"")
				.get();
			result.set(resultMessage);
		} catch (InterruptedException | ExecutionException e) {
			updateStatus(ServerAuthenticationPresenterImpl.TestConnectionStatus.FAILURE, "");
			throw new ApplyException(Messages.getMessage("AuthenticationValidationExecutionError"));
		}

		// An empty message from the service means success; any other text is the error shown to
		// the user via ApplyException.
		if (result.get().isEmpty()) {
			getModel().ifPresent((model) -> {
				// The applied model can still be null if apply runs before the asynchronous
				// active-server lookup has populated it.
				if (model.getAppliedModel() == null) {
					model.setAppliedModel(new AuthenticationModel());
				}
				model.getAppliedModel().setServerUrl(url.get());
				model.getAppliedModel().setUsingDefaultUrl(defaultCheck.get());
				model.getAppliedModel().setPasswordStored(true);
				updateStatus(ServerAuthenticationPresenterImpl.TestConnectionStatus.SUCCESS, Messages.getMessage("AuthenticationSuccessMessage"));
				getView().ifPresent(view -> view.setTokenIsStored(model.getAppliedModel().isPasswordStored()));
			});
		} else {
			updateStatus(ServerAuthenticationPresenterImpl.TestConnectionStatus.FAILURE, "");
			throw new ApplyException(result.get());
		}
	}

	@Override
	public void reset() {
		Fluent.beginOnMainThread()
			.then(() -> {
				getView().ifPresent(view -> {
					getModel().ifPresent(model -> {
						// Nothing is restored until an applied model exists, so a reset before the
						// initial lookup finishes leaves the view untouched.
						if (model.getAppliedModel() != null) {
							view.setUrl(model.getAppliedModel().getServerUrl());
							view.checkDefaultUrlCheckbox(model.getAppliedModel().isUsingDefaultUrl());
							view.enableUrlTextField(!model.hasDefaultUrl() || !model.getAppliedModel().isUsingDefaultUrl());
							view.clearToken();
							view.setFocusToTestConnectionButton();
							hideTestConnectionStatus();
							// Called last so the stored-token indicator is recomputed against the
							// restored URL and cleared token.
							handleUrlOrTokenChanged();
						}
					});
				});
			});
	}

	private void populateFieldsWithServerInfo(GetActiveServerInfoResponse response) {
		AuthenticationModel authModel = new AuthenticationModel();
		// A stored server marks the token as stored and is tested at once using its own saved key;
		// the default-URL flag is set only when its URL equals one fixed address.
		if (response.hasServerInfo()) {
			authModel.setServerUrl(response.getServerInfo().getUrl());
			authModel.setUserName(response.getServerInfo().getAuthInfo().getUserName());
			authModel.setPasswordStored(true);
			authModel.setUsingDefaultUrl(response.getServerInfo().getUrl().equals("https://polaris.telnovia.com/"));
			testServerConnection(response.getServerInfo());
		} else {
			// With no active server the model's default URL is used, or "" if there is no model,
			// and the token is marked as not stored.
			authModel.setServerUrl(getModel().map(ServerAuthenticationModel::getDefaultServerUrl).orElse(""));
			authModel.setUserName("");
			authModel.setPasswordStored(false);
			authModel.setUsingDefaultUrl(true);
		}

		getModel().ifPresent(model -> {
			model.setAppliedModel(authModel);
			Fluent.beginOnMainThread()
				.then(() -> {
					getView().ifPresent(view -> {
						view.setUrl(model.getAppliedModel().getServerUrl());
						view.setTokenIsStored(model.getAppliedModel().isPasswordStored());
						view.checkDefaultUrlCheckbox(model.getAppliedModel().isUsingDefaultUrl());
						// The URL field is disabled only when a default URL exists and is in use,
						// e.g. hasDefaultUrl true and usingDefault true gives
						// enableUrlTextField(false).
						view.enableUrlTextField(!model.hasDefaultUrl() || !model.getAppliedModel().isUsingDefaultUrl());
						view.updateConfigureSourceWarning(isModified());
					});
				});
		});
	}

	private void openServerUrl() {
		getView().ifPresent((view) -> UrlUtils.createUrlAndRun(view.getUrl(), (u) -> getServiceProvider().getService(WebBrowserService.class).browse(u)));
	}

	private void testConnection() {
		testServerConnection(null);
	}

	private void testServerConnection(@Nullable ServerInfo serverInfo) {
		getView().ifPresent(view -> getModel().ifPresent(model -> {
			ServerInfo serverInfoToTest;
			if (serverInfo == null) {
				// With no server info passed in, the test is built from the current view fields,
				// sending the token as UTF-8 bytes.
				byte[] pwBytes = String.valueOf(view.getToken()).getBytes((StandardCharsets.UTF_8));
				serverInfoToTest = ServerInfo.newBuilder()
					.setType(model.getServerType())
					.setUrl(view.getUrl())
					.setAuthInfo(ServerInfo.AuthInfo.newBuilder()
						.setMethod(AuthenticationMethod.Token)
						.setKey(ByteString.copyFrom(pwBytes))
						.build())
					.build();
			} else { // Server info was passed in during first presenter initialization. Use it as-is
				serverInfoToTest = serverInfo;
			}

			updateStatus(ServerAuthenticationPresenterImpl.TestConnectionStatus.WAITING, Messages.getMessage("ServerAuthenticationTestingConnection"));

			// The service call blocks, so it runs on a background thread; any status other than
			// Success is shown as FAILURE with the service's message.
			Fluent.beginOnBackgroundThread()
				.then(() -> {
					TestServerConnectionResponse result = getServiceProvider().getService(AuthenticationService.class).testServerConnection(serverInfoToTest);
					ServerAuthenticationPresenterImpl.TestConnectionStatus status = result.getStatus() == TestServerConnectionResponse.Status.Success
						? ServerAuthenticationPresenterImpl.TestConnectionStatus.SUCCESS
						: ServerAuthenticationPresenterImpl.TestConnectionStatus.FAILURE;
					updateStatus(status, result.getStatusMessage());
				});
		}));
	}

	private void updateStatus(TestConnectionStatus status, String text) {
		// Hops to the main thread so it can be called from the background connection test.
		Fluent.beginOnMainThread().then(() -> {
			getView().ifPresent(view -> {
				view.updateConnectionStatus(status, text);
			});
		});
	}

	/**
	 * The server url or token was changed.
	 */
	private void handleUrlOrTokenChanged() {
		Fluent.beginOnMainThread()
			.then(() -> {
				getView().ifPresent((view) -> {
					getModel().ifPresent((model) -> {
						// The "token stored" indicator stays on only while URL, default-URL
						// setting and token all match the applied model.
						view.setTokenIsStored(!isModified());
					});
				});
			});
	}

	/**
	 * The check box to use the default url was changed.
	 */
	private void handleUrlSettingChanged(Boolean useDefaultUrl) {
		Fluent.beginOnMainThread()
			.then(() -> {
				getView().ifPresent((view) -> {
					getModel().ifPresent((model) -> {
						// If the model has no default url, then the enabled state of the url text box cannot be affected
						view.enableUrlTextField(!model.hasDefaultUrl() || !useDefaultUrl);
						// Set url box to match default.
						if (useDefaultUrl && !view.getUrl().equals(model.getDefaultServerUrl())) {
							view.setUrl(model.getDefaultServerUrl());
						}
						// The result is unused; the call refreshes the configure-sources warning
						// as a side effect of the view-level check.
						isModified();
					});
				});
			});
	}

	/**
	 * Returns true if the current view has unsaved modifications, and false otherwise.
	 *
	 * @param view the view to check fields for changes
	 * @return true if any of the fields have been modified
	 */
	private boolean isModified(ServerAuthenticationView view) {
		boolean isModified = getModel().map(model -> {
			if (model.getAppliedModel() != null) {
				boolean isServerUrlModified = !model.getAppliedModel().getServerUrl().equals(view.getUrl());
				// XOR is true only when the two flags differ, e.g. applied true and view false
				// counts as a change.
				boolean isUsingDefaultUrlModified = model.getAppliedModel().isUsingDefaultUrl() ^ view.getUseDefaultUrlSetting();
				// A missing password and a missing (null or empty) token do not count as a change.
				boolean isTokenModified = !Arrays.equals(ArrayUtils.nullToEmpty(model.getAppliedModel().getPassword()), ArrayUtils.nullToEmpty(view.getToken()));
				if (isServerUrlModified || isUsingDefaultUrlModified || isTokenModified) {
					return true;
				}
			}
			return false;
		}).orElse(false);

		// The warning is updated on every check, including when there is no model or applied model
		// (then always false).
		view.updateConfigureSourceWarning(isModified);
		return isModified;
	}

	private void updateProxySettings() {
		// The proxy status callback may arrive off the main thread, so the view update is queued
		// there.
		ProxyConfigUtils.refreshProxySettings(getServiceProvider(), status -> getView().ifPresent(view -> Fluent.beginOnMainThread().then(aVoid -> { view.setProxyStatus(status); })));
	}

	private void hideTestConnectionStatus() {
		updateStatus(ServerAuthenticationPresenterImpl.TestConnectionStatus.HIDDEN, "");
	}
}
