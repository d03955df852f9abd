/*
 * Lays out a single-column grid with three rows: the telemetry settings section, an empty label
 * used as a spacer, and a customization section. The customization section holds a labelled
 * separator and two read-only link texts. Clicking a link passes its fixed Eclipse preference page
 * ID to EclipseOpenPreferencePageService.openPreferencePage. The page obtains the telemetry
 * section through getTelemetrySettingsSection, and TestAccessor clicks the links using the same
 * IDs they were built with.
 */
package com.telnovia.desktop.eclipse.pages;

import com.telnovia.desktop.core.models.view.TelemetryPreferenceView;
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
 * Holds the user preference panel for the telemetry options.
 * also holds a section for 'Appearance' and 'Shortcuts'
 */
public class EclipseGeneralPreferenceView extends Composite {

    protected TelemetryPreferenceView telemetrySettingsView;
    
    private StyledText highlightingPageLink;
    private StyledText keysPageLink;
    
    /**
     * Constructor to create this composite
     * 
     * @param parent
     *            {@link Composite} that this view belongs to
     * @param style
     *            Style bits to apply to this view. This will be passed to this
     *            view's superclass constructor.
     */
    public EclipseGeneralPreferenceView(Composite parent, int style) {
        super(parent, style);

        constructView();
    }
    
    private void constructView() {
        GridLayout layout = new GridLayout(1, false);
        // Vertical spacing is zero, so rows sit flush against each other. The gap between the
        // telemetry and customization sections comes only from the blank label.
        layout.verticalSpacing = 0;
        this.setLayout(layout);
        this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        // Kept under the TelemetryPreferenceView type, which is what the page hands to the
        // telemetry presenter.
        telemetrySettingsView = new EclipseTelemetrySettingsPreferenceView(this, SWT.NONE);
        
        // The empty label takes one grid row and serves purely as vertical space.
        new Label(this, SWT.NONE);
        
        createCustomizationSection();
    }
    
    private void createCustomizationSection() {
        Composite customizationComposite = new Composite(this, SWT.NONE);

        GridLayout customizationCompositeLayout = new GridLayout(1, false);
        customizationCompositeLayout.verticalSpacing = 0;
        customizationComposite.setLayout(customizationCompositeLayout);
        customizationComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        UIUtils.createSeparatorWithLabel(customizationComposite, Messages.getMessage("PreferenceViewCustomizationGroup"));

        // Embed links
        Composite pageLinksComposite = UIUtils.createIndentedComposite(customizationComposite, 1);

        // One consumer serves both links. It receives the page ID attached to whichever link is
        // clicked.
        Consumer<String> openPreferencePageConsumer = (id) -> EclipseOpenPreferencePageService.openPreferencePage(id);

        highlightingPageLink = new StyledText(pageLinksComposite, SWT.NONE);
        // Together, non-editable text and a null caret make the StyledText act as static text with
        // no cursor, leaving the link as its only interaction.
        highlightingPageLink.setEditable(false);
        highlightingPageLink.setCaret(null);
        
        // The builder records the link text and target page ID, then applies them to the widget.
        // The ID must stay equal to the one invokeHighlightingLink passes to clickLink.
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
            .addLink(Messages.getMessage("PreferenceViewHighlightingLink"), "org.eclipse.ui.editors.preferencePages.Annotations", openPreferencePageConsumer)
            .apply(highlightingPageLink);
        
        ThemeUtils.setCssClass(highlightingPageLink, "preferences__background");

        keysPageLink = new StyledText(pageLinksComposite, SWT.NONE);
        keysPageLink.setEditable(false);
        keysPageLink.setCaret(null);
        
        // Same pattern as the highlighting link. The keys page ID here must match the one used in
        // invokeKeysLink.
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
        .addLink(Messages.getMessage("PreferenceViewKeysLink"), "org.eclipse.ui.preferencePages.Keys", openPreferencePageConsumer)
        .apply(keysPageLink);
        
        ThemeUtils.setCssClass(keysPageLink, "preferences__background");
    }
    
    /**
     * Protected so EclipseGeneralPreferencePage, in the same package, can hand this section to its
     * presenter.
     */
    protected TelemetryPreferenceView getTelemetrySettingsSection() {
        return this.telemetrySettingsView;
    }
    
    public class TestAccessor {
        /**
         * Clicks the link by the same ID string given to addLink, so a change to one of them must
         * be made to the other as well.
         */
        public void invokeHighlightingLink() {
            StyledTextUtil.TestAccessor.clickLink(highlightingPageLink, "org.eclipse.ui.editors.preferencePages.Annotations");
        }
        
        public void invokeKeysLink() {
            StyledTextUtil.TestAccessor.clickLink(keysPageLink, "org.eclipse.ui.preferencePages.Keys");
        }
    }
    
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }
}
