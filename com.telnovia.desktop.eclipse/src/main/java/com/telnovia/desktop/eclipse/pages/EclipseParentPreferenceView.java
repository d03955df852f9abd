/*
 * Builds a single-column composite holding five read-only links. Each link opens another
 * preference page by its ID through EclipseOpenPreferencePageService. Above them, a description
 * label is moved out into the parent composite. Every link follows the same steps: a non-editable,
 * caretless StyledText, content applied by StyledTextContentBuilder, then the shared background
 * CSS class. Links appear in the order they are created.
 */
package com.telnovia.desktop.eclipse.pages;

import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.eclipse.services.EclipseOpenPreferencePageService;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Holds sub categories of preference pages
 */
public class EclipseParentPreferenceView extends Composite {

    private Label headerLabel;
    private StyledText analysisSettingsPageLink;
    private StyledText generalSettingsPageLink;
            
    private StyledText proxySettingsPageLink;
    private StyledText serverSettingsPageLink;
    private StyledText troubleshootingPageLink;
            
    public EclipseParentPreferenceView(Composite parent, int style) {
        super(parent, style);
        constructView();
    }
    private void constructView() {
        
        GridLayout layout = new GridLayout(1, false);
        layout.verticalSpacing = 0;
        this.setLayout(layout);
        // Neither grab flag is set, so the view keeps its preferred size instead of filling spare
        // space in the parent.
        this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

        // Header label lives in the parent composite, placed on top
        headerLabel = new Label(this, SWT.NONE);
        // The label is created in this view and then reparented, so it becomes a sibling of this
        // view inside the parent rather than a row of this grid.
        headerLabel.setParent(this.getParent());
        // analysisSettingsPageLink is not yet assigned here. SWT's moveAbove(null) moves the label
        // to the top of its siblings' drawing order, placing it ahead of this view in the parent.
        headerLabel.moveAbove(analysisSettingsPageLink);
        // The label no longer lives in this view, so it copies this view's background to match it.
        headerLabel.setBackground(this.getBackground());
        
        headerLabel.setText(Messages.getMessage("PreferenceViewDescription"));

        // Embed links
        Composite pageLinksComposite = UIUtils.createIndentedComposite(this, 1);

        // One consumer serves all five links. It receives the page ID attached to the clicked
        // link.
        Consumer<String> openPreferencePageConsumer = (id) -> EclipseOpenPreferencePageService.openPreferencePage(id);

        analysisSettingsPageLink = new StyledText(pageLinksComposite, SWT.NONE);
        // Together, non-editable text and a null caret leave the link as the widget's only
        // interaction.
        analysisSettingsPageLink.setEditable(false);
        analysisSettingsPageLink.setCaret(null);
        
        // The link target is the page ID written as a literal. It must match the ID of the page to
        // be opened.
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
            .addLink(Messages.getMessage("PreferenceAnalysisTitle"), "com.telnovia.desktop.eclipse.pages.EclipseAnalysisSettingsPreferencePage", openPreferencePageConsumer)
            .apply(analysisSettingsPageLink);
        
        ThemeUtils.setCssClass(analysisSettingsPageLink, "preferences__background");

        generalSettingsPageLink = new StyledText(pageLinksComposite, SWT.NONE);
        generalSettingsPageLink.setEditable(false);
        generalSettingsPageLink.setCaret(null);
        
        // This literal equals EclipseGeneralPreferencePage.ID, and the proxy link's literal equals
        // EclipseProxySettingsPreferencePage.ID. Changing either constant means editing the
        // literal here too.
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
            .addLink(Messages.getMessage("PreferenceGeneralTitle"), "com.telnovia.desktop.eclipse.pages.EclipseGeneralPreferencePage", openPreferencePageConsumer)
            .apply(generalSettingsPageLink);
        
        ThemeUtils.setCssClass(generalSettingsPageLink, "preferences__background");
        
        proxySettingsPageLink = new StyledText(pageLinksComposite, SWT.NONE);
        proxySettingsPageLink.setEditable(false);
        proxySettingsPageLink.setCaret(null);
        
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
            .addLink(Messages.getMessage("PreferenceProxyTitle"), "com.telnovia.desktop.eclipse.pages.EclipseProxySettingsPreferencePage", openPreferencePageConsumer)
            .apply(proxySettingsPageLink);
        
        ThemeUtils.setCssClass(proxySettingsPageLink, "preferences__background");

        serverSettingsPageLink = new StyledText(pageLinksComposite, SWT.NONE);
        serverSettingsPageLink.setEditable(false);
        serverSettingsPageLink.setCaret(null);
        
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
            .addLink(Messages.getMessage("PreferenceServerTitle"), "com.telnovia.desktop.eclipse.pages.EclipseServerSettingsPreferencePage", openPreferencePageConsumer)
            .apply(serverSettingsPageLink);
        
        ThemeUtils.setCssClass(serverSettingsPageLink, "preferences__background");
        
        troubleshootingPageLink = new StyledText(pageLinksComposite, SWT.NONE);
        troubleshootingPageLink.setEditable(false);
        troubleshootingPageLink.setCaret(null);
        
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
            .addLink(Messages.getMessage("PreferenceTroubleshootingTitle"), "com.telnovia.desktop.eclipse.pages.EclipseTroubleshootingPreferencePage", openPreferencePageConsumer)
            .apply(troubleshootingPageLink);
        
        // Last link in the list, so the troubleshooting page shows at the bottom.
        ThemeUtils.setCssClass(troubleshootingPageLink, "preferences__background");
    
    }
}
