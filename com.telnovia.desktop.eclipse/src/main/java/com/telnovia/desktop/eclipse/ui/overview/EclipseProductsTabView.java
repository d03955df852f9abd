/*
 * Builds and drives an SWT products tab: a scrollable page with a header and support and
 * documentation links, an info alert, a loading spinner, a row of product tiles and a proxy
 * configuration link. doCreateContent wires the link actions, builds that page and a popover
 * inside a stack supplied by the superclass, sizes the tiles from the proxy box's preferred width,
 * and starts in the loading state. Callers then pass tile views to layoutProductTiles and call
 * displayProductsPanel, which swaps the spinner for the tile row and shows the alert only when no
 * product is ready to scan. Each view-changing method runs its work through
 * Threading.runOnMainThread and logs, rather than rethrows, an ExecutionException from it.
 */
package com.telnovia.desktop.eclipse.ui.overview;

import com.telnovia.desktop.core.models.view.ProductTileModel;
import com.telnovia.desktop.core.models.view.ProductTileView;
import com.telnovia.desktop.core.models.view.ProductsTabModel;
import com.telnovia.desktop.core.models.view.ProductsTabView;
import com.telnovia.desktop.core.services.OpenPreferencePageService;
import com.telnovia.desktop.core.services.URLService;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyBiConsumer;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.EclipseIDE;
import com.telnovia.desktop.eclipse.ui.EclipsePopoverDisplayingView;
import com.telnovia.desktop.eclipse.ui.components.AnimatedSpinner;
import com.telnovia.desktop.eclipse.ui.util.GridDataUtils;
import com.telnovia.desktop.eclipse.ui.util.ImageKey;
import com.telnovia.desktop.eclipse.ui.util.ImageUtils;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.BiConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

public class EclipseProductsTabView extends EclipsePopoverDisplayingView<ProductsTabModel> implements ProductsTabView {
	private static final CSLogger logger = Logger.getLogger(EclipseProductsTabView.class);

	private ScrolledComposite scrolledComposite;
	private Composite scrolledBaseComposite;

	private Composite headerComposite;
	private Composite headerTextComposite;

	private Composite alertComposite;
	private Composite configureProxyComposite;

	private Composite loadingComposite;

	private Label headerLabel;
	private StyledText subHeaderText;

	private AnimatedSpinner loadingIcon;
	private Label loadingText;
	private Label headerIcon;

	private Label alertIcon;
	private Label alertText;

	private Composite productsPageComposite;
	private Composite productTileComposite;

	/**
	 * Static, so the value recomputed in computeProductTileWidth is shared by every instance of
	 * this view. The 324 here only matters until that recomputation runs.
	 */
	private static int productTileWidth = 324;
	private static int productTileSpacing = 3;
	private int productBorderPadding = 2;
	/**
	 * Width cap for the scrolled content: three bordered tiles plus the two gaps between them plus
	 * 8. With the defaults this is (324 + 2) * 3 + 3 * 2 + 8 = 992.
	 */
	private int scrolledCompositeWidth = (productTileWidth + productBorderPadding) * 3 + (productTileSpacing * 2) + 8;

	/**
	 * The link lambdas read these fields at click time, not at build time. A setter called after
	 * the page is built still takes effect, and until then a click does nothing.
	 */
	private Runnable onContactSupportLinkClicked = new EmptyRunnable();
	private Runnable onDocumentationLinkClicked = new EmptyRunnable();
	private Runnable onConfigureProxyLinkClicked = new EmptyRunnable();

	protected BiConsumer<ProductTileModel, List<ProductTileModel>> doCreateProductTilesAction = new EmptyBiConsumer<>();

	EclipseProductsTabView(Composite parent) {
		super(parent, SWT.NONE);

		ThemeUtils.setCssClass(this, "products_tab__background");
	}

	@Override
	public void doCreateContent(Composite parent) {
		bindListeners();

		setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
		setLayout(new GridLayout(1, false));

		Composite baseComposite = new Composite(this, SWT.NONE);
		baseComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		baseComposite.setLayout(createMarginlessLayout(1, false));

		// The products page and the popover are both built as children of the stack created here.
		// setTopControl then chooses the products page as the one shown.
		createTablePopoverStack(baseComposite);

		createProductPageComposite(getTablePopoverStack());

		createPopoverComposite(getTablePopoverStack());

		computeProductTileWidth();

		setTopControl(productsPageComposite);
		UIUtils.addScrollPaintListener(scrolledComposite, scrolledBaseComposite, productTileWidth + 25);

		// The tab opens in the loading state: spinner visible, tile row hidden, until
		// displayProductsPanel is called.
		displaySpinner();
		parent.layout();
		parent.pack();
	}

	/**
	 * Derives tile width as 1.8 times the proxy box's preferred width, truncated to an int. It
	 * then recomputes the scroll cap with the same formula as the field initializer. For example,
	 * a preferred width of 200 gives 360, and a cap of (360 + 2) * 3 + 6 + 8 = 1100.
	 */
	private void computeProductTileWidth() {
		// Tile width is derived from the preferred width of the Configure Proxy composite.
		productTileWidth = Double.valueOf(configureProxyComposite.computeSize(-1, -1).x * 1.8).intValue();
		scrolledCompositeWidth = (productTileWidth + productBorderPadding) * 3 + (productTileSpacing * 2) + 8;
	}

	/**
	 * Builds the scrollable page top to bottom: header, alert, loading box, tile row, proxy link
	 * and a trailing spacer. It stores each widget in a field so the visibility methods and
	 * TestAccessor can reach it. Every control gets the same CSS class so the theme styles the
	 * whole tab uniformly.
	 */
	private void createProductPageComposite(Composite parent) {
		productsPageComposite = new Composite(parent, SWT.NONE);
		productsPageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		productsPageComposite.setLayout(createMarginlessLayout(1, false));

		scrolledBaseComposite = createScrolledAndBaseComposite(productsPageComposite);
		ThemeUtils.setCssClass(scrolledBaseComposite, "products_tab__background");

		headerComposite = new Composite(scrolledBaseComposite, SWT.NONE);
		headerComposite.setLayout(createMarginlessLayout(2, false));
		headerComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		ThemeUtils.setCssClass(headerComposite, "products_tab__background");

		headerIcon = new Label(headerComposite, SWT.NONE);
		GridData headerIconGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		headerIcon.setLayoutData(headerIconGridData);
		headerIcon.setImage(ImageUtils.getImage(ImageKey.SYNOPSYS_BRAND_ICON_LARGE));
		ThemeUtils.setCssClass(headerIcon, "products_tab__background");

		headerTextComposite = new Composite(headerComposite, SWT.NONE);
		headerTextComposite.setLayout(new GridLayout(1, false));
		headerTextComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		ThemeUtils.setCssClass(headerTextComposite, "products_tab__background");

		headerLabel = new Label(headerTextComposite, SWT.NONE);
		headerLabel.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, true, false));
		headerLabel.setFont(UIUtils.getFontTitle2(headerLabel));
		headerLabel.setText(Messages.getMessage("ProductsTabComponentTitle"));
		ThemeUtils.setCssClass(headerLabel, "products_tab__background");

		// A read-only, transparent StyledText with its caret removed reads like a wrapped label
		// but can still hold clickable link ranges.
		subHeaderText = new StyledText(headerTextComposite, SWT.WRAP | SWT.READ_ONLY | SWT.TRANSPARENT);
		GridData subHeaderGridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		subHeaderGridData.horizontalIndent = 2;
		subHeaderText.setLayoutData(subHeaderGridData);
		subHeaderText.setCaret(null);
		StyledTextUtil.StyledTextContentBuilder.newBuilder()
					.addUnstyledText(Messages.getMessage("ProductsTabComponentDetails") + " ")
					.addLink(Messages.getMessage("ProductsTabComponentContactSupport"), "contactSupport",
						a -> onContactSupportLinkClicked.run())
					.addUnstyledText(" " + Messages.getMessage("ProductsTabComponentOr") + " ")
					.addLink(Messages.getMessage("ProductsTabComponentViewDocumentation"), "viewDocumentation",
						a -> onDocumentationLinkClicked.run())
					.addUnstyledText(".")
					.apply(subHeaderText);

		// The alert is built visible. displayProductsPanel decides later whether it stays shown.
		alertComposite = new Composite(scrolledBaseComposite, SWT.BORDER);
		alertComposite.setLayout(new GridLayout(2, false));
		alertComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		ThemeUtils.setCssClass(alertComposite, "products_tab__background");

		alertIcon = new Label(alertComposite, SWT.NONE);
		alertIcon.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		alertIcon.setImage(UIUtils.getMessageInfoIcon());
		ThemeUtils.setCssClass(alertIcon, "products_tab__background");

		alertText = new Label(alertComposite, SWT.WRAP);
		alertText.setText(Messages.getMessage("ProductsTabComponentAlertDetails"));
		alertText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		alertText.setAlignment(SWT.LEFT);
		ThemeUtils.setCssClass(alertText, "products_tab__background");

		loadingComposite = new Composite(scrolledBaseComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 20;
		gridLayout.marginWidth = 0;
		loadingComposite.setLayout(gridLayout);
		loadingComposite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		ThemeUtils.setCssClass(loadingComposite, "products_tab__background");

		loadingIcon = startLoadingSpinner(loadingComposite);
		ThemeUtils.setCssClass(loadingIcon, "products_tab__background");

		loadingText = new Label(loadingComposite, SWT.NONE);
		loadingText.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		loadingText.setText(Messages.getMessage("ProductsTabComponentLoadingProductInformation"));
		ThemeUtils.setCssClass(loadingText, "products_tab__background");

		productTileComposite = new Composite(scrolledBaseComposite, SWT.NONE);
		// A horizontal RowLayout with no left margin places tiles side by side, using
		// productTileSpacing as the gap that the scroll-cap formula counts twice.
		RowLayout productTileComposite_gl = new RowLayout(SWT.HORIZONTAL);
		productTileComposite_gl.marginWidth = 0;
		productTileComposite_gl.marginLeft = 0;
		productTileComposite_gl.spacing = productTileSpacing;
		productTileComposite.setLayout(productTileComposite_gl);
		productTileComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		ThemeUtils.setCssClass(productTileComposite, "products_tab__background");

		// This box's preferred width is the base for the tile width. Changing its content or the
		// font changes every tile's size.
		configureProxyComposite = new Composite(scrolledBaseComposite, SWT.BORDER);
		configureProxyComposite.setLayout(new GridLayout(2, false));
		configureProxyComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		ThemeUtils.setCssClass(configureProxyComposite, "products_tab__background");

		final Label configureProxyIcon = new Label(configureProxyComposite, SWT.NONE);
		configureProxyIcon.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		configureProxyIcon.setImage(ImageUtils.getImage(ImageKey.CONFIGURE_SERVER_ICON));
		ThemeUtils.setCssClass(configureProxyIcon, "products_tab__background");

		final StyledText configureProxyText = new StyledText(configureProxyComposite, SWT.READ_ONLY | SWT.TRANSPARENT);
		GridData configureProxyTextGridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		configureProxyTextGridData.horizontalIndent = 2;
		configureProxyText.setLayoutData(configureProxyTextGridData);
		configureProxyText.setCaret(null);
		StyledTextUtil.StyledTextContentBuilder.newBuilder()
					.addLink(Messages.getMessage("ProductsTabComponentConfigureProxy"), "configureProxy",
						a -> onConfigureProxyLinkClicked.run())
					.apply(configureProxyText);

		// Empty label for padding
		new Label(scrolledBaseComposite, SWT.NONE);

		// On a theme change the three icons are fetched again so they match the new theme.
		// configureProxyIcon is a final local captured by this listener, not a field.
		ThemeUtils.addListenerForControl(this, new ThemeUtils.IThemeChangeListener() {
			@Override
			public void onThemeChange() {
				alertIcon.setImage(UIUtils.getMessageInfoIcon());
				headerIcon.setImage(ImageUtils.getImage(ImageKey.SYNOPSYS_BRAND_ICON_LARGE));
				configureProxyIcon.setImage(ImageUtils.getImage(ImageKey.CONFIGURE_SERVER_ICON));
			}
		});
	}

	/**
	 * Creates the scroller and the composite it scrolls. Expanding in both directions makes the
	 * content fill the viewport. The method returns the inner composite, and callers add all page
	 * content to it.
	 */
	protected Composite createScrolledAndBaseComposite(Composite container) {
		scrolledComposite = new ScrolledComposite(container, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gl_scrolledCompoiste = new GridLayout(1, false);
		gl_scrolledCompoiste.marginWidth = 0;
		scrolledComposite.setLayout(gl_scrolledCompoiste);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		ThemeUtils.setCssClass(scrolledComposite, "products_tab__background");

		Composite baseComposite = new Composite(scrolledComposite, SWT.NONE);
		GridData baseComposite_gd = new GridData(SWT.LEFT, SWT.FILL, true, true);
		baseComposite.setLayoutData(baseComposite_gd);
		GridLayout gl_baseComposite = new GridLayout(1, false);
		gl_baseComposite.marginWidth = 0;
		baseComposite.setLayout(gl_baseComposite);
		scrolledComposite.setContent(baseComposite);

		// Caps the content width after each resize so tiles never spread past three per row. For
		// example, with a cap of 992, a resize to 1200 wide is immediately set back to 992 at the
		// same height. Widths at or below the cap are left alone.
		baseComposite.addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event event) {
				Point size = baseComposite.getSize();

				if (size.x > scrolledCompositeWidth) {
					baseComposite.setSize(scrolledCompositeWidth, size.y);
				}
			}
		});
		return baseComposite;
	}

	public Composite getProductTileComposite() {
		return productTileComposite;
	}

	/**
	 * Returns the tile width in pixels, not a count. It reflects the value computed in
	 * doCreateContent once that has run.
	 */
	public int getProductTileSize() {
		return productTileWidth;
	}

	/**
	 * Creates a 32 by 32 spinner and pins its grid hints to the same size so the layout keeps that
	 * size. The spinner is started right away, and its visibility is then handled through
	 * loadingComposite.
	 */
	private AnimatedSpinner startLoadingSpinner(Composite parentComposite) {
		AnimatedSpinner loadingSpinner = new AnimatedSpinner(parentComposite, SWT.NONE, false, 32, 32);
		GridData spinnerGridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		spinnerGridData.widthHint = 32;
		spinnerGridData.heightHint = 32;
		loadingSpinner.setLayoutData(spinnerGridData);
		loadingSpinner.start();

		return loadingSpinner;
	}

	@Override
	public void hidePopover() {
		try {
			Threading.runOnMainThread(ignored -> {
				setTopControl(productsPageComposite);
				productsPageComposite.setFocus();
				return null;
			});
		} catch (ExecutionException e) {
			logger.error("Failed to hide popover", e);
		}
	}

	@Override
	public void setModel(ProductsTabModel model) {
	}

	/**
	 * Replaces the empty default actions with the service-backed handlers below. Public setters
	 * can override them afterwards.
	 */
	private void bindListeners() {
		setOnContactSupportLinkClickedAction(this::onContactSupportClicked);
		setOnDocumentationLinkClickedAction(this::onDocumentationClicked);
		setOnConfigureProxyLinkClickedAction(this::onConfigureProxyClicked);
	}

	private void onContactSupportClicked() {
		EclipseIDE.getServiceProvider()
			.getService(URLService.class)
			.getContactSupportAction();
	}

	private void onDocumentationClicked() {
		EclipseIDE.getServiceProvider()
			.getService(URLService.class)
			.getDocumentationAction();
	}

	/**
	 * Asks the preference page service, looked up from the IDE's service provider, to open the
	 * proxy configuration page.
	 */
	private void onConfigureProxyClicked() {
		EclipseIDE.getServiceProvider()
				.getService(OpenPreferencePageService.class)
				.openPreferencePage(OpenPreferencePageService.PreferencePageEnum.PROXY_CONFIGURATION_PAGE);
	}

	public void setOnContactSupportLinkClickedAction(@NotNull Runnable onContactSupportLinkClicked) {
		this.onContactSupportLinkClicked = onContactSupportLinkClicked;
	}

	public void setOnDocumentationLinkClickedAction(@NotNull Runnable onDocumentationLinkClicked) {
		this.onDocumentationLinkClicked = onDocumentationLinkClicked;
	}

	public void setOnConfigureProxyLinkClickedAction(@NotNull Runnable onConfigureProxyLinkClicked) {
		this.onConfigureProxyLinkClicked = onConfigureProxyLinkClicked;
	}

	/**
	 * Makes all tiles the same size in two passes. The first pass measures each tile's preferred
	 * height at the fixed tile width and keeps the maximum. The second pass assigns that width and
	 * maximum height to every tile as RowData. For example, heights of 120, 150 and 90 give every
	 * tile a height of 150. An empty list sets nothing. Each element must be a Composite, or the
	 * cast fails.
	 */
	public void layoutProductTiles(ArrayList<ProductTileView> tileViews) {
		try {
			Threading.runOnMainThread(ignored -> {
				int height = 0;
				for (ProductTileView tile : tileViews) {
					Composite tileComposite = (Composite) tile;
					int heightTile = tileComposite.computeSize(productTileWidth, -1).y;
					height = Math.max(heightTile, height);
				}
				for (ProductTileView tile : tileViews) {
					Composite tileComposite = (Composite) tile;
					tileComposite.setLayoutData(new RowData(productTileWidth, height));
				}
				return null;
			});
		} catch (ExecutionException e) {
			logger.error("Threading exception occurred while laying out product tiles", e);
		}
	}

	/**
	 * Ends the loading state and shows the tile row. The alert is visible only when
	 * anyProductReadyToScan is false.
	 */
	public void displayProductsPanel(boolean anyProductReadyToScan) {
		try {
			Threading.runOnMainThread(ignored -> {
				showSpinner(false);
				updateVisibilityOfProductAlertPanel(!anyProductReadyToScan);
	
				return null;
			});
		} catch (ExecutionException e) {
			logger.error("Threading exception occurred while displaying products panel", e);
		}
	}

	/**
	 * GridDataUtils.setVisibility receives productsPageComposite as the composite tied to the
	 * change.
	 */
	public void updateVisibilityOfProductAlertPanel(boolean visible) {
		try {
			Threading.runOnMainThread(ignored -> {
				GridDataUtils.setVisibility(alertComposite, visible, productsPageComposite);
				return null;
			});
		} catch (ExecutionException e) {
			logger.error("Threading exception occurred while displaying product alert panel", e);
		}
	}

	public void displaySpinner() {
		showSpinner(true);
	}

	/**
	 * Keeps the loading box and the tile row mutually exclusive: exactly one of them is visible
	 * after this call. The layout request and pack make the scrolled content resize to whichever
	 * one is now shown.
	 */
	private void showSpinner(boolean show) {
		try {
			Threading.runOnMainThread(ignored -> {
				GridDataUtils.setVisibility(loadingComposite, show, scrolledBaseComposite);
				GridDataUtils.setVisibility(productTileComposite, !show, scrolledBaseComposite);
				scrolledBaseComposite.requestLayout();
				scrolledBaseComposite.pack();
				return null;
			});
		} catch (ExecutionException e) {
			logger.error("Threading exception occurred while displaying spinner", e);
		}
	}

	/**
	 * Each call returns a new accessor tied to this view, not a cached one.
	 */
	public TestAccessor getTestAccessor() {
		return new TestAccessor();
	}

	/**
	 * Reads widget state for tests without exposing the private fields on the view itself. The
	 * visibility getters report each widget's own visible flag.
	 */
	public class TestAccessor {
		public String getProductsTabTitle() {
			return EclipseProductsTabView.this.headerLabel.getText();
		}

		public Image getHeaderIconImage() {
			return EclipseProductsTabView.this.headerIcon.getImage();
		}

		public Boolean getHeaderIconVisibility() {
			return EclipseProductsTabView.this.headerIcon.getVisible();
		}

		public Label getHeaderLabel() {
			return headerLabel;
		}

		public StyledText getSubHeaderText() {
			return subHeaderText;
		}

		public Boolean isProductTileCompositeVisibile() {
			return EclipseProductsTabView.this.productTileComposite.getVisible();
		}

		public Boolean isLoadingCompositeVisible() {
			return EclipseProductsTabView.this.loadingComposite.getVisible();
		}

		public Composite getAlertComposite() {
			return alertComposite;
		}

		public Image getAlertIcon() {
			return alertIcon.getImage();
		}

		public String getAlertText() {
			return alertText.getText();
		}
	}
}
