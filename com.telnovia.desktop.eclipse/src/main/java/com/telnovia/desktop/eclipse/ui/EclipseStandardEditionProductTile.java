/*
 * Builds and drives one SWT product tile that shows the Standard Edition license state, the two
 * scan tools, and the trial, add-license and contact links. The constructor creates every widget
 * once, fills in fixed texts and wires the link and button listeners to callback fields that the
 * presenter replaces through the setters. Each later update goes through onLicenseChanged, which
 * first hides every optional widget and then shows only the set for the current license state.
 * That state also picks which callback the large registration button runs. updateTile and
 * updateTileWhileLoading pass their work into a Fluent chain started with beginOnMainThread rather
 * than touching widgets directly.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.models.license.StandardEditionLicense;
import com.telnovia.desktop.core.models.view.ProductTileEnum;
import com.telnovia.desktop.core.models.view.ProductTileModel;
import com.telnovia.desktop.core.models.view.ProductTileView;
import com.telnovia.desktop.core.models.view.StandardEditionProductTileView;
import com.telnovia.desktop.core.models.view.ToolDetailsView;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.TimeUtils;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.eclipse.ui.components.StatusComposite;
import com.telnovia.desktop.eclipse.ui.util.GridDataUtils;
import com.telnovia.desktop.eclipse.ui.util.ImageKey;
import com.telnovia.desktop.eclipse.ui.util.ImageUtils;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The Eclipse Standard Edition product tile UI implementation.
 */
public class EclipseStandardEditionProductTile extends Composite implements ProductTileView,
        StandardEditionProductTileView {
    private Label productTitle;
    private Label productSubtitle;
    private Label productImage;
    private Label productDescriptionLabel;
    private StyledText introductionStyledText;
    private Label licenseIconLabel;
    private StyledText licenseStatusStyledText;
    private Label coverityBDCustomerLabel;
    private Label codeAnalysisLabel;
    private Label openSourceLabel;
    private EclipseToolsDetailsView staticScanToolView;
    private EclipseToolsDetailsView scaScanToolView;
    private Composite mainToolComposite;
    private Composite secondaryToolComposite;
    private StyledText addLicenseStyledText;
    private CLabel registrationButton;
    private StyledText contactUsStyledText;
    private Composite mainComposite;
    private Composite productHeaderComposite;
    private Composite productDetailsComposite;
    private Composite productLicenseComposite;
    private Composite addLicenseBorderComposite;
    private StatusComposite refreshLicenseComposite;
    /**
     * Runnable the registration button runs on mouse up. It stays null until one of the
     * license-state methods copies launchTrialAction or onAddLicenseLinkClicked into it, so a
     * setter called after that copy has no effect on the button until the next state change.
     */
    private Runnable addLicenseOrLaunchTrialAction;
	/**
	 * Every link callback starts as an EmptyRunnable placeholder. The link lambdas read these
	 * fields when clicked, not when built, so a callback set after construction still takes
	 * effect.
	 */
	private Runnable launchTrialAction = new EmptyRunnable();
	private Runnable onAddLicenseLinkClicked = new EmptyRunnable();
	private Runnable onOpenDetailsClicked = new EmptyRunnable();
	private Runnable onOpenEmailVerificationPopOverClicked = new EmptyRunnable();
	private Runnable onContactSalesLinkClicked = new EmptyRunnable();
	private Runnable onIntroductionLinkClicked = new EmptyRunnable();
	private Runnable onRefreshLicenseLinkClicked = new EmptyRunnable();

    /**
     * Width left for content after the tile's own margins are taken off productTileWidth; the two
     * tool views get this minus one more defaultMarginWidth.
     */
    private int tileWidth;
    private int defaultMarginWidth;
    /**
     * These field initializers run after the Composite super constructor, so getDisplay() is
     * already valid here. The two RGB colors are allocated and released in the dispose listener;
     * defaultBlue is a system color and is not disposed.
     */
    Color hoverBlue = new Color(getDisplay(), 29, 84, 160);
    Color clickBlue = new Color(getDisplay(), 28, 56, 109);
    Color defaultBlue = getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND);

    /**
     * Create the composite.
     */
    public EclipseStandardEditionProductTile(Composite parent, int style, ProductTileEnum productEnum, int productTileWidth) {
        // SWT.BORDER is always added to the caller's style bits, so the tile gets a native border
        // in addition to the custom one drawn by paintBorder.
        super(parent, style | SWT.BORDER);
        ThemeUtils.setCssClass(this, "products_tab__background");
        GridLayout layout = new GridLayout(1, false);
        this.setLayout(layout);
        // RowData means the parent is expected to use a RowLayout to lay the tiles out.
        this.setLayoutData(new RowData());

        mainComposite = new Composite(this, SWT.NONE);
        mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout mainCompositeLayout = new GridLayout(1, false);
        mainComposite.setLayout(mainCompositeLayout);
        mainComposite.setBackground(getBackground());
        ThemeUtils.setCssClass(mainComposite, "products_tab__background");

        // GridLayout's default marginWidth is 5, so defaultMarginWidth is 10. With
        // productTileWidth 400, tileWidth becomes 400 - 20 = 380, and each tool view is created
        // with 380 - 10 = 370.
        defaultMarginWidth = layout.marginWidth * 2;
        this.tileWidth = productTileWidth - defaultMarginWidth * 2;

        // Tile header
        this.productHeaderComposite = new Composite(mainComposite, SWT.NONE);
        GridLayout headerLayout = new GridLayout(3, false);
        headerLayout.marginHeight = 0;
        headerLayout.horizontalSpacing = 3;
        this.productHeaderComposite.setLayout(headerLayout);
        this.productHeaderComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        ThemeUtils.setCssClass(productHeaderComposite, "products_tab__background");

        // Product icon
        this.productImage = new Label(this.productHeaderComposite, SWT.TRANSPARENT);
        GridData productImageData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        productImageData.widthHint = 50;
        productImageData.heightHint = 45;
        // The icon spans two grid rows of the three-column header, so it sits beside the title and
        // subtitle rather than above them.
        productImageData.verticalSpan = 2;
        this.productImage.setLayoutData(productImageData);
        this.productImage.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));

        // Product name
        this.productTitle = new Label(this.productHeaderComposite, SWT.TRANSPARENT);
        GridData productTitleData = new GridData(SWT.LEFT, SWT.CENTER, false, true);
        this.productTitle.setLayoutData(productTitleData);
        FontData fontData = this.productTitle.getFont().getFontData()[0];
        // The title font is the label's default face, bold and 4 points larger. Like the other
        // Font objects created here, it is released in the dispose listener below.
        Font boldFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight() + 4, SWT.BOLD));
        this.productTitle.setFont(boldFont);
        ThemeUtils.setCssClass(productTitle, "products_tab__background");

        // Product type / Edition name
        this.productSubtitle = new Label(this.productHeaderComposite, SWT.TRANSPARENT);
        this.productSubtitle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
        Font boldFontSmall = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
        this.productSubtitle.setFont(boldFontSmall);
        ThemeUtils.setCssClass(productSubtitle, "products_tab__background");

        this.productImage.setImage(ImageUtils.getImage(ImageKey.CODE_SIGHT_PRODUCT_ICON));
        this.productTitle.setText(Messages.getMessage("ProductTileCodeSightTitle"));
        this.productSubtitle.setText(Messages.getMessage("ProductTileStandardEditionTitle"));

        // Details composite
        this.productDetailsComposite = new Composite(mainComposite, SWT.NONE);
        GridLayout detailsLayout = new GridLayout(1, false);
        detailsLayout.verticalSpacing = 0;
        this.productDetailsComposite.setLayout(detailsLayout);
        this.productDetailsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        ThemeUtils.setCssClass(productDetailsComposite, "products_tab__background");

        // Product details
        this.productDescriptionLabel = new Label(this.productDetailsComposite, SWT.TRANSPARENT | SWT.WRAP);
        this.productDescriptionLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
        ThemeUtils.setCssClass(productDescriptionLabel, "products_tab__background");

        this.introductionStyledText = new StyledText(this.productDetailsComposite, SWT.TRANSPARENT | SWT.READ_ONLY | SWT.WRAP);
        introductionStyledText.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		// Removing the caret keeps these read-only StyledText widgets looking like plain labels
		// while their links stay clickable.
		introductionStyledText.setCaret(null);

        this.productLicenseComposite = new Composite(productDetailsComposite, SWT.NONE);
        this.productLicenseComposite.setLayout(new GridLayout(2, false));
        this.productLicenseComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
        ThemeUtils.setCssClass(productLicenseComposite, "products_tab__background");

        // License status icon
        this.licenseIconLabel = new Label(this.productLicenseComposite, SWT.TRANSPARENT);
        ThemeUtils.setCssClass(licenseIconLabel, "products_tab__background");

        this.licenseStatusStyledText = new StyledText(this.productLicenseComposite, SWT.TRANSPARENT | SWT.READ_ONLY | SWT.WRAP);
        licenseStatusStyledText.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		licenseStatusStyledText.setCaret(null);

        // StatusComposite holds the refresh link area; it is switched between completed,
        // in-progress and empty states by the methods below.
        this.refreshLicenseComposite = new StatusComposite(productDetailsComposite, "products_tab__background", 16, false);
        ThemeUtils.setCssClass(refreshLicenseComposite, "products_tab__background");

        this.coverityBDCustomerLabel = new Label(this.productDetailsComposite, SWT.TRANSPARENT | SWT.WRAP);
        this.coverityBDCustomerLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        ThemeUtils.setCssClass(coverityBDCustomerLabel, "products_tab__background");

        // Code Analysis
        this.codeAnalysisLabel = new Label(this.productDetailsComposite, SWT.TRANSPARENT);
        this.codeAnalysisLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        fontData = codeAnalysisLabel.getFont().getFontData()[0];
        Font codeAnalysisFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
        codeAnalysisLabel.setFont(codeAnalysisFont);
        ThemeUtils.setCssClass(codeAnalysisLabel, "products_tab__background");

        mainToolComposite = new Composite(productDetailsComposite, SWT.NONE);
        GridLayout mainTool_gl = new GridLayout(1, false);
        mainTool_gl.marginHeight = 0;
        mainTool_gl.marginWidth = 0;
        mainTool_gl.verticalSpacing = 0;
        mainToolComposite.setLayout(mainTool_gl);
        mainToolComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        ThemeUtils.setCssClass(mainToolComposite, "products_tab__background");
        // Static Scan Tool View
        staticScanToolView = new EclipseToolsDetailsView(mainToolComposite, this.tileWidth - defaultMarginWidth);
        GridData staticScanToolData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        staticScanToolView.setLayoutData(staticScanToolData);
        ThemeUtils.setCssClass(staticScanToolView, "products_tab__background");

        // Open Source Analysis
        this.openSourceLabel = new Label(this.productDetailsComposite, SWT.TRANSPARENT);
        this.openSourceLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        fontData = openSourceLabel.getFont().getFontData()[0];
        Font openSourceFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
        openSourceLabel.setFont(openSourceFont);
        ThemeUtils.setCssClass(openSourceLabel, "products_tab__background");

        secondaryToolComposite = new Composite(productDetailsComposite, SWT.NONE);
        GridLayout secondaryTool_gl = new GridLayout(1, false);
        secondaryTool_gl.marginHeight = 0;
        secondaryTool_gl.marginWidth = 0;
        secondaryTool_gl.verticalSpacing = 0;
        secondaryToolComposite.setLayout(secondaryTool_gl);
        secondaryToolComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        ThemeUtils.setCssClass(secondaryToolComposite, "products_tab__background");

        // Secondary Scan Tool View
        scaScanToolView = new EclipseToolsDetailsView(secondaryToolComposite, this.tileWidth - defaultMarginWidth);
        GridData scaScanToolData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        scaScanToolView.setLayoutData(scaScanToolData);
        ThemeUtils.setCssClass(scaScanToolView, "products_tab__background");

        // Add license
        addLicenseBorderComposite = new Composite(productDetailsComposite, SWT.BORDER);
        GridLayout addLicenseBorderLayout = new GridLayout(1, false);
        addLicenseBorderLayout.marginHeight = 0;
        addLicenseBorderLayout.marginWidth = 0;
        addLicenseBorderComposite.setLayout(addLicenseBorderLayout);
        // FILL with vertical grab on the bordered box pushes the add-license text toward the
        // bottom of the tile, and the 10-pixel indent separates it from the tool sections.
        GridData addLicenseBorderData = new GridData(SWT.FILL, SWT.BOTTOM, true, true);
        addLicenseBorderData.verticalIndent = 10;
        addLicenseBorderComposite.setLayoutData(addLicenseBorderData);

        addLicenseStyledText = new StyledText(addLicenseBorderComposite, SWT.TRANSPARENT | SWT.READ_ONLY | SWT.WRAP);
        addLicenseStyledText.setAlignment(SWT.CENTER);
        addLicenseStyledText.setMargins(0, 5, 0, 5);
        GridData addLicenseData = new GridData(SWT.FILL, SWT.BOTTOM, true, true);
        addLicenseStyledText.setLayoutData(addLicenseData);
		addLicenseStyledText.setCaret(null);

        registrationButton = new CLabel(productDetailsComposite, SWT.TRANSPARENT);
        GridData registrationButtonData = new GridData(SWT.CENTER, SWT.BOTTOM, false, true);
        registrationButtonData.verticalIndent = 10;
        registrationButton.setLayoutData(registrationButtonData);
        // The button font is derived from the CLabel's current font, 6 points taller. createFont
        // allocates a new Font, which the dispose listener releases.
        FontDescriptor enableDescriptor = FontDescriptor.createFrom(registrationButton.getFont()).increaseHeight(6);
        Font enableFont = enableDescriptor.createFont(registrationButton.getDisplay());
        registrationButton.setMargins(20, 10, 20, 10);
        registrationButton.setForeground(registrationButton.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        registrationButton.setBackground(defaultBlue);
        registrationButton.setFont(enableFont);
        registrationButton.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));

        contactUsStyledText = new StyledText(productDetailsComposite, SWT.TRANSPARENT | SWT.READ_ONLY | SWT.WRAP);
        GridData contactUsData = new GridData(SWT.CENTER, SWT.BOTTOM, true, false);
        contactUsData.verticalIndent = 7;
        contactUsStyledText.setLayoutData(contactUsData);
		contactUsStyledText.setCaret(null);

        productDescriptionLabel.setText(Messages.getMessage("ProductTileEnum_CodeSightDescriptionCSSE"));
        // The introduction link is built here for the first paint and rebuilt in onNoLicenseState,
        // which is the only state that shows it.
        StyledTextUtil.StyledTextContentBuilder.newBuilder().addLink(Messages.getMessage("ProductTileIntroductionLink"),
                "introductionLink", aVoid -> onIntroductionLinkClicked.run()).apply(introductionStyledText);

        licenseIconLabel.setImage(ImageUtils.getImage(ImageKey.CHECK_ICON_SMALL));

        StyledTextUtil.StyledTextContentBuilder refreshLinkBuilder =
            StyledTextUtil.StyledTextContentBuilder.newBuilder().addLink(Messages.getMessage("ProductTileRefreshLicenseStatus"), "refreshLicenseLink", unused -> refreshLicenseLinkClicked());

        // Sets the refresh link once so the composite has content before any state change.
        // buildRefreshLicenseTextPane repeats the same call for the warning states.
        refreshLicenseComposite.setCompletedState(ImageUtils.getImage(ImageKey.REFRESH_ICON), refreshLinkBuilder);

        coverityBDCustomerLabel.setText(Messages.getMessage("ProductTileStandardEditionUnavailableDescription"));
        codeAnalysisLabel.setText(Messages.getMessage("ProductTileCodeAnalysis"));
        staticScanToolView.setToolName(Messages.getMessage("ProductTileRapidScanStatic"));
        openSourceLabel.setText(Messages.getMessage("ProductTileOpenSourceAnalysis"));
        scaScanToolView.setToolName(Messages.getMessage("ProductTileRapidScanSCA"));
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
                .addUnstyledText(Messages.getMessage("ProductTileAddLicenseText") + " ")
                .addLink(Messages.getMessage("ProductTileAddLicenseLink"), "addLicenseLink", unused -> onAddLicenseLinkClicked.run())
                .apply(addLicenseStyledText);

        // The button is a CLabel, so the press, hover and release colors are simulated with these
        // listeners instead of coming from the platform.
        registrationButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(final MouseEvent e) {
				// The color is restored before the action runs, so a long or failing action does
				// not leave the button drawn as pressed.
				registrationButton.setBackground(defaultBlue);
				// Runs whichever action the last license state chose: the trial launch for
				// NoLicense, or the add-license callback for Valid, Expired,
				// EmailVerificationRequired and invalid states.
				addLicenseOrLaunchTrialAction.run();
			}

			public void mouseDown(MouseEvent e) {
				registrationButton.setBackground(clickBlue);
			}
		});
		// Entering and hovering both set the hover color, and leaving restores the default. A
		// press followed by a drag off the button therefore ends in the default color through
		// mouseExit.
		registrationButton.addMouseTrackListener(new MouseTrackListener() {
			@Override
			public void mouseHover(final MouseEvent e) {
				registrationButton.setBackground(hoverBlue);
			}

			@Override
			public void mouseEnter(final MouseEvent e) {
				registrationButton.setBackground(hoverBlue);
			}

			@Override
			public void mouseExit(final MouseEvent e) {
				registrationButton.setBackground(defaultBlue);
			}
		});
        // The contact-sales link and its trailing text are built once here. The widget is only
        // shown again by showAddLicenseButton.
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
                .addLink(Messages.getMessage("ProductTileContactSales"), "contactUsLink", aVoid -> onContactSalesLinkClicked.run())
                .addUnstyledText(" " + Messages.getMessage("ProductTileMoreInfo"))
                .apply(contactUsStyledText);

        // Every paint of the tile also redraws the custom border over the client area, so
        // paintBorder must stay cheap.
        addPaintListener(e -> paintBorder(this, e));
        // The five fonts and two RGB colors created in the constructor are released here. The
        // fonts are held only by local variables captured in this lambda, so this is the only
        // place they can be disposed.
        addDisposeListener(e -> {
            boldFont.dispose();
            boldFontSmall.dispose();
            enableFont.dispose();
            codeAnalysisFont.dispose();
            openSourceFont.dispose();
            hoverBlue.dispose();
            clickBlue.dispose();
        });

		// Theme changes only reload the product icon. ImageUtils is asked again so the icon can
		// follow the new theme; the other images are reset at the next license update.
		ThemeUtils.addListenerForControl(this, new ThemeUtils.IThemeChangeListener() {
			@Override
			public void onThemeChange() {
				productImage.setImage(ImageUtils.getImage(ImageKey.CODE_SIGHT_PRODUCT_ICON));
			}
		});

        // Lays out and packs the tile to its preferred size once every child exists and has its
        // initial text.
        layout();
        pack();
    }

	/**
	 * Fills the inner area with the current background, then strokes a 5-pixel-wide rectangle over
	 * the same bounds. For a 400x300 tile both rectangles start at (1,1) and measure 394x294,
	 * which leaves room for the thick stroke inside the tile.
	 */
	private void paintBorder(Composite composite, PaintEvent e) {
		final GC gc = e.gc;
		int borderWidth = 5;
		Point rect = composite.getSize();
		gc.fillRectangle(1, 1, rect.x - borderWidth - 1, rect.y - borderWidth - 1);
		gc.setLineWidth(borderWidth);
		final Device device = composite.getDisplay();
		Color purple = new Color(device, 90, 42, 130);
		gc.setForeground(purple);
		purple.dispose();
		gc.drawRectangle(1, 1, rect.x - borderWidth - 1, rect.y - borderWidth - 1);
	}

    /**
     * Resets the refresh composite to its idle state, an icon plus the refresh link. The link
     * calls refreshLicenseLinkClicked when clicked.
     */
    private void buildRefreshLicenseTextPane() {
        StyledTextUtil.StyledTextContentBuilder refreshLinkBuilder =
                StyledTextUtil.StyledTextContentBuilder.newBuilder().addLink(Messages.getMessage("ProductTileRefreshLicenseStatus"), "refreshLicenseLink", unused -> refreshLicenseLinkClicked());

        refreshLicenseComposite.setCompletedState(ImageUtils.getImage(ImageKey.REFRESH_ICON), refreshLinkBuilder);
    }

    /**
     * Resets the tile to a blank base before each state is drawn. Every optional widget is hidden
     * through GridDataUtils against mainComposite, and the refresh area is emptied. The show
     * methods below depend on starting from this base.
     */
    private void hideAllElementsOnTile() {
        GridDataUtils.setVisibility(productDescriptionLabel, false, mainComposite);
        GridDataUtils.setVisibility(introductionStyledText, false,mainComposite);
        GridDataUtils.setVisibility(licenseIconLabel, false, mainComposite);
        GridDataUtils.setVisibility(licenseStatusStyledText, false, mainComposite);
        GridDataUtils.setVisibility(coverityBDCustomerLabel, false, mainComposite);
        GridDataUtils.setVisibility(codeAnalysisLabel, false, mainComposite);
        GridDataUtils.setVisibility(openSourceLabel, false, mainComposite);
        GridDataUtils.setVisibility(mainToolComposite, false, mainComposite);
        GridDataUtils.setVisibility(secondaryToolComposite, false, mainComposite);
        GridDataUtils.setVisibility(addLicenseStyledText, false, mainComposite);
        GridDataUtils.setVisibility(registrationButton, false, mainComposite);
        GridDataUtils.setVisibility(contactUsStyledText, false, mainComposite);
		// The bordered add-license box is toggled with plain setVisible rather than through
		// GridDataUtils, matching showTrialInfoWithButton.
		addLicenseBorderComposite.setVisible(false);
        refreshLicenseComposite.setEmptyState();
        // The parent is laid out, not only this tile, so sibling tiles can move when this tile's
        // height changes.
        getParent().layout();
    }

    /**
     * Shows the two section headings and the two tool containers. The tool views' own contents are
     * managed through the ToolDetailsView accessors.
     */
    private void showTools() {
        GridDataUtils.setVisibility(codeAnalysisLabel, true, mainComposite);
        GridDataUtils.setVisibility(openSourceLabel, true, mainComposite);
        GridDataUtils.setVisibility(mainToolComposite, true, mainComposite);
        GridDataUtils.setVisibility(secondaryToolComposite, true, mainComposite);
    }

    private void showLicense() {
        GridDataUtils.setVisibility(licenseIconLabel, true, mainComposite);
        GridDataUtils.setVisibility(licenseStatusStyledText, true, mainComposite);
    }

    /**
     * Used by every licensed or warning state. Only NoLicense shows the button without the
     * contact-sales text.
     */
    private void showAddLicenseButton() {
        GridDataUtils.setVisibility(registrationButton, true, mainComposite);
        GridDataUtils.setVisibility(contactUsStyledText, true, mainComposite);
    }

    /**
     * Shows a check icon, a fixed enabled message and the customer note, with no registration
     * button. It is used for unavailable tiles and for a null license.
     */
    private void showTileEnabled() {
        licenseIconLabel.setImage(ImageUtils.getImage(ImageKey.CHECK_ICON_SMALL));
        licenseStatusStyledText.setText(Messages.getMessage("ProductTileStandardEditionEnabled"));
        GridDataUtils.setVisibility(licenseIconLabel, true, mainComposite);
        GridDataUtils.setVisibility(licenseStatusStyledText, true, mainComposite);
        GridDataUtils.setVisibility(coverityBDCustomerLabel, true, mainComposite);
    }

    /**
     * Trial view: the description, introduction link, add-license text and its bordered box, and
     * the registration button, with no license status line and no tools.
     */
    private void showTrialInfoWithButton() {
        GridDataUtils.setVisibility(registrationButton, true, mainComposite);
        GridDataUtils.setVisibility(productDescriptionLabel, true, mainComposite);
        GridDataUtils.setVisibility(introductionStyledText, true, mainComposite);
        GridDataUtils.setVisibility(addLicenseStyledText, true, mainComposite);
		addLicenseBorderComposite.setVisible(true);
    }

    /**
     * The description comes from the product tile enum through updateTile, replacing the fixed
     * description text set in the constructor.
     */
    private void onNoLicenseState(String description) {
        productDescriptionLabel.setText(description);
        StyledTextUtil.StyledTextContentBuilder.newBuilder().addLink(
                Messages.getMessage("ProductTileIntroductionLink"),
                "introductionLink", aVoid -> onIntroductionLinkClicked.run())
                .apply(introductionStyledText);

        // The button now starts the trial, and its text is switched to match.
        this.addLicenseOrLaunchTrialAction = this.launchTrialAction;
        registrationButton.setText(Messages.getMessage("ProductTileStartFreeTrial"));
        showTrialInfoWithButton();
    }

    /**
     * Builds the status line as the formatted active-license message followed by the time left
     * until expiry, then shows the tools, the license line and the add-license button.
     */
    private void onValidLicenseState(LocalDateTime expiry, boolean isTrial) {
        // Fallback shown when there is no expiry: "0 " followed by the localized minute word.
        String timeUntilExpiry = "0 " + Messages.getMessage("TimeUtilsMinute");
        // licenseType is filled into the message pattern. It stays a single space for a full
        // license and becomes " <trial word> " for a trial, so the surrounding words stay spaced
        // in both cases.
        String licenseType = " ";
        if (expiry != null) {
            // The difference is measured from the local clock at the time of this call, so the
            // text does not count down until the tile is updated again.
            timeUntilExpiry = TimeUtils.getTimeDifference(LocalDateTime.now(), expiry);
        }
        if (isTrial) {
            licenseType += Messages.getMessage("ProductTileActiveLicenseTrialType") + " ";
        }
        licenseIconLabel.setImage(ImageUtils.getImage(ImageKey.CHECK_ICON_SMALL));
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
                .addUnstyledText(MessageFormat.format(Messages.getMessage("ProductTileActiveLicense"), licenseType))
                .addUnstyledText(timeUntilExpiry)
                .apply(licenseStatusStyledText);

        // All licensed and warning states give the button the add-license text and point it at the
        // add-license callback.
        registrationButton.setText(Messages.getMessage("AddLicenseDescription"));
        this.addLicenseOrLaunchTrialAction = this.onAddLicenseLinkClicked;

        showTools();
        showLicense();
        showAddLicenseButton();
    }

    /**
     * The expiry arrives already in the system zone and is formatted with the pattern "MMM d,
     * uuuu" in bold, followed by a details link that runs onOpenDetailsClicked.
     */
    private void onExpiredLicenseState(ZonedDateTime expiry) {
        licenseIconLabel.setImage(UIUtils.WARN_ALERT_ICON);
        StyledTextUtil.StyledTextContentBuilder.newBuilder().addBoldText(
                MessageFormat.format(Messages.getMessage("ProductTileExpiredLicense"), expiry.format(DateTimeFormatter.ofPattern("MMM d, uuuu"))))
                .addUnstyledText(MessageFormat.format(Messages.getMessage("ProductTileDetailsLinkPreamble"), " "))
                .addLink(Messages.getMessage("ProductTileDetailsLink"),
                        "productTileDetailsLink", aVoid -> onOpenDetailsClicked.run())
                .apply(licenseStatusStyledText);

        // Restores the idle refresh link, which hideAllElementsOnTile had emptied, so the user can
        // recheck the license from this warning state.
        buildRefreshLicenseTextPane();

        registrationButton.setText(Messages.getMessage("AddLicenseDescription"));
        this.addLicenseOrLaunchTrialAction = this.onAddLicenseLinkClicked;

        showLicense();
        showAddLicenseButton();
        showTools();
    }

    /**
     * The status line starts with the verification link, which runs
     * onOpenEmailVerificationPopOverClicked, followed by a bold explanation.
     */
    private void onVerificationRequiredState() {
        licenseIconLabel.setImage(UIUtils.WARN_ALERT_ICON);
        StyledTextUtil.StyledTextContentBuilder.newBuilder().addLink(
                Messages.getMessage("ProductTileEmailVerificationRequiredLink"),
                "openEmailVerificationLink", aVoid -> onOpenEmailVerificationPopOverClicked.run())
                .addBoldText(" " + Messages.getMessage("ProductTileEmailVerificationRequiredLicense"))
                .apply(licenseStatusStyledText);

        buildRefreshLicenseTextPane();

        registrationButton.setText(Messages.getMessage("AddLicenseDescription"));
        this.addLicenseOrLaunchTrialAction = this.onAddLicenseLinkClicked;

        showLicense();
        showAddLicenseButton();
        showTools();
    }

    /**
     * Handles any license state not matched by a named case in onLicenseChanged. It shows an error
     * line with a details link and the refresh link.
     */
    private void onInvalidState() {
        licenseIconLabel.setImage(UIUtils.WARN_ALERT_ICON);
        StyledTextUtil.StyledTextContentBuilder.newBuilder().addBoldText(Messages.getMessage("ProductTileErrorLicense"))
                .addUnstyledText(MessageFormat.format(Messages.getMessage("ProductTileDetailsLinkPreamble"), " "))
                .addLink(Messages.getMessage("ProductTileDetailsLink"),
                        "productTileDetailsLink", aVoid -> onOpenDetailsClicked.run())
                .apply(licenseStatusStyledText);

        buildRefreshLicenseTextPane();

        registrationButton.setText(Messages.getMessage("AddLicenseDescription"));
        this.addLicenseOrLaunchTrialAction = this.onAddLicenseLinkClicked;

        showLicense();
        showAddLicenseButton();
        showTools();
    }

    /**
     * Public so it can be reached outside onLicenseChanged. It shows no license-dependent widgets
     * beyond the enabled line and the tools.
     */
    public void onTileNotAvailable() {
        showTileEnabled();
        showTools();
    }

    /**
     * Puts the tile into its loading view: everything is hidden, the status text is cleared, and
     * the refresh composite shows the localized loading message in its in-progress state.
     */
    private void updateRefreshPaneWithRefreshMessaging() {
        hideAllElementsOnTile();
        licenseStatusStyledText.setText("");
        StyledTextUtil.StyledTextContentBuilder.newBuilder().addLink(
                Messages.getMessage("ProductTileRefreshLicenseStatus"), "refreshLicenseLink", unused -> refreshLicenseLinkClicked());
        refreshLicenseComposite.setInProgressState(Messages.getMessage("ProductTileRefreshLicenseStatusLoading"));
    }

    /**
     * The loading view is queued on the Fluent chain before the external callback runs, so the
     * callback's later updateTile replaces the loading view rather than being replaced by it.
     */
    private void refreshLicenseLinkClicked() {
        Fluent.beginOnMainThread().then((Runnable) this::updateRefreshPaneWithRefreshMessaging);
        onRefreshLicenseLinkClicked.run();
    }

    @Override
    public void setModel(ProductTileModel model) {
    }

    @Override
    public ToolDetailsView getMainToolDetails() {
        return staticScanToolView;
    }

    @Override
    public ToolDetailsView getSecondaryToolDetails() {
        return scaScanToolView;
    }

    @Override
    public void hideSecondaryToolDetails() {
    }

    @Override
    public void setProductInfoToolTip(String message) {
    }

    @Override
    public void setOnRefreshLicenseLinkClicked(Runnable callback) {
		this.onRefreshLicenseLinkClicked = callback;
    }

    @Override
    public void setOnContactSalesLinkClicked(Runnable callback) {
		this.onContactSalesLinkClicked = callback;
    }

    @Override
    public void setOnIntroductionLinkClicked(Runnable callback) {
		this.onIntroductionLinkClicked = callback;
    }

    @Override
    public void setOnAddLicenseLinkClicked(Runnable callback) {
		this.onAddLicenseLinkClicked = callback;
    }

    @Override
    public void setCodeAnalysisLabelText(String text) {
        codeAnalysisLabel.setText(text);
    }

    @Override
    public void setOpenSourceAnalysisLabelText(String text) {
        openSourceLabel.setText(text);
    }

    @Override
    public void setLaunchTrialAction(Runnable callback) {
        // Stored for the NoLicense state, which copies it into addLicenseOrLaunchTrialAction the
        // next time that state is drawn.
        this.launchTrialAction = callback;
    }

    @Override
    public void setOnOpenEmailVerificationPopOverClicked(Runnable callback) {
		this.onOpenEmailVerificationPopOverClicked = callback;
    }

	@Override
	public void setOnOpenDetailsClickedNotification(Runnable callback){
	}

    @Override
    public void setOnOpenDetailsClickedPopover(Runnable callback){
		// The details links in the Expired and invalid states call this callback.
		this.onOpenDetailsClicked = callback;
    }

    @Override
    public void updateTileWhileLoading() {
        // Work is handed to a Fluent chain started by beginOnMainThread, so callers do not touch
        // widgets directly; the null return only ends the async step.
        Fluent.beginOnMainThread().thenAsync(given -> {
            updateRefreshPaneWithRefreshMessaging();
            return null;
        });
    }

    @Override
    public void updateTile(ProductTileModel productTileModel) {
        // The model is read inside the chained step, so the license, description and availability
        // are taken when the step runs, not when updateTile is called.
        Fluent.beginOnMainThread().thenAsync(given -> {
            onLicenseChanged(productTileModel.getLicense(), productTileModel.getProductTileEnum().getDescription(), productTileModel.isAvailable());
            return null;
        });
    }

    /**
     * Single entry point for redrawing license state; it always starts by hiding everything so
     * states never mix widgets. A false tileAvailable or a null license takes the unavailable view
     * before the license state is read.
     */
    public void onLicenseChanged(StandardEditionLicense license, String description, boolean tileAvailable) {
        hideAllElementsOnTile();
        if (!tileAvailable || license == null) {
            onTileNotAvailable();
        } else {
            switch (license.getLicenseState()) {
                case Valid:
                    onValidLicenseState(license.getExpiry(), license.isTrial());
                    break;
                case Expired:
                    // The stored expiry is treated as UTC and converted to the system zone before
                    // formatting, so the displayed date follows the user's local calendar day.
                    onExpiredLicenseState(TimeUtils.localDateTimeToZonedDateTime(license.getExpiry(), ZoneOffset.UTC, ZoneId.systemDefault()));
                    break;
                case EmailVerificationRequired:
                    onVerificationRequiredState();
                    break;
                case NoLicense:
                    onNoLicenseState(description);
                    break;
                // Any state without its own case, including any added later to the enum, falls
                // through to the generic error view.
                default:
                    onInvalidState();
                    break;
            }
        }
    }

    /**
     * Creates a fresh accessor on each call. It is a thin view over the live widgets and holds no
     * state of its own.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Inner class, so every getter reads the current widgets and callback fields of this tile at
     * the time it is called.
     */
    public class TestAccessor {
        public Image getProductImage() {
            return productImage.getImage();
        }

        public String getProductTileName() {
            return productTitle.getText();
        }

        public String getProdcutTileSubName() {
            return productSubtitle.getText();
        }

        public Label getProductDescriptionLabel() {
            return productDescriptionLabel;
        }

        public StyledText getIntroductionLink() {
            return introductionStyledText;
        }

        public Image getLicenseIcon() {
            return licenseIconLabel.getImage();
        }

        public Label getLicenseIconLabel() {
            return licenseIconLabel;
        }

        public StyledText getLicenseStatus() {
            return licenseStatusStyledText;
        }

        public StatusComposite getRefreshLicenseComposite(){
            return refreshLicenseComposite;
        }

        public Boolean isLicenseIconVisible() {
            return licenseIconLabel.isVisible();
        }

        public Boolean isLicenseStatusVisible() {
            return licenseStatusStyledText.isVisible();
        }

        public Label getCoverityBDCustomerLabel() {
            return coverityBDCustomerLabel;
        }

        public Boolean isCoverityBDCustomerVisible() {
            return coverityBDCustomerLabel.isVisible();
        }

        public Label getCodeAnalysisLabel() {
            return codeAnalysisLabel;
        }

        public Label getOpenSourceLabel() {
            return openSourceLabel;
        }

        public EclipseToolsDetailsView getStaticScanTool() {
            return staticScanToolView;
        }

        public EclipseToolsDetailsView getSCAScanTool() {
            return scaScanToolView;
        }

        public Boolean isCodeAnalysisVisible() {
            return codeAnalysisLabel.isVisible();
        }

        public Boolean isOpenSourceVisible() {
            return openSourceLabel.isVisible();
        }

        public StyledText getAddLicense() {
            return addLicenseStyledText;
        }

        public Boolean isAddLicenseVisible() {
            return addLicenseStyledText.isVisible();
        }

        public CLabel getRegistrationButton() {
            return registrationButton;
        }

        public Boolean isRegistrationButtonVisible() {
            return registrationButton.isVisible();
        }

        public StyledText getContactUsLink() {
            return contactUsStyledText;
        }

        /**
         * Always reports false; nothing in this class tracks installation.
         */
        public boolean isProductInstalled() {
            return false;
        }

        public Color getMainCompositeBackgroundColor(){
            return mainComposite.getBackground();
        }

        public Boolean isAddLicenseBorderVisible() {
			return EclipseStandardEditionProductTile.this.addLicenseBorderComposite.getVisible();
        }

		/**
		 * These three getters let tests check which callback the registration button will run
		 * after a given license state.
		 */
		public Runnable getAddLicenseOrLaunchTrialAction() {
			return EclipseStandardEditionProductTile.this.addLicenseOrLaunchTrialAction;
		}

		public Runnable getAddLicenseLinkClicked() {
			return EclipseStandardEditionProductTile.this.onAddLicenseLinkClicked;
		}

		public Runnable getLaunchTrialAction() {
			return EclipseStandardEditionProductTile.this.launchTrialAction;
		}
    }
}
