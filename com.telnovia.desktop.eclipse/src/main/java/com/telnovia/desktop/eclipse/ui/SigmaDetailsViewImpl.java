/*
 * Renders the details of one SigmaIssue in an SWT composite and passes user actions on it to
 * callbacks supplied by the owner. The caller sets the callbacks it needs and then calls setModel.
 * For a null model, setModel builds a single empty-state label. Otherwise it builds a title row
 * with severity icon and dismiss button, the description, an occurrence navigator when there are
 * several occurrences, location and events links, remediation and checker text, and an info block.
 * The widget listeners read the callback fields only when they fire, so most setters work before
 * or after setModel; the installed-version callback is the exception, because it is forwarded to
 * the info block and needs that block to exist already. TestAccessor exposes the widget fields so
 * tests can read their text and fire their selection events.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.models.issues.IssueDetailsInfo;
import com.telnovia.desktop.core.models.issues.SigmaIssue;
import com.telnovia.desktop.core.models.utils.ViewUtils;
import com.telnovia.desktop.core.models.view.SigmaIssueDetailsView;
import com.telnovia.desktop.core.utils.MessageUtils;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.core.utils.html.HtmlUtils;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;
import com.telnovia.sig.desktop.controller.services.analysis.Event;

import java.text.MessageFormat;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The view keeps references to the widgets it builds so the test accessor can reach them. Each
 * field stays null until the part of the layout that creates it has been built.
 */
public class SigmaDetailsViewImpl extends Composite implements SigmaIssueDetailsView {

    /**
     * Horizontal indent in pixels for the location row, the events row and each label-and-text
     * block, so their content sits to the right of the bold headings, which use an indent of 5.
     */
    private static final int contentIndent = 10;

    private Link lineNumberLink;
    private Label emptyDetailsText;
    private StyledText issueDescription;
    private StyledText checkerText;
    private Button dismissButton;
    private StyledText remediationText;
    /**
     * The dropdown and both arrow buttons are assigned only when the issue has two or more
     * occurrences; otherwise they stay null.
     */
    private Combo occurrenceDropDown;
    private ToolItem previousOccurrenceButton;
    private ToolItem nextOccurrenceButton;
    private Label openEventsHelpLabel;
    private Label occurrencesHelpLabel;
    /**
     * Built only for a non-null model, and setOnInstalledVersionTextClicked depends on it being
     * non-null.
     */
    private IssueDetailsInfoComponent issueDetailsInfoComponent;
    /**
     * The callbacks start as EmptyConsumer or EmptyRunnable instances rather than null, so a
     * listener that fires before its setter is called still has an object to call.
     * onOccurrenceSelected receives a zero-based occurrence index.
     */
    private Consumer<Integer> onOccurrenceSelected = new EmptyConsumer();
    private Consumer<SigmaIssue> onIssueDismissed = new EmptyConsumer();
    private Consumer<SigmaIssue> onIssueLocationLinkSelected = new EmptyConsumer();
    private Runnable onContributingDetailsLinkClicked = new EmptyRunnable();

    /**
     * Bold variant of this composite's font, shared by the empty-state label, the title, the
     * occurrences label and every section heading. It is created once, so repeated setModel calls
     * reuse it.
     */
    private final Font boldFont;

    /**
     * Fills its parent's grid cell in both directions and stacks its children in one column. No
     * child widgets exist until setModel is called.
     */
    public SigmaDetailsViewImpl(Composite parent, int style) {
        super(parent, style);

        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setLayout(new GridLayout(1, false));

        boldFont = UIUtils.getFontWithStyle(this, SWT.BOLD);
        // Ties the bold font's lifetime to this widget by disposing the font when the composite is
        // disposed.
        addDisposeListener(e ->
            boldFont.dispose()
        );
    }

    /**
     * Used when setModel receives null: one centered, wrapping bold label with the localized
     * empty-issue message. No detail widget fields are assigned, so the accessor's null-checked
     * getters return null for them.
     */
    private void constructEmptyPane() {
        emptyDetailsText = new Label(this, SWT.WRAP);
        emptyDetailsText.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
        emptyDetailsText.setText(Messages.getMessage("EmptyIssueComponentText"));
        emptyDetailsText.setFont(boldFont);
    }

    /**
     * Builds the whole details tree for a non-null issue inside a vertically scrolling composite.
     * Every section below is added to the same one-column contents composite, so the order of
     * these calls is the top-to-bottom order on screen.
     */
    private void construct(SigmaIssue issue) {
        ScrolledComposite issueDetailsScrolled = new ScrolledComposite(this, SWT.V_SCROLL);
        issueDetailsScrolled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        issueDetailsScrolled.setLayout(new GridLayout(1, false));
        // Expanding in both directions makes the content composite follow the scrolled area's size
        // instead of keeping its own computed size.
        issueDetailsScrolled.setExpandHorizontal(true);
        issueDetailsScrolled.setExpandVertical(true);
        ThemeUtils.setCssClass(issueDetailsScrolled, "products_tab__background");

        Composite issueDetailsContents = new Composite(issueDetailsScrolled, SWT.NONE);
        issueDetailsContents.setLayout(new GridLayout(1, false));
        issueDetailsContents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        ThemeUtils.setCssClass(issueDetailsContents, "products_tab__background");
        issueDetailsScrolled.setContent(issueDetailsContents);

        Composite detailsAndButtons = new Composite(issueDetailsContents, SWT.NONE);
        // The three columns hold, left to right, the severity icon and title label added by
        // createIssueDetailsTitle, then the buttons composite. The title takes the spare width,
        // which pushes the buttons to the right.
        GridLayout gl_detailsAndButtons = new GridLayout(3, false);
        gl_detailsAndButtons.marginHeight = 0;
        detailsAndButtons.setLayout(gl_detailsAndButtons);
        detailsAndButtons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        ThemeUtils.setCssClass(detailsAndButtons, "products_tab__background");

        createIssueDetailsTitle(detailsAndButtons, issue);

        Composite buttons = new Composite(detailsAndButtons, SWT.NONE);
        buttons.setLayout(new GridLayout(1, true));
        buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));

        dismissButton = new Button(buttons, SWT.NONE);
        dismissButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        setDismissButtonText(dismissButton, issue);
        // The listener captures the issue passed to construct, so a click always reports that
        // issue. The button text is not changed here; it reflects isDismissed only as it was at
        // build time.
        dismissButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onIssueDismissed.accept(issue);
            }
        });

        Composite descriptionComposite = new Composite(issueDetailsContents, SWT.NONE);
        // Two equal-width columns with the description spanning both, so the description takes the
        // full row and wraps within it.
        GridLayout gl_descriptionComposite = new GridLayout(2, true);
        gl_descriptionComposite.marginHeight = 2;
        descriptionComposite.setLayout(gl_descriptionComposite);
        descriptionComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        issueDescription = new StyledText(descriptionComposite, SWT.WRAP);
        GridData gd_issueDescription = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd_issueDescription.horizontalSpan = 2;
        issueDescription.setLayoutData(gd_issueDescription);
        issueDescription.setEditable(false); // Read-only
        // HTML markup is stripped from the description before display, because StyledText shows
        // plain text.
        issueDescription.setText(HtmlUtils.stripHtml(issue.getDescription()));
        issueDescription.setCaret(null); // Cannot be edited

        createHorizontalSeparator(issueDetailsContents, 1);

        createOccurrencesComposite(issueDetailsContents, issue);

        addLocationLink(issueDetailsContents, issue);

        addEventsLink(issueDetailsContents, issue);

        createHorizontalSeparator(issueDetailsContents, 1);

        // Each call adds a bold heading and an indented read-only text, and the returned
        // StyledText is kept for the accessor. Like the title, the checker name comes from the
        // selected occurrence's type.
        remediationText = createIssueDetailsLabelWithText(issueDetailsContents, Messages.getMessage("IssueDetailComponentRemediationLabelText"), issue.getIssueDetailsRemediation());
        checkerText = createIssueDetailsLabelWithText(issueDetailsContents, Messages.getMessage("IssueDetailComponentCheckerLabelText"), issue.getSelectedOccurrence().getType().getCheckerName());

        createHorizontalSeparator(issueDetailsContents, 1);

        // The info block receives preformatted strings: both detection times go through the shared
        // date-time formatter, and the detected-by text is a fixed localized message. The
        // composite's own background is passed in as well.
        issueDetailsInfoComponent = new IssueDetailsInfoComponent(
            issueDetailsContents, SWT.NONE,
            IssueDetailsInfo.Builder.newInstance()
                .setFirstDetected(ViewUtils.DATETIME_FORMATTER.format(issue.getFirstDetected()))
                .setLastDetected(ViewUtils.DATETIME_FORMATTER.format(issue.getLastDetected()))
                .setId(issue.getIssueId())
                .setExternalId(issue.getExternalId())
                .setDetectedBy(Messages.getMessage("IssueDetailComponentDetectedBySigma")).build(),
            getBackground()
        );

        ThemeUtils.setCssClass(buttons, "products_tab__background");
        ThemeUtils.setCssClass(descriptionComposite, "products_tab__background");
        ThemeUtils.setCssClass(issueDescription, "products_tab__background");
        UIUtils.addScrollPaintListener(issueDetailsScrolled, issueDetailsContents);
    }

    /**
     * Adds exactly two children to the three-column title row: the icon for the issue's impact,
     * then a bold label made of the localized title prefix, one space and the selected
     * occurrence's type title. The caller relies on this count so that the buttons land in the
     * third column.
     */
    private void createIssueDetailsTitle(Composite parent, SigmaIssue issue) {
        Label impact = new Label(parent, SWT.NONE);
        impact.setImage(UIUtils.getSeverityIcon(issue.getImpact()));
        ThemeUtils.setCssClass(impact, "products_tab__background");

        StringBuilder title = new StringBuilder();
        title.append(Messages.getMessage("IssueDetailComponentTitleLabelText"));
        title.append(" ");
        title.append(issue.getSelectedOccurrence().getType().getTypeTitle());

        Label issueDetailsTitle = new Label(parent, SWT.NONE);
        issueDetailsTitle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        issueDetailsTitle.setText(title.toString());
        ThemeUtils.setCssClass(issueDetailsTitle, "products_tab__background");
        issueDetailsTitle.setFont(boldFont);
    }

    /**
     * Returns a read-only, wrapping StyledText placed under a bold heading. Setting the caret to
     * null as well as disabling editing means no text cursor is drawn in it.
     */
    private StyledText createIssueDetailsLabelWithText(Composite issueDetails, String label, String text) {
        Composite currentComposite = createIssueDetailsLabel(issueDetails, label, 2);
        StyledText currentText = new StyledText(currentComposite, SWT.WRAP | SWT.MULTI);
        currentText.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        currentText.setEditable(false);
        ThemeUtils.setCssClass(currentText, "products_tab__background");
        currentText.setText(text);
        currentText.setCaret(null);

        return currentText;
    }

    /**
     * Adds two children to the parent: a bold heading indented 5 pixels, then a composite indented
     * by contentIndent with the requested number of columns. The composite is returned for the
     * caller to fill.
     */
    private Composite createIssueDetailsLabel(Composite issueDetails, String label, int columns) {
        Label currentLabel = new Label(issueDetails, SWT.NONE);
        GridData gd_currentLabel = new GridData(SWT.LEFT, SWT.FILL, true, false);
        gd_currentLabel.horizontalIndent = 5;
        currentLabel.setLayoutData(gd_currentLabel);
        ThemeUtils.setCssClass(currentLabel, "products_tab__background");
        currentLabel.setText(label);
        currentLabel.setFont(boldFont);

        Composite currentComposite = new Composite(issueDetails, SWT.WRAP);
        GridData gd_currentComposite = new GridData(SWT.LEFT, SWT.FILL, true, false);
        gd_currentComposite.horizontalIndent = contentIndent;
        currentComposite.setLayoutData(gd_currentComposite);
        currentComposite.setLayout(new GridLayout(columns, false));
        ThemeUtils.setCssClass(currentComposite, "products_tab__background");
        return currentComposite;
    }

    /**
     * Builds a three-column row: the event icon and link from createLinkWithIcon, then a hint icon
     * whose tooltip explains the contributing details. The link text puts the number of events
     * into the localized pattern; a list of 4 events gives 4.
     */
    private void addEventsLink(Composite issueDetailsContents, SigmaIssue issue) {
        Composite eventsLinkComposite = new Composite(issueDetailsContents, SWT.NONE);
        GridData gd_eventsLinkComposite = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd_eventsLinkComposite.horizontalIndent = contentIndent;
        eventsLinkComposite.setLayoutData(gd_eventsLinkComposite);
        eventsLinkComposite.setLayout(new GridLayout(3, false));
        ThemeUtils.setCssClass(eventsLinkComposite, "products_tab__background");

        String eventsLinkText = MessageFormat.format(Messages.getMessage("IssueDetailComponentEventsLinkLabel"), issue.getEventsList().size());
        // The icon is picked for a plain event and changes with whether the issue is dismissed.
        Link eventsLink = createLinkWithIcon(eventsLinkComposite, eventsLinkText, UIUtils.getEventIcon(Event.Type.Event, issue.isDismissed()));

        openEventsHelpLabel = UIUtils.createHintIcon(eventsLinkComposite, Messages.getMessage("IssuesDetailComponentContributingDetailsHelpLabelTooltip"));
        ThemeUtils.setCssClass(openEventsHelpLabel, "products_tab__background");
        // The link listener calls onContributingDetailsLinkClicked with no arguments, so the owner
        // must already know which issue is shown.
        eventsLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                onContributingDetailsLinkClicked.run();
            }
        });
    }

    /**
     * Adds an icon label and then a link, in that order, so the icon sits to the left in a grid
     * layout. Returns the link so the caller can attach a listener.
     */
    private Link createLinkWithIcon(Composite parent, String linkText, Image icon) {
        Label iconLabel = new Label(parent, SWT.NONE);
        iconLabel.setImage(icon);
        ThemeUtils.setCssClass(iconLabel, "products_tab__background");
        Link currentLink = new Link(parent, SWT.NONE);
        ThemeUtils.setCssClass(currentLink, "products_tab__background");
        currentLink.setText(linkText);
        return currentLink;
    }

    /**
     * Builds a row with a location icon, the main event's file path as plain text and the line
     * number as a link. Only the line number is clickable, and it reports the captured issue.
     */
    private void addLocationLink(Composite issueDetailsContents, SigmaIssue issue) {
        Composite locationLinksComposite = new Composite(issueDetailsContents, SWT.NONE);
        GridData gd_locationLinksComposite = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd_locationLinksComposite.horizontalIndent = contentIndent;
        locationLinksComposite.setLayoutData(gd_locationLinksComposite);
        locationLinksComposite.setLayout(new GridLayout(5, false));
        ThemeUtils.setCssClass(locationLinksComposite, "products_tab__background");

        Label iconLabel = new Label(locationLinksComposite, SWT.NONE);
        ThemeUtils.setCssClass(iconLabel, "products_tab__background");
        iconLabel.setImage(UIUtils.getEventsButtonIcon(issue.isDismissed()));

        Label filePathLabel = new Label(locationLinksComposite, SWT.NONE);
        ThemeUtils.setCssClass(filePathLabel, "products_tab__background");
        filePathLabel.setText(MessageUtils.getSASTIssueFileNameText(issue.getMainEventFilePath(), true));

        lineNumberLink = new Link(locationLinksComposite, SWT.NONE);
        ThemeUtils.setCssClass(lineNumberLink, "products_tab__background");
        // The inner format puts the issue's line number into the localized line-number message.
        // The outer format fills the shared link pattern with null as argument 0 and that text as
        // argument 1.
        String lineNumberLinkText = MessageFormat.format(
            UIUtils.getLinkPattern(), null, MessageFormat.format(Messages.getMessage("IssueDetailComponentIssueLineNumberText"), issue.getIssueLineNumber())
        );
        lineNumberLink.setText(lineNumberLinkText);
        lineNumberLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onIssueLocationLinkSelected.accept(issue);
            }
        });
    }

    /**
     * Builds the occurrence navigator: a bold count label, a previous arrow, a read-only dropdown,
     * a next arrow and a hint icon. Indices are zero-based, while the dropdown shows one-based
     * numbers.
     */
    private void createOccurrencesComposite(Composite parent, SigmaIssue issue) {
        int occurrenceCount = issue.getOccurrences().size();

        // Don't display occurrences data if only 1 exists
        if (occurrenceCount <= 1) {
            return;
        }

        Composite occurrencesComposite = new Composite(parent, SWT.WRAP);
        GridLayout gl_occurrencesComposite = new GridLayout(5, false);
        gl_occurrencesComposite.marginHeight = 0;
        gl_occurrencesComposite.marginTop = 5;
        occurrencesComposite.setLayout(gl_occurrencesComposite);
        GridData gd_occurrencesComposite = new GridData(SWT.LEFT, SWT.FILL, false, false);
        occurrencesComposite.setLayoutData(gd_occurrencesComposite);
        ThemeUtils.setCssClass(occurrencesComposite, "products_tab__background");

        Label occurrenceLabel = new Label(occurrencesComposite, SWT.NONE);
        occurrenceLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
        ThemeUtils.setCssClass(occurrenceLabel, "products_tab__background");
        occurrenceLabel.setText(MessageFormat.format(Messages.getMessage("IssueDetailComponentOccurrencesLabel"), occurrenceCount));
        occurrenceLabel.setFont(boldFont);

        int currentOccurrenceIndex = issue.getSelectedOccurrenceIndex();

        ToolBar previousOccurrenceBar = new ToolBar(occurrencesComposite, SWT.NONE);
        ThemeUtils.setCssClass(previousOccurrenceBar, "products_tab__background");
        previousOccurrenceButton = new ToolItem(previousOccurrenceBar, SWT.FLAT);
        Image prevIcon = UIUtils.getPreviousIcon();
        previousOccurrenceButton.setImage(prevIcon);
        // Each arrow's enabled state is computed once, from the selected index at build time, and
        // this view does not update it later. For 3 occurrences with index 2 selected, previous is
        // enabled (2 > 0) and next is disabled (2 < 2 fails).
        previousOccurrenceButton.setEnabled(currentOccurrenceIndex > 0);

        occurrenceDropDown = new Combo(occurrencesComposite, SWT.READ_ONLY);
        occurrenceDropDown.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        // For an occurrenceCount of 3 this gives the items "1", "2" and "3". Item i shows i + 1,
        // so the combo's selection index equals the occurrence index.
        String[] items = IntStream.range(1, occurrenceCount + 1).mapToObj(String::valueOf).toArray(String[]::new);
        occurrenceDropDown.setItems(items);
        occurrenceDropDown.select(currentOccurrenceIndex);
        occurrenceDropDown.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Reports the combo's zero-based selection index. SWT fires this listener for a
                // user selection, not for the select call above.
                onOccurrenceSelected.accept(occurrenceDropDown.getSelectionIndex());
            }
        });

        ToolBar nextOccurrenceBar = new ToolBar(occurrencesComposite, SWT.NONE);
        ThemeUtils.setCssClass(nextOccurrenceBar, "products_tab__background");
        nextOccurrenceButton = new ToolItem(nextOccurrenceBar, SWT.FLAT);
        Image nextIcon = UIUtils.getNextIcon();
        nextOccurrenceButton.setImage(nextIcon);
        nextOccurrenceButton.setEnabled(currentOccurrenceIndex < occurrenceCount - 1);

        occurrencesHelpLabel = UIUtils.createHintIcon(occurrencesComposite, Messages.getMessage("IssueDetailComponentOccurrencesHelpLabelTooltip"));
        ThemeUtils.setCssClass(occurrencesHelpLabel, "products_tab__background");
        // The arrows do not move the dropdown themselves. They read its current selection and pass
        // the neighbouring index to onOccurrenceSelected. The bounds checks stop a click from
        // reporting -1 or occurrenceCount; for example, with index 0 selected, previous does
        // nothing.
        previousOccurrenceButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                int selectedOccurrence = occurrenceDropDown.getSelectionIndex();
                if (selectedOccurrence > 0) {
                    onOccurrenceSelected.accept(selectedOccurrence - 1);
                }
            }
        });
        nextOccurrenceButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                int selectedOccurrence = occurrenceDropDown.getSelectionIndex();
                if (selectedOccurrence < occurrenceCount - 1) {
                    onOccurrenceSelected.accept(selectedOccurrence + 1);
                }
            }
        });
    }

    /**
     * Adds a horizontal separator line that fills the available width and is centred vertically.
     */
    private void createHorizontalSeparator(Composite parent, int horizontalSpan) {
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData gd_separator = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd_separator.horizontalSpan = 2;
        separator.setLayoutData(gd_separator);
    }

    /**
     * A dismissed issue gets the undismiss label and tooltip; any other issue gets the dismiss
     * ones. A null issue leaves the button without text.
     */
    private void setDismissButtonText(Button dismissButton, SigmaIssue issue) {
        if (issue == null) {
            return;
        }

        if (issue.isDismissed()) {
            dismissButton.setText(Messages.getMessage("IssueDetailComponentUndismissButtonText"));
            dismissButton.setToolTipText(Messages.getMessage("IssueDetailComponentUndismissButtonTooltip"));
        } else {
            dismissButton.setText(Messages.getMessage("IssueDetailComponentDismissButtonText"));
            dismissButton.setToolTipText(Messages.getMessage("IssueDetailComponentDismissButtonTooltip"));
        }
    }

    @Override
    public void setModel(SigmaIssue model) {
        if (model == null) {
            constructEmptyPane();
        } else {
            construct(model);
        }

        requestLayout();
    }

    /**
     * The listeners read this field when they fire, not when the widgets are built, so it may be
     * set before or after setModel.
     */
    public void setOnOccurrenceSelected(Consumer<Integer> callback) {
        this.onOccurrenceSelected = callback;
    }

    public void setOnIssueDismissed(Consumer<SigmaIssue> callback) {
        this.onIssueDismissed = callback;
    }

    public void setOnReselectIssue(Consumer<SigmaIssue> consumer) {
        this.onIssueLocationLinkSelected = consumer;
    }

    /**
     * Takes effect only if setModel has already built the info block for a non-null issue. Before
     * that, or after an empty model, the callback is dropped without error.
     */
    public void setOnInstalledVersionTextClicked(Runnable consumer) {
        if (issueDetailsInfoComponent == null) {
            return;
        }

        issueDetailsInfoComponent.setOnInstalledVersionClicked(consumer);
    }

    public void setOnContributingDetailsLinkClicked(Runnable onContributingDetailsLinkClicked) {
        this.onContributingDetailsLinkClicked = onContributingDetailsLinkClicked;
    }

    /**
     * Each call returns a new accessor, but every accessor reads the same fields of this view.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Non-static inner class that gives tests access to the widgets. The text getters return null
     * for widgets that were not built. The invoke methods and the dropdown selection methods use
     * the fields directly, so they throw NullPointerException if the matching widget was never
     * built.
     */
    public class TestAccessor {

        public String getLineNumberLinkText() {
            return lineNumberLink.getText();
        }

        public void invokeLineNumberLink() {
            // Firing SWT.Selection with an empty Event runs the same listener a user click would,
            // which calls onIssueLocationLinkSelected with the shown issue.
            lineNumberLink.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
        }

        public String getEmptyDetailsText() {
            return emptyDetailsText == null ? null : emptyDetailsText.getText();
        }

        public String getIssueDetailsText() {
            return issueDescription == null ? null : issueDescription.getText();
        }

        public String getDismissButtonText() {
            return dismissButton == null ? null : dismissButton.getText();
        }

        public Label getOpenEventsHelpLabel() {
            return openEventsHelpLabel;
        }

        public Label getOccurrencesHelpLabel() {
            return occurrencesHelpLabel;
        }

        public String getDismissButtonToolTipText() {
            return dismissButton == null ? null : dismissButton.getToolTipText();
        }

        public void invokeDismissButton() {
            dismissButton.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
        }

        public String getRemediationText() {
            return remediationText == null ? null : remediationText.getText();
        }

        public IssueDetailsInfoComponent getIssueDetailsInfoComponent() {
            return issueDetailsInfoComponent;
        }

        /**
         * True only after an issue with two or more occurrences has been shown.
         */
        public boolean isOccurrenceDropdownInstantiated() {
            if (occurrenceDropDown != null) {
                return true;
            }

            return false;
        }

        public int getOccurrenceDropdownSelectionIndex() {
            return occurrenceDropDown.getSelectionIndex();
        }

        public void setOccurrenceDropdownSelectionIndex(int index) {
            // Combo.select alone sends no selection event, so the accessor notifies listeners
            // afterwards. onOccurrenceSelected then receives the new index, as it would for a user
            // pick.
            occurrenceDropDown.select(index);
            occurrenceDropDown.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
        }

        public ToolItem getPreviousOccurrenceButton() {
            return previousOccurrenceButton;
        }

        public void invokePreviousOccurrenceButton() {
            // notifyListeners calls the arrow's listener directly, so the bounds check inside that
            // listener decides whether the callback runs; at index 0 it does not.
            previousOccurrenceButton.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
        }

        public ToolItem getNextOccurrenceButton() {
            return nextOccurrenceButton;
        }

        public void invokeNextOccurrenceButton() {
            // As with the previous arrow, the listener's bounds check decides the outcome; on the
            // last occurrence no callback is made.
            nextOccurrenceButton.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
        }

        public String getCheckerText() {
            return checkerText == null ? null : checkerText.getText();
        }
    }
}
