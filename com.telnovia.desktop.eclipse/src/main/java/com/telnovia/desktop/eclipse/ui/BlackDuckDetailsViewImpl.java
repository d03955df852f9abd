/*
 * Builds and updates an SWT panel for one software component: a scrolling details pane with a
 * title, occurrence rows and two expandable lists of findings with severity icons and links, plus
 * a fix-it pane for choosing an upgrade version, and an error popover. setModel creates the
 * widgets, or a single empty-state label for a null model. A controller then fills them through
 * the set and add methods. A StackLayout on detailsPopoverStack decides which pane is on top. User
 * actions leave through Runnable and Consumer callbacks installed by the setOn methods, which
 * start as no-ops. setTabs must run before the tab guidance and feedback methods.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.models.issues.Component;
import com.telnovia.desktop.core.models.issues.ComponentOccurrence;
import com.telnovia.desktop.core.models.issues.IssueDetailsInfo;
import com.telnovia.desktop.core.models.issues.Link;
import com.telnovia.desktop.core.models.messages.NotificationMessage;
import com.telnovia.desktop.core.models.view.BlackDuckDetailsView;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.MarkdownTextLine;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyBiConsumer;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.ui.components.AnimatedSpinner;
import com.telnovia.desktop.eclipse.ui.util.ImageKey;
import com.telnovia.desktop.eclipse.ui.util.ImageUtils;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil.StyleFlags;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil.StyledTextContentBuilder;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;
import com.telnovia.sig.desktop.controller.v1.services.analysis.Component.ReferenceStyle;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Label;

/**
 * The popover hooks required by EclipsePopoverDisplayingView (showPopover, hidePopover,
 * isPopoverVisible, getPopoverContainer) are all served by errorPopoverComposite, one of the pages
 * in detailsPopoverStack.
 */
public class BlackDuckDetailsViewImpl extends EclipsePopoverDisplayingView<Component> implements BlackDuckDetailsView {

    /**
     * The main display composite for the tab.
     * Top level of this is a StackLayout that switches between the details pane (of type ScrolledComposite)
     * and the Fix Issue Popover (of type Composite).
     */
    private Composite detailsPopoverStack;

    /**
     * Layout of detailsPopoverStack. Its topControl is set to issueDetailsScrolled,
     * fixItPopoverComposite or errorPopoverComposite, and is then applied with
     * detailsPopoverStack.layout(). It is null until construct runs, so every pane switch needs
     * setModel to have been called with a non-null model.
     */
    private StackLayout stackLayout;

    /**
     * Created only by constructEmptyPane, that is, when setModel receives null. It stays null
     * otherwise.
     */
    private Label emptyDetailsText;

    /**
     * Details pane
     */
    private ScrolledComposite issueDetailsScrolled;

    /**
     * Read-only StyledText rather than a Label, so long counts wrap. Its caret is removed so that
     * it never shows an insertion point.
     */
    private StyledText issueCountLabel;

    private Label issueDetailsTitle;

    /**
     * Holds the vulnerability label and vulnerabilityBar. It starts hidden and excluded from
     * layout, and the first addComponentVulnerability call reveals it.
     */
    private Composite bdSecurityVulnComposite;

    private Composite bdPolicyViolationsComposite;

    /**
     * One ExpandItem per addComponentVulnerability call, in call order. TestAccessor indexes this
     * bar by that order.
     */
    private ExpandBar vulnerabilityBar;

    private ExpandBar policyBar;

    private Label bdSecurityVulnLabel;

    private Label bdPolicyViolationsLabel;

    /**
     * Scrolled content of issueDetailsScrolled. Its children, in creation order, give the vertical
     * order of the details pane: title, error area, occurrence count row, occurrence list,
     * separator, findings, separator, and then any info component added later.
     */
    private Composite issueDetailsContents;

    /**
     * Fix Issue Popover pane
     */
    private Composite fixItPopoverComposite;

    private Label fixItTitle;

    private Label autoFixDescriptionIconLabel;

    private StyledText autoFixDescriptionTextLabel;

    /**
     * Read-only combo whose item text encodes the choice. The selection listener tells suggested
     * from latest by looking for the suggested marker text in the chosen item.
     */
    private Combo packageDropdown;

    private Label selectedPackageHintIcon;

    private Label selectedPackageKnownVulnerabilitiesLabel;

    /**
     * Recreated on every setTabs call; the previous folder is disposed first.
     */
    private CTabFolder tabFolder;

    private Composite manualTabLeftComposite;

    /**
     * Stack inside the tab folder's shared base composite. Switching tabs only changes its
     * topControl between automaticTabComposite and manualTabComposite.
     */
    private StackLayout tabFolderStackLayout;

    /**
     * Always created by setTabs, but it only gets content when automatic update is available.
     */
    private Composite automaticTabComposite;

    private Composite manualTabComposite;

    private Composite fixItScrolledContentComposite;

    /**
     * Holds only the most recently created spinner. addUpdatingConfigurationText overwrites it,
     * and handleUpgradeStatus and the dispose listener act only on that latest instance.
     */
    private AnimatedSpinner updatingConfigurationProgressSpinner;

    /**
     * Text shown beside the spinner. handleUpgradeStatus reuses it on success to show the
     * completed message.
     */
    private StyledText updatingConfigurationFileStyledText;

    /**
     * Two-column grid on the automatic tab's right side: spinner in one column and text in the
     * other, or full-width rows after a result.
     */
    private Composite automaticFeedbackStateComposite;

    /**
     * Disabled once clicked. It is re-enabled only through handleUpdateConfigurationState(true).
     */
    private Button fixAndRescanButton;

    private static final CSLogger logger = Logger.getLogger(BlackDuckDetailsViewImpl.class.getName());

    /** Occurrences count pane **/
    private Composite occurrencesCountComposite;

    /**
     * One row per addOccurrence call, indented 10 px under the count row.
     */
    private Composite occurrencesListComposite;

    /**
     * Hidden area inside the details pane, with negative top and bottom margins so that it takes
     * little vertical space.
     */
    private Composite issueErrorComposite;

    /**
     * A separate page of detailsPopoverStack, not part of the scrolled details. showPopover(true)
     * puts it on top, and getPopoverContainer hands it to the superclass.
     */
    private Composite errorPopoverComposite;

    /**
     * Null until setIssueDetailsInfoText runs. setOnInstalledVersionClicked needs it to exist.
     */
    private IssueDetailsInfoComponent issueDetailsInfoComponent;

    /**
     * Despite the name, this value is applied as the margin on all four sides of each expand
     * item's content.
     */
    private static final int EXPAND_ITEM_VERTICAL_MARGIN = 10;

    /**
     * Used twice: as the grid spacing between rows of an expand item, and as the per-link addition
     * in the expand height estimate.
     */
    private static final int EXPAND_ITEM_VERTICAL_SPACING = 10;

    /**
     * Keys for the StyledText and CVE Link composite controls contained
     * in the ExpandItems that are added to the Expand Bar. These values
     * are set as data to the outermost Composite which is set as the control
     * for each ExpandItem.
     */
    private static final String EXPAND_ITEM_CONTENT_KEY = "text";

    private static final String EXPAND_ITEM_LINKS_KEY = "link";

    /**
     * Number of vulnerability items added so far. A value of 0 means the vulnerability composite
     * is still hidden, and the first add flips it visible.
     */
    private int bdSecurityVulnCount = 0;

    private int bdPolicyViolationCount = 0;

    /**
     * Pixel indent used for description lines after the subtitle, for wrapped lines, and as the
     * horizontal spacing of the occurrence count row.
     */
    private static final int CONTENT_INDENT = 5;

    private static final int ISSUE_DETAILS_INFO_VERTICAL_INDENT = 10;

    /**
     * Negative indent that lifts the combo by 3 px in its row.
     */
    private static final int NEW_PACKAGE_DROPDOWN_VERTICAL_INDENT = -3;

    /**
     * Callbacks - all default to storing lambdas that do nothing.
     */
    private Runnable onCloseAction = new EmptyRunnable();

    private Consumer<URL> onCveLinkSelected = new EmptyConsumer();

    private Runnable onScanStatusClicked = new EmptyRunnable();

    private Runnable onRescanButtonAction = new EmptyRunnable();

    /**
     * Receives the version held in selectedVersion when the fix-and-rescan button is clicked.
     */
    private Consumer<String> onFixAndRescanButtonClicked = new EmptyConsumer();

    private Consumer<String> onUrlLinkClickedAction = new EmptyConsumer();

    /**
     * Called with the newly selected version each time the dropdown selection listener runs.
     */
    private Consumer<String> onPackageChanged = new EmptyConsumer();

    private Consumer<NotificationMessage> onDetailsLinkClicked = new EmptyConsumer();

    private Runnable onOpenDependencyTreeClicked = new EmptyRunnable();

    private BiConsumer<String, Integer> onOpenFileLocation = new EmptyBiConsumer();

    /**
     * Version passed to onFixAndRescanButtonClicked. setRemediationOptions sets it to the
     * suggested version, and the dropdown listener then keeps it in step with the selection.
     */
    private String selectedVersion;

    public BlackDuckDetailsViewImpl(final Composite parent, final int style) {
        super(parent, style);
    }

    /**
     * Only sets up this composite's own one-column grid layout. The real widgets wait for
     * setModel, because what gets built depends on whether the model is null.
     */
    @Override
    public void doCreateContent(final Composite parent) {
        // Set up the top layer of this component.
        setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        setLayout(new GridLayout(1, false));

        // The spinner is disposed with the view; the null check covers views where no update was
        // ever started.
        addDisposeListener(e -> {
            if (updatingConfigurationProgressSpinner != null) {
                updatingConfigurationProgressSpinner.dispose();
            }
        });
    }

    /**
     * Builds the full widget tree for a non-null component: a zero-margin base composite holding
     * the stack, then the details pane and the fix-it pane as pages of that stack.
     */
    private void construct(Component component) {
        // Now create a StackLayout on the parent and put the details

        final GridLayout baseCompositeGridLayout = new GridLayout(1, false);
        baseCompositeGridLayout.marginHeight = 0;
        baseCompositeGridLayout.marginWidth = 0;

        // Zero margins on this grid let the stack use the whole area of this composite.
        final Composite baseComposite = new Composite(this, SWT.NONE);
        baseComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        baseComposite.setLayout(baseCompositeGridLayout);

        detailsPopoverStack = new Composite(baseComposite, SWT.NONE);
        detailsPopoverStack.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        stackLayout = new StackLayout();
        stackLayout.marginHeight = 0;
        stackLayout.marginWidth = 0;
        detailsPopoverStack.setLayout(stackLayout);

        // Both panes must be children of detailsPopoverStack before topControl is set, since
        // StackLayout shows only one child and hides the others.
        constructDetailsPane(component);
        constructFixItPopover();

        // Set the details pane as the current "top" element
        stackLayout.topControl = issueDetailsScrolled;
        detailsPopoverStack.layout();
    }

    /**
     * Empty-state view. A bold wrapping label is placed directly on this composite, and no stack
     * or panes are created, so the setters that touch pane widgets must not be used after a null
     * model.
     */
    private void constructEmptyPane() {
        // Show a message in place of the details when there is no component
        emptyDetailsText = new Label(this, SWT.WRAP);
        emptyDetailsText.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
        emptyDetailsText.setText(Messages.getMessage("EmptyIssueComponentText"));
        emptyDetailsText.setFont(UIUtils.getFontWithStyle(emptyDetailsText, SWT.BOLD));
    }

    /**
     * Create all of the widgets for the details pane, including the scrolled composite.
     *
     * @param component The Component for which the details will be shown.
     */
    private void constructDetailsPane(final Component component) {
        /**
         * Set up a vertically scrolling composite that holds the issue title
         * and the details below it.
         */
        issueDetailsScrolled = new ScrolledComposite(detailsPopoverStack, SWT.V_SCROLL);
        issueDetailsScrolled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        issueDetailsScrolled.setLayout(new GridLayout(1, false));
        issueDetailsScrolled.setExpandHorizontal(true);
        issueDetailsScrolled.setExpandVertical(true);
        // The contents use a zero-spacing grid. setExpandHorizontal and setExpandVertical on the
        // scroller stretch it to the viewport.
        issueDetailsContents = new Composite(issueDetailsScrolled, SWT.NONE);
        GridLayout idsLayout = new GridLayout(1, false);
        idsLayout.verticalSpacing = 0;
        issueDetailsContents.setLayout(idsLayout);
        issueDetailsContents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        issueDetailsScrolled.setContent(issueDetailsContents);

        issueDetailsTitle = new Label(issueDetailsContents, SWT.WRAP);
        issueDetailsTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        issueDetailsTitle.setFont(UIUtils.getFontTitle3WithStyle(issueDetailsTitle, SWT.BOLD));

        // composite for displaying errors in the issue details
        issueErrorComposite = new Composite(issueDetailsContents, SWT.NONE);
        // Negative top and bottom margins pull the hidden error area tight against the title and
        // the occurrence rows.
        final GridLayout issueErrorCompositeGridLayout = new GridLayout(1, false);
        issueErrorCompositeGridLayout.marginTop = -6;
        issueErrorCompositeGridLayout.marginBottom = -6;
        issueErrorComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
        issueErrorComposite.setLayout(issueErrorCompositeGridLayout);
        issueErrorComposite.setVisible(false);

        // errorPopoverComposite is parented to the stack, not to the scrolled contents, so showing
        // it replaces the whole details pane rather than inserting into it.
        errorPopoverComposite = new Composite(detailsPopoverStack, SWT.NONE);
        GridLayout errorPopoverCompositeGridLayout = new GridLayout(1, false);
        errorPopoverCompositeGridLayout.marginTop = -6;
        errorPopoverCompositeGridLayout.marginBottom = -6;
        errorPopoverComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
        errorPopoverComposite.setLayout(errorPopoverCompositeGridLayout);
        errorPopoverComposite.setVisible(false);

        // The call order here fixes the vertical order of the sections, since issueDetailsContents
        // uses a single-column grid.
        createBlackDuckOccurrencesComposite(issueDetailsContents);

        createHorizontalSeparator(issueDetailsContents, 1);

        createBlackDuckIssueDetailsComposite(issueDetailsContents);

        createHorizontalSeparator(issueDetailsContents, 1);

        // Each container is given this view's background so that the nested composites do not show
        // a different default colour.
        issueDetailsScrolled.setBackground(getBackground());
        issueDetailsContents.setBackground(getBackground());
        issueDetailsTitle.setBackground(getBackground());
        issueErrorComposite.setBackground(getBackground());
        UIUtils.addScrollPaintListener(issueDetailsScrolled, issueDetailsContents);
    }

    /**
     * Adds a full-width horizontal line. horizontalSpan lets it cross several columns when the
     * parent grid has more than one.
     */
    private void createHorizontalSeparator(Composite parent, int horizontalSpan) {
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData gd_separator = new GridData(GridData.FILL, SWT.CENTER, true, false);
        gd_separator.horizontalSpan = horizontalSpan;
        separator.setLayoutData(gd_separator);
    }

    /**
     * Vertical counterpart, used between the left and right columns of each fix-it tab.
     */
    private void createVerticalSeparator(Composite parent, int verticalSpan) {
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.VERTICAL);
        GridData gd_separator = new GridData(SWT.CENTER, SWT.FILL, false, true);
        gd_separator.verticalSpan = verticalSpan;
        separator.setLayoutData(gd_separator);
    }

    /**
     * The count row is parented to issueDetailsContents directly and gets no layout here;
     * setOccurrencesCountLabelText supplies its layout and children later. The list composite uses
     * the given parent, which callers pass as the same contents composite.
     */
    private void createBlackDuckOccurrencesComposite(Composite parent) {
        occurrencesCountComposite = new Composite(issueDetailsContents, SWT.NONE);
        occurrencesCountComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        occurrencesCountComposite.setBackground(getBackground());

        occurrencesListComposite = new Composite(parent, SWT.NONE);
        final GridLayout gridLayout = new GridLayout(1, false);

        // A negative top margin and zero spacing stack the occurrence rows closely under the count
        // row.
        gridLayout.marginTop = -5;
        gridLayout.verticalSpacing = 0;
        occurrencesListComposite.setLayout(gridLayout);
        final GridData gd_occurrencesComposite = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        gd_occurrencesComposite.horizontalIndent = 10;
        occurrencesListComposite.setLayoutData(gd_occurrencesComposite);

        occurrencesListComposite.setBackground(getBackground());
    }

    /**
     * Builds the findings section: a vulnerability block (count row, label, expand bar) and a
     * policy block (label, expand bar). Both start hidden and excluded until their first item is
     * added.
     */
    private void createBlackDuckIssueDetailsComposite(Composite parent) {
        Composite bdComposite = new Composite(parent, SWT.NONE);
        GridLayout gl_bdComposite = new GridLayout(1, false);
        gl_bdComposite.marginTop = 0;
        gl_bdComposite.marginBottom = 3;
        gl_bdComposite.marginWidth = 0;
        bdComposite.setLayout(gl_bdComposite);
        GridData gd_bdComposite = new GridData(SWT.FILL, SWT.FILL, true, false);
        bdComposite.setLayoutData(gd_bdComposite);
        bdComposite.setBackground(getBackground());

        // Create the vulnerability composite/label combo
        bdSecurityVulnComposite = new Composite(bdComposite, SWT.NONE);
        GridLayout bdSecurityLayout = new GridLayout(1, false);
        bdSecurityLayout.marginHeight = 0;
        bdSecurityVulnComposite.setLayout(bdSecurityLayout);
        GridData bdSecurityCompData = new GridData(SWT.FILL, SWT.FILL, true, true);
        bdSecurityCompData.exclude = true; // Initially do not display composite
        bdSecurityVulnComposite.setLayoutData(bdSecurityCompData);
        bdSecurityVulnComposite.setBackground(getBackground());
        bdSecurityVulnComposite.setVisible(false);

        // Add the issue count composite spanning two columns
        Composite issueCountComposite = new Composite(bdSecurityVulnComposite, SWT.NONE);
        // A two-column span for the count row inside the one-column vulnerability composite.
        GridData issueCountCompositeData = new GridData(SWT.FILL, SWT.FILL, true, true);
        issueCountCompositeData.horizontalSpan = 2;
        issueCountComposite.setLayoutData(issueCountCompositeData);
        GridLayout issueCountLayout = new GridLayout(2, false);
        issueCountLayout.marginTop = 2;
        issueCountLayout.marginBottom = 0;
        issueCountLayout.marginWidth = 0;
        issueCountComposite.setLayout(issueCountLayout);
        issueCountComposite.setBackground(getBackground());

        // Add the issue count icon
        Label issueCountIconLabel = new Label(issueCountComposite, SWT.NONE);
        issueCountIconLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        issueCountIconLabel.setImage(UIUtils.getEventsButtonIcon(false));
        issueCountIconLabel.setBackground(getBackground());

        // Add the issue count label
        issueCountLabel = new StyledText(issueCountComposite, SWT.WRAP);
        issueCountLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Read-only, with no caret, so the StyledText behaves like a wrapping label.
        issueCountLabel.setEditable(false);
        issueCountLabel.setCaret(null);
        issueCountLabel.setBackground(getBackground());
        issueCountLabel.setFont(UIUtils.getFontWithStyle(issueCountLabel, SWT.BOLD));

        // Add the vulnerability display label
        bdSecurityVulnLabel = new Label(bdSecurityVulnComposite, SWT.NONE);
        bdSecurityVulnLabel.setBackground(getBackground());

        // Create the policy composite/label combo
        bdPolicyViolationsComposite = new Composite(bdComposite, SWT.NONE);
        GridLayout bdPolicyLayout = new GridLayout(1, false);
        bdPolicyLayout.marginHeight = 0;
        bdPolicyViolationsComposite.setLayout(bdPolicyLayout);
        GridData bdPolicyCompData = new GridData(SWT.FILL, SWT.FILL, true, true);
        bdPolicyCompData.exclude = true; // Initially do not display composite
        bdPolicyViolationsComposite.setLayoutData(bdPolicyCompData);
        bdPolicyViolationsComposite.setBackground(getBackground());
        bdPolicyViolationsComposite.setVisible(false);

        // Add the policy violation display label
        bdPolicyViolationsLabel = new Label(bdPolicyViolationsComposite, SWT.NONE);
        bdPolicyViolationsLabel.setBackground(getBackground());

        // Add the expand bars
        vulnerabilityBar = createExpandBar(bdSecurityVulnComposite);
        policyBar = createExpandBar(bdPolicyViolationsComposite);

        // Packs once so the section has an initial size before any items are added.
        bdComposite.pack();
    }

    /**
     * Creates a bar whose listener sizes each item on expand, because an ExpandItem does not grow
     * to fit its control by itself.
     */
    private ExpandBar createExpandBar(Composite parent) {
        ExpandBar bar = new ExpandBar(parent, SWT.NONE);
        bar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        bar.setBackground(getBackground());

        /**
         * Adjust the size of the expand items when their expansion state changes.
         * When an item is expanded, this listener is called and the size is
         * increased to accommodate all of the text and links.
         */
        bar.addExpandListener(new ExpandListener() {
            @Override
            public void itemExpanded(ExpandEvent e) {
                // The event's item is cast to ExpandItem; TestAccessor fills event.item when it
                // fires this listener by hand.
                ExpandItem expandItem = (ExpandItem)e.item;
                if (expandItem != null) {
                    Composite contents = (Composite)expandItem.getControl();
                    if (contents != null) {
                        int height = 25; // Start with one line of text/padding

                        // The description StyledText is stored as data on the contents composite
                        StyledText text = (StyledText)contents.getData(EXPAND_ITEM_CONTENT_KEY);
                        if (text != null) {
                            // Before the first layout the StyledText reports height 0, so
                            // getHeight estimates it from the text length instead.
                            height += (text.getSize().y > 0) ? text.getSize().y : getHeight(text, bar);
                        }

                        ArrayList<Composite> links = getLinks(contents);
                        if (links != null) {
                            for (Composite link : links) {
                                // Each link row adds its measured height, or 17 px when it is not
                                // laid out yet, plus 10 px spacing. Example: text 60 px and two
                                // unmeasured links give 25 + 60 + 27 + 27 = 139.
                                height += ((link.getSize().y > 0) ? link.getSize().y : 17) + EXPAND_ITEM_VERTICAL_SPACING;
                            }
                        }

                        expandItem.setHeight(height);
                    }
                }
                // Asks the bar's ancestors to lay out again, so the content below moves when an
                // item grows or shrinks.
                bar.requestLayout();
            }

            @Override
            public void itemCollapsed(ExpandEvent e) {
                // Request a layout to adjust sizes.
                bar.requestLayout();
            }
        });

        return bar;
    }

    /**
     * Returns the list that createExpandItem stored under the links key, or null when nothing was
     * stored.
     */
    private ArrayList<Composite> getLinks(final Composite contents) {
        return (ArrayList<Composite>)(contents.getData(EXPAND_ITEM_LINKS_KEY));
    }

    /**
     * Estimates the wrapped text height as characters × font height × line height divided by the
     * usable bar width. The font height is the first positive height in the font data, else 14.
     */
    private int getHeight(final StyledText text, final ExpandBar bar) {
        int fontSize = 14; // Set a default size of 14 in case nothing is set
        for (FontData fontDataEntry : text.getFont().getFontData()) {
            if (fontDataEntry.getHeight() > 0) {
                fontSize = fontDataEntry.getHeight();
                break;
            }
        }

        // Estimate the wrapped height from the bar width minus 30 pixels of margins
        return (text.getText().length() * fontSize * text.getLineHeight())/(bar.getSize().x - 30);
    }

    /**
     * Adds one finding: a padded composite holding the description and a row per link, wrapped in
     * an ExpandItem titled with the type and iconed by impact. The text widget and the link list
     * are stored as data on the composite so that the expand listener and TestAccessor can find
     * them.
     */
    private void createExpandItem(ExpandBar parent, String title, String content, String impact, ArrayList<Link> links, final int position) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        final GridLayout layout = new GridLayout(1, false);
        layout.marginRight = EXPAND_ITEM_VERTICAL_MARGIN;
        layout.marginLeft = EXPAND_ITEM_VERTICAL_MARGIN;
        layout.marginBottom = EXPAND_ITEM_VERTICAL_MARGIN;
        layout.marginTop = EXPAND_ITEM_VERTICAL_MARGIN;
        layout.verticalSpacing = EXPAND_ITEM_VERTICAL_SPACING;
        composite.setLayout(layout);
        composite.setBackground(getBackground());

        // READ_ONLY plus WRAP, with the caret removed below, gives a selectable but non-editable
        // wrapped description.
        StyledText text = new StyledText(composite, SWT.READ_ONLY | SWT.WRAP);
        text.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        text.setCaret(null);
        text.setBackground(getBackground());

        // Set the text and style the subtitle to be bold
        text.setText(Messages.getMessage("BlackDuckDescriptionSubtitle") + System.lineSeparator() + content);
        text.setLineIndent(1, text.getLineCount()-1, CONTENT_INDENT);
        text.setWrapIndent(CONTENT_INDENT);
        StyleRange subtitleRange = new StyleRange();
        subtitleRange.start = 0;
        // The bold range starts at 0 and has the subtitle's length, so only the subtitle before
        // the line separator is bold.
        subtitleRange.length = Messages.getMessage("BlackDuckDescriptionSubtitle").length();
        subtitleRange.fontStyle = SWT.BOLD;
        text.setStyleRange(subtitleRange);

        // The stored key must match the one read by the expand listener and by TestAccessor's
        // description getters.
        composite.setData(EXPAND_ITEM_CONTENT_KEY, text);

        /**
         * Create a list of composites that contain the links to be displayed
         * at the end of the expand item. Each composite is expected to be a row
         * consisting of the link title number and then an icon.
         */
        ArrayList<Composite> linkComposites = new ArrayList<Composite>();

        // Each link row is a two-column composite. Child 0 is the SWT Link and child 1 is the icon
        // label, and TestAccessor relies on that child order.
        for (Link link : links) {
            // Create a composite for the link and associated image
            Composite cveComposite = new Composite(composite, SWT.NONE);
            cveComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
            GridLayout cveLayout = new GridLayout(2, false);
            cveLayout.marginHeight = 0;
            cveLayout.marginWidth = 0;
            cveLayout.verticalSpacing = 0;
            cveComposite.setLayout(cveLayout);
            cveComposite.setBackground(getBackground());

            org.eclipse.swt.widgets.Link cveLink = new org.eclipse.swt.widgets.Link(cveComposite, SWT.NONE);
            cveLink.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
            cveLink.setBackground(getBackground());
            // Wrapping the display text in anchor tags makes the whole text a clickable link in
            // SWT's Link widget. The tooltip shows the target URL.
            cveLink.setText("<a>" + link.displayText + "</a>");
            cveLink.setToolTipText(link.url.toString());
            cveLink.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The field is read at click time, so a later setComponentLinkAction also
                    // applies to links created earlier.
                    onCveLinkSelected.accept(link.url);
                }
            });

            Label linkIcon = new Label(cveComposite, SWT.NONE);
            linkIcon.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
            linkIcon.setBackground(getBackground());
            linkIcon.setImage(UIUtils.getExternalLinkIcon());
            linkIcon.setToolTipText(link.url.toString());

            // Add the composite to the list of links
            linkComposites.add(cveComposite);
        }

        // Add the list of link composites to the parent
        composite.setData(EXPAND_ITEM_LINKS_KEY, linkComposites);

        // The item is created after its control is fully built. It starts collapsed, with no
        // height set until the expand listener computes one.
        final ExpandItem item = new ExpandItem(parent, SWT.NONE);
        item.setText(title);
        item.setControl(composite);
        item.setImage(UIUtils.getSeverityIcon(impact));
    }

    /**
     * Builds the fix-it page: a title row with a close button, an icon and text line about update
     * support, a separator, and a scrolled area. The scrolled area holds the replacement-package
     * row and, later, the tab folder from setTabs.
     */
    private void constructFixItPopover() {
        fixItPopoverComposite = new Composite(detailsPopoverStack, SWT.NONE);
        fixItPopoverComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        fixItPopoverComposite.setLayout(new GridLayout(1, false));
        fixItPopoverComposite.setBackground(getBackground());

        // Create the title composite with the title label and close button
        Composite fixItTitleComposite = new Composite(fixItPopoverComposite, SWT.NONE);
        GridLayout gl_fixItTitleComposite = new GridLayout(2, false);
        gl_fixItTitleComposite.marginTop = 0;
        gl_fixItTitleComposite.marginBottom = 0;
        fixItTitleComposite.setLayout(gl_fixItTitleComposite);
        fixItTitleComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        fixItTitle = new Label(fixItTitleComposite, SWT.WRAP);
        fixItTitle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        fixItTitle.setFont(UIUtils.getFontTitle3WithStyle(fixItTitle, SWT.BOLD));

        // The close button calls only closeAction, which runs onCloseAction; no pane switch
        // happens here.
        UIUtils.createCloseButtonLabel(fixItTitleComposite, new GridData(SWT.RIGHT, SWT.TOP, false, false), this::closeAction);

        // Add an icon and label describing what automatic/manual update is supported
        Composite autoFixDescriptionComposite = new Composite(fixItTitleComposite, SWT.NONE);
        GridData autoFixDescriptionCompositeData = new GridData(SWT.FILL, SWT.FILL, true, false);
        autoFixDescriptionCompositeData.horizontalSpan = 2;
        autoFixDescriptionComposite.setLayoutData(autoFixDescriptionCompositeData);
        GridLayout autoFixDescriptionCompositeLayout = new GridLayout(2, false);
        autoFixDescriptionCompositeLayout.marginTop = 2;
        autoFixDescriptionCompositeLayout.marginBottom = 0;
        autoFixDescriptionCompositeLayout.marginWidth = 0;
        autoFixDescriptionComposite.setLayout(autoFixDescriptionCompositeLayout);

        autoFixDescriptionIconLabel = new Label(autoFixDescriptionComposite, SWT.NONE);
        autoFixDescriptionIconLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        autoFixDescriptionTextLabel = new StyledText(autoFixDescriptionComposite, SWT.WRAP);
        autoFixDescriptionTextLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        autoFixDescriptionTextLabel.setEditable(false);
        autoFixDescriptionTextLabel.setCaret(null);

        createHorizontalSeparator(fixItPopoverComposite, 1);

        // Same scrolling setup as the details pane, so that long tab contents scroll inside the
        // fix-it page.
        ScrolledComposite fixItScrolledComposite = new ScrolledComposite(fixItPopoverComposite, SWT.V_SCROLL);
        fixItScrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        fixItScrolledComposite.setLayout(new GridLayout(1, false));
        fixItScrolledComposite.setExpandHorizontal(true);
        fixItScrolledComposite.setExpandVertical(true);
        fixItScrolledContentComposite = new Composite(fixItScrolledComposite, SWT.NONE);
        fixItScrolledContentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        fixItScrolledContentComposite.setLayout(new GridLayout(1, false));
        fixItScrolledContentComposite.setBackground(getBackground());

        fixItScrolledComposite.setContent(fixItScrolledContentComposite);
        UIUtils.addScrollPaintListener(fixItScrolledComposite, fixItScrolledContentComposite);

        /**
         * Add the new package dropdown.
         */
        Composite newPackageComposite = new Composite(fixItScrolledContentComposite, SWT.NONE);
        // Four columns: "replace with" label, version dropdown, hint icon and
        // known-vulnerabilities label.
        newPackageComposite.setLayout(new GridLayout(4, false));
        newPackageComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
        newPackageComposite.setBackground(getBackground());

        Label replaceWithLabel = new Label(newPackageComposite, SWT.TRANSPARENT);
        replaceWithLabel.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));
        replaceWithLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        replaceWithLabel.setFont(UIUtils.getFontWithStyle(replaceWithLabel, SWT.BOLD));
        replaceWithLabel.setText(Messages.getMessage("IssueDetailComponentFixItReplaceWith"));

        packageDropdown = new Combo(newPackageComposite, SWT.READ_ONLY);
        GridData data = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        data.verticalIndent = NEW_PACKAGE_DROPDOWN_VERTICAL_INDENT;
        packageDropdown.setLayoutData(data);

        // Created with an empty tooltip and hidden. setSelectedPackageInformation later fills the
        // tooltip and shows it.
        selectedPackageHintIcon = UIUtils.createHintIcon(newPackageComposite, "");
        selectedPackageHintIcon.setBackground(getBackground());
        selectedPackageHintIcon.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        selectedPackageHintIcon.setVisible(false);

        selectedPackageKnownVulnerabilitiesLabel = new Label(newPackageComposite, SWT.TRANSPARENT);
        selectedPackageKnownVulnerabilitiesLabel.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));
        selectedPackageKnownVulnerabilitiesLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        selectedPackageKnownVulnerabilitiesLabel.setVisible(false);

    }

    /**
     * A null model yields only the empty-state label; otherwise the full stack is built.
     * requestLayout then makes the parent size the new children.
     */
    @Override
    public void setModel(Component model) {
        // Pass this to construct if not null, and set the empty text otherwise
        if (model == null) {
            constructEmptyPane();
        } else {
            construct(model);
        }
        requestLayout();
    }

    public void setComponentTitleText(String componentTitleText) {
        issueDetailsTitle.setText(componentTitleText);
    }

    public void setIssueCountLabelText(String issueCountLabelText) {
        issueCountLabel.setText(issueCountLabelText);
    }

    /**
     * Builds the count row, choosing the column count from the widgets it will add. For -1 (count
     * unknown) it uses 4 columns: label showing "?", info icon, dependency-tree link and hint
     * icon. For any other count it uses 3, with no info icon.
     */
    public void setOccurrencesCountLabelText(int occurrencesCount) {
        int numColumns = 0;

        if (occurrencesCount == -1) {
            numColumns += 2;
        } else {
            numColumns ++;
        }
        numColumns += 2;

        final GridLayout occurrencesCountLayout = new GridLayout(numColumns, false);
        occurrencesCountLayout.horizontalSpacing = CONTENT_INDENT;
        occurrencesCountComposite.setLayout(occurrencesCountLayout);

        // The label text is the localized occurrences message formatted with either "?" or the
        // count.
        final Label occurrencesCountLabel = new Label(occurrencesCountComposite, SWT.NONE);
        occurrencesCountLabel.setBackground(getBackground());
        occurrencesCountLabel.setFont(UIUtils.getFontWithStyle(occurrencesCountLabel, SWT.BOLD));
        if (occurrencesCount == -1) {
            occurrencesCountLabel.setText(MessageFormat.format(Messages.getMessage("IssuesDetailComponentOccurrencesLabelText"), "?"));
            final Label occurrencesInfoIconLabel = new Label(occurrencesCountComposite, SWT.NONE);
            occurrencesInfoIconLabel.setImage(UIUtils.getInfoAlertIcon());
            occurrencesInfoIconLabel.setToolTipText(Messages.getMessage("IssueDetailComponentBlackDuckOccurrencesInfoIconTooltip"));
            occurrencesInfoIconLabel.setBackground(getBackground());
        } else {
            occurrencesCountLabel.setText(MessageFormat.format(Messages.getMessage("IssuesDetailComponentOccurrencesLabelText"), occurrencesCount));
        }

        final org.eclipse.swt.widgets.Link dependencyTreeLink = new org.eclipse.swt.widgets.Link(occurrencesCountComposite, SWT.NONE);
        dependencyTreeLink.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
        dependencyTreeLink.setBackground(getBackground());

        dependencyTreeLink.setText("<a>" + Messages.getMessage("IssueDetailsComponentOpenDependencyTreeText") + "</a>");
        // onOpenDependencyTreeClicked is read at click time, so a callback set after this row was
        // built still applies.
        dependencyTreeLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onOpenDependencyTreeClicked.run();
            }
        });

        final Label occurrencesHelpIconLabel = UIUtils.createHintIcon(occurrencesCountComposite,
                        Messages.getMessage("IssueDetailsComponentOpenDependencyTreeTooltipText"));
        occurrencesHelpIconLabel.setBackground(getBackground());
    }

    /**
     * Appends one occurrence row. Its column count must match the widgets added below: the name
     * text, plus one for a direct or transitive icon, one for the editor icon, and one for the
     * fix-it group. Example: a direct reference with the editor icon and a fix-it tooltip gives 1
     * + 1 + 1 + 1 = 4 columns.
     */
    public void addOccurrence(final ComponentOccurrence componentOccurrence,
                              final boolean isAutoUpdateAvailable,
                              final Runnable onFixItButtonClicked,
                              final boolean showOpenInEditorIcon,
                              final String fixItHintIconTooltip,
                              final String openInEditorToolTip) {
        final Composite occurrenceComposite = new Composite(occurrencesListComposite, SWT.NONE);
        int numColumns = 1;

        if (componentOccurrence.getReferenceStyle() == ReferenceStyle.Direct ||
            componentOccurrence.getReferenceStyle() == ReferenceStyle.Transitive){
            numColumns++;
        }

        if (showOpenInEditorIcon) {
            numColumns++;
        }

        // A null fixItHintIconTooltip leaves out the fix-it column. The same condition guards the
        // creation of the fix-it group below, so the column count and the widgets stay in step.
        if (onFixAndRescanButtonClicked != null && fixItHintIconTooltip != null) {
            numColumns++;
        }

        final GridLayout occurrenceCompositeGridLayout = new GridLayout(numColumns, false);
        occurrenceCompositeGridLayout.marginWidth = 0;
        occurrenceCompositeGridLayout.marginHeight = 0;

        final GridData occurrenceCompositeGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);

        occurrenceComposite.setLayout(occurrenceCompositeGridLayout);
        occurrenceComposite.setLayoutData(occurrenceCompositeGridData);
        occurrenceComposite.setBackground(getBackground());

        final StyledText occurrenceNameStyledText = new StyledText(occurrenceComposite, SWT.READ_ONLY);
        occurrenceNameStyledText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        occurrenceNameStyledText.setCaret(null);

        StyledTextContentBuilder occurrenceNameStyledTextBuilder = StyledTextContentBuilder.newBuilder();

        // With a root parent the text reads "root > name" at level 1, and "root > ... > name" at
        // deeper levels, where the middle levels are elided.
        if (componentOccurrence.getRootParentNameAndVersion() != null) {
            occurrenceNameStyledTextBuilder.addUnstyledText(componentOccurrence.getRootParentNameAndVersion());
            if (componentOccurrence.getRootParentLevel() == 1) {
                occurrenceNameStyledTextBuilder.addUnstyledText(" > ");
            } else {
                occurrenceNameStyledTextBuilder.addUnstyledText(" > ... > ");
            }
        }

        // Only the occurrence's own name and version are bold and highlighted; the root prefix
        // stays plain.
        occurrenceNameStyledTextBuilder.addSimpleStyledText(occurrenceComposite, componentOccurrence.getNameAndVersion(), StyleFlags.Bold, StyleFlags.Highlight);

        occurrenceNameStyledTextBuilder.apply(occurrenceNameStyledText);

        // Direct and transitive references each get their icon and tooltip. Any other reference
        // style adds no icon, which matches the column count computed above.
        if (componentOccurrence.getReferenceStyle() == ReferenceStyle.Direct) {
            final Label directIconLabel = new Label(occurrenceComposite, SWT.NONE);
            directIconLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
            directIconLabel.setImage(UIUtils.BLACK_DUCK_MAIN_DIRECT_DEPENDENCY);
            directIconLabel.setToolTipText(Messages.getMessage("IssueDetailComponentDirectTooltip"));
        } else if (componentOccurrence.getReferenceStyle() == ReferenceStyle.Transitive) {
            final Label transitiveIconLabel = new Label(occurrenceComposite, SWT.NONE);
            transitiveIconLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
            transitiveIconLabel.setImage(UIUtils.BLACK_DUCK_MAIN_TRANSITIVE_DEPENDENCY);
            transitiveIconLabel.setToolTipText(Messages.getMessage("IssueDetailComponentTransitiveTooltip"));
        }

        if (showOpenInEditorIcon) {
            Label openInEditor = new Label(occurrenceComposite, SWT.PUSH);

            GridData openInEditorGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
            openInEditorGridData.horizontalIndent = 3;

            openInEditor.setLayoutData(openInEditorGridData);
            openInEditor.setBackground(getBackground());

            // With a file path the icon is clickable with a hand cursor, and mouse-up sends the
            // path and line number to onOpenFileLocation. Without one, a disabled icon is shown
            // with no listener.
            if (StringUtils.isNotEmpty(componentOccurrence.getFilePath())) {
                openInEditor.setImage(ImageUtils.getImage(ImageKey.EDIT_ICON));
                openInEditor.setCursor(new Cursor(getDisplay(), SWT.CURSOR_HAND));
                openInEditor.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseUp(MouseEvent event) {
                        onOpenFileLocation.accept(componentOccurrence.getFilePath(), componentOccurrence.getLineNumber());
                    }
                });
            } else {
                openInEditor.setImage(UIUtils.EDIT_ICON_DISABLED);
            }
            openInEditor.setToolTipText(openInEditorToolTip);
        }

        // Top and bottom margins are zeroed and the layout is set again before the fix-it group is
        // added.
        if (onFixAndRescanButtonClicked != null && fixItHintIconTooltip != null) {
            occurrenceCompositeGridLayout.marginBottom = 0;
            occurrenceCompositeGridLayout.marginTop = 0;
            occurrenceComposite.setLayout(occurrenceCompositeGridLayout);

            final Composite fixItComposite = new Composite(occurrenceComposite, SWT.NONE);
            fixItComposite.setBackground(getBackground());

            final GridLayout fixItCompositeGridLayout = new GridLayout(2, false);

            fixItCompositeGridLayout.marginWidth = 0;

            // On macOS the group uses negative margin and spacing; other platforms get 3 px
            // margins and 1 px spacing.
            if (SystemUtils.IS_OS_MAC_OSX) {
                fixItCompositeGridLayout.marginHeight = -2;
                fixItCompositeGridLayout.horizontalSpacing = -3;
            } else {
                fixItCompositeGridLayout.marginHeight = 3;
                fixItCompositeGridLayout.horizontalSpacing = 1;
            }

            fixItComposite.setLayout(fixItCompositeGridLayout);
            fixItComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));

            final Button fixItButton = new Button(fixItComposite, SWT.NONE);
            final GridData fixItButtonGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
            fixItButton.setLayoutData(fixItButtonGridData);
            fixItButton.setText(Messages.getMessage("IssueDetailComponentFixIt"));

            // The button icon marks whether the fix can be applied automatically or needs user
            // action.
            if (isAutoUpdateAvailable) {
                fixItButton.setImage(UIUtils.AUTOMATIC_ICON_LIGHT_THEME);
            } else {
                fixItButton.setImage(UIUtils.USER_ACTIVITY_ORANGE_ICON);
            }

            // The Runnable passed in for this row is captured, so each row can trigger its own
            // fix-it flow.
            fixItButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    onFixItButtonClicked.run();
                }
            });

            final Label hintIcon = UIUtils.createHintIcon(fixItComposite, fixItHintIconTooltip);
            hintIcon.setBackground(getBackground());
            final GridData hintIconGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
            hintIconGridData.horizontalIndent = 5;
            hintIcon.setLayoutData(hintIconGridData);
        }
    }

    /**
     * The first call (count 0) reveals the vulnerability block by making it visible and clearing
     * exclude, so the grid gives it space. The count is incremented after the item is added, so it
     * equals the next item's index.
     */
    public void addComponentVulnerability(String impact, String type, String description, ArrayList<Link> links) {
        if (bdSecurityVulnCount <= 0) {
            bdSecurityVulnComposite.setVisible(true);
            ((GridData)bdSecurityVulnComposite.getLayoutData()).exclude = false;
        }
        createExpandItem(vulnerabilityBar, type, description, impact, links, bdSecurityVulnCount);
        bdSecurityVulnCount++;
    }

    /**
     * Same reveal-on-first-item logic as addComponentVulnerability, applied to the policy block
     * and policyBar.
     */
    public void addPolicyViolation(String impact, String type, String description, ArrayList<Link> links) {
        if (bdPolicyViolationCount <= 0) {
            bdPolicyViolationsComposite.setVisible(true);
            ((GridData)bdPolicyViolationsComposite.getLayoutData()).exclude = false;
        }
        createExpandItem(policyBar, type, description, impact, links, bdPolicyViolationCount);
        bdPolicyViolationCount++;
    }

    public void setComponentVulnerabilityLabelText(String issueDetailComponentBlackDuckSecurityVuln) {
        bdSecurityVulnLabel.setText(issueDetailComponentBlackDuckSecurityVuln);
    }

    public void setPolicyViolationsLabelText(String issueDetailComponentBlackDuckPolicyVuln) {
        bdPolicyViolationsLabel.setText(issueDetailComponentBlackDuckPolicyVuln);
    }

    /**
     * Replaces the link callback. Existing links pick it up too, because their listeners read the
     * field when clicked.
     */
    public void setComponentLinkAction(Consumer<URL> url) {
        onCveLinkSelected = url;
    }

    /**
     * Appends a new info component at the end of the details contents, after the last separator,
     * indented 10 px from it.
     */
    public void setIssueDetailsInfoText(final IssueDetailsInfo info) {
        issueDetailsInfoComponent = new IssueDetailsInfoComponent(issueDetailsContents, SWT.NONE, info, getBackground());
        GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        data.verticalIndent = ISSUE_DETAILS_INFO_VERTICAL_INDENT;
        issueDetailsInfoComponent.setLayoutData(data);
    }

    /**
     * Requires setIssueDetailsInfoText to have created the info component first.
     */
    public void setOnInstalledVersionClicked(final Runnable onInstalledVersionClicked) {
        issueDetailsInfoComponent.setOnInstalledVersionClicked(onInstalledVersionClicked);
    }

    /**
     * Switches the stack to the fix-it page through Threading.runOnMainThread, since SWT widgets
     * must be changed on their display thread. The lambda returns null only to satisfy the
     * callback's return type. An ExecutionException is logged, not rethrown.
     */
    public void showFixItPopover() {
        try {
            Threading.runOnMainThread(ignored -> {
                stackLayout.topControl = fixItPopoverComposite;
                detailsPopoverStack.layout();
    
                return null;
            });
        } catch (ExecutionException e) {
            logger.error("Failed to show popover", e);
        }
    }
    
    /**
     * Mirror of showFixItPopover: puts the scrolled details pane back on top.
     */
    public void showDetailsView() {
        try {
            Threading.runOnMainThread(ignored -> {
                stackLayout.topControl = issueDetailsScrolled;
                detailsPopoverStack.layout();
                return null;
            });
        } catch (ExecutionException e) {
            logger.error("Failed to show issue details", e);
        }
    }

    public void setOnCloseButtonAction(Runnable onCloseButtonAction) {
        this.onCloseAction = onCloseButtonAction;
    }

    /**
     * requestLayout lets a longer title rewrap in the title row.
     */
    public void setFixItTitle(String title) {
        fixItTitle.setText(title);
        fixItTitle.requestLayout();
    }

    /**
     * Uses the same automatic and user-activity icons as the per-occurrence fix-it buttons.
     */
    public void setAutoFixSupportedIcon(boolean autoUpdateAvailable) {
        if (autoUpdateAvailable) {
            autoFixDescriptionIconLabel.setImage(UIUtils.AUTOMATIC_ICON_LIGHT_THEME);
        } else {
            autoFixDescriptionIconLabel.setImage(UIUtils.USER_ACTIVITY_ORANGE_ICON);
        }
        autoFixDescriptionIconLabel.requestLayout();
    }

    /**
     * The text is drawn in the success colour when automatic update is available, and in the
     * warning colour otherwise.
     */
    public void setAutoFixSupportedText(String autoFixSupportedText, boolean isAutoUpdateAvailable) {
        autoFixDescriptionTextLabel.setText(autoFixSupportedText);
        if (isAutoUpdateAvailable){
            autoFixDescriptionTextLabel.setForeground(UIUtils.getSuccessColor(autoFixDescriptionTextLabel));
        } else {
            autoFixDescriptionTextLabel.setForeground(UIUtils.getWarningColor(autoFixDescriptionTextLabel));
        }
    }

    /**
     * Fills the dropdown. With a suggested upgrade it adds "name version" plus the suggested
     * marker, then a latest item if a latest version exists, and defaults selectedVersion to the
     * suggested version. Without a suggested upgrade it shows one disabled "no options" item.
     */
    public void setRemediationOptions(final String newPackageName, final ComponentOccurrence componentOccurrence) {
        if (componentOccurrence.getSuggestedUpgrade() != null) {
            packageDropdown.add(newPackageName + " " + componentOccurrence.getSuggestedUpgrade().getVersion() + " " + Messages.getMessage("IssueDetailComponentFixItSuggested"));

            if (componentOccurrence.getLatestVersion() != null) {
                packageDropdown.add(newPackageName + " " + componentOccurrence.getLatestVersion().getVersion() + " " + Messages.getMessage("IssueDetailComponentFixItLatest"));
            }

            selectedVersion = componentOccurrence.getSuggestedUpgrade().getVersion();

            packageDropdown.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    Combo cb = (Combo)e.getSource();
                    int idx = cb.getSelectionIndex();
                    // Any item without the suggested marker is the latest item. That item exists
                    // only when a latest version was present, so the latest lookup in the else
                    // branch is reached only then.
                    if (cb.getItem(idx).contains(Messages.getMessage("IssueDetailComponentFixItSuggested"))) {
                        selectedVersion = componentOccurrence.getSuggestedUpgrade().getVersion();
                    } else {
                        selectedVersion = componentOccurrence.getLatestVersion().getVersion();
                    }

                    // Every selection, including one forced by selectRemediationOption, reports
                    // the resolved version to onPackageChanged.
                    onPackageChanged.accept(selectedVersion);
                }
            });
        } else {
            packageDropdown.add(Messages.getMessage("IssueDetailComponentFixItNoOptionsAvailable"));
            packageDropdown.setEnabled(false);
        }

        // Item 0 is the suggested option, or the "no options" text. selectedVersion was set to
        // match it above, so no listener call is needed here.
        packageDropdown.select(0);
        // The width hint is set after the items are added, so the combo fits its longest item plus
        // 5 px.
        GridData gridData = (GridData)packageDropdown.getLayoutData();
        // Add a little padding to the computed width
        gridData.widthHint = packageDropdown.computeSize(SWT.DEFAULT, SWT.DEFAULT).x + 5;
        packageDropdown.requestLayout();
    }

    /**
     * Shows the hint icon and the vulnerability count for the chosen version. A count of 0 gets
     * the success colour and any other count the alert colour. Exactly 1 uses the singular message
     * and other values the formatted plural: 0 gives success colour with the plural text, 3 gives
     * alert colour with the plural text formatted with 3.
     */
    public void setSelectedPackageInformation(int knownVulnerabilities, String hintIconToolTipText) {
        selectedPackageHintIcon.setVisible(true);
        selectedPackageHintIcon.setToolTipText(hintIconToolTipText);
        selectedPackageHintIcon.requestLayout();

        selectedPackageKnownVulnerabilitiesLabel.setVisible(true);
        selectedPackageKnownVulnerabilitiesLabel
            .setForeground((knownVulnerabilities == 0) ? UIUtils.getSuccessColor(selectedPackageKnownVulnerabilitiesLabel.getParent())
                : UIUtils.getAlertColor(selectedPackageKnownVulnerabilitiesLabel.getParent()));
        selectedPackageKnownVulnerabilitiesLabel
            .setText((knownVulnerabilities == 1) ? Messages.getMessage("IssueDetailComponentKnownVulnerability")
                : MessageFormat.format(Messages.getMessage("IssueDetailComponentKnownVulnerabilities"), knownVulnerabilities));
        selectedPackageKnownVulnerabilitiesLabel.requestLayout();
    }

    /**
     * Indexes from -1 up to the last item are accepted and others are ignored. After selecting,
     * the selection listener is fired by hand so that selectedVersion and onPackageChanged update
     * as they would on a user pick.
     */
    public void selectRemediationOption(int index) {
        if (index >= -1 && index < packageDropdown.getItemCount()) {
            packageDropdown.select(index);
            packageDropdown.notifyListeners(SWT.Selection, new Event());
        }
    }

    /**
     * Rebuilds the fix-it tabs. Both tab items share one base composite whose StackLayout shows
     * the automatic or the manual content. The Automatic tab exists only when autoUpdateAvailable
     * is true, so tab index 0 is Automatic in that case and Manual otherwise.
     */
    public void setTabs(boolean autoUpdateAvailable) {
        // Disposing the old folder removes its tabs and composites, so repeated calls replace the
        // tabs instead of adding to them.
        if (tabFolder != null) {
            tabFolder.dispose();
        }
        tabFolder = new CTabFolder(fixItScrolledContentComposite, SWT.BORDER);
        tabFolder.setLayout(new GridLayout(1, false));
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // Create base composite for tab elements
        final Composite tabFolderBaseComposite = new Composite(tabFolder, SWT.NONE);
        tabFolderBaseComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // The stack, not the CTabFolder, decides which content shows, because both tab items point
        // at the same control.
        this.tabFolderStackLayout = new StackLayout();
        this.tabFolderStackLayout.marginHeight = 0;
        this.tabFolderStackLayout.marginWidth = 0;
        tabFolderBaseComposite.setLayout(this.tabFolderStackLayout);

        // Create composites for tab contents
        automaticTabComposite = new Composite(tabFolderBaseComposite, SWT.NONE);
        // Nineteen equal columns split the tab as left 12, separator 1 and right 6, which adds up
        // to 19.
        automaticTabComposite.setLayout(new GridLayout(19, true));
        automaticTabComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        automaticTabComposite.setBackground(getBackground());

        // Only in this case is the Automatic tab created and the automatic composite filled with
        // guidance, the button and the feedback area.
        if (autoUpdateAvailable) {
            // Create Automatic tab elements
            CTabItem tabItemAutomatic = new CTabItem(tabFolder, SWT.NONE);
            tabItemAutomatic.setText(Messages.getMessage("IssueDetailsComponentFixItTabNameAutomatic"));

            Composite automaticTabLeftComposite = new Composite(automaticTabComposite, SWT.NONE);
            automaticTabLeftComposite.setLayout(new GridLayout(2, false));
            automaticTabLeftComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 12, 1));
            automaticTabLeftComposite.setBackground(getBackground());

            createVerticalSeparator(automaticTabComposite, 1);

            Composite automaticTabRightComposite = new Composite(automaticTabComposite, SWT.NONE);
            automaticTabRightComposite.setLayout(new GridLayout(1, false));
            automaticTabRightComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 6, 1));
            automaticTabRightComposite.setBackground(getBackground());

            fixAndRescanButton = new Button(automaticTabRightComposite, SWT.NONE);
            fixAndRescanButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
            fixAndRescanButton.setText(Messages.getMessage("IssueDetailsComponentFixItAutomaticButton"));

            automaticFeedbackStateComposite = addFeedbackStateComposite(automaticTabRightComposite);

            fixAndRescanButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Sends the version currently held in selectedVersion, then disables the
                    // button and shows a spinner with the in-progress text in the feedback area.
                    onFixAndRescanButtonClicked.accept(selectedVersion);
                    fixAndRescanButton.setEnabled(false);
                    addUpdatingConfigurationText(
                        automaticFeedbackStateComposite, 
                        Messages.getMessage("IssueDetailsComponentFixItAutomaticUpdateSpinnerText")
                    );
                    automaticTabRightComposite.requestLayout();
                }
            });

            // Guidance is filled after the right side is built. Each side is its own composite, so
            // the order does not affect placement.
            setAutomaticTabGuidance(automaticTabLeftComposite);

            tabItemAutomatic.setControl(tabFolderBaseComposite);
        }

        // Create Manual tab elements
        CTabItem tabItemManual = new CTabItem(tabFolder, SWT.NONE);
        tabItemManual.setText(Messages.getMessage("IssueDetailsComponentFixItTabNameManual"));

        // The manual content is a sibling of the automatic content under the shared base
        // composite, using the same 12/1/6 split.
        manualTabComposite = new Composite(tabFolderBaseComposite, SWT.NONE);
        manualTabComposite.setLayout(new GridLayout(19, true));
        manualTabComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        manualTabComposite.setBackground(getBackground());

        manualTabLeftComposite = new Composite(manualTabComposite, SWT.NONE);
        manualTabLeftComposite.setLayout(new GridLayout(1, false));
        manualTabLeftComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 12, 1));
        manualTabLeftComposite.setBackground(getBackground());

        createVerticalSeparator(manualTabComposite, 1);

        Composite manualTabRightComposite = new Composite(manualTabComposite, SWT.NONE);
        manualTabRightComposite.setLayout(new GridLayout(1, false));
        manualTabRightComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 6, 1));
        manualTabRightComposite.setBackground(getBackground());

        final Button rescanButton = new Button(manualTabRightComposite, SWT.NONE);
        rescanButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
        rescanButton.setText(Messages.getMessage("IssueDetailsComponentFixItManualButton"));
        // The rescan button runs onRescanButtonAction, disables itself and appends a feedback area
        // with the rescanning message.
        rescanButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onRescanButtonAction.run();
                rescanButton.setEnabled(false);
                createFeedbackStateManual(manualTabRightComposite);
            }
        });

        tabItemManual.setControl(tabFolderBaseComposite);

        // Add a listener for what happens when a tab is selected
        SelectionListener tabFolderSelectionListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                CTabItem tab = (CTabItem) e.item;
                // The manual tab shows the manual composite; any other tab, which can only be
                // Automatic, shows the automatic composite.
                if (tab.equals(tabItemManual)) {
                    tabFolderStackLayout.topControl = manualTabComposite;
                } else {
                    tabFolderStackLayout.topControl = automaticTabComposite;
                }

                tabFolderBaseComposite.layout();
            }
        };

        tabFolder.addSelectionListener(tabFolderSelectionListener);

        // topControl is chosen to match the tab selected just below, the first tab in either case.
        if (autoUpdateAvailable) {
            tabFolderStackLayout.topControl = automaticTabComposite;
        } else {
            tabFolderStackLayout.topControl = manualTabComposite;
        }

        tabFolder.setSelection(0);

        tabFolder.requestLayout();
        // Packing sizes the folder to its current content, so it does not keep the size of a
        // previous build.
        tabFolder.pack();
    }

    /**
     * Each call adds a new feedback area under the right-hand column.
     */
    private void createFeedbackStateManual(Composite manualTabRightComposite) {
        final Composite feedbackStateComposite = addFeedbackStateComposite(manualTabRightComposite);
        addRescannigText(feedbackStateComposite);
        manualTabRightComposite.requestLayout();
    }

    /**
     * Adds an alert row to the manual tab's left side only when automatic update is unavailable
     * and a non-empty reason is given. The row is appended, so calling this before or after
     * setManualTabGuidance decides whether it sits above or below the guidance.
     */
    public void handleManualTabAutoUpdateMessage(boolean isAutoUpdateAvailable, String autoUpdateNotAvailableReason) {
        if (!isAutoUpdateAvailable && !StringUtils.isEmpty(autoUpdateNotAvailableReason)) {
            final Composite manualTabTopComposite = new Composite(manualTabLeftComposite, SWT.NONE);
            manualTabTopComposite.setLayout(new GridLayout(2, false));
            manualTabTopComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
            manualTabTopComposite.setBackground(getBackground());

            final Label autoUpdateNotAvailableIcon = new Label(manualTabTopComposite, SWT.NONE);
            autoUpdateNotAvailableIcon.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, true));
            autoUpdateNotAvailableIcon.setImage(UIUtils.ERROR_ALERT_ICON);

            final Label autoUpdateNotAvailableText = new Label(manualTabTopComposite, SWT.WRAP);
            autoUpdateNotAvailableText.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, true));
            autoUpdateNotAvailableText.setForeground(UIUtils.getAlertColor(manualTabTopComposite));
            autoUpdateNotAvailableText.setText(autoUpdateNotAvailableReason);
        }
    }

    /**
     * One bulleted StyledText per guidance string, after a header row. Each string is parsed as a
     * markdown line into plain text chunks and link chunks. Needs setTabs to have created
     * manualTabLeftComposite.
     */
    public void setManualTabGuidance(final List<String> manualUpdateGuidance) {
        createTabGuidanceComposite(manualTabLeftComposite, Messages.getMessage("IssueDetailsComponentFixItManualRemediationLabel"));

        final StyleRange style = new StyleRange();
        // The 15 px glyph width reserves horizontal room for the bullet at the start of each
        // guidance line.
        style.metrics = new GlyphMetrics(0, 0, 15);

        for (String s: manualUpdateGuidance) {
            final StyledText tabGuidance = new StyledText(manualTabLeftComposite, SWT.READ_ONLY | SWT.WRAP);
            tabGuidance.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
            
            final StyledTextContentBuilder styledTextContentBuilder = StyledTextContentBuilder.newBuilder();
            
            MarkdownTextLine line = MarkdownTextLine.Builder.newInstance().parseText(s).build();
            for (final MarkdownTextLine.TextData textChunk : line.getLineDataList()) {
                if (textChunk.isLink()) {
                    if (textChunk.isValidUrl()) {
                        styledTextContentBuilder.addLink(textChunk.getContent(), textChunk.getLinkIdentifier(), link -> onUrlLinkClickedAction.accept(link));
                    }
                    else {
                        styledTextContentBuilder.addLink(textChunk.getContent(), textChunk.getLinkIdentifier(), link -> onOpenFileLocation.accept(link, 1));
                    }
                }
                else {
                    styledTextContentBuilder.addUnstyledText(textChunk.getContent());
                }
            }
            tabGuidance.setCaret(null);
            styledTextContentBuilder.apply(tabGuidance);
            tabGuidance.setLineBullet(0, 1, new Bullet(style));
        }

        manualTabLeftComposite.requestLayout();
        manualTabLeftComposite.pack();
    }

    /**
     * Fills the automatic tab's two-column left side. A header row and each guidance line span
     * both columns, except the last line, which shares a row with a hint icon.
     */
    private void setAutomaticTabGuidance(Composite automaticTabLeftComposite) {
        createTabGuidanceComposite(automaticTabLeftComposite, Messages.getMessage("IssueDetailsComponentFixItAutomaticRemediationLabel"));

        // Splitting on an optional carriage return handles both line-ending styles. With a single
        // line the loop adds nothing, and only the last-line-plus-icon row appears.
        final String[] textList = Messages.getMessage("IssueDetailsComponentFixItAutomaticRemediationContent").split("\\r?\\n");
        final StyleRange style = new StyleRange();
        style.metrics = new GlyphMetrics(0, 0, 15);

        // The last line gets four trailing spaces as a gap before the hint icon placed after it.
        final String lastLineText = textList[textList.length - 1] + "    ";
        for (int i = 0; i < textList.length - 1; i++){
            final StyledText tabGuidance = new StyledText(automaticTabLeftComposite, SWT.READ_ONLY | SWT.WRAP);
            tabGuidance.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
            tabGuidance.setText(textList[i]);
            tabGuidance.setLineBullet(0, 1, new Bullet(style));
            tabGuidance.setCaret(null);
        }

        // Text/icon combination on one line
        final StyledText tabGuidanceLastLine = new StyledText(automaticTabLeftComposite, SWT.READ_ONLY);
        // This StyledText does not wrap and does not grab width, so it takes the first column and
        // the icon takes the second column of the same row.
        tabGuidanceLastLine.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        tabGuidanceLastLine.setText(lastLineText);
        tabGuidanceLastLine.setLineBullet(0, 1, new Bullet(style));
        tabGuidanceLastLine.setCaret(null);
        tabGuidanceLastLine.requestLayout();

        final Label helpIcon = UIUtils.createHintIcon(automaticTabLeftComposite, SWT.TRANSPARENT, Messages.getMessage("IssueDetailsComponentFixItAutomaticHintText"));
        helpIcon.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));
        helpIcon.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        automaticTabLeftComposite.requestLayout();
        automaticTabLeftComposite.pack();
    }

    /**
     * Header row with an info icon and a bold label. It spans two columns so that it sits above
     * the guidance lines in either tab's left side.
     */
    private void createTabGuidanceComposite(Composite tabComposite, String remediationLabelText) {
        final Composite tabGuidanceTopComposite = new Composite(tabComposite, SWT.NONE);
        tabGuidanceTopComposite.setLayout(new GridLayout(2, false));
        tabGuidanceTopComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        tabGuidanceTopComposite.setBackground(getBackground());

        final Label tabGuidanceIcon = new Label(tabGuidanceTopComposite, SWT.TRANSPARENT);
        tabGuidanceIcon.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));
        tabGuidanceIcon.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        tabGuidanceIcon.setImage(UIUtils.getMessageInfoIcon());

        final Label tabGuidanceText = new Label(tabGuidanceTopComposite, SWT.TRANSPARENT | SWT.WRAP);
        tabGuidanceText.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));
        tabGuidanceText.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
        tabGuidanceText.setFont(UIUtils.getFontWithStyle(tabGuidanceText, SWT.BOLD));
        tabGuidanceText.setText(remediationLabelText);
    }

    public void setOnRescanButtonClicked(final Runnable onRescanButtonAction) {
        this.onRescanButtonAction = onRescanButtonAction;
    }

    public void setOnScanStatusClicked(final Runnable onScanStatusClicked) {
        this.onScanStatusClicked = onScanStatusClicked;
    }

    public void setOnFixAndRescanButtonClicked(final Consumer<String> onFixAndRescanButtonClicked) {
        this.onFixAndRescanButtonClicked = onFixAndRescanButtonClicked;
    }

    /**
     * Ends the automatic update flow. It requires a spinner created by
     * addUpdatingConfigurationText, so it must follow the fix-and-rescan click or an in-progress
     * state.
     */
    public void handleUpgradeStatus(final boolean upgradeSuccessful, final String cannotUpdateMessage) {
        // The spinner is stopped and excluded from layout before it is disposed.
        updatingConfigurationProgressSpinner.stop();
        updatingConfigurationProgressSpinner.setVisible(false);
        ((GridData)updatingConfigurationProgressSpinner.getLayoutData()).exclude = true;

        updatingConfigurationProgressSpinner.dispose();

        // On failure every child of the feedback area is disposed, including the old status text.
        // Then a full-width alert line with the message and an explanation line are added.
        if (!upgradeSuccessful) {
            for (Control c : automaticFeedbackStateComposite.getChildren()) {
                c.dispose();
            }

            final StyledText errorMessage = new StyledText(automaticFeedbackStateComposite, SWT.READ_ONLY | SWT.WRAP);
            GridData errorMessageGridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
            errorMessageGridData.horizontalSpan = 2;
            errorMessage.setLayoutData(errorMessageGridData);
            errorMessage.setCaret(null);

            StyledTextContentBuilder.newBuilder()
                    .addImage(UIUtils.ERROR_ALERT_ICON_SMALL, "alertIconIdentifier", SWT.DEFAULT)
                    .addColouredText(cannotUpdateMessage, UIUtils.getAlertColor(automaticFeedbackStateComposite))
                    .apply(errorMessage);

            final StyledText unableToAutoFixText = new StyledText(automaticFeedbackStateComposite, SWT.READ_ONLY | SWT.WRAP);
            unableToAutoFixText.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
            unableToAutoFixText.setText(Messages.getMessage("IssueDetailsComponentFixItAutomaticErrorText"));
            unableToAutoFixText.setCaret(null);

        } else {
            // On success the existing status text is reused, now holding a check icon with the
            // success message. It spans both columns because the spinner beside it is gone. The
            // rescanning and undo lines follow.
            StyledTextContentBuilder.newBuilder()
                .addImage(ImageUtils.getImage(ImageKey.CHECK_ICON_SMALL), "checkIconIdentifier", SWT.DEFAULT)
                .addColouredText(Messages.getMessage("IssueDetailsComponentFixItAutomaticUpdatedText"), UIUtils.getSuccessColor(automaticFeedbackStateComposite))
                .apply(updatingConfigurationFileStyledText);
            ((GridData)updatingConfigurationFileStyledText.getLayoutData()).horizontalSpan = 2;

            addRescannigText(automaticFeedbackStateComposite);
            
            final StyledText undoStyledText = new StyledText(automaticFeedbackStateComposite, SWT.READ_ONLY | SWT.WRAP);
            undoStyledText.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
            undoStyledText.setText(Messages.getMessage("IssueDetailsComponentFixItAutomaticUndoText"));
            undoStyledText.setCaret(null);
        }
        automaticFeedbackStateComposite.requestLayout();
    }

    /**
     * Runs on the display thread through Threading.runOnMainThread. The fix-and-rescan button is
     * enabled exactly when isComplete is true. A complete state clears the feedback area; an
     * incomplete state adds a spinner with the in-progress text.
     */
    public void handleUpdateConfigurationState(boolean isComplete) {
        try {
            Threading.runOnMainThread(ignored -> {
                fixAndRescanButton.setEnabled(isComplete);

                if (isComplete) {
                    for (Control c : automaticFeedbackStateComposite.getChildren()) {
                        c.dispose();
                    }
                } else {
                    // Each incomplete call adds another spinner-and-text pair, and the spinner
                    // field then points at the newest one.
                    addUpdatingConfigurationText(automaticFeedbackStateComposite,
                            Messages.getMessage("IssueDetailsComponentFixItAutomaticUpdateInProgress")
                    );
                }
                
                automaticFeedbackStateComposite.requestLayout();
    
                return null;
            });
        } catch (ExecutionException e) {
            logger.error("Failed in handleUpdateConfigurationState", e);
        }
    }

    public void setOnUrlLinkClicked(final Consumer<String> onUrlLinkClickedAction) {
        this.onUrlLinkClickedAction = onUrlLinkClickedAction;
    }

    public void setOnPackageChanged(final Consumer<String> onPackageChanged) {
        this.onPackageChanged = onPackageChanged;
    }

    public void setOnOpenFileLocation(final BiConsumer<String, Integer> onOpenFileLocation) {
        this.onOpenFileLocation = onOpenFileLocation;
    }

    public void setOnDetailsLinkClicked(final Consumer<NotificationMessage> onDetailsLinkClicked) {
        this.onDetailsLinkClicked = onDetailsLinkClicked;
    }

    public void setOnOpenDependencyTreeClicked(final Runnable onOpenDependencyTreeClicked) {
        this.onOpenDependencyTreeClicked = onOpenDependencyTreeClicked;
    }

    // The show and hide popover methods are required by EclipsePopoverDisplayingView.
    @Override
    public void showPopover() {
        // showPopover and hidePopover both go through the private showPopover, which toggles
        // between the error popover and the details pane.
        showPopover(true);
    }

    @Override
    public void hidePopover() {
        showPopover(false);
    }

    /**
     * True only while the error popover is on top. The fix-it page does not count;
     * TestAccessor.isPopoverShown checks that page instead. Needs construct to have set
     * topControl.
     */
    @Override
    public boolean isPopoverVisible() {
        return this.stackLayout.topControl.equals(errorPopoverComposite);
    }

    /**
     * The superclass places popover content into this composite, a page of detailsPopoverStack.
     */
    @Override
    public Composite getPopoverContainer() {
        return errorPopoverComposite;
    }

    private void showPopover(boolean isVisible) {
        try {
            Threading.runOnMainThread(ignored -> {
                // Hiding always returns to the details pane, even if the fix-it page was showing
                // before.
                stackLayout.topControl = isVisible ? errorPopoverComposite : issueDetailsScrolled;
                detailsPopoverStack.layout();
    
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred showing issue details error popover", e);
        }
    }

    /**
     * Feedback areas use two columns so a spinner and its text can sit side by side, while
     * full-width rows span 2.
     */
    private Composite addFeedbackStateComposite(Composite composite) {
        final Composite feedbackStateComposite = new Composite(composite, SWT.NONE);
        feedbackStateComposite.setLayout(new GridLayout(2, false));
        feedbackStateComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        feedbackStateComposite.setBackground(getBackground());
        return feedbackStateComposite;
    }

    /**
     * Creates a 16×16 spinner and a status line in success colour, one per column. It replaces the
     * spinner and status-text fields, which later status updates and disposal then act on.
     */
    private void addUpdatingConfigurationText(final Composite composite, final String text) {
        updatingConfigurationProgressSpinner = new AnimatedSpinner(composite, SWT.NONE, false, 16, 16);
        GridData updateSpinnerGridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        updateSpinnerGridData.widthHint = 16;
        updateSpinnerGridData.heightHint = 16;
        updatingConfigurationProgressSpinner.setLayoutData(updateSpinnerGridData);

        updatingConfigurationFileStyledText = new StyledText(composite, SWT.READ_ONLY | SWT.WRAP);
        updatingConfigurationFileStyledText.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
        updatingConfigurationFileStyledText.setCaret(null);    
        StyledTextContentBuilder.newBuilder()
            .addColouredText(text, UIUtils.getSuccessColor(composite))
            .apply(updatingConfigurationFileStyledText);
    }

    /**
     * Adds a full-width line with a check icon and the rescanning message in the success colour.
     * It is shared by the manual rescan flow and the automatic success path.
     */
    private void addRescannigText(final Composite composite) {
        final StyledText rescanningText = new StyledText(composite, SWT.READ_ONLY | SWT.WRAP);
        
        GridData rescanningGridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
        rescanningGridData.horizontalSpan = 2;
        rescanningText.setLayoutData(rescanningGridData);
        rescanningText.setCaret(null);

        StyledTextContentBuilder.newBuilder()
                .addImage(ImageUtils.getImage(ImageKey.CHECK_ICON_SMALL), "checkIconIdentifier", SWT.DEFAULT)
                .addColouredText(Messages.getMessage("IssueDetailsComponentFixItRescanText"), UIUtils.getSuccessColor(composite))
                .apply(rescanningText);
    }

    /**
     * Routed through a method so that the close button and TestAccessor.closePopover trigger the
     * same callback.
     */
    private void closeAction() {
        onCloseAction.run();
    }

    /**
     * A new accessor is returned on each call. It holds no state of its own and reads the view's
     * fields live.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Inner, non-static class that reaches the outer view's private widgets, to read their state
     * and fire their events from outside.
     */
    public class TestAccessor {

        public String getIssueDetailsTitle() {
            return BlackDuckDetailsViewImpl.this.issueDetailsTitle.getText();
        }

        public String getIssueCountLabelText() {
            return BlackDuckDetailsViewImpl.this.issueCountLabel.getText();
        }

        public IssueDetailsInfoComponent getIssueDetailsInfoComponent() {
            return BlackDuckDetailsViewImpl.this.issueDetailsInfoComponent;
        }

        public int getComponentVulnCount() {
            return BlackDuckDetailsViewImpl.this.bdSecurityVulnCount;
        }

        public int getPolicyViolCount() {
            return BlackDuckDetailsViewImpl.this.bdPolicyViolationCount;
        }

        /**
         * Item indexes are zero-based and follow the order of the addComponentVulnerability calls.
         */
        public String getComponentVulnTitle(int instance) {
            return BlackDuckDetailsViewImpl.this.vulnerabilityBar.getItem(instance).getText();
        }

        /**
         * Reads the StyledText stored on the item's content composite, which holds the subtitle, a
         * line separator and then the description.
         */
        public String getComponentVulnDescription(int instance) {
            Composite contents = (Composite)BlackDuckDetailsViewImpl.this.vulnerabilityBar.getItem(instance).getControl();
            StyledText text = (StyledText)contents.getData(EXPAND_ITEM_CONTENT_KEY);
            if (text == null) {
                return null;
            } else {
                return text.getText();
            }
        }

        /**
         * linkNum is zero-based. The size check skips indexes past the end. Child 0 of the row is
         * the SWT Link, and firing Selection on it runs onCveLinkSelected with that link's URL.
         */
        public void clickVulnCVEUrl(int instance, int linkNum) {
            Composite contents = (Composite)BlackDuckDetailsViewImpl.this.vulnerabilityBar.getItem(instance).getControl();
            ArrayList<Composite> links = BlackDuckDetailsViewImpl.this.getLinks(contents);

            if (links != null && links.size() >= linkNum + 1) {
                Composite cveComposite = links.get(linkNum);
                org.eclipse.swt.widgets.Link link = (org.eclipse.swt.widgets.Link)cveComposite.getChildren()[0];
                if (link != null) {
                    link.notifyListeners(SWT.Selection, new Event());
                }
            }
        }

        /**
         * Returns the Link's text including the anchor tags added when the row was built.
         */
        public String getVulnCVEDisplay(int instance, int linkNum) {
            Composite contents = (Composite)BlackDuckDetailsViewImpl.this.vulnerabilityBar.getItem(instance).getControl();
            ArrayList<Composite> links = BlackDuckDetailsViewImpl.this.getLinks(contents);
            if (links != null && links.size() >= linkNum + 1) {
                Composite cveComposite = links.get(linkNum);
                org.eclipse.swt.widgets.Link link = (org.eclipse.swt.widgets.Link)cveComposite.getChildren()[0];
                if (link != null) {
                    return link.getText();
                }
            }

            return null;
        }

        public Image getVulnCVELinkIcon(int instance, int linkNum) {
            Composite contents = (Composite)BlackDuckDetailsViewImpl.this.vulnerabilityBar.getItem(instance).getControl();
            ArrayList<Composite> links = BlackDuckDetailsViewImpl.this.getLinks(contents);
            if (links != null && links.size() >= linkNum + 1) {
                Composite cveComposite = links.get(linkNum);
                // Child 1 of each link row is the external-link icon label.
                Label label = (Label)cveComposite.getChildren()[1];
                if (label != null) {
                    return label.getImage();
                }
            }

            return null;
        }

        public void setOnCveLink(Consumer<URL> url) {
            BlackDuckDetailsViewImpl.this.setComponentLinkAction(url);
        }

        public Image getComponentVulnImpactImage(int instance) {
            return BlackDuckDetailsViewImpl.this.vulnerabilityBar.getItem(instance).getImage();
        }

        public String getPolicyViolTitle(int instance) {
            return BlackDuckDetailsViewImpl.this.policyBar.getItem(instance).getText();
        }

        public String getPolicyViolDescription(int instance) {
            Composite contents = (Composite)BlackDuckDetailsViewImpl.this.policyBar.getItem(instance).getControl();
            StyledText text = (StyledText)contents.getData(EXPAND_ITEM_CONTENT_KEY);
            return (text == null) ? null : text.getText();
        }

        public Image getPolicyViolImpactImage(int instance) {
            return BlackDuckDetailsViewImpl.this.policyBar.getItem(instance).getImage();
        }

        /**
         * setExpanded alone does not run the bar's listeners, so the Expand or Collapse event is
         * fired by hand. event.item is set because the expand listener reads its item from there
         * to size the item.
         */
        public void setComponentVulnInstanceExpanded(int instance, boolean expanded) {
            ExpandItem item = BlackDuckDetailsViewImpl.this.vulnerabilityBar.getItem(instance);
            item.setExpanded(expanded);

            Event event = new Event();
            event.item = item;
            if (expanded) {
                BlackDuckDetailsViewImpl.this.vulnerabilityBar.notifyListeners(SWT.Expand, event);
            } else {
                BlackDuckDetailsViewImpl.this.vulnerabilityBar.notifyListeners(SWT.Collapse, event);
            }
        }

        public void setPolicyViolInstanceExpanded(int instance, boolean expanded) {
            ExpandItem item = BlackDuckDetailsViewImpl.this.policyBar.getItem(instance);
            item.setExpanded(expanded);

            Event event = new Event();
            event.item = item;
            if (expanded) {
                BlackDuckDetailsViewImpl.this.policyBar.notifyListeners(SWT.Expand, event);
            } else {
                BlackDuckDetailsViewImpl.this.policyBar.notifyListeners(SWT.Collapse, event);
            }
        }

        public boolean isComponentVulnInstanceExpanded(int instance) {
            return BlackDuckDetailsViewImpl.this.vulnerabilityBar.getItem(instance).getExpanded();
        }

        public boolean isPolicyViolInstanceExpanded(int instance) {
            return BlackDuckDetailsViewImpl.this.policyBar.getItem(instance).getExpanded();
        }

        /**
         * True only when the composite is both visible and included in layout, the two flags that
         * the first add call changes together.
         */
        public boolean isComponentCompositeVisible() {
            if (BlackDuckDetailsViewImpl.this.bdSecurityVulnComposite.getVisible() &&!((GridData)BlackDuckDetailsViewImpl.this.bdSecurityVulnComposite.getLayoutData()).exclude) {
                return true;
            }
            return false;
        }

        public boolean isPolicyCompositeVisible() {
            if (BlackDuckDetailsViewImpl.this.bdPolicyViolationsComposite.getVisible() && !((GridData)BlackDuckDetailsViewImpl.this.bdPolicyViolationsComposite.getLayoutData()).exclude) {
                return true;
            }
            return false;
        }

        public String getEmptyDetailsText() {
            return emptyDetailsText.getText();
        }

        public void callSetModel(Component component) {
            setModel(component);
        }

        /**
         * Checks the fix-it page, unlike isPopoverVisible, which checks the error popover.
         */
        public boolean isPopoverShown() {
            return BlackDuckDetailsViewImpl.this.stackLayout.topControl.equals(fixItPopoverComposite);
        }

        public String getFixItTitle() {
            return fixItTitle.getText();
        }

        public Label getFixItDescriptionIcon() {
            return autoFixDescriptionIconLabel;
        }
        public StyledText getFixItDescriptionText() {
            return autoFixDescriptionTextLabel;
        }

        public Combo getPackageDropdown(){
            return packageDropdown;
        }

        public Label getSelectedPackageHintIcon() {
            return selectedPackageHintIcon;
        }

        public Label getSelectedPackageKnownVulnerabilitiesLabel() {
            return selectedPackageKnownVulnerabilitiesLabel;
        }

        public CTabFolder getTabFolder(){
            return tabFolder;
        }

        public boolean isAutomaticTabTopControl(){
            return tabFolderStackLayout.topControl.equals(automaticTabComposite);
        }

        /**
         * Index 0 is the Automatic tab only when setTabs was called with true. Firing the listener
         * by hand also swaps the stack's top control.
         */
        public void clickAutomaticTab() {
            Event event = new Event();
            event.item = tabFolder.getItem(0);
            tabFolder.setSelection(0);
            tabFolder.notifyListeners(SWT.Selection, event);
        }

        /**
         * Index 1 exists only when both tabs were created, that is, after setTabs(true).
         */
        public void clickManualTab() {
            Event event = new Event();
            event.item = tabFolder.getItem(1);
            tabFolder.setSelection(1);
            tabFolder.notifyListeners(SWT.Selection, event);
        }

        public Composite getManualTabComposite() {
            return manualTabComposite;
        }

        public Composite getAutomaticTabComposite() {
            return automaticTabComposite;
        }

        public void closePopover() {
            closeAction();
        }

        public Composite getOccurrencesCountComposite() {
            return occurrencesCountComposite;
        }

        public Composite getOccurrencesListComposite() {
            return occurrencesListComposite;
        }

        public Composite getIssueErrorComposite() {
            return issueErrorComposite;
        }

    }
}
