/*
 * Drives the products tab. It owns one tile presenter per product, reacts to entitlement events,
 * and controls a single popover slot. The constructor registers a listener for entitlement events
 * from all products and builds the tile presenters on the main thread. An entitlement check is
 * then expected to run in order: productEntitlementCheckStarting shows a spinner, and
 * productEntitlementCheckComplete lays out the tiles and shows the products panel. Each show
 * method puts its popover presenter in currentPopoverPresenter, replacing any earlier one, and
 * hidePopover clears it. updateDownloadPopover forwards notifications only to the presenter
 * currently held there.
 */
package com.telnovia.desktop.core.scan.view;

import com.google.common.base.Function;
import com.telnovia.desktop.core.models.license.StandardEditionLicense;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.products.strategies.ProductStrategy;
import com.telnovia.desktop.core.models.products.strategies.ProductStrategyProvider;
import com.telnovia.desktop.core.models.utils.NotificationMessageUtils;
import com.telnovia.desktop.core.models.view.PopoverDisplayingView;
import com.telnovia.desktop.core.models.view.ProductTileEnum;
import com.telnovia.desktop.core.models.view.ProductTileView;
import com.telnovia.desktop.core.models.view.ProductsTabModel;
import com.telnovia.desktop.core.models.view.ProductsTabView;
import com.telnovia.desktop.core.models.view.StatusViewTabEnum;
import com.telnovia.desktop.core.models.view.TilePresenter;
import com.telnovia.desktop.core.services.OpenPreferencePageService;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.URLService;
import com.telnovia.desktop.core.services.UiComponentFactory;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.events.PluginEventService;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEvent;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEventFilter;
import com.telnovia.desktop.core.services.events.types.product.EntitlementStateEventListener;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.services.view.StatusViewPresenterProvider;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProductsTabPresenter extends AbstractViewPresenter<ProductsTabView, ProductsTabModel> {

	private static final CSLogger logger = Logger.getLogger(ProductsTabPresenter.class.getName());

	/**
	 * The insertion order of this map sets the layout order of the tiles. If no view was present
	 * at construction it stays empty, so getTilePresenter returns null and setProductTiles lays
	 * out an empty list.
	 */
	private final Map<ProductTileEnum, TilePresenter> tilePresenters = new LinkedHashMap<>();
	/**
	 * Holds only the presenter of the most recent popover. It is null before any popover is shown
	 * and after hidePopover, and updateDownloadPopover drops notifications while it is null.
	 */
	private PopoverPresenter<?, ?> currentPopoverPresenter;

	public ProductsTabPresenter(@NotNull ServiceProvider serviceProvider,
								@Nullable ProductsTabView view,
								@Nullable ProductsTabModel model) {
		super(serviceProvider, view, model);

		PluginEventService eventService = serviceProvider.getService(PluginEventService.class);
		// Uses the ALL_PRODUCTS filter, so events for every product reach the tab-level handler,
		// which only tracks whether any product is ready to scan.
		eventService.addPluginEventListener((EntitlementStateEventListener) this::handleEntitlementEvent, EntitlementStateEventFilter.ALL_PRODUCTS);

		// Registration order here is the tile order on screen: STANDARD_EDITION, then COVERITY,
		// then BLACKDUCK.
		addTilePresenter(ProductTileEnum.STANDARD_EDITION);
		addTilePresenter(ProductTileEnum.COVERITY);
		addTilePresenter(ProductTileEnum.BLACKDUCK);
	}

	@Override
	protected void initView(ProductsTabModel model) {

		// The service is looked up on each click, not captured when initView runs.
		Runnable onContactSupportLinkClicked = () -> getServiceProvider().getService(URLService.class).getContactSupportAction();
		Runnable onDocumentationClicked = () -> getServiceProvider().getService(URLService.class).getDocumentationAction();
		Runnable onConfigureProxyLinkClicked = () -> {
			getServiceProvider().getService(OpenPreferencePageService.class).openPreferencePage(OpenPreferencePageService.PreferencePageEnum.PROXY_CONFIGURATION_PAGE);
		};

		getView().ifPresent(view -> {
			view.setModel(model);

			view.setOnContactSupportLinkClickedAction(onContactSupportLinkClicked);
			view.setOnDocumentationLinkClickedAction(onDocumentationClicked);
			view.setOnConfigureProxyLinkClickedAction(onConfigureProxyLinkClicked);
		});
	}

	/**
	 * Asks each tile presenter for its tile in map order and passes the whole list to the view in
	 * one call.
	 */
	private void setProductTiles(@NotNull ProductsTabView view) {
		ArrayList<ProductTileView> productTileComponents = new ArrayList<>();
		for (TilePresenter presenter : tilePresenters.values()) {
			productTileComponents.add(presenter.getTile());
		}
		view.layoutProductTiles(productTileComponents);
	}

	public void forceShowProductsTab() {
		getServiceProvider().getService(StatusViewPresenterProvider.class).openSelectedNavigationPanel(StatusViewTabEnum.PRODUCTS);
	}

	private void handleEntitlementEvent(EntitlementStateEvent entitlementStateEvent) {
		// Work moves to a background thread, and the alert-panel call also runs there rather than
		// on the main thread. The panel is shown when no product is ready, and it is updated only
		// when setAnyProductReadyToScan returns true.
		Threading.runOnBackgroundThreadAsync((Function<Void, Void>) (aVoid) -> {
			getModel().ifPresent(model -> {
				if (model.setAnyProductReadyToScan(entitlementStateEvent.entitlement.isAnyProductReadyToScan())) {
					getView().ifPresent(view -> view.updateVisibilityOfProductAlertPanel(!model.isAnyProductReadyToScan()));
				}
			});
			return null;
		});
	}

	public void hidePopover() {
		getView().ifPresent(PopoverDisplayingView::hidePopover);
		// Clearing the slot stops later download updates from reaching the hidden popover.
		currentPopoverPresenter = null;
	}

	public void showBeginningInstallation(ProductTileEnum product) {
		getView().ifPresent(view -> {
			// The installation message carries the product's display name.
			currentPopoverPresenter = getUiComponentService().showDownloadPopover(view, NotificationMessageUtils.newBeginningInstallationMessage(getServiceProvider(), product.getName()));
			showPopoverIfNotShown(view);
		});
	}

	/**
	 * A popover that is already visible is left open; the new presenter installed just before this
	 * call supplies its content.
	 */
	private void showPopoverIfNotShown(ProductsTabView view) {
		if (!view.isPopoverVisible()) {
			view.showPopover();
		}
	}

	public void updateDownloadPopover(NotificationMessage notification) {
		getView().ifPresent(view -> {
			if (currentPopoverPresenter != null) {
				currentPopoverPresenter.parseNotification(notification);
			}
		});
	}

	private UiComponentFactory getUiComponentService() {
		return getServiceProvider().getService(UiComponentFactory.class);
	}

	public void showWelcomeMessage() {
		getView().ifPresent(view -> {
			currentPopoverPresenter = getUiComponentService().showWelcomePopover(view, NotificationMessageUtils.newWelcomeMessage(getServiceProvider()));
			showPopoverIfNotShown(view);
		});
	}

	public void showCustomWorkingDirMessage(NotificationMessage notification) {
		getView().ifPresent(view -> {

			List<com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent> contents = notification.getAdditionalContentList();
			// Requires at least one additional-content entry, and the first entry gives both the
			// path (title) and the problem (content). An empty list throws
			// IndexOutOfBoundsException.
			String path = contents.get(0).getTitle();
			String problem = contents.get(0).getContent();

			AtomicReference<NotificationMessage> newMessage = new AtomicReference<>();
			newMessage.set(notification);

			currentPopoverPresenter = getUiComponentService().showWorkingDirectoryPopover(view, newMessage.get(), path, problem);
			// This method calls showPopover even when a popover is already visible, while the
			// other show methods use showPopoverIfNotShown.
			view.showPopover();
		});
	}

	private void handleAddLicenceMessage(NotificationMessage notification) {
		getView().ifPresent(view -> {
			currentPopoverPresenter = getUiComponentService().showAddLicensePopover(view, notification);
			showPopoverIfNotShown(view);
		});
	}

	private void handleEmailVerificationMessage(NotificationMessage notification) {
		getView().ifPresent(view -> {
			currentPopoverPresenter = getUiComponentService().showEmailVerificationPopover(view, notification);
			showPopoverIfNotShown(view);
		});
	}

	public void showErrorMessage(NotificationMessage notification) {
		getView().ifPresent(view -> {
			currentPopoverPresenter = getUiComponentService().showDefaultPopover(view, notification);
			showPopoverIfNotShown(view);
		});
	}

	public void showLicenseDetailsPopover(StandardEditionLicense license) {
		// Builds the message before checking for a view, so it is built even when no view exists.
		NotificationMessage notification = new NotificationMessage(
				NotificationMessageUtils.newLicenseDetailsMessage(license, getServiceProvider()));

		getView().ifPresent(view -> {
			currentPopoverPresenter = getUiComponentService().showDefaultPopover(view, notification);
			showPopoverIfNotShown(view);
		});
	}

	public void showAddLicensePopOver() {
		// The view is checked here as well as in the handler, so the add-license message is built
		// only when a view is present.
		getView().ifPresent(view -> handleAddLicenceMessage(NotificationMessageUtils.newAddLicenseMessage(getServiceProvider())));
	}

	public void showEmailVerificationPopOver() {
		getView().ifPresent(view -> handleEmailVerificationMessage(NotificationMessageUtils.newEmailVerificationMessage(getServiceProvider())));
	}

	public TilePresenter getTilePresenter(ProductTileEnum product) {
		return this.tilePresenters.get(product);
	}

	private void addTilePresenter(ProductTileEnum product) {

		try {
			// runOnMainThread can throw ExecutionException, which the catch below handles. Nothing
			// is added when no view is present, because the strategy creates the tile presenter
			// against the tab view.
			Threading.runOnMainThread((aVoid) -> {
				getView().ifPresent((view) -> {
					ProductStrategy strategy = getServiceProvider().getService(ProductStrategyProvider.class).getProductStrategy(product);
					TilePresenter tilePresenter = strategy.createProductTilePresenter(view);
					tilePresenters.put(product, tilePresenter);
				});
				return null;
			});
		} catch (ExecutionException e) {
			// Only the failed product's tile is missing afterwards; later addTilePresenter calls
			// in the constructor still run.
			logger.error("Threading exception occurred while adding the " + product + "'s tile presenter");
		}
	}

	public void showUpdatePopover(LicensedToolsConfig.Type eariestToolToUpdate, String productDescription, Runnable updateToolAction) {
		getView().ifPresent(view -> {
			currentPopoverPresenter = getUiComponentService().showUpdatePopover(view, eariestToolToUpdate, productDescription, updateToolAction);
			showPopoverIfNotShown(view);
		});
	}

	public void productEntitlementCheckComplete() {
		// Tiles are laid out only when both the model and the view are present; the flatMap yields
		// empty when either is absent.
		getModel()
				.flatMap(model -> getView())
				.ifPresent(this::setProductTiles);

		getModel().ifPresent(model -> {
			// The model's ready-to-scan flag decides which panel the view displays once the check
			// is complete.
			boolean anyProductReadyToScan = model.isAnyProductReadyToScan();
			getView().ifPresent(view -> view.displayProductsPanel(anyProductReadyToScan));
		});
	}

	public void productEntitlementCheckStarting() {
		// Shows the spinner from the main thread, through the Fluent chain, when an entitlement
		// check begins.
		Fluent.beginOnMainThread()
				.then((Runnable) () -> getView().ifPresent(ProductsTabView::displaySpinner));
	}

	public boolean hasView() {
		return getView().isPresent();
	}
}
