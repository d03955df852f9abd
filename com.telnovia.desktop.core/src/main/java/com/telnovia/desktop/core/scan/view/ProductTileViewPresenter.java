/*
 * Presents one enterprise product tile: it wires the tile's buttons and tooltip, and keeps the
 * tile model and view in step with entitlement and authentication changes. Entitlement events
 * enter through handleEntitlementEvent. There the model's entitled flag is updated first, and then
 * each authentication the strategy finds in the event's entitlement is passed to
 * onAuthenticationStateChanged. Every view call is queued on the main thread. Model reads and the
 * superclass callbacks run on the caller's thread.
 */
package com.telnovia.desktop.core.scan.view;

import com.google.common.base.Function;
import com.telnovia.desktop.core.models.entitlement.Authentication;
import com.telnovia.desktop.core.models.products.strategies.ProductStrategy;
import com.telnovia.desktop.core.models.view.EnterpriseProductTileView;
import com.telnovia.desktop.core.models.view.ProductTileEnum;
import com.telnovia.desktop.core.models.view.ProductTileModel;
import com.telnovia.desktop.core.services.OpenPreferencePageService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEvent;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.ServerType;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ProductTileViewPresenter extends AbstractTileViewPresenter<EnterpriseProductTileView> {

	public ProductTileViewPresenter(@NotNull 	ServiceProvider serviceProvider,
									@NotNull 	EnterpriseProductTileView view,
									@NotNull 	ProductTileModel productTileModel,
									@NotNull 	ProductStrategy productStrategy) {

		super(serviceProvider, view, productTileModel, productStrategy);
		// Only the tooltip is queued during construction; the button and pencil actions are wired
		// later, in initView.
		setupView();
	}

	/**
	 * Does nothing unless model.setAuthentication returns true. The lambda reads
	 * model.isEntitled() when the main-thread task runs, not when it is queued.
	 */
	private void onAuthenticationStateChanged(LicensedToolsConfig.Type type, Authentication authentication) {
		getModel().ifPresent(model -> {
			if (model.setAuthentication(authentication)) {
				getView().ifPresent(view ->
						Threading.runOnMainThreadAsync((Function<Void, Void>) (aVoid) -> {
							view.onServerInformationChanged(model.isEntitled(), authentication);
							return null;
						})
				);
				// Hands the superclass overload a plain flag, which is true only for a non-null
				// authentication whose isSuccessful() is true; a null authentication gives false.
				onAuthenticationStateChanged(type, authentication != null && authentication.isSuccessful());
			}
		});
	}

	@Override protected void initView(ProductTileModel model) {
		super.initView(model);
		getView().ifPresent(view ->
				Threading.runOnMainThreadAsync((Function<Void, Void>) (aVoid) -> {
					// Both handlers are bound as method references, so a click runs them against
					// whatever model is present at click time.
					view.setEnableButtonAction(this::enableProductAction);
					view.setOnPencilIconClicked(this::onPencilIconClicked);
					return null;
				})
		);

	}

	private void setupView() {
		setProductInfoToolTip();
	}

	private void setProductInfoToolTip() {
		getView().ifPresent(view ->
				Threading.runOnMainThreadAsync((Function<Void, Void>) (aVoid) -> {
					view.setProductInfoToolTip(strategy.getProductInfoToolTip());
					return null;
				})
		);

	}

	@Override
	public void handleEntitlementEvent(EntitlementStateEvent entitlementStateEvent) {
		getModel().ifPresent(model -> {
			// The view and onEntitlementChanged are notified only when setEntitled returns true
			// for the strategy's verdict on this event.
			if (model.setEntitled(strategy.isEntitled(entitlementStateEvent))) {
				onEntitlementChanged(model.isEntitled());
				getView().ifPresent(view ->
						Threading.runOnMainThreadAsync((Function<Void, Void>) (aVoid) -> {
							view.onEntitlementChanged(model.isEntitled());
							return null;
						})
				);
			}
			// Runs whether or not the entitled flag changed. Each type/authentication pair in the
			// returned map gets its own onAuthenticationStateChanged call.
			Map<LicensedToolsConfig.Type, Authentication> authenticationForStrategy = strategy.findAuthenticationType(entitlementStateEvent.entitlement);
			authenticationForStrategy
					.forEach(this::onAuthenticationStateChanged);
		});
	}

	private void onPencilIconClicked() {
		getModel().ifPresent(model -> {
			OpenPreferencePageService openPreferenceService = getServiceProvider().getService(OpenPreferencePageService.class);
			// Only COVERITY maps to ServerType.CoverityConnect; every other tile value,
			// STANDARD_EDITION included, maps to ServerType.BlackDuckHub.
			ServerType serverType = model.getProductTileEnum() == ProductTileEnum.COVERITY ?
					ServerType.CoverityConnect : ServerType.BlackDuckHub;
			openPreferenceService.openAuthenticationPreferencePage(serverType);
		});
	}

	/**
	 * Opens the same authentication preference page as onPencilIconClicked, chosen by the same
	 * COVERITY test.
	 */
	private void enableProductAction() {
		getModel().ifPresent(model -> {
			OpenPreferencePageService openPreferenceService = getServiceProvider().getService(OpenPreferencePageService.class);
			ServerType serverType = model.getProductTileEnum() == ProductTileEnum.COVERITY ?
					ServerType.CoverityConnect : ServerType.BlackDuckHub;
			openPreferenceService.openAuthenticationPreferencePage(serverType);
		});
	}

	public enum ServerIcon {
		Cloud,
		Warning
	}

}
