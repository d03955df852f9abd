/*
 * Builds a popover panel with a fixed header row, a scrollable area holding an intro text and a
 * body between two empty spacer labels, and two-column tile grids that subclasses create and fill.
 * The constructor drives the whole build: it calls the abstract hooks for the header text, close
 * button, intro text and body while it runs, then hands the content to a scroll paint listener
 * with a width of 620 and lays out and packs the parent. The constructor creates the tile grids
 * empty. Callers then use doLayoutPluginTile or doLayoutToolTiles to give tiles grid data and lay
 * out the scrolled area again.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.models.view.ProductTileView;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The constructor calls the abstract hooks, and Java runs it before subclass field initializers.
 * So those fields are still at their defaults inside getHeaderText, getIntroText, doAddCloseButton
 * and createBodySection.
 */
public abstract class AbstractProductTilesContainerPopoverView extends Composite {
    /**
     * Top indent, in pixels, applied to the header icon's grid cell.
     */
    protected static final int SYNOPSYS_LOGO_VERTICAL_INDENT = 5;
    private ScrolledComposite scrolledComposite;
    /**
     * Stays null unless a subclass calls createPluginTileSection, so getPluginTileComposite can
     * return null.
     */
    private Composite pluginTileComposite;
    /**
     * Stays null unless a subclass calls createToolTilesSection.
     */
    protected Composite toolTilesComposite;
    protected Label headerLabel;
    StyledText tilesSectionHeaderText;
    protected Label headerIcon;
    protected StyledText introText;

    AbstractProductTilesContainerPopoverView(Composite parent, int style) {
        super(parent, style);

        // Fills and grabs both directions in the parent's grid, so the parent's layout must be a
        // GridLayout.
        setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        setLayout(new GridLayout(1, false));

        // The header goes into this one-column grid before the scrolled area, so it stays on top
        // and does not scroll with the content.
        createHeaderSection(this, getHeaderText());

        Composite baseComposite = createScrolledAndBaseComposite(this);
        createIntroSection(baseComposite);

        // spacer
        new Label(baseComposite, SWT.NONE);

        // The body sits between two empty labels that act as blank rows in the base composite's
        // one-column grid.
        createBodySection(baseComposite);

        // spacer
        new Label(baseComposite, SWT.NONE);

        // the base composite is given to the scroll paint listener along with the content width
        UIUtils.addScrollPaintListener(scrolledComposite, baseComposite, 620);

        // Lays out and packs the parent after every child exists, so its size fits the finished
        // content.
        parent.layout();
        parent.pack();
    }

    /**
     * Receives the header's two-column row after the title block is already in it, so whatever it
     * adds goes into the second, right-hand column.
     */
    abstract void doAddCloseButton(Composite topComposite);

    private void createHeaderSection(Composite container, String headerText) {
        Composite topComposite = new Composite(container, SWT.NONE);
        topComposite.setLayout(new GridLayout(2, false));
        // Fills the width but takes only the height it needs, leaving extra height to the scrolled
        // area below.
        GridData topComposite_gd = new GridData(SWT.FILL, SWT.TOP, true, false);
        topComposite.setLayoutData(topComposite_gd);
        topComposite.setBackground(getBackground());

        Composite headerComposite = new Composite(topComposite, SWT.NONE);
        headerComposite.setLayout(new GridLayout(2, false));
        GridData headerComposite_gd = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        headerComposite.setLayoutData(headerComposite_gd);
        headerComposite.setBackground(getBackground());

        // This must come after headerComposite is created: a GridLayout places children in
        // creation order, and the title block must take the first column.
        doAddCloseButton(topComposite);

        // Icon and title are the two columns of headerComposite, in that order.
        headerIcon = new Label(headerComposite, SWT.NONE);
        GridData headerIconGridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
        headerIconGridData.verticalIndent = SYNOPSYS_LOGO_VERTICAL_INDENT;
        headerIcon.setLayoutData(headerIconGridData);
        headerIcon.setBackground(getBackground());
        headerIcon.setImage(UIUtils.getFullLogoIcon());

        headerLabel = new Label(headerComposite, SWT.NONE);
        headerLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
        headerLabel.setBackground(getBackground());
        headerLabel.setFont(UIUtils.getFontTitle2(headerLabel));
        headerLabel.setText(headerText);
    }

    abstract String getHeaderText();

    /**
     * 
     * @param container the composite that holds the scrolled composite
     * @return baseComposite, under which other components would be added
     */
    protected Composite createScrolledAndBaseComposite(Composite container) {
        // Scrolls both ways; it expands its content to the visible area on both axes.
        scrolledComposite = new ScrolledComposite(container, SWT.V_SCROLL | SWT.H_SCROLL);
        scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        scrolledComposite.setLayout(new GridLayout(1, false));
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);

        // The root composite is the scroll content. Its RestrictedWidthLayout caps the width of
        // its child, the base composite.
        Composite rootComposite = new Composite(scrolledComposite, SWT.NONE);
        GridData rootData = new GridData(SWT.FILL, SWT.FILL, true, true);
        rootComposite.setLayoutData(rootData);
        // layout to keep the child's width bounded to max width
        rootComposite.setLayout(new RestrictedWidthLayout());
        rootComposite.setBackground(getBackground());

        Composite baseComposite = new Composite(rootComposite, SWT.NONE);
        GridLayout gl_baseComposite = new GridLayout(1, false);
        gl_baseComposite.marginLeft = 2;
        baseComposite.setLayout(gl_baseComposite);

        this.scrolledComposite.setBackground(getBackground());
        baseComposite.setBackground(getBackground());

        // The root, not the base, is set as content. The returned base is where every later
        // section is added.
        scrolledComposite.setContent(rootComposite);
        return baseComposite;
    }

    protected void createIntroSection(Composite container) {
        // WRAP lets the intro break lines within the width the root layout allows.
        introText = new StyledText(container, SWT.WRAP);
        introText.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
        introText.setText(getIntroText());
        introText.setEditable(false);
        // Together with setEditable(false), removing the caret leaves the intro as read-only
        // display text.
        introText.setCaret(null);
    }

    abstract String getIntroText();

    abstract void createBodySection(Composite container);

    protected void createTilesSectionHeaderText(Composite container, String headerText, String descriptionText) {
        // The tiles header is a single read-only, wrapping StyledText, with no separate label for
        // the description.
        tilesSectionHeaderText = new StyledText(container, SWT.READ_ONLY | SWT.WRAP);
        GridData pluginLabelComp_gd = new GridData(SWT.LEFT, SWT.TOP, true, false);
        tilesSectionHeaderText.setLayoutData(pluginLabelComp_gd);
        tilesSectionHeaderText.setCaret(null);
        // Writes the header in bold, then a space and the description unstyled. With header
        // "Tools" and description "Scan code", the text reads "Tools Scan code".
        StyledTextUtil.StyledTextContentBuilder.newBuilder().addBoldText(headerText)
                .addUnstyledText(new StringBuilder(" ").append(descriptionText).toString()).apply(tilesSectionHeaderText);
    }

    protected void createToolTilesSection(Composite container) {
        toolTilesComposite = createTilesSectionHelper(container, 2);
    }

    protected void createPluginTileSection(Composite container) {
        pluginTileComposite = createTilesSectionHelper(container, 2);
    }

    /**
     * The second GridLayout argument makes all columns equal width, so two tiles split a row
     * evenly with 20 pixels between them.
     */
    private Composite createTilesSectionHelper(Composite container, int columnCount) {
        Composite composite = new Composite(container, SWT.NONE);
        GridLayout gl_composite = new GridLayout(columnCount, true);
        gl_composite.marginBottom = 10;
        gl_composite.horizontalSpacing = 20;
        composite.setLayout(gl_composite);
        composite.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false));
        composite.setBackground(getBackground());
        return composite;
    }

    /**
     * Sets the tile's grid data, then lays out the scrolled area so the new tile's size is taken
     * into account.
     */
    public void doLayoutPluginTile(ProductTileView tile) {
        doLayoutTile(tile);
        layoutScrolledComposite();
    }

    /**
     * Sets grid data on every tile first, then runs one layout pass for the whole batch. An empty
     * list just re-lays out.
     */
    public void doLayoutToolTiles(ArrayList<ProductTileView> tiles) {
        for (ProductTileView tile : tiles) {
            doLayoutTile(tile);
        }
        layoutScrolledComposite();
    }

    /**
     * Only EclipseProductTile instances get grid data. Any other ProductTileView is skipped
     * without error.
     */
    private void doLayoutTile(ProductTileView tile) {
        if (tile instanceof EclipseProductTile) {
            EclipseProductTile tileComposite = (EclipseProductTile) tile;
            tileComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        }
    }

    public Composite getPluginTileComposite() {
        return pluginTileComposite;
    }

    public Composite getToolTilesComposite() {
        return toolTilesComposite;
    }

    protected Label getHeaderLabel() {
        return headerLabel;
    }

    protected StyledText getTilesSectionHeaderText() {
        return tilesSectionHeaderText;
    }

    /**
     * Passing true for changed and all re-lays out every nested composite under the scroll area,
     * not just the scroll area itself.
     */
    private void layoutScrolledComposite() {
        scrolledComposite.layout(true, true);
    }

}
