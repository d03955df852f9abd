/*
 * Shows one tool row: name, a "not installed" note, a parenthesized version, a download icon and
 * an install or update link, laid out left to right in a five-column grid. Callers switch each
 * part on or off through the visibility setters, which pass mainComposite to GridDataUtils along
 * with the widget. setVersion shortens the version to the width left after the name and, when the
 * icon is visible, the link, so the name and link text should be set first. Bold and normal fonts
 * are built once from the note label's font, shared by all three text labels, and disposed with
 * this composite.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.models.tools.ToolDetailsModel;
import com.telnovia.desktop.core.models.view.ToolDetailsView;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.eclipse.ui.util.GridDataUtils;
import com.telnovia.desktop.eclipse.ui.util.ImageKey;
import com.telnovia.desktop.eclipse.ui.util.ImageUtils;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil;
import com.telnovia.desktop.eclipse.ui.util.TextUtils;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class EclipseToolsDetailsView extends Composite implements ToolDetailsView {

    Composite mainComposite;
    Label downloadIconLabel;
    Label nameLabel;
    Label notInstalledLabel;
    Label versionLabel;
    StyledText installLinkStyledText;
    Font boldFont;
    Font defaultFont;
    /**
     * Boldness from the most recent makeBold call; setVersion and setToolName read it to give the
     * version label the same font again.
     */
    boolean bold = false;
    /**
     * Parenthesized, possibly shortened version exactly as shown in versionLabel.
     */
    String versionText;
    /**
     * Untruncated version, kept so setLinkVisibility can recompute the shortened text.
     */
    String fullVersion;
    /**
     * Pixel budget for the row once the left margin is removed.
     */
    int width;

    @SuppressWarnings("checkstyle:MagicNumber")
    public EclipseToolsDetailsView(Composite parent, int toolWidth) {
        super(parent, SWT.NONE);

        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        layout.marginWidth = 0;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        mainComposite = new Composite(this, SWT.NONE);
        GridLayout mainCompositeLayout = new GridLayout(5, false);
        mainCompositeLayout.marginHeight = 0;
        mainCompositeLayout.marginLeft = 20;
        mainCompositeLayout.verticalSpacing = 0;
        mainCompositeLayout.horizontalSpacing = 0;
        mainComposite.setLayout(mainCompositeLayout);
        mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        // With toolWidth 300 and the 20 pixel left margin, width becomes 280.
        this.width = toolWidth - mainCompositeLayout.marginLeft;

        nameLabel = new Label(mainComposite, SWT.NONE);
        nameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

        notInstalledLabel = new Label(mainComposite, SWT.NONE);
        notInstalledLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

        versionLabel = new Label(mainComposite, SWT.NONE);
        GridData versionLabelGridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        versionLabelGridData.horizontalIndent = 1;
        versionLabel.setLayoutData(versionLabelGridData);

        downloadIconLabel = new Label(mainComposite, SWT.NONE);
        GridData downloadIconLabelGridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        downloadIconLabelGridData.horizontalIndent = 1;
        downloadIconLabel.setLayoutData(downloadIconLabelGridData);

        installLinkStyledText = new StyledText(mainComposite, SWT.TRANSPARENT | SWT.WRAP | SWT.READ_ONLY);
        GridData installLinkStyledTextGridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
        installLinkStyledTextGridData.horizontalIndent = 1;
        installLinkStyledText.setLayoutData(installLinkStyledTextGridData);
        // With no caret, the read-only link text shows no text cursor.
        installLinkStyledText.setCaret(null);

        setIcon();
        notInstalledLabel.setText(Messages.getMessage("ProductTileToolNotInstalled"));
        // Both fonts copy the note label's current face name and height and differ only in style.
        FontData fontData = notInstalledLabel.getFont().getFontData()[0];
        defaultFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.NORMAL));
        fontData = notInstalledLabel.getFont().getFontData()[0];
        // These fonts belong to this view and are released by the dispose listener below.
        boldFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));

        ThemeUtils.setCssClass(this, "products_tab__background");
        ThemeUtils.setCssClass(mainComposite, "products_tab__background");
        ThemeUtils.setCssClass(nameLabel, "products_tab__background");
        ThemeUtils.setCssClass(notInstalledLabel, "products_tab__background");
        ThemeUtils.setCssClass(versionLabel, "products_tab__background");
        ThemeUtils.setCssClass(downloadIconLabel, "products_tab__background");

        addDisposeListener(e -> {
            boldFont.dispose();
            defaultFont.dispose();
        });

        // On a theme change the download icon is fetched again, so it follows the new theme.
        ThemeUtils.addListenerForControl(this, new ThemeUtils.IThemeChangeListener() {
            @Override
            public void onThemeChange() {
                downloadIconLabel.setImage(ImageUtils.getImage(ImageKey.DOWNLOAD_ICON));
            }
        });

        // pack sizes the composite to its content once every child exists.
        layout();
        pack();
    }

    @Override
    public void setModel(ToolDetailsModel model) {

    }

    @Override
    public void setVersionVisibility(boolean visible) {
        GridDataUtils.setVisibility(versionLabel, visible, mainComposite);
    }

    @Override
    public void setNotInstalledVisibility(boolean visible) {
        GridDataUtils.setVisibility(notInstalledLabel, visible, mainComposite);
    }

    @Override
    public void setIconVisibility(boolean visible) {
        GridDataUtils.setVisibility(downloadIconLabel, visible, mainComposite);
    }

    /**
     * When the link becomes visible, the stored full version goes through setVersion again, so
     * truncation uses the current widths of the name, link and icon.
     */
    @Override
    public void setLinkVisibility(boolean visible) {
        GridDataUtils.setVisibility(installLinkStyledText, visible, mainComposite);
        if (visible) {
            setVersion(fullVersion);
        }
    }

    /**
     * Only the three labels change font; the link text keeps its own font.
     */
    @Override
    public void setTextBoldness(boolean bold) {
        makeBold(nameLabel, bold);
        makeBold(versionLabel, bold);
        makeBold(notInstalledLabel, bold);
    }

    /**
     * Every call overwrites the shared bold flag, so the last call decides what setVersion and
     * setToolName reapply.
     */
    private void makeBold(Label label, Boolean bold) {
        this.bold = bold;
        if (bold) {
            label.setFont(boldFont);
        } else {
            label.setFont(defaultFont);
        }
    }

    /**
     * For "1.2.3" with room to spare, the label reads "(1.2.3)" and no tooltip is set; when the
     * text is cut, the tooltip carries the full version.
     */
    @Override
    public void setVersion(String version) {
        this.fullVersion = version;
        makeBold(this.versionLabel, this.bold);
        final String truncatedVersion = getVersionText(version);
        // format the version string
        this.versionText = new StringBuilder("(").append(truncatedVersion).append(")").toString();
        this.versionLabel.setText(this.versionText);
        if (!version.equals(truncatedVersion)) {
            versionLabel.setToolTipText(version);
        }
        // The version width changes, so both the version label and the link that follows it in the
        // grid are laid out again.
        versionLabel.requestLayout();
        installLinkStyledText.requestLayout();
    }

    /**
     * Budget is width minus (16 plus the link text width, only while the icon is visible), minus
     * the name width, minus the width of "v()   ". With width 280, a 60 pixel link, a 100 pixel
     * name and 30 for the padding: 280 - 76 - 100 - 30 = 74 pixels for the version.
     */
    private String getVersionText(String version) {
        // The GC measures against versionLabel's font and is disposed right after truncation.
        GC gc = new GC(versionLabel);
        int installOrUpdateWidth = downloadIconLabel.getVisible() ? (16 + TextUtils.getStringWidth(installLinkStyledText.getText(), installLinkStyledText)) : 0;
        String truncatedString = TextUtils.rightTruncateString(version, gc, width - installOrUpdateWidth - TextUtils.getStringWidth(nameLabel.getText(), nameLabel) - TextUtils.getStringWidth("v()   ", versionLabel));
        gc.dispose();
        return truncatedString;
    }

    @Override
    public void setToolName(String toolDisplayNameForTile) {
        nameLabel.setText(toolDisplayNameForTile);
        // The font goes back onto the version label, not the name label, using the stored bold
        // flag.
        makeBold(this.versionLabel, this.bold);
    }

    @Override
    public void setLink(String installLinkText, Runnable updateOrInstallAction) {
        // The link follows a single unstyled space; clicking the link with that id runs the given
        // action.
        StyledTextUtil.StyledTextContentBuilder.newBuilder().addUnstyledText(" ").addLink(installLinkText, "updateOrInstallEngineLinkId", aVoid -> updateOrInstallAction.run()).apply(installLinkStyledText);
    }

    @Override
    public void setIcon() {
        downloadIconLabel.setImage(ImageUtils.getImage(ImageKey.DOWNLOAD_ICON));
        // The icon can change size, so both grids are laid out again.
        mainComposite.layout();
        layout();
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Lets tests read label texts, tooltips and visibility without exposing the widgets; the
     * private constructor means instances come only from getTestAccessor.
     */
    public class TestAccessor {

        private TestAccessor() {
        }

        public String getToolName() {
            return EclipseToolsDetailsView.this.nameLabel.getText();
        }

        public String getVersion() {
            return EclipseToolsDetailsView.this.versionLabel.getText();
        }

        public String getNotInstalled() {
            return EclipseToolsDetailsView.this.notInstalledLabel.getText();
        }

        public boolean isVersionVisible() {
            return EclipseToolsDetailsView.this.versionLabel.isVisible();
        }

        public boolean isNotInstalledVisible() {
            return EclipseToolsDetailsView.this.notInstalledLabel.isVisible();
        }

        public boolean isIconVisible() {
            return EclipseToolsDetailsView.this.downloadIconLabel.isVisible();
        }

        public String getLinkText() {
            return EclipseToolsDetailsView.this.installLinkStyledText.getText();
        }

        public boolean isLinkVisible() {
            return EclipseToolsDetailsView.this.installLinkStyledText.isVisible();
        }

        public String getVersionToolTipText() {
            return EclipseToolsDetailsView.this.versionLabel.getToolTipText();

        }
    }

}
