/*
 * Builds one bordered SWT tile that shows a product's icon, title, hint tooltip, description,
 * server connection row, "not enabled" row, analysis label, two tool detail views and a clickable
 * enable label. The constructor creates every widget once and sets its starting text, images and
 * fonts. After that, onEntitlementChanged and onServerInformationChanged switch rows on or off and
 * update the server text, icon and error message without rebuilding anything. The fields imageKey
 * and serverIconKey record the icons currently shown, so the theme listener can reload the same
 * images. Click handling goes through two replaceable Runnable fields, set by the two callback
 * setters.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.models.entitlement.Authentication;
import com.telnovia.desktop.core.models.products.strategies.ProductStrategy;
import com.telnovia.desktop.core.models.view.EnterpriseProductTileView;
import com.telnovia.desktop.core.models.view.ProductTileEnum;
import com.telnovia.desktop.core.models.view.ProductTileModel;
import com.telnovia.desktop.core.models.view.ProductTileView;
import com.telnovia.desktop.core.models.view.ToolDetailsView;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.eclipse.ui.util.GridDataUtils;
import com.telnovia.desktop.eclipse.ui.util.ImageKey;
import com.telnovia.desktop.eclipse.ui.util.ImageUtils;
import com.telnovia.desktop.eclipse.ui.util.TextUtils;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.text.MessageFormat;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

// Class defining the product tile
@SuppressWarnings("PMD.TooManyMethods")
public class EclipseProductTile extends Composite implements ProductTileView, EnterpriseProductTileView {

    /**
     * Taken from the strategy in the constructor and used only there, to choose the header icon,
     * title, hint tooltip and purchase text.
     */
    private ProductTileEnum productTileEnum;
    private Label productTitle;
    private Label productImage;
    private Label hintIcon;
    private Label purchaseRequiredLabel;
    private Label productDescriptionLabel;
    private Composite mainComposite;
    private Label analysisTypeLabel;
    private Composite secondaryToolComposite;
    private EclipseToolsDetailsView mainToolView;
    private EclipseToolsDetailsView secondaryToolView;
    private Label enableProductButton;
    private Label enableIconLabel;
    private Label enableTextLabel;
    private Label serverIconLabel;
    private Label serverTextLabel;
    private Label serverEditLabel;
    private Label serverErrorLabel;
    private Composite productHeaderComposite;
    private Composite productDetailsComposite;
    private Composite productServerComposite;
    private Composite enableComposite;
    /**
     * Holds the header icon key chosen in setProductImage, so a theme change can reload the same
     * image.
     */
    private ImageKey imageKey;
    /**
     * Holds the server icon key last set by the constructor or by changeServerIcon; the theme
     * listener reloads the icon from this key.
     */
    private ImageKey serverIconKey;
    /**
     * Usable content width: the width passed in minus two default margins. With SWT's default
     * GridLayout marginWidth of 5, defaultMarginWidth is 10, and a 400 pixel tile gives 400 - 20 =
     * 380.
     */
    private int tileWidth;
    private int defaultMarginWidth;
    /**
     * Both callbacks start as EmptyRunnable instances. The mouse listeners read these fields at
     * click time, so replacing them later through the setters takes effect without adding new
     * listeners.
     */
    private Runnable pencilIconClicked = new EmptyRunnable();
    private Runnable mainButtonAction = new EmptyRunnable();

    /**
     * Builds the whole widget tree in this order: header, then details (description, server row,
     * enable row, analysis label, tool views, enable label). It then sets the starting texts and
     * images, wires the listeners, and packs the tile to fit its contents.
     */
    public EclipseProductTile(final Composite parent, final int style, final ProductStrategy strategy, final int productTileWidth) {
        // SWT.BORDER is ORed into whatever style the caller passes, so every tile draws a border.
        super(parent, style | SWT.BORDER);
        ThemeUtils.setCssClass(this, "products_tab__background");
        productTileEnum = strategy.getProductTileEnum();
        // Main composite of the TileView
        final GridLayout layout = new GridLayout(1, false);
        setLayout(layout);
        // RowData only has an effect when the parent uses a RowLayout.
        setLayoutData(new RowData());
        mainComposite = new Composite(this, SWT.NONE);
        mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        final GridLayout mainLayout = new GridLayout(1, false);
        mainComposite.setLayout(mainLayout);
        ThemeUtils.setCssClass(mainComposite, "products_tab__background");
        // This must read marginWidth before any change to layout. The result is twice the outer
        // margin, for example 2 * 5 = 10.
        defaultMarginWidth = layout.marginWidth * 2;
        tileWidth = productTileWidth - defaultMarginWidth * 2;
        // Product title composite of the TileView
        productHeaderComposite = new Composite(mainComposite, SWT.NONE);
        final GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 0;
        productHeaderComposite.setLayout(gridLayout);
        productHeaderComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
        ThemeUtils.setCssClass(productHeaderComposite, "products_tab__background");
        productImage = new Label(productHeaderComposite, SWT.TRANSPARENT);
        // The header grid has three columns. The image takes column one across two rows. Row one
        // holds the title and hint icon, and row two holds the purchase label spanning the
        // remaining two columns. verticalSpan is set again below to the same value 2.
        final GridData productImageData = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 2);
        productImageData.widthHint = 50;
        productImageData.heightHint = 45;
        productImageData.verticalSpan = 2;
        productImage.setLayoutData(productImageData);
        ThemeUtils.setCssClass(productImage, "products_tab__background");
        productTitle = new Label(productHeaderComposite, SWT.TRANSPARENT);
        productTitle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
        FontData fontData = productTitle.getFont().getFontData()[0];
        // The title font is bold and 4 points larger than the label's default font. This font and
        // the two created below are disposed by the dispose listener further down.
        final Font boldFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight() + 4, SWT.BOLD));
        productTitle.setFont(boldFont);
        ThemeUtils.setCssClass(productTitle, "products_tab__background");
        hintIcon = UIUtils.createHintIcon(productHeaderComposite, "");
        hintIcon.setImage(UIUtils.getMessageInfoIcon());
        hintIcon.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
        ThemeUtils.setCssClass(hintIcon, "products_tab__background");
        purchaseRequiredLabel = new Label(productHeaderComposite, SWT.TRANSPARENT);
        purchaseRequiredLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 2, 1));
        ThemeUtils.setCssClass(purchaseRequiredLabel, "products_tab__background");
        // This call must come after productImage exists, because it sets the image straight away.
        setProductImage(productTileEnum);
        productTitle.setText(productTileEnum.getName());
        hintIcon.setToolTipText(productTileEnum.getToolTipText(true));
        // The localized purchase message is formatted with the product name as argument {0}.
        purchaseRequiredLabel.setText(MessageFormat.format(Messages.getMessage("ProductTilePurchaseRequired"), productTileEnum.getName()));
        // Product details composite of the TileView
        productDetailsComposite = new Composite(mainComposite, SWT.NONE);
        final GridLayout detailsLayout = new GridLayout(1, false);

        detailsLayout.verticalSpacing = 0;
        productDetailsComposite.setLayout(detailsLayout);
        productDetailsComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true));
        ThemeUtils.setCssClass(productDetailsComposite, "products_tab__background");
        productDescriptionLabel = new Label(productDetailsComposite, SWT.TRANSPARENT | SWT.WRAP);
        productDescriptionLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
        ThemeUtils.setCssClass(productDescriptionLabel, "products_tab__background");
        productServerComposite = new Composite(productDetailsComposite, SWT.TRANSPARENT);
        productServerComposite.setLayout(new GridLayout(3, false));
        productServerComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        ThemeUtils.setCssClass(productServerComposite, "products_tab__background");
        serverIconLabel = new Label(productServerComposite, SWT.TRANSPARENT);
        ThemeUtils.setCssClass(serverIconLabel, "products_tab__background");
        serverTextLabel = new Label(productServerComposite, SWT.TRANSPARENT);
        ThemeUtils.setCssClass(serverTextLabel, "products_tab__background");
        serverEditLabel = new Label(productServerComposite, SWT.TRANSPARENT);
        ThemeUtils.setCssClass(serverEditLabel, "products_tab__background");
        serverErrorLabel = new Label(productServerComposite, SWT.TRANSPARENT);
        // The error label spans all three server-row columns, so it sits under the icon, URL text
        // and pencil.
        serverErrorLabel.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false, 3, 1));
        ThemeUtils.setCssClass(serverErrorLabel, "products_tab__background");
        enableComposite = new Composite(productDetailsComposite, SWT.TRANSPARENT);
        enableComposite.setLayout(new GridLayout(2, false));
        enableComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        ThemeUtils.setCssClass(enableComposite, "products_tab__background");
        enableIconLabel = new Label(enableComposite, SWT.TRANSPARENT);
        ThemeUtils.setCssClass(enableIconLabel, "products_tab__background");
        enableTextLabel = new Label(enableComposite, SWT.TRANSPARENT);
        ThemeUtils.setCssClass(enableTextLabel, "products_tab__background");
        // An empty label that adds one blank grid row as a spacer.
        new Label(productDetailsComposite, SWT.NONE); // space after server
        analysisTypeLabel = new Label(productDetailsComposite, SWT.TRANSPARENT);
        analysisTypeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        fontData = analysisTypeLabel.getFont().getFontData()[0];
        final Font analysisTypeFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
        analysisTypeLabel.setFont(analysisTypeFont);
        ThemeUtils.setCssClass(analysisTypeLabel, "products_tab__background");
        // Both tool views get one more margin subtracted. For tileWidth 380 that is 380 - 10 = 370
        // pixels.
        mainToolView = new EclipseToolsDetailsView(productDetailsComposite, tileWidth - defaultMarginWidth);
        ThemeUtils.setCssClass(mainToolView, "products_tab__background");
        mainToolView.layout();

        // The secondary view sits in its own zero-margin composite, so hideSecondaryToolDetails
        // can hide the view by hiding this wrapper.
        secondaryToolComposite = new Composite(productDetailsComposite, SWT.NONE);
        final GridLayout secondaryToolLayout = new GridLayout(1, false);
        secondaryToolLayout.marginHeight = 0;
        secondaryToolLayout.marginWidth = 0;
        secondaryToolLayout.verticalSpacing = 0;
        secondaryToolComposite.setLayout(secondaryToolLayout);
        secondaryToolComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        ThemeUtils.setCssClass(secondaryToolComposite, "products_tab__background");
        secondaryToolView = new EclipseToolsDetailsView(secondaryToolComposite, tileWidth - defaultMarginWidth);
        ThemeUtils.setCssClass(secondaryToolView, "products_tab__background");
        new Label(productDetailsComposite, SWT.NONE);
        enableProductButton = new Label(productDetailsComposite, SWT.TRANSPARENT);
        // Center and bottom alignment with vertical grab pushes the enable label to the bottom of
        // the details area.
        enableProductButton.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, false, true));

        // The enable label's font is the label's own font made bold and 6 points taller. It gets
        // the link foreground color and a hand cursor so it looks clickable.
        final FontDescriptor enableDescriptor = FontDescriptor.createFrom(enableProductButton.getFont()).setStyle(SWT.BOLD).increaseHeight(6);
        final Font enableFont = enableDescriptor.createFont(enableProductButton.getDisplay());

        enableProductButton.setForeground(enableProductButton.getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND));
        enableProductButton.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        enableProductButton.setFont(enableFont);
        ThemeUtils.setCssClass(enableProductButton, "products_tab__background");
        productDescriptionLabel.setText(strategy.getProductDescriptionText());
        serverEditLabel.setImage(ImageUtils.getImage(ImageKey.EDIT_ICON));
        serverEditLabel.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        // Starting state: the server row is hidden and preset to the no-server icon and message,
        // and the error label is hidden. This stays until the entitlement and server callbacks
        // run.
        serverEditLabel.setVisible(false);
        serverTextLabel.setVisible(false);
        serverIconLabel.setVisible(false);
        serverIconKey = ImageKey.SCAN_SOURCE_NO_SERVER_ICON;
        serverIconLabel.setImage(ImageUtils.getImage(serverIconKey));
        serverTextLabel.setText(Messages.getMessage("ProductTileToolNoServerConnection"));
        GridDataUtils.setVisibility(serverErrorLabel, false, mainComposite);
        enableIconLabel.setImage(ImageUtils.getImage(ImageKey.CANCEL_ICON));
        enableTextLabel.setText(Messages.getMessage("ProductTileNotEnabled"));
        analysisTypeLabel.setText(strategy.getAnalysisLabelText() + Messages.getMessage("ProductTileEnginesText"));
        enableProductButton.setText(strategy.getEnableProductText());
        // A click on the pencil or the enable label runs whichever Runnable the field holds when
        // the mouse button is released. A null set through a setter makes that click throw
        // NullPointerException.
        serverEditLabel.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseUp(final MouseEvent e) {
                pencilIconClicked.run();
            }
        });
        enableProductButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseUp(final MouseEvent e) {
                mainButtonAction.run();
            }
        });
        // The three fonts were created here with new Font or createFont, so they are disposed
        // together when the tile is disposed.
        addDisposeListener($ -> {
            boldFont.dispose();
            enableFont.dispose();
            analysisTypeFont.dispose();
        });
        // On a theme change, the four images are fetched again from ImageUtils by their stored
        // keys, so the icons are replaced after the theme switch.
        ThemeUtils.addListenerForControl(this, new ThemeUtils.IThemeChangeListener() {

            @Override
            public void onThemeChange() {
                productImage.setImage(ImageUtils.getImage(imageKey));
                serverEditLabel.setImage(ImageUtils.getImage(ImageKey.EDIT_ICON));
                serverIconLabel.setImage(ImageUtils.getImage(serverIconKey));
                enableIconLabel.setImage(ImageUtils.getImage(ImageKey.CANCEL_ICON));
            }
        });
        // Layout first, then pack, so the tile's preferred size takes in every child created
        // above.
        layout();
        pack();
    }

    // sets the product image based on the ProductTileEnum selected
    private void setProductImage(final ProductTileEnum productBeingUsed) {
        // Only this one enum constant maps to its own icon key. Every other ProductTileEnum value
        // falls to the else branch.
        if (productBeingUsed == ProductTileEnum.BLACKDUCK) {
            imageKey = ImageKey.BLACK_DUCK_PRODUCT_ICON;
        } else {
            imageKey = ImageKey.COVERITY_PRODUCT_ICON;
        }
        productImage.setImage(ImageUtils.getImage(this.imageKey));
    }

    /**
     * There are three cases. With no server URL, only the icon changes to the no-server icon. When
     * authenticated, the connected icon is shown and the error label is cleared and hidden. When a
     * URL exists but authentication failed, the no-server icon is shown and the error label is
     * made visible with the authentication error text.
     */
    private void changeServerIcon(final boolean isAuthenticatedToServer, final boolean hasServerURL) {
        if (!hasServerURL) {
            serverIconKey = ImageKey.SCAN_SOURCE_NO_SERVER_ICON;
            serverIconLabel.setImage(ImageUtils.getImage(serverIconKey));
        } else if (isAuthenticatedToServer) {
            serverIconKey = ImageKey.FULL_SCAN_SOURCE_CENTRAL_ICON;
            serverIconLabel.setImage(ImageUtils.getImage(serverIconKey));
            serverErrorLabel.setText("");
            GridDataUtils.setVisibility(serverErrorLabel, false, mainComposite);
        } else {

            serverIconKey = ImageKey.SCAN_SOURCE_NO_SERVER_ICON;
            serverIconLabel.setImage(ImageUtils.getImage(serverIconKey));
            GridDataUtils.setVisibility(serverErrorLabel, true, mainComposite);
            serverErrorLabel.setText(Messages.getMessage("ProductTileAuthenticationError"));
        }
    }

    public Composite getMainComposite() {
        return mainComposite;
    }

    @Override
    public void setModel(final ProductTileModel rebuilder) {
    }

    public ToolDetailsView getMainToolDetails() {
        return mainToolView;
    }

    public ToolDetailsView getSecondaryToolDetails() {
        return secondaryToolView;
    }

    /**
     * Hides the wrapper composite rather than secondaryToolView itself, so
     * TestAccessor.isSecondaryToolVisible reports the wrapper's state.
     */
    public void hideSecondaryToolDetails() {
        GridDataUtils.setVisibility(secondaryToolComposite, false, mainComposite);
    }

    /**
     * SWT tooltips are plain text, so each literal "<br/>" becomes a newline; for example
     * "a<br/>b" becomes "a", newline, "b". The message must not be null.
     */
    public void setProductInfoToolTip(final String message) {
        hintIcon.setToolTipText(message.replaceAll("<br/>", "\n"));
    }

    /**
     * The callback runs on mouse-up over the enable label.
     */
    public void setEnableButtonAction(final Runnable callback) {
        mainButtonAction = callback;
    }

    /**
     * The callback runs on mouse-up over the server pencil icon, or through
     * TestAccessor.pencilClick.
     */
    public void setOnPencilIconClicked(final Runnable callback) {
        pencilIconClicked = callback;
    }

    /**
     * serverURL must not be null, because equals is called on it. The full URL becomes the tooltip
     * only when truncation shortened it. The relayout makes the label fit the new text.
     */
    public void setServerURL(final String serverURL) {
        // truncating the server url displayed based on the tile's width
        final String truncatedVersion = getVersionText(serverURL);

        if (!serverURL.equals(truncatedVersion)) {
            // adding a tooltip to display the complete server url
            serverTextLabel.setToolTipText(serverURL);
        }

        serverTextLabel.setText(truncatedVersion);
        mainComposite.layout();
    }

    /**
     * Measures with a GC on serverTextLabel so the label's own font decides the pixel widths. The
     * GC is disposed once TextUtils has finished. For tileWidth 380 and defaultMarginWidth 10, the
     * limit is 380 - 30 - 32 = 318 pixels.
     */
    private String getVersionText(final String fullText) {
        final GC gc = new GC(serverTextLabel);
        final int serverWidth = tileWidth - (defaultMarginWidth * 3) - 32;
        final String truncatedString = TextUtils.rightTruncateString(fullText, gc, serverWidth);
        gc.dispose();
        return truncatedString;
    }

    /**
     * SWT widgets may only be changed on the display thread, so the visibility changes run inside
     * a Fluent chain started with beginOnMainThread. requestLayout and pack then resize the tile
     * for the rows now shown.
     */
    public void onEntitlementChanged(final boolean isProductEntitled) {
        Fluent.beginOnMainThread().thenAsync($ -> {
            // Entitled: the purchase text, description, enable label and "not enabled" row are
            // hidden. The whole server row, including the error label and pencil, is shown.
            if (isProductEntitled) {
                GridDataUtils.setVisibility(purchaseRequiredLabel, false, mainComposite);
                GridDataUtils.setVisibility(productDescriptionLabel, false, mainComposite);
                GridDataUtils.setVisibility(enableProductButton, false, mainComposite);
                GridDataUtils.setVisibility(serverErrorLabel, true, mainComposite);
                GridDataUtils.setVisibility(serverIconLabel, true, mainComposite);
                GridDataUtils.setVisibility(serverTextLabel, true, mainComposite);
                GridDataUtils.setVisibility(serverEditLabel, true, mainComposite);
                GridDataUtils.setVisibility(enableComposite, false, mainComposite);
                GridDataUtils.setVisibility(enableIconLabel, false, mainComposite);
                GridDataUtils.setVisibility(enableTextLabel, false, mainComposite);
            } else {
                GridDataUtils.setVisibility(purchaseRequiredLabel, true, mainComposite);
                GridDataUtils.setVisibility(productDescriptionLabel, true, mainComposite);
                GridDataUtils.setVisibility(serverErrorLabel, false, mainComposite);
                GridDataUtils.setVisibility(serverIconLabel, false, mainComposite);
                GridDataUtils.setVisibility(serverTextLabel, false, mainComposite);
                GridDataUtils.setVisibility(enableComposite, true, mainComposite);
                GridDataUtils.setVisibility(enableIconLabel, true, mainComposite);
                GridDataUtils.setVisibility(enableTextLabel, true, mainComposite);
                GridDataUtils.setVisibility(enableProductButton, true, mainComposite);
                GridDataUtils.setVisibility(serverEditLabel, false, mainComposite);
                serverErrorLabel.setText("");
                GridDataUtils.setVisibility(serverErrorLabel, false, mainComposite);
            }

            requestLayout();
            pack();
            return null;
        });
    }

    /**
     * Also runs inside the Fluent main-thread chain. A null authenticationInfo, or one without a
     * server, is treated as "no server", and the localized no-server message is shown in the URL
     * slot.
     */
    public void onServerInformationChanged(final boolean isProductEntitled, final Authentication authenticationInfo) {
        Fluent.beginOnMainThread().thenAsync($ -> {
            if (authenticationInfo != null && authenticationInfo.hasServer()) {
                setServerURL(authenticationInfo.getServerURL());

                // The authentication error text is set only for an entitled product whose
                // authentication was not successful. Any other case with a server clears it.
                if (isProductEntitled && !authenticationInfo.isSuccessful()) {
                    serverErrorLabel.setText(Messages.getMessage("ProductTileAuthenticationError"));
                } else {
                    serverErrorLabel.setText("");
                }
            } else {
                setServerURL(Messages.getMessage("ProductTileToolNoServerConnection"));
            }

            // The icon and error label visibility change only when entitled. For example, entitled
            // with a server but failed authentication calls changeServerIcon(false, true), which
            // picks the no-server icon and shows the error label.
            if (isProductEntitled) {
                changeServerIcon(authenticationInfo != null && authenticationInfo.isSuccessful(), authenticationInfo != null && authenticationInfo.hasServer());
            }

            return null;
        });
    }

    /**
     * Each call returns a new inner-class instance that reads the tile's live fields, so its
     * values always reflect the current widget state.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Gives tests read access to private widgets, and to the pencil callback, without exposing
     * them on the tile's public API.
     */
    public class TestAccessor {

        public Image getProductImage() {
            return productImage.getImage();
        }

        public String getProductTileName() {
            return productTitle.getText();
        }

        public Label getProductDescriptionLabel() {
            return productDescriptionLabel;
        }

        public String getHelpButtonToolTip() {
            return hintIcon.getToolTipText();
        }

        public Label getPurchaseRequiredLabel() {
            return purchaseRequiredLabel;
        }

        public Label getAnalysisTypeLabel() {
            return analysisTypeLabel;
        }

        public EclipseToolsDetailsView.TestAccessor getMainToolTestAccessor() {
            return mainToolView.getTestAccessor();
        }

        public EclipseToolsDetailsView.TestAccessor getSecondaryToolTestAccessor() {
            return secondaryToolView.getTestAccessor();
        }

        /**
         * Reports the visibility of mainToolView itself, while the secondary check below reads its
         * wrapper composite.
         */
        public Boolean isMainToolVisibile() {
            return mainToolView.isVisible();
        }

        public Boolean isSecondaryToolVisible() {
            return secondaryToolComposite.isVisible();
        }

        public Label getEnableButton() {
            return enableProductButton;
        }

        public Label getServerIconLabel() {
            return serverIconLabel;
        }

        public Label getServerTextLabel() {
            return serverTextLabel;
        }

        public Label getEnableTextLabel() {
            return enableTextLabel;
        }

        public Label getEnableIconLabel() {
            return enableIconLabel;
        }

        public Label getEditIcon() {
            return serverEditLabel;
        }

        /**
         * Returns the same analysisTypeLabel as getAnalysisTypeLabel.
         */
        public Label getVersionStyledText() {
            return analysisTypeLabel;
        }

        public Label getServerErrorLabel() {
            return serverErrorLabel;
        }

        /**
         * Runs the current pencil callback directly, with no mouse event.
         */
        public void pencilClick() {
            pencilIconClicked.run();
        }

    }

}
