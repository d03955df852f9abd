/*
 * Presents one enterprise product tile. It keeps the tile's ProductTileModel in line with
 * entitlement events and pushes every change to the view on the main thread. The constructor sets
 * the product tooltip from the strategy. initView wires the enable button to strategy.startSetup
 * and the pencil icon to the authentication popover opened through ProductsCoordinator. An
 * entitlement event first updates the entitled flag, then updates the authentication for each tool
 * that the strategy finds in the event.
 */
package com.telnovia.desktop.core.scan.view;

import com.telnovia.desktop.core.models.entitlement.Authentication;
import com.telnovia.desktop.core.models.products.strategies.ProductStrategy;
import com.telnovia.desktop.core.models.view.EnterpriseProductTileView;
import com.telnovia.desktop.core.models.view.ProductTileModel;
import com.telnovia.desktop.core.scan.ProductsCoordinator;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEvent;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ProductTileViewPresenterCSSE extends AbstractTileViewPresenter<EnterpriseProductTileView> {

	private static final CSLogger logger = Logger.getLogger(ProductTileViewPresenterCSSE.class.getName());

	public enum ServerIcon {
		Cloud, Warning
	}

	public ProductTileViewPresenterCSSE(@NotNull ServiceProvider serviceProvider,
			@NotNull EnterpriseProductTileView view, @NotNull ProductTileModel model,
			@NotNull ProductStrategy strategy) {
		super(serviceProvider, view, model, strategy);
		setupView();
	}

	/**
	 * Acts only when the model reports that the authentication really changed. The view update is
	 * queued on the main thread. A null authentication is passed on as unsuccessful.
	 */
	private void onAuthenticationStateChanged(LicensedToolsConfig.Type type, Authentication authentication) {
		getModel().ifPresent(model -> {
			boolean authenticationChanged = model.setAuthentication(authentication);
			if (authenticationChanged) {
				getView().ifPresent(view -> Threading.runOnMainThreadAsync(unused -> {
					view.onServerInformationChanged(model.isEntitled(), authentication);
					return null;
				}));

				boolean isSuccess = authentication != null ? authentication.isSuccessful() : false;
				onAuthenticationStateChanged(type, isSuccess);
			}
		});
	}

	@Override
	protected void initView(ProductTileModel model) {
		super.initView(model);
		// Wiring the button actions is queued on the main thread, like every other view change in
		// this class.
		getView().ifPresent(view -> Threading.runOnMainThreadAsync(unused -> {
			view.setEnableButtonAction(this::enableProductAction);
			view.setOnPencilIconClicked(this::onPencilIconClicked);
			return null;
		}));
	}

	private void setupView() {
		setProductInfoToolTip();
	}

	private void setProductInfoToolTip() {
		getView().ifPresent(
				v -> Threading.runOnMainThreadAsync(unused -> {
					v.setProductInfoToolTip(strategy.getProductInfoToolTip());
					return null;
				}));
	}

	@Override
	public void handleEntitlementEvent(EntitlementStateEvent entitlementStateEvent) {
		getModel().ifPresent(model -> {
			// setEntitled returns whether the flag changed, so the base class and the view are
			// notified only on a real change.
			boolean needsUpdate = model.setEntitled(strategy.isEntitled(entitlementStateEvent));

			if (needsUpdate) {
				onEntitlementChanged(model.isEntitled());
				getView().ifPresent(view -> Threading.runOnMainThreadAsync(unused -> {
					view.onEntitlementChanged(model.isEntitled());
					return null;
				}));
			}

			// Authentication is processed on every event, even when the entitlement did not
			// change. Each map entry goes through onAuthenticationStateChanged.
			Map<LicensedToolsConfig.Type, Authentication> authenticationTypes = strategy.findAuthenticationType(entitlementStateEvent.entitlement);
			authenticationTypes.forEach(this::onAuthenticationStateChanged);
		});
	}

	private void onPencilIconClicked() {
		getModel().ifPresent(model -> {
			ProductsCoordinator coordinator = getServiceProvider().getService(ProductsCoordinator.class);
			LicensedToolsConfig.Type toolType = model.getMainToolInfo().getToolType();
			// EmptyRunnable is passed as a callback that does nothing.
			coordinator.showAuthenticationPopover(toolType, new EmptyRunnable());
		});
	}

	private void enableProductAction() {
		strategy.startSetup();
	}

}
