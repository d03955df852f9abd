/*
 * Builds a welcome popover as an SWT composite with a fixed header row (icon, title and close
 * button) above a scrollable column of read-only styled-text sections. The sections are filled
 * from localized message keys through a chained content builder that mixes plain, bold and
 * error-styled runs with inline images and clickable links. Each link and the close button call a
 * replaceable Runnable field; the field is read at click time, so callers can install actions at
 * any point after construction. The fix-issues section sits in an expander, and opening or closing
 * it recomputes the scrollable minimum height. An inner accessor exposes the built widgets and
 * their text to tests.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.WelcomeMessagePopoverView;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.eclipse.ui.components.Expander;
import com.telnovia.desktop.eclipse.ui.util.ImageKey;
import com.telnovia.desktop.eclipse.ui.util.ImageUtils;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * All child controls are created inside the constructor, so every widget field is non-null once
 * construction returns and the public setters can be called right away.
 */
public class WelcomeMessagePopoverViewImpl extends Composite implements WelcomeMessagePopoverView {

    private ScrolledComposite scrolledComposite;
    private Composite mainComposite;
    private Expander tryFixExpander;
    private StyledText introText;
    private StyledText manualScansText;
    private Label gettingStartedTitle;
    private StyledText gettingStartedText;
    private Label additionalResourcesTitle;
    private StyledText additionalResourcesText;
    private StyledText tryFixText;
    private Label closeLabel;
    /**
     * Every callback field starts as an EmptyRunnable, so a link clicked before its setter has run
     * does nothing instead of throwing.
     */
    private Runnable onCodeSightQuickTourClicked = new EmptyRunnable();
    private Runnable onBlackDuckQuickTourClicked = new EmptyRunnable();
    /**
     * This one field serves two links, one in the manual-scans box and one in the
     * additional-resources list, so a single setter call wires both.
     */
    private Runnable onCoverityQuickTourLinkClicked = new EmptyRunnable();
    private Runnable onManualScansDocClicked = new EmptyRunnable();
    private Runnable onDocumentationLinkClicked = new EmptyRunnable();
    private Runnable onSBOMEmailRequestClicked = new EmptyRunnable();
    private Runnable onExecutiveOrderLinkClicked = new EmptyRunnable();
    private Label headerLabel;
    private Runnable onCloseAction = new EmptyRunnable();

    /**
     * Spacers are appended as separate runs or joined to message text; the double spacer leaves
     * one blank line between paragraphs.
     */
    private String doubleSpacer = "\n\n";
    private String singleSpacer = "\n";
    /**
     * Five spaces of indentation and then a bullet character; each list item in the
     * additional-resources section starts with it.
     */
    private String indentBulletPoint = "     \u2022";

    /**
     * A vertical indent in pixels for the header icon, which moves it down relative to the title
     * label beside it.
     */
    private static final int SYNOPSYS_LOGO_VERTICAL_INDENT = 5;

    public WelcomeMessagePopoverViewImpl(Composite parent, int style) {
        super(parent, style);

        // The popover fills and grabs all space its parent gives it, and stacks its two children
        // (the header row and the scroll area) in one column.
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setLayout(new GridLayout(1, false));
        createContent();
        // layout() runs once, after createContent has added every child, so the first paint
        // already uses the final sizes.
        layout();
    }

    private void createContent() {
        // A two-column row: createHeaderSection puts the icon-and-title composite in the first
        // cell and the close label in the second. It grabs no vertical space, so it stays fixed
        // above the scroll area while the body scrolls.
        Composite topComposite = new Composite(this, SWT.NONE);
        topComposite.setLayout(new GridLayout(2, false));
        topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        ThemeUtils.setCssClass(topComposite, "products_tab__background");

        createHeaderSection(topComposite);

        // With expand set on both axes, the content is stretched to fill the viewport whenever the
        // viewport is larger than the minimum size, and scroll bars appear only when it is
        // smaller.
        scrolledComposite = new ScrolledComposite(this, SWT.V_SCROLL | SWT.H_SCROLL);
        scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        ThemeUtils.setCssClass(scrolledComposite, "products_tab__background");

        mainComposite = new Composite(scrolledComposite, SWT.NONE);
        mainComposite.setLayout(new GridLayout(1, false));
        ThemeUtils.setCssClass(mainComposite, "products_tab__background");

        scrolledComposite.setContent(mainComposite);
        // Once the viewport is narrower than 680 pixels, a horizontal scroll bar appears and the
        // text stops rewrapping to a narrower width.
        scrolledComposite.setMinWidth(680);


        createIntroSection(mainComposite);
        createManualScansSection(mainComposite);
        // An empty label adds vertical space between the bordered manual-scans box and the
        // getting-started section.
        new Label(mainComposite, SWT.NONE);
        createGettingStartedSection(mainComposite);
        createAdditionalResourcesSection(mainComposite);
        createTryFixSection(mainComposite);

        // The minimum height is taken once at the 680 minimum width after every section is built,
        // so the scrollbars cover all content; later height changes go through
        // updateScrolledCompositeMinHeight.
        scrolledComposite.setMinHeight(mainComposite.computeSize(680, SWT.DEFAULT).y);

    }

    private void createHeaderSection(Composite parent) {
        Composite headerComposite = new Composite(parent, SWT.NONE);
        headerComposite.setLayout(new GridLayout(2, false));
        headerComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        // Copies this composite's background, so the header matches the popover.
        headerComposite.setBackground(getBackground());

        Label headerIcon = new Label(headerComposite, SWT.NONE);
        GridData headerIconGridData = new GridData(SWT.LEFT, SWT.FILL, true, false);
        headerIconGridData.verticalIndent = SYNOPSYS_LOGO_VERTICAL_INDENT;
        headerIcon.setLayoutData(headerIconGridData);
        headerIcon.setImage(ImageUtils.getImage(ImageKey.SYNOPSYS_BRAND_ICON_LARGE));

        headerLabel = new Label(headerComposite, SWT.NONE);
        headerLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        headerLabel.setFont(UIUtils.getFontTitle1WithStyle(headerLabel, SWT.BOLD));
        headerLabel.setText(Messages.getMessage("WelcomeMessageDescription"));

        // The close label is created on the parent row, not inside the header composite, which
        // puts it in the second column to the right. It is bound to closeAction rather than to the
        // field, so a later setOnCloseAction still takes effect.
        closeLabel = UIUtils.createCloseButtonLabel(parent, this::closeAction);
    }

    private void createIntroSection(Composite parent) {
        Composite introTextComposite = createComposite(parent);
        introText = createStyledText(introTextComposite);
        // Each add call appends a run in order, and apply writes the finished content and styles
        // into the widget. A link registers an id and a handler; the handler lambda reads the
        // callback field on each click instead of capturing its current value, so it always runs
        // whatever Runnable was set last.
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
                .addUnstyledText(Messages.getMessage("WelcomeMessageIntroText1")).addUnstyledText(singleSpacer)
                .addUnstyledText(Messages.getMessage("WelcomeMessageIntroText2")).addUnstyledText(doubleSpacer)
                .addUnstyledText(Messages.getMessage("WelcomeMessageIntroText3")).addUnstyledText(" ")
                .addBoldText(Messages.getMessage("WelcomeMessageIntroText4")).addUnstyledText(" ")
                .addUnstyledText(Messages.getMessage("WelcomeMessageIntroText5")).addUnstyledText(doubleSpacer)
                .addUnstyledText(Messages.getMessage("WelcomeMessageIntroText6")).addUnstyledText(" ")
                .addLink(Messages.getMessage("WelcomeMessageIntroLinkQuickTour"), "CodeSightQuickTour", aVoid -> onCodeSightQuickTourClicked.run()).addUnstyledText(" ")
                .addImage("externalLinkImageStandardEdition", ImageKey.EXTERNAL_LINK_ICON).addUnstyledText(" ")
                .addUnstyledText(Messages.getMessage("WelcomeMessageIntroLinkTime")).addUnstyledText(singleSpacer)
                .apply(introText);
    }

    private void createManualScansSection(Composite parent) {
        Composite manualScansComposite = createComposite(parent, SWT.BORDER);
        // Replaces the fill layout data set by createComposite. The bordered box therefore takes
        // its preferred size and sits left-aligned instead of stretching across the column.
        manualScansComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        manualScansText = createStyledText(manualScansComposite);

        // The run order is an info icon, a bold lead, two links each followed by an external-link
        // icon, and closing text.
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
                .addImage("coverityThreeMinVideoImage", ImageKey.INFO_ICON)
                .addBoldText(Messages.getMessage("WelcomeMessageManualScansText1")).addUnstyledText(" ")
                .addUnstyledText(Messages.getMessage("WelcomeMessageManualScansText2")).addUnstyledText(" ")
                .addLink(Messages.getMessage("WelcomeMessageManualScansLinkVideo"), "CoverityQuickTour", aVoid -> onCoverityQuickTourLinkClicked.run()).addUnstyledText(" ")
                .addImage("externalLinkImageStandardEdition", ImageKey.EXTERNAL_LINK_ICON).addUnstyledText(" ")
                .addUnstyledText(Messages.getMessage("WelcomeMessageManualScansText3")).addUnstyledText(singleSpacer)
                .addUnstyledText(Messages.getMessage("WelcomeMessageManualScansText4")).addUnstyledText(" ")
                .addLink(Messages.getMessage("WelcomeMessageManualScansLinkDocs"), "ManualScanDocs", aVoid -> onManualScansDocClicked.run())
                .addUnstyledText(Messages.getMessage("WelcomeMessageManualScansText5")).addUnstyledText(" ")
                .addImage("externalLinkImageStandardEdition", ImageKey.EXTERNAL_LINK_ICON)
                .apply(manualScansText);
    }

    private void createGettingStartedSection(Composite parent) {
        Composite gettingStartedComposite = createComposite(parent);
        // The title label and the body composite stack in the section's single-column grid, so the
        // styled text sits under the heading.
        gettingStartedTitle = createTitleLabel(gettingStartedComposite, "WelcomeMessageGettingStartedTitle");
        Composite gettingStartedBodyComposite = createComposite(gettingStartedComposite);
        gettingStartedText = createStyledText(gettingStartedBodyComposite);
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
                .addUnstyledText(Messages.getMessage("WelcomeMessageGettingStarted1")).addUnstyledText(doubleSpacer)
                .addUnstyledText(Messages.getMessage("WelcomeMessageGettingStarted2")).addUnstyledText(doubleSpacer)
                .addUnstyledText(Messages.getMessage("WelcomeMessageGettingStarted3")).addUnstyledText(" ")
                .addImage("playIcon", ImageKey.START_SCAN_ICON)
                .addUnstyledText(Messages.getMessage("WelcomeMessageGettingStarted4")).addUnstyledText(doubleSpacer)
                .addUnstyledText(Messages.getMessage("WelcomeMessageGettingStarted5")).addUnstyledText(" ")
                .addImage("manualTriggerImage", ImageKey.WELCOME_SCAN_MODES)
                .addUnstyledText(Messages.getMessage("WelcomeMessageGettingStarted6")).addUnstyledText(doubleSpacer)
                .addImage("gettingStartedImage", ImageKey.WELCOME_GETTING_STARTED).addUnstyledText(singleSpacer)
                .apply(gettingStartedText);
    }

    private void createAdditionalResourcesSection(Composite parent) {
        Composite additionalResourcesComposite = createComposite(parent);
        additionalResourcesTitle = createTitleLabel(additionalResourcesComposite, "WelcomeMessageAddResourcesTitle");
        Composite additionalResourcesBodyComposite = createComposite(additionalResourcesComposite);
        additionalResourcesText = createStyledText(additionalResourcesBodyComposite);

        // Each bulleted item is built as newline(s) plus a bullet, then an external-link icon,
        // then the link and its trailing message. Near the end, two links are joined by a padded
        // plain-text run that sits between them.
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
                .addUnstyledText(Messages.getMessage("WelcomeMessageAddResources1"))
                .addUnstyledText(doubleSpacer + indentBulletPoint).addImage("externalLinkImageCS", ImageKey.EXTERNAL_LINK_ICON)
                .addLink(Messages.getMessage("WelcomeMessageHeaderCovTourLink"), "CoverityQuickTour", aVoid -> onCoverityQuickTourLinkClicked.run()).addUnstyledText(Messages.getMessage("WelcomeMessageHeader2"))
                .addUnstyledText("\n" + indentBulletPoint).addImage("externalLinkImageBD", ImageKey.EXTERNAL_LINK_ICON)
                .addLink(Messages.getMessage("WelcomeMessageHeaderBDTourLink"), "BlackDuckQuickTour", aVoid -> onBlackDuckQuickTourClicked.run()).addUnstyledText(Messages.getMessage("WelcomeMessageHeader3")).addUnstyledText(doubleSpacer)
                .addUnstyledText(Messages.getMessage("WelcomeMessageAddResources2"))
                .addUnstyledText(doubleSpacer + indentBulletPoint).addImage("externalLinkImageDocumentation", ImageKey.EXTERNAL_LINK_ICON)
                .addLink(Messages.getMessage("WelcomeMessageAddResources3"), "documentationLink", aVoid -> onDocumentationLinkClicked.run()).addUnstyledText(doubleSpacer)
                .addLink(Messages.getMessage("WelcomeMessageAddResources4"), "SBOMEmailRequest", aVoid -> onSBOMEmailRequestClicked.run())
                .addUnstyledText(" " + Messages.getMessage("WelcomeMessageAddResources5") + " ")
                .addLink(Messages.getMessage("WelcomeMessageAddResources6"), "executiveOrderLink", aVoid -> onExecutiveOrderLinkClicked.run())
                .addUnstyledText(Messages.getMessage("WelcomeMessageAddResources7")).addUnstyledText(singleSpacer)
                .apply(additionalResourcesText);
    }

    private void createTryFixSection(Composite parent) {
        Composite tryFixComposite = createComposite(parent);
        // createExpander hooks the expander's state change to updateScrolledCompositeMinHeight, so
        // the scroll range follows the expanded and collapsed heights.
        tryFixExpander = createExpander(tryFixComposite, Messages.getMessage("WelcomeMessageTryFixingIssuesTitle"));
        // Top-aligned and not grabbing vertical space, so expanding grows the section downward and
        // pushes nothing above it.
        tryFixExpander.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        // The text lives in the expander's body composite, so it is shown and hidden together with
        // the expander.
        tryFixText = createStyledText(tryFixExpander.getBodyComposite());
        // Most entries pair a bold heading with an unstyled explanation; each message carries its
        // own trailing spacers. The code-snippet run goes through addSimpleStyledText with the
        // Error style flag, and that call is also given the target widget.
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
                .addBoldText(Messages.getMessage("WelcomeMessageTryFixingIssue1") + doubleSpacer)
                .addBoldText(Messages.getMessage("WelcomeMessageTryFixingIssue2"))
                .addUnstyledText(Messages.getMessage("WelcomeMessageTryFixingIssue3") + doubleSpacer)
                .addUnstyledText(Messages.getMessage("WelcomeMessageTryFixingIssue4") + doubleSpacer)
                .addSimpleStyledText(tryFixText, Messages.getMessage("WelcomeMessageTryFixingIssueCodeSnippit") + doubleSpacer, StyledTextUtil.StyleFlags.Error)
                .addUnstyledText(Messages.getMessage("WelcomeMessageTryFixingIssue5") + doubleSpacer)
                .addBoldText(Messages.getMessage("WelcomeMessageTryFixingIssue6"))
                .addUnstyledText(Messages.getMessage("WelcomeMessageTryFixingIssue7") + doubleSpacer)
                .addBoldText(Messages.getMessage("WelcomeMessageTryFixingIssue8"))
                .addUnstyledText(Messages.getMessage("WelcomeMessageTryFixingIssue9") + doubleSpacer)
                .addBoldText(Messages.getMessage("WelcomeMessageTryFixingIssue10"))
                .addUnstyledText(Messages.getMessage("WelcomeMessageTryFixingIssue11") + doubleSpacer)
                .addUnstyledText(Messages.getMessage("WelcomeMessageTryFixingIssue12") + doubleSpacer + singleSpacer)
                .addBoldText(Messages.getMessage("WelcomeMessageTryFixingIssue13"))
                .addUnstyledText(Messages.getMessage("WelcomeMessageTryFixingIssue14") + doubleSpacer)
                .addUnstyledText(Messages.getMessage("WelcomeMessageTryFixingIssue15") + doubleSpacer)
                .apply(tryFixText);
    }

    private void updateScrolledCompositeMinHeight() {
        // The height is measured at the body's current width instead of the fixed 680 used at
        // build time, so wrapped lines are counted for the width actually shown. For example,
        // after the expander collapses, the computed height drops by the body's height and the
        // vertical scroll range shrinks to match.
        scrolledComposite.setMinHeight(mainComposite.computeSize(mainComposite.getBounds().width, SWT.DEFAULT).y);
    }

    private Composite createComposite(Composite parent) {
        // The no-border variant; only the manual-scans box passes a different style.
        return createComposite(parent, SWT.NONE);
    }

    private Composite createComposite(Composite parent, int style) {
        Composite composite = new Composite(parent, style);
        // Fills and grabs horizontally but not vertically, so each section is as tall as its
        // content and the wrap width follows the column width.
        composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // A single column with equal-width columns, so children stack vertically.
        composite.setLayout(new GridLayout(1, true));

        ThemeUtils.setCssClass(composite, "products_tab__background");
        return composite;
    }

    private Label createTitleLabel(Composite parent, String messagekey) {
        Label titleLabel = new Label(parent, SWT.NONE);
        titleLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        // Section titles use the second title font in bold, one level below the header label's
        // font.
        titleLabel.setFont(UIUtils.getFontTitle2WithStyle(titleLabel, SWT.BOLD));
        titleLabel.setText(Messages.getMessage(messagekey));
        ThemeUtils.setCssClass(titleLabel, "products_tab__background");
        return titleLabel;
    }

    private Expander createExpander(Composite parent, String headerText) {
        Expander expander = new Expander(parent, SWT.TRANSPARENT, headerText);
        // Registered before the caller adds body content, so every later toggle of this expander
        // recomputes the scroll height.
        expander.setOnStateChange(this::updateScrolledCompositeMinHeight);
        expander.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));

        return expander;
    }

    private StyledText createStyledText(Composite parent) {
        // WRAP lets the text reflow to the width the grid gives it, and READ_ONLY blocks editing
        // while the embedded links stay clickable.
        StyledText styledText = new StyledText(parent, SWT.WRAP | SWT.READ_ONLY | SWT.TRANSPARENT);
        styledText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        // Clearing the caret hides the text cursor, so the read-only text looks like a label
        // rather than an input field.
        styledText.setCaret(null);
        ThemeUtils.setCssClass(styledText, "products_tab__background");
        return styledText;
    }

    /**
     * Each quick-tour setter only swaps the field; the link lambdas built in createContent pick up
     * the new Runnable on the next click.
     */
    public void setOnCodeSightQuickTourLinkClicked(Runnable onCodeSightQuickTourClicked) {
        this.onCodeSightQuickTourClicked = onCodeSightQuickTourClicked;
    }

    public void setOnCoverityQuickTourLinkClicked(@NotNull Runnable onCoverityQuickTourLinkClicked) {
        this.onCoverityQuickTourLinkClicked = onCoverityQuickTourLinkClicked;
    }

    public void setOnBlackDuckQuickTourClicked(@NotNull Runnable onBlackDuckQuickTourClicked) {
        this.onBlackDuckQuickTourClicked = onBlackDuckQuickTourClicked;
    }

    public void setOnManualScansDocLinkClicked(@NotNull Runnable onManualScansDocLinkClicked) {
        this.onManualScansDocClicked = onManualScansDocLinkClicked;
    }

    public void setOnDocumentationLinkClicked(@NotNull Runnable onDocumentationLinkClicked) {
        this.onDocumentationLinkClicked = onDocumentationLinkClicked;
    }

    public void setOnSBOMEmailRequestClicked(@NotNull Runnable onSBOMEmailRequestClicked) {
        // Stores a wrapper rather than the given Runnable. Each click first tries to open a mailto
        // URI with the platform's mail handler, and runs the given action only when Program.launch
        // returns false.
        this.onSBOMEmailRequestClicked = new Runnable() {
            @Override
            public void run() {
                // Falls back to the given action when no mail client could be launched
                boolean launched = Program.launch("mailto:bom-desk@mail.example?subject=Code%20Sight%20SBOM%20Request");
                if (!launched) {
                    onSBOMEmailRequestClicked.run();
                }
            }
        };
    }

    public void setOnExecutiveOrderLinkClicked(@NotNull Runnable onExecutiveOrderLinkClicked) {
        this.onExecutiveOrderLinkClicked = onExecutiveOrderLinkClicked;
    }

    public void setTitleText(@NotNull String titleText) {
        // Replaces the header message set at construction; pack resizes the label to fit the new
        // text, so a longer title is not clipped at the old width.
        headerLabel.setText(titleText);
        headerLabel.pack();
    }

    @Override
    public void setModel(Model model) {

    }

    /**
     * The close label calls closeAction, which reads this field on each click, so the action can
     * be replaced at any time.
     */
    public void setOnCloseAction(Runnable onCloseAction) {
        this.onCloseAction = onCloseAction;
    }

    @Override
    public void setCloseButtonVisible(boolean isVisible) {

    }

    private void closeAction() {
        // The close label's listener goes through this method, so it uses the current field value
        // instead of the Runnable present when the label was created.
        onCloseAction.run();
    }

    /**
     * Returns a new accessor on each call. Every accessor is an inner instance that reads the live
     * fields of this popover, so values reflect the state at the moment of each getter call.
     */
    public WelcomeMessagePopoverViewImpl.TestAccessor getTestAccessor() {
        return new WelcomeMessagePopoverViewImpl.TestAccessor();
    }

    /**
     * The getters return either the widget itself, for tests that inspect styles or links, or just
     * its current text.
     */
    public class TestAccessor {

        public Expander getTryFixExpander() {
            return tryFixExpander;
        }

        public String getHeaderLabelTextValue() {
            return headerLabel.getText();
        }

        public StyledText getIntroText() {
            return introText;
        }

        public String getGettingStartedTitle() {
            return gettingStartedTitle.getText();
        }

        public StyledText getManualScansText() {
            return manualScansText;
        }

        public String getGettingStartedTextValue() {
            return gettingStartedText.getText();
        }

        public StyledText getAdditionalResourcesText() {
            return additionalResourcesText;
        }

        public String getAdditionalResourcesTitle() {
            return additionalResourcesTitle.getText();
        }

        public String getTryFixExpanderTitle() {
            // The title text is held in the expander's own header StyledText, so it is reached
            // through the expander's test accessor and not through a field of this class.
            return tryFixExpander.getTestAccessor().getHeaderStyledText().getText();
        }

        public String getTryFixTextValue() {
            return tryFixText.getText();
        }

        public Label getCloseButton() {
            return closeLabel;
        }
    }

}
