/*
 * Builds a one-column SWT composite holding a description label and an indented list of two
 * read-only link texts, one per scan preference page. Each link is a StyledText filled by the
 * shared content builder with a message-bundle title and a target preference page id. Clicking a
 * link passes that id to the preference page opening service. Both link fields are assigned in
 * constructView during construction, so they are set once the constructor returns.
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

public class EclipseAnalysisSettingsPreferenceView extends Composite {
    private Label headerLabel;
    private StyledText rapidScanStaticPageLink;
    private StyledText rapidScanScaPageLink;

    public EclipseAnalysisSettingsPreferenceView(Composite parent, int style) {
        super(parent, style);
        constructView();
    }

    private void constructView() {
        GridLayout layout = new GridLayout(1, false);
        // Zero vertical spacing keeps the header and the link block stacked tightly.
        layout.verticalSpacing = 0;

        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        headerLabel = new Label(this, SWT.NONE);
        // The label is reparented onto the page's parent composite, so it is laid out there rather
        // than inside this view's grid.
        headerLabel.setParent(getParent());
        headerLabel.moveAbove(rapidScanScaPageLink);
        headerLabel.setBackground(getBackground());
        headerLabel.setText(Messages.getMessage("PreferenceAnalysisDescription"));

        Composite pageLinksComposite = UIUtils.createIndentedComposite(this, 1);

        // One consumer is shared by both links and receives the page id attached to whichever link
        // is clicked.
        Consumer<String> openPreferencePageConsumer = EclipseOpenPreferencePageService::openPreferencePage;

        rapidScanScaPageLink = new StyledText(pageLinksComposite, SWT.NONE);
        rapidScanScaPageLink.setEditable(false);
        // Making the text non-editable and removing the caret lets the StyledText behave like
        // static link text.
        rapidScanScaPageLink.setCaret(null);
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
            .addLink(Messages.getMessage("PreferenceSCATitle"), "com.telnovia.desktop.eclipse.pages.EclipseRapidScanSCAPreferencePage", openPreferencePageConsumer)
            .apply(rapidScanScaPageLink);
        ThemeUtils.setCssClass(rapidScanScaPageLink, "preferences__background");

        rapidScanStaticPageLink = new StyledText(pageLinksComposite, SWT.NONE);
        rapidScanStaticPageLink.setEditable(false);
        rapidScanStaticPageLink.setCaret(null);
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
            .addLink(Messages.getMessage("PreferenceStaticTitle"), "com.telnovia.desktop.eclipse.pages.EclipseRapidScanStaticPreferencePage", openPreferencePageConsumer)
            .apply(rapidScanStaticPageLink);
        ThemeUtils.setCssClass(rapidScanStaticPageLink, "preferences__background");
    }
}
