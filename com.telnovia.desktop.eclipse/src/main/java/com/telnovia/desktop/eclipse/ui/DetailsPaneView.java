package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.annotations.CovIgnoreTa;
import com.telnovia.desktop.core.models.issues.Issue;
import com.telnovia.desktop.core.models.utils.ViewUtils;
import com.telnovia.desktop.core.models.view.IssueDetailsComponent;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.html.HtmlUtils;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.EclipseIDE;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;
import com.telnovia.sig.desktop.controller.services.analysis.Course;
import com.telnovia.sig.desktop.controller.services.analysis.Event;
import com.telnovia.sig.desktop.controller.services.analysis.Issue.Source;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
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

/** Details pane component. */
public class DetailsPaneView
    extends Composite
    implements IssueDetailsComponent {
    private static com.telnovia.desktop.core.utils.log.CSLogger logger = Logger.getLogger(DetailsPaneView.class.getName());

    /** Link for moving to the line number in the code. */
    private Link lineNumberLink;

    /** Link for operning the contributing events view. */
    private Link eventsLink;

    /** Label used to display text if no issues are selected. */
    private Label emptyDetailsText;

    /** Label used to display issue description. */
    private StyledText issueDescription;

    /** Label used to display category text. */
    private StyledText categoryText;

    /** Link used to open the CWE page of the issue. */
    private Link securityWeaknessLink;

    /** Button used to dismiss or undismiss the issue. */
    private Button dismissButton;

    /** Label used to display remediation suggestions. */
    private StyledText remediationText;

    /** Label used to display date the issue was first detected. */
    private StyledText firstDetectedText;

    /** Label used to display the last time an issue was scanned. */
    private StyledText lastScannedText;

    /** Label used to display / copy issue ID. */
    private StyledText issueIdText;

    /** List of links to E-Learning courses associated with the issue. */
    private List<Link> eLearningLinks;

    /** Dropdown used to select a different occurrence of the selected issue. */
    private Combo occurrenceDropDown;

    /** Navigation button for moving up the list of issue occurrences. */
    private ToolItem previousOccurrenceButton;

    /** Navigation button for moving down the list of issue occurrences. */
    private ToolItem nextOccurrenceButton;

    /** Label used to display the type of Issue i.e. Full or File (Partial) Scan. */
    private Label scanSourceLabel;

    /** Label used to display a helpful description on what the full scan source means. */
    private Label scanSourceFullScanLabel;

    /** Label used to display the location warning text. */
    private Label locationWarningTextLabel;

    /** Label used to display the location warning icon. */
    private Label locationWarningIconLabel;

    /** Label used to display the help text for contributing events link. */
    private Label openEventsHelpLabel;

    /** Label used to display the help text for ocurrances link. */
    private Label ocurrencesHelpLabel;

    /** Function to be called when an occurrence is selected. This will be triggered either from selecting an item in the dropdown or either navigation button. */
    private Consumer<Integer> onOccurrenceSelected = new EmptyConsumer();

    /** Function to be called when an issue is dismissed or undismissed. */
    private Consumer<Issue> onIssueDismissed = new EmptyConsumer();

    /** Function to be called when a course link is selected. */
    private Consumer<URL> onELearningCourseSelected = new EmptyConsumer();

    /** Function to be called when a CWE link is selected. */
    private Consumer<URL> onCweLinkSelected = new EmptyConsumer();

    /** Function to be called when an issue location link is selected. */
    private Consumer<Issue> onIssueLocationLinkSelected = new EmptyConsumer();

    /**
     * Create the composite.
     * @param parent The parent object this item is associated with.
     * @param style The style for this composite.
     * @param issue The issue for this view.
     */
    public DetailsPaneView(final Composite parent, final int style, final Issue issue) {
        // Only the frame is built here. The content is built later by setModel, so the issue
        // argument is not read in this constructor.
        super(parent, style);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setLayout(new GridLayout(1, false));
    }

    /** Construct the empty details pane. */
    private void constructEmptyPane() {
        emptyDetailsText = new Label(this, SWT.WRAP);
        emptyDetailsText.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
        // The first font entry serves as the base for the bold variant.
        final FontData fontData = emptyDetailsText.getFont().getFontData()[0];
        final Font textFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
        emptyDetailsText.setText(Messages.getMessage("EmptyIssueComponentText"));
        emptyDetailsText.setFont(textFont);
    }

    /**
     * Construct the details pane part of the GUI.
     * @param issue The issue.
     */
    private void construct(final Issue issue) {
        final ScrolledComposite issueDetailsScrolled = new ScrolledComposite(this, SWT.V_SCROLL);
        issueDetailsScrolled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        issueDetailsScrolled.setLayout(new GridLayout(1, false));
        // Expanding in both directions lets the content fill the pane. The paint listener added at
        // the end provides the minimum size needed for vertical scrolling.
        issueDetailsScrolled.setExpandHorizontal(true);
        issueDetailsScrolled.setExpandVertical(true);

        final Composite issueDetailsContents = new Composite(issueDetailsScrolled, SWT.NONE);
        issueDetailsContents.setLayout(new GridLayout(1, false));

        final GridData issueDetailsGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        issueDetailsContents.setLayoutData(issueDetailsGridData);
        // setContent must receive the composite that was created with issueDetailsScrolled as its
        // parent, or the scroller has nothing to size.
        issueDetailsScrolled.setContent(issueDetailsContents);

        final Composite detailsAndButtons = new Composite(issueDetailsContents, SWT.NONE);
        final GridLayout gl_detailsAndButtons = new GridLayout(2, false);
        gl_detailsAndButtons.marginHeight = 0;
        detailsAndButtons.setLayout(gl_detailsAndButtons);
        detailsAndButtons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        // Backgrounds are copied from this pane throughout so nested composites do not show a
        // different default color.
        detailsAndButtons.setBackground(getBackground());

        final Label issueDetailsTitle = new Label(detailsAndButtons, SWT.NONE);
        issueDetailsTitle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        issueDetailsTitle.setText(Messages.getMessage("IssueDetailComponentDetailsLabelText"));
        final FontData fontData = issueDetailsTitle.getFont().getFontData()[0];
        // The title is one point larger than the base font, in bold.
        final Font font = new Font(issueDetailsTitle.getDisplay(), new FontData(fontData.getName(), fontData
                                                                                                       .getHeight() + 1, SWT.BOLD));
        issueDetailsTitle.setFont(font);
        issueDetailsTitle.addDisposeListener(e -> font.dispose());

        final Composite buttons = new Composite(detailsAndButtons, SWT.NONE);
        buttons.setLayout(new GridLayout(1, true));
        buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));

        dismissButton = new Button(buttons, SWT.NONE);
        dismissButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // Button text and tooltip follow the issue's state at build time. A changed state shows
        // only once the pane is rebuilt.
        setDismissButtonText(dismissButton, issue);

        dismissButton.addSelectionListener(
                new SelectionAdapter() {
                    @Override
                    public void widgetSelected(final SelectionEvent e) {
                        // The issue captured when this pane was built is passed, not a freshly
                        // looked-up one. The pane reflects that issue's dismissed state as of
                        // construction.
                        onIssueDismissed.accept(issue);
                    }
                });

        final Composite descriptionComposite = new Composite(issueDetailsContents, SWT.NONE);
        final GridLayout gl_descriptionComposite = new GridLayout(2, false);
        gl_descriptionComposite.marginHeight = 2;
        descriptionComposite.setLayout(gl_descriptionComposite);
        descriptionComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        issueDescription = new StyledText(descriptionComposite, SWT.WRAP);
        issueDescription.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        issueDescription.setEditable(false);
        // The description may contain HTML markup; only its text is shown, because StyledText does
        // not render HTML.
        issueDescription.setText(HtmlUtils.stripHtml(issue.getDescription()));
        // A null caret hides the cursor in this read-only field while still allowing selection for
        // copying.
        issueDescription.setCaret(null);

        Label separator = new Label(issueDetailsContents, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        createOccurrencesComposite(issueDetailsContents, issue);
        createStatusComposite(issueDetailsContents, issue);
        addLocationLink(issueDetailsContents, issue);
        addEventsLink(issueDetailsContents, issue);

        separator = new Label(issueDetailsContents, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        categoryText = createIssueDetailsLabelWithText(issueDetailsContents, Messages.getMessage("IssueDetailComponentCategoryLabelText"), issue
                                                                                                                                                  .getIssueType().getCategory());

        // This section is added only when a CWE URL is present, so securityWeaknessLink stays null
        // otherwise.
        issue.getCweUrl().ifPresent(
                url -> {
                    // The link text embeds the URL and the display name. The captured url is what
                    // the callback receives when the link is clicked.
                    final String securityWeaknessLinkText = MessageFormat.format(
                        UIUtils.getLinkPattern(),
                        issue.getCweUrl().get(),
                        issue.getCweDisplay());

                    securityWeaknessLink = createIssueDetailsLabelWithLink(
                        issueDetailsContents,
                        Messages.getMessage("IssueDetailComponentCWELabelText"),
                        securityWeaknessLinkText,
                        UIUtils.getExternalLinkIcon());
                    securityWeaknessLink.addSelectionListener(
                            new SelectionAdapter() {
                                @Override
                                public void widgetSelected(final SelectionEvent e) {
                                    onCweLinkSelected.accept(url);
                                }
                            });
                });
        remediationText = createIssueDetailsLabelWithText(issueDetailsContents, Messages.getMessage("IssueDetailComponentRemediationLabelText"), issue
                                                                                                                                                        .getIssueDetailsRemediation());
        createELearningComposite(issueDetailsContents, issue);

        separator = new Label(issueDetailsContents, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        firstDetectedText = createIssueDetailsLabelWithText(
            issueDetailsContents,
            Messages.getMessage("IssueDetailComponentFirstDetectedLabelText"),
            ViewUtils.DATETIME_FORMATTER.format(issue.getFirstDetected()));
        lastScannedText = createIssueDetailsLabelWithText(
            issueDetailsContents,
            Messages.getMessage("IssueDetailComponentLastScannedLabelText"),
            ViewUtils.DATETIME_FORMATTER.format(issue.getLastDetected()));
        issueIdText = createIssueDetailsLabelWithText(issueDetailsContents, Messages.getMessage("IssueDetailComponentIdLabelText"), issue.getIssueId());

        issueDetailsScrolled.setBackground(getBackground());
        issueDetailsContents.setBackground(getBackground());
        issueDetailsTitle.setBackground(getBackground());
        buttons.setBackground(getBackground());
        descriptionComposite.setBackground(getBackground());
        issueDescription.setBackground(getBackground());

        // This is done last, after all children exist, so the content's computed size includes
        // every section.
        UIUtils.addScrollPaintListener(issueDetailsScrolled, issueDetailsContents);
    }

    /**
     * Create the contributing events link.
     * @param issueDetailsContents The contents composite of the scroll pane.
     * @param issue - Selected Issue
     */
    private void addEventsLink(final Composite issueDetailsContents, final Issue issue) {
        final Composite eventsLinkComposite = new Composite(issueDetailsContents, SWT.NONE);
        final GridData gd_eventsLinkComposite = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd_eventsLinkComposite.horizontalIndent = 10;
        eventsLinkComposite.setLayoutData(gd_eventsLinkComposite);
        // Three columns: event icon, link and help icon.
        eventsLinkComposite.setLayout(new GridLayout(3, false));
        eventsLinkComposite.setBackground(getBackground());

        // The contributing event count is substituted into the localized message, e.g. 4 events
        // gives that message with 4 filled in.
        final String eventsLinkText = MessageFormat.format(
            Messages.getMessage("IssueDetailComponentEventsLinkLabel"),
            issue.getEventsList().size());
        // The icon is drawn in its dismissed style when the issue is dismissed.
        eventsLink = createLinkWithIcon(eventsLinkComposite, eventsLinkText, UIUtils.getEventIcon(Event.Type.Event, issue.isDismissed()));
        openEventsHelpLabel = UIUtils.createHelpToolTip(
            eventsLinkComposite,
            getBackground(),
            Messages.getMessage("IssuesDetailComponentContributingEventsHelpLabelTooltip"));

        eventsLink.addSelectionListener(
                new SelectionAdapter() {
                    @Override
                    @CovIgnoreTa(author = "developer", reason = "Cannot open view during tests", cimpop = 358693)
                    public void widgetSelected(final SelectionEvent event) {
                        // Opening goes through the IDE view registry by view id, so the id string
                        // must match the registered view.
                        openEventsView();
                    }
                });
    }

    /**
     * Create the link to a file on disk.
     * @param issueDetailsContents The contents composite of the scroll pane.
     * @param issue - Selected Issue
     */
    private void addLocationLink(final Composite issueDetailsContents, final Issue issue) {
        final Composite locationLinksComposite = new Composite(issueDetailsContents, SWT.NONE);
        final GridData gd_locationLinksComposite = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd_locationLinksComposite.horizontalIndent = 10;
        locationLinksComposite.setLayoutData(gd_locationLinksComposite);
        // Five columns: icon, path and line link, plus room for the optional warning icon and
        // warning text added below.
        locationLinksComposite.setLayout(new GridLayout(5, false));
        locationLinksComposite.setBackground(getBackground());

        final Label iconLabel = new Label(locationLinksComposite, SWT.NONE);
        iconLabel.setBackground(getBackground());
        iconLabel.setImage(UIUtils.getEventsButtonIcon(issue.isDismissed()));

        final Label filePathLabel = new Label(locationLinksComposite, SWT.NONE);
        filePathLabel.setBackground(getBackground());
        filePathLabel.setText(issue.getFileNameLabelText());

        lineNumberLink = new Link(locationLinksComposite, SWT.NONE);
        lineNumberLink.setBackground(getBackground());
        final String lineNumberLinkText = MessageFormat.format(
            UIUtils.getLinkPattern(),
            null,
            MessageFormat.format(Messages.getMessage("IssueDetailComponentIssueLineNumberText"), issue.getIssueLineNumber()));
        lineNumberLink.setText(lineNumberLinkText);
        lineNumberLink.addSelectionListener(
                new SelectionAdapter() {
                    @Override
                    public void widgetSelected(final SelectionEvent event) {
                        onIssueLocationLinkSelected.accept(issue);
                    }
                });

        // A missing file takes priority. The "not confirmed" warning is shown only when the file
        // exists and the issue came from one of the two full-scan sources. Single-file sources get
        // no warning.
        if (!issue.locationExistsOnDisk()) {
            addLocationWarningLabels(locationLinksComposite, Messages.getMessage("IssueDetailComponentFileNotFound"), null);
        } else if (issue.getSource() == Source.CentralFull || issue.getSource() == Source.LocalFull) {
            addLocationWarningLabels(
                locationLinksComposite,
                Messages.getMessage("IssueDetailComponentLocationNotConfirmed"),
                Messages.getMessage("IssueDetailComponentLocationNotConfirmedTooltip"));
        }
    }

    /**
     * Add the location warning labels.
     * @param composite - Locations details composite.
     * @param text - Warning text.
     * @param toolTipText - Tooltip of the warning icon, may be null.
     */
    private void addLocationWarningLabels(final Composite composite, final String text, final String toolTipText) {
        locationWarningIconLabel = new Label(composite, SWT.NONE);
        locationWarningIconLabel.setBackground(getBackground());

        locationWarningTextLabel = new Label(composite, SWT.NONE);
        locationWarningTextLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        locationWarningTextLabel.setBackground(getBackground());
        locationWarningTextLabel.setForeground(UIUtils.getErrorTextColor());
        locationWarningIconLabel.setImage(UIUtils.ERROR_ALERT_ICON);
        // A null tooltip clears the tooltip, as with the file-not-found warning.
        locationWarningIconLabel.setToolTipText(toolTipText);
        locationWarningTextLabel.setText(text);
    }

    /**
     * Set the Dismiss/Undismiss button text based on the current state of the issue.
     * @param dismissButton The button to set.
     * @param issue The selected issue.
     */
    private void setDismissButtonText(final Button dismissButton, final Issue issue) {
        // With no issue the button keeps empty text.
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

    /**
     * Creates a label for a section in the issue details composite.
     * @param issueDetails The details composite.
     * @param label The message string to display in the label.
     * @param columns The number of columns the composite should have.
     * @return The composite that was created.
     */
    private Composite createIssueDetailsLabel(final Composite issueDetails, final String label, final int columns) {
        final Label currentLabel = new Label(issueDetails, SWT.NONE);
        currentLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        currentLabel.setBackground(getBackground());
        final FontData fontData = currentLabel.getFont().getFontData()[0];
        final Font font = new Font(currentLabel.getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
        currentLabel.setText(label);
        currentLabel.setFont(font);
        currentLabel.addDisposeListener(e -> font.dispose());

        // The body composite follows the bold heading, so each section reads as a heading then its
        // content.
        final Composite currentComposite = new Composite(issueDetails, SWT.WRAP);
        // Columns: 2 for label-and-text sections; 3 for link sections (icon, link, spare).
        currentComposite.setLayout(new GridLayout(columns, false));
        currentComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        currentComposite.setBackground(getBackground());
        return currentComposite;
    }

    /**
     * Creates a section in the issue details composite with label and a text field.
     * @param issueDetails The details composite.
     * @param label The message string to display in the label.
     * @param text The text field.
     * @return The text that was created.
     */
    private StyledText createIssueDetailsLabelWithText(final Composite issueDetails, final String label, final String text) {
        final Composite currentComposite = createIssueDetailsLabel(issueDetails, label, 2);
        final StyledText currentText = new StyledText(currentComposite, SWT.MULTI | SWT.WRAP);
        currentText.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        currentText.setEditable(false);
        currentText.setBackground(getBackground());
        currentText.setText(text);
        // Same as the description: read-only, caret hidden, text still selectable for copying such
        // as the issue ID.
        currentText.setCaret(null);

        return currentText;
    }

    /**
     * Creates a section in the issue details composite with label and a link.
     * @param issueDetails The details composite.
     * @param label The message string to display in the label.
     * @param text The link text.
     * @param icon The image associated with the hyperlink.
     * @return The link that was created.
     */
    private Link createIssueDetailsLabelWithLink(final Composite issueDetails, final String label, final String text, final Image icon) {
        final Composite currentComposite = createIssueDetailsLabel(issueDetails, label, 3);
        return createLinkWithIcon(currentComposite, text, icon);
    }

    /**
     * Creates a link with an icon preceeding it.
     * @param parent The parent composite.
     * @param linkText The full link message.
     * @param icon The image that preceeds the link.
     * @return The link that was created.
     */
    private Link createLinkWithIcon(final Composite parent, final String linkText, final Image icon) {
        final Label iconLabel = new Label(parent, SWT.NONE);
        iconLabel.setImage(icon);
        iconLabel.setBackground(getBackground());
        final Link currentLink = new Link(parent, SWT.NONE);
        currentLink.setBackground(getBackground());
        currentLink.setText(linkText);

        return currentLink;
    }

    /**
     * Create the E-Learning sections if the issue has any associated E-Learning courses.
     * @param parent The parent composite.
     * @param issue The issue.
     */
    private void createELearningComposite(final Composite parent, final Issue issue) {
        // With no courses no heading is shown and eLearningLinks stays null rather than empty.
        if (issue.getCourses().isEmpty()) {
            return;
        }

        eLearningLinks = new ArrayList<>();

        final Composite eLearningComposite = createIssueDetailsLabel(parent, Messages.getMessage("IssueDetailComponentELearnLabelText"), 2);

        final Composite linksComposite = new Composite(eLearningComposite, SWT.NONE);
        linksComposite.setLayout(new GridLayout(1, false));
        linksComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        linksComposite.setBackground(getBackground());
        for (final Course course : issue.getCourses()) {
            final Link courseLink = new Link(linksComposite, SWT.NONE);
            courseLink.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
            // A null target, like the line link. The course is opened through the listener, not
            // the link target.
            courseLink.setText(MessageFormat.format(UIUtils.getLinkPattern(), null, course.getName()));
            courseLink.setBackground(getBackground());
            courseLink.addSelectionListener(
                    new SelectionAdapter() {
                        @Override
                        public void widgetSelected(final SelectionEvent e) {
                            try {
                                // The course URL is parsed only when clicked. A malformed URL is
                                // logged and the callback is not called.
                                onELearningCourseSelected.accept(new URL(course.getUrl()));
                            }
                            catch (final MalformedURLException e1) {
                                logger.warn(e1);
                            }
                        }
                    });
            // Links are kept in course order.
            eLearningLinks.add(courseLink);
        }
    }

    /**
     * Populate the issue occurrences section.
     * @param parent The parent composite.
     * @param issue The issue.
     */
    private void createOccurrencesComposite(final Composite parent, final Issue issue) {
        final int occurrenceCount = issue.getOccurrences().size();
        // With zero or one occurrence the whole section is skipped. The dropdown and navigation
        // fields then stay null, which isOccurrenceDropdownInstantiated reports.
        if (occurrenceCount > 1) {
            final Composite occurrencesComposite = new Composite(parent, SWT.WRAP);
            // Five columns hold, in order, the label, the previous bar, the combo, the next bar
            // and the help icon.
            final GridLayout gl_occurrencesComposite = new GridLayout(5, false);
            gl_occurrencesComposite.marginHeight = 0;
            gl_occurrencesComposite.marginTop = 5;
            occurrencesComposite.setLayout(gl_occurrencesComposite);
            final GridData gd_occurrencesComposite = new GridData(SWT.LEFT, SWT.FILL, false, false);
            gd_occurrencesComposite.horizontalIndent = 0;
            occurrencesComposite.setLayoutData(gd_occurrencesComposite);
            occurrencesComposite.setBackground(getBackground());

            final Label occurrenceLabel = new Label(occurrencesComposite, SWT.NONE);
            occurrenceLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
            occurrenceLabel.setBackground(getBackground());
            final FontData fontData = occurrenceLabel.getFont().getFontData()[0];
            final Font font = new Font(occurrenceLabel.getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
            occurrenceLabel.setText(MessageFormat.format(Messages.getMessage("IssueDetailComponentOccurrencesLabel"), occurrenceCount));
            occurrenceLabel.setFont(font);
            occurrenceLabel.addDisposeListener(e -> font.dispose());

            final int currentOccurrenceIndex = issue.getSelectedOccurrenceIndex();

            final ToolBar previousOccurrenceBar = new ToolBar(occurrencesComposite, SWT.NONE);
            previousOccurrenceButton = new ToolItem(previousOccurrenceBar, SWT.FLAT);

            final Image prevIcon = UIUtils.getPreviousIcon();
            previousOccurrenceButton.setImage(prevIcon);
            // Previous is disabled on the first occurrence (index 0).
            previousOccurrenceButton.setEnabled(currentOccurrenceIndex > 0);

            occurrenceDropDown = new Combo(occurrencesComposite, SWT.READ_ONLY);
            occurrenceDropDown.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
            // The combo shows 1-based labels, but its selection index is 0-based and matches
            // getSelectedOccurrenceIndex. For example, with 3 occurrences the items are "1", "2",
            // "3", and index 0 shows "1".
            final String[] items = IntStream.range(1, occurrenceCount + 1).mapToObj(String::valueOf).toArray(String[]::new);
            occurrenceDropDown.setItems(items);
            occurrenceDropDown.select(currentOccurrenceIndex);
            occurrenceDropDown.addSelectionListener(
                    new SelectionAdapter() {
                        @Override
                        public void widgetSelected(final SelectionEvent e) {
                            // The callback is passed the 0-based combo index, the same scale the
                            // previous and next buttons use.
                            onOccurrenceSelected.accept(occurrenceDropDown.getSelectionIndex());
                        }
                    });

            final ToolBar nextOccurrenceBar = new ToolBar(occurrencesComposite, SWT.NONE);
            nextOccurrenceButton = new ToolItem(nextOccurrenceBar, SWT.FLAT);

            final Image nextIcon = UIUtils.getNextIcon();
            nextOccurrenceButton.setImage(nextIcon);
            // Next is disabled on the last occurrence. For example, with 3 occurrences and index
            // 2, 2 < 2 is false, so the button is disabled.
            nextOccurrenceButton.setEnabled(currentOccurrenceIndex < occurrenceCount - 1);

            ocurrencesHelpLabel = UIUtils.createHelpToolTip(
                occurrencesComposite,
                getBackground(),
                Messages.getMessage("IssueDetailComponentOccurrencesHelpLabelTooltip"));

            previousOccurrenceButton.addSelectionListener(
                    new SelectionAdapter() {
                        @Override
                        public void widgetSelected(final SelectionEvent e) {
                            // The current combo selection is read at click time, not the index
                            // captured at build time. The guard keeps the value passed to the
                            // callback within 0..count-1 even if the button is still enabled.
                            final int selectedOccurrence = occurrenceDropDown.getSelectionIndex();
                            if (selectedOccurrence > 0) {
                                onOccurrenceSelected.accept(selectedOccurrence - 1);
                            }
                        }
                    });

            nextOccurrenceButton.addSelectionListener(
                    new SelectionAdapter() {
                        @Override
                        public void widgetSelected(final SelectionEvent e) {
                            // The upper bound is count - 1 because indices are 0-based. The
                            // callback never receives an index past the last combo item.
                            final int selectedOccurrence = occurrenceDropDown.getSelectionIndex();
                            if (selectedOccurrence < occurrenceCount - 1) {
                                onOccurrenceSelected.accept(selectedOccurrence + 1);
                            }
                        }
                    });
        }
    }

    /**
     * Populate the issue status section.
     * @param parent The parent composite.
     * @param issue The issue.
     */
    private void createStatusComposite(final Composite parent, final Issue issue) {
        final Composite statusComposite = new Composite(parent, SWT.NONE);

        final GridData gd_statusComposite = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd_statusComposite.horizontalIndent = 10;
        statusComposite.setLayoutData(gd_statusComposite);
        statusComposite.setLayout(new GridLayout(2, false));
        statusComposite.setBackground(getBackground());

        scanSourceLabel = new Label(statusComposite, SWT.NONE);
        final Source source = issue.getSource();
        // All four full-scan sources, including the single-file full ones, use the full-scan
        // wording. Any other source gets the single-file wording.
        if (source == Source.CentralFull || source == Source.LocalFull || source == Source.SingleFileCentralFull || source == Source.SingleFileLocalFull) {
            scanSourceLabel.setText(MessageFormat.format(Messages.getMessage("IssuesDetailComponentScanSourceText_Full"), issue.getTypeOfScan()));
        } else {
            scanSourceLabel.setText(MessageFormat.format(Messages.getMessage("IssuesDetailComponentScanSourceText_SingleFile"), issue.getTypeOfScan()));
        }
        scanSourceFullScanLabel = new Label(statusComposite, SWT.NONE);
        // The icon and tooltip are chosen from the source for every issue, not only for full
        // scans.
        scanSourceFullScanLabel.setImage(UIUtils.getScanSourceFullScanIcon(issue.getSource()));
        scanSourceFullScanLabel.setToolTipText(issue.getSourceForFullScan());
    }

    /** Open the contributing events view. */
    @CovIgnoreTa(author = "developer", reason = "Cannot open view during tests", cimpop = 358682)
    private void openEventsView() {
        // The id must equal the registered id of the contributing events view, or nothing opens.
        EclipseIDE.showView("com.telnovia.desktop.eclipse.ui.views.ContributingEventsViewFactory");
    }

    @Override
    public void setModel(final Issue model) {
        // A null model gets the placeholder text. Any other model gets the full details layout.
        // Either way the children are added under this composite, and the single-column layout
        // stacks them top to bottom.
        if (model == null) {
            constructEmptyPane();
        } else {
            construct(model);
        }
        // The new children are added after this composite may already have been sized. Without
        // layout() they would keep zero bounds and stay invisible.
        layout();
    }

    /**
     * Sets the action to perform when an occurrence is selected.
     * @param callback The function to be called. It will be passed the new occurrence index.
     */
    public void setOnOccurrenceSelected(final Consumer<Integer> callback) {
        onOccurrenceSelected = callback;
    }

    /**
     * Sets the action to perform when an issue is dismissed or undismissed.
     * @param callback The function to be called. The function will be passed the dismissed issue.
     */
    public void setOnIssueDismissed(final Consumer<Issue> callback) {
        onIssueDismissed = callback;
    }

    /**
     * Sets the action to perform when an E-Learning course is selected.
     * @param callback The function to be called. The function will be passed the link URL.
     */
    public void setOnELearningCourseSelected(final Consumer<URL> callback) {
        onELearningCourseSelected = callback;
    }

    /**
     * Sets the action to perform when a CWE link is selected.
     * @param callback The function to be called. The function will be passed the link URL.
     */
    public void setOnCweLinkSelected(final Consumer<URL> callback) {
        onCweLinkSelected = callback;
    }

    /**
     * Sets the action to perform when an issue location link is selected.
     * @param consumer The function to be called. The function will be passed the issue.
     */
    public void setOnReselectIssue(final Consumer<Issue> consumer) {
        onIssueLocationLinkSelected = consumer;
    }

    /**
     * Gets the test accessor.
     * @return The test accessor.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /** Test related properties and methods. */
    public class TestAccessor {
        /**
         * Gets the link text.
         * @return The text.
         */
        public String getLineNumberLinkText() {
            return lineNumberLink.getText();
        }

        public void invokeLineNumberLink() {
            lineNumberLink.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
        }

        public String getEmptyDetailsText() {
            // Null means the empty placeholder was never built, for example when a model was set.
            return emptyDetailsText == null ? null : emptyDetailsText.getText();
        }

        public String getIssueDetailsText() {
            return issueDescription == null ? null : issueDescription.getText();
        }

        public String getScanSourceText() {
            return scanSourceLabel == null ? null : scanSourceLabel.getText();
        }

        public Image getScanSourceFullScanIcon() {
            return scanSourceFullScanLabel == null ? null : scanSourceFullScanLabel.getImage();
        }

        public String getScanSourceFullScanTooltip() {
            return scanSourceFullScanLabel == null ? null : scanSourceFullScanLabel.getToolTipText();
        }

        public String getCategoryText() {
            return categoryText == null ? null : categoryText.getText();
        }

        public String getCweLinkText() {
            return securityWeaknessLink == null ? null : securityWeaknessLink.getText();
        }

        public String getDismissButtonText() {
            return dismissButton == null ? null : dismissButton.getText();
        }

        public Label getOpenEventsHelpLabel() {
            return openEventsHelpLabel == null ? null : openEventsHelpLabel;
        }

        public Label getOcurrancesHelpLabel() {
            return ocurrencesHelpLabel == null ? null : ocurrencesHelpLabel;
        }

        public String getDismissButtonToolTipText() {
            return dismissButton == null ? null : dismissButton.getToolTipText();
        }

        public void invokeCweLink() {
            securityWeaknessLink.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
        }

        public void invokeDismissButton() {
            dismissButton.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
        }

        public String getRemediationText() {
            return remediationText == null ? null : remediationText.getText();
        }

        public String getFirstDetectedText() {
            return firstDetectedText == null ? null : firstDetectedText.getText();
        }

        public String getLastScannedText() {
            return lastScannedText == null ? null : lastScannedText.getText();
        }

        public String getIssueIdText() {
            return issueIdText == null ? null : issueIdText.getText();
        }

        public List<Link> getELearningLinks() {
            // Null when the issue had no courses.
            return eLearningLinks;
        }

        public boolean isOccurrenceDropdownInstantiated() {
            if (occurrenceDropDown != null) {
                return true;
            }

            return false;
        }

        public int getOccurrenceDropdownSelectionIndex() {
            // Only valid when the issue had more than one occurrence, since the dropdown is
            // otherwise never created.
            return occurrenceDropDown.getSelectionIndex();
        }

        public void setOccurrenceDropdownSelectionIndex(final int index) {
            // Combo.select sends no selection event, so the listener is fired by hand to mimic a
            // user choice.
            occurrenceDropDown.select(index);
            occurrenceDropDown.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
        }

        public ToolItem getPreviousOccurrenceButton() {
            return previousOccurrenceButton;
        }

        public void invokePreviousOccurrenceButton() {
            previousOccurrenceButton.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
        }

        public ToolItem getNextOccurrenceButton() {
            return nextOccurrenceButton;
        }

        public void invokeNextOccurrenceButton() {
            nextOccurrenceButton.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
        }

        public Label getLocationWarningIconLabel() {
            return locationWarningIconLabel;
        }

        public Label getLocationWarningTextLabel() {
            return locationWarningTextLabel;
        }
    }
}
