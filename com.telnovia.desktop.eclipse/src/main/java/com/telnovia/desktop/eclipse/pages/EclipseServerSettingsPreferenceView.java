/*
 * Builds the content of the server settings preference page: a description label and an indented
 * column of links that open other preference pages by id through EclipseOpenPreferencePageService.
 * The authentication link is always added, and the sources link only when the feature flag checked
 * on EnvironmentUtils is enabled. Everything is built in the constructor, so the view is complete
 * once it is created.
 */
package com.telnovia.desktop.eclipse.pages;

import com.telnovia.desktop.core.utils.EnvironmentUtils;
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

public class EclipseServerSettingsPreferenceView extends Composite {
    private Label headerLabel;
    private StyledText authenticationPageLink;
    private StyledText sourcesPageLink;

    public EclipseServerSettingsPreferenceView(Composite parent, int style) {
        super(parent, style);
        constructView();
    }

    private void constructView() {
        GridLayout layout = new GridLayout(1, false);
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        
        headerLabel = new Label(this, SWT.NONE);
        // Reparenting moves the label out of this view into its parent, so the parent's layout
        // places it instead of this grid.
        headerLabel.setParent(getParent());
        // authenticationPageLink is still null here, and SWT moves a control given null to the top
        // of the drawing order, which makes the label the first child of the parent.
        headerLabel.moveAbove(authenticationPageLink);
        // Takes this view's background so the label matches it after the move.
        headerLabel.setBackground(getBackground());
        headerLabel.setText(Messages.getMessage("PreferenceServerDescription"));

        Composite pageLinksComposite = UIUtils.createIndentedComposite(this, 1);
        // Each link passes its page id to this consumer, which opens that page.
        Consumer<String> openPreferencePageConsumer = (id) -> EclipseOpenPreferencePageService.openPreferencePage(id);
        authenticationPageLink = new StyledText(pageLinksComposite, SWT.NONE);
        // Read-only with no caret, so the link acts like a label.
        authenticationPageLink.setEditable(false);
        authenticationPageLink.setCaret(null);
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
                .addLink(Messages.getMessage("PreferenceAuthenticationTitle"), "com.telnovia.desktop.eclipse.pages.EclipseAuthenticationParentPreferencePage", openPreferencePageConsumer)
                .apply(authenticationPageLink);
        ThemeUtils.setCssClass(authenticationPageLink, "preferences__background");

        if (EnvironmentUtils.SYNOPSYS_DESKTOP_DEVELOPER_ECLIPSE_TEAM_VIEW_POLARIS.isEnabled()) {
            sourcesPageLink = new StyledText(pageLinksComposite, SWT.NONE);
            sourcesPageLink.setEditable(false);
            sourcesPageLink.setCaret(null);
            StyledTextUtil.StyledTextContentBuilder.newBuilder()
                    .addLink(Messages.getMessage("PreferenceSourcesTitle"), "com.telnovia.desktop.eclipse.pages.EclipseSourcesPreferencePage", openPreferencePageConsumer)
                    .apply(sourcesPageLink);
            ThemeUtils.setCssClass(sourcesPageLink, "preferences__background");
        }
    }
}
