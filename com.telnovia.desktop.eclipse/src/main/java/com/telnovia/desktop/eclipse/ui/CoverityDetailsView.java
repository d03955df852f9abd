/*
 * Builds the SWT pane that shows one issue model. setModel either shows a bold placeholder label
 * for null or, through construct, builds a scrolling pane with a header and dismiss button, the
 * description, occurrence navigation, location and events rows, checker, category and remediation
 * rows, optional CWE and course links, and an info block. Widgets don't act on their own: each
 * listener forwards to a replaceable callback field, which the owner sets through the setOn...
 * methods. Listeners read those fields at click time, so most setters work before or after
 * setModel; setOnInstalledVersionTextClicked needs a non-null model built first. A bold font
 * derived from the inherited font is shared across the pane and disposed with it, and TestAccessor
 * exposes the built widgets and fires their selection events.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.models.issues.CoverityIssue;
import com.telnovia.desktop.core.models.issues.IssueDetailsInfo;
import com.telnovia.desktop.core.models.utils.ViewUtils;
import com.telnovia.desktop.core.models.view.CoverityIssueDetailsView;
import com.telnovia.desktop.core.utils.MessageUtils;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.core.utils.html.HtmlUtils;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;
import com.telnovia.sig.desktop.controller.services.analysis.Course;
import com.telnovia.sig.desktop.controller.services.analysis.Event;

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

/**
 * Composite that owns every widget of the details pane; the owner drives it only through setModel
 * and the callback setters, and each setModel call appends freshly built children to this
 * composite.
 */
public class CoverityDetailsView extends Composite implements CoverityIssueDetailsView {

    /**
     * Used only to record course URLs that fail to parse when a course link is clicked.
     */
    private static final CSLogger logger = Logger.getLogger(CoverityDetailsView.class.getName());

    /**
     * Widget fields stay null until setModel builds them, and several are set only on some
     * branches: occurrence widgets need two or more occurrences, the CWE link needs a CWE URL, and
     * the warning labels need a missing file. This is why most TestAccessor getters null-check.
     */
    private Link lineNumberLink;
    private Label emptyDetailsText;
    private StyledText issueDescription;
    private StyledText checkerText;
    private StyledText categoryText;
    private Link securityWeaknessLink;
    private Button dismissButton;
    private StyledText remediationText;
    /**
     * Null when the issue has no courses; otherwise holds one Link per course, in the order
     * getCourses returns them.
     */
    private List<Link> eLearningLinks;
    private Combo occurrenceDropDown;
    private ToolItem previousOccurrenceButton;
    private ToolItem nextOccurrenceButton;
    private Label locationWarningTextLabel;
    private Label locationWarningIconLabel;
    private Label openEventsHelpLabel;
    private Label occurrencesHelpLabel;
    private IssueDetailsInfoComponent issueDetailsInfoComponent;
    /**
     * Callbacks start as EmptyConsumer or EmptyRunnable instances rather than null, so a click
     * before the owner registers a callback calls those instances instead of dereferencing null.
     * Because listeners read these fields when clicked, replacing a callback also affects widgets
     * that are already built.
     */
    private Consumer<Integer> onOccurrenceSelected = new EmptyConsumer();
    private Consumer<CoverityIssue> onIssueDismissed = new EmptyConsumer();
    private Consumer<URL> onELearningCourseSelected = new EmptyConsumer();
    private Consumer<URL> onCweLinkSelected = new EmptyConsumer();
    private Consumer<CoverityIssue> onIssueLocationLinkSelected = new EmptyConsumer();
    private Runnable onContributingDetailsLinkClicked = new EmptyRunnable();

    /**
     * Created in the constructor and owned by this composite; shared by the placeholder, the
     * title, the occurrences label and every row label.
     */
    private final Font boldFont;

    /**
     * Horizontal indent in pixels for the location and events rows and for each row's value
     * composite, so values sit right of their bold labels, which use an indent of 5.
     */
    private static final int contentIndent = 10;

    /**
     * Only sets layout and creates the bold font; no issue widgets exist until setModel is called.
     */
    public CoverityDetailsView(Composite parent, int style) {
        super(parent, style);

        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setLayout(new GridLayout(1, false));

        // Takes the first FontData of the inherited font and makes a bold variant with the same
        // name and height; an SWT Font holds a native resource, so the listener below disposes it
        // with this composite.
        FontData fontData = getFont().getFontData()[0];
        boldFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));

        addDisposeListener(e -> boldFont.dispose());
    }

    /**
     * Shown when setModel receives null: a wrapping, centred, bold label that fills the pane
     * vertically.
     */
    private void constructEmptyPane() {
        emptyDetailsText = new Label(this, SWT.WRAP);
        emptyDetailsText.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
        emptyDetailsText.setText(Messages.getMessage("EmptyIssueComponentText"));
        emptyDetailsText.setFont(boldFont);
    }

    /**
     * Children of a one-column GridLayout stack in creation order, so the call order here is the
     * visual order: header, description, separator, occurrences row (two or more only), location
     * row, events row, separator, checker, category, remediation, optional CWE, optional courses,
     * separator, info block.
     */
    private void construct(CoverityIssue issue) {
        ScrolledComposite issueDetailsScrolled = new ScrolledComposite(this, SWT.V_SCROLL);
        issueDetailsScrolled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        issueDetailsScrolled.setLayout(new GridLayout(1, false));
        // Expanding both ways lets the content stretch to the scrolled area's client size instead
        // of keeping its preferred size.
        issueDetailsScrolled.setExpandHorizontal(true);
        issueDetailsScrolled.setExpandVertical(true);

        Composite issueDetailsContents = new Composite(issueDetailsScrolled, SWT.NONE);
        issueDetailsContents.setLayout(new GridLayout(1, false));
        issueDetailsContents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Makes issueDetailsContents the single content control that the ScrolledComposite
        // scrolls.
        issueDetailsScrolled.setContent(issueDetailsContents);

        Composite detailsAndButtons = new Composite(issueDetailsContents, SWT.NONE);
        // Three columns: severity icon and title from createIssueDetailsTitle, then the buttons
        // composite, which grabs the remaining width and aligns right.
        GridLayout gl_detailsAndButtons = new GridLayout(3, false);
        gl_detailsAndButtons.marginHeight = 0;
        detailsAndButtons.setLayout(gl_detailsAndButtons);
        detailsAndButtons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        detailsAndButtons.setBackground(getBackground());

        createIssueDetailsTitle(detailsAndButtons, issue);

        Composite buttons = new Composite(detailsAndButtons, SWT.NONE);
        buttons.setLayout(new GridLayout(1, true));
        buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));

        dismissButton = new Button(buttons, SWT.NONE);
        dismissButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // The label and tooltip reflect isDismissed at build time; the listener passes this same
        // captured issue to onIssueDismissed.
        setDismissButtonText(dismissButton, issue);

        dismissButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onIssueDismissed.accept(issue);
            }
        });

        Composite descriptionComposite = new Composite(issueDetailsContents, SWT.NONE);
        GridLayout gl_descriptionComposite = new GridLayout(2, true);
        gl_descriptionComposite.marginHeight = 2;
        descriptionComposite.setLayout(gl_descriptionComposite);
        descriptionComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // The description spans both columns of the two-column composite and has its HTML
        // stripped, since StyledText shows plain text.
        issueDescription = new StyledText(descriptionComposite, SWT.WRAP);
        GridData gd_issueDescription = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd_issueDescription.horizontalSpan = 2;
        issueDescription.setLayoutData(gd_issueDescription);
        issueDescription.setEditable(false);
        issueDescription.setText(HtmlUtils.stripHtml(issue.getDescription()));
        // Remove the caret from the read-only text.
        issueDescription.setCaret(null);

        // horizontalSpan is passed as 1 for each separator in this pane.
        createHorizontalSeparator(issueDetailsContents, 1);

        // Adds nothing when the issue has fewer than two occurrences.
        createOccurrencesComposite(issueDetailsContents, issue);

        addLocationLink(issueDetailsContents, issue);
        addEventsLink(issueDetailsContents, issue);

        createHorizontalSeparator(issueDetailsContents, 1);

        // Checker and category come from the selected occurrence's type and are fixed at build
        // time; nothing in this class updates them when onOccurrenceSelected fires.
        checkerText = createIssueDetailsLabelWithText(issueDetailsContents, Messages.getMessage("IssueDetailComponentCheckerLabelText"), issue.getSelectedOccurrence().getType().getCheckerName());
        categoryText = createIssueDetailsLabelWithText(issueDetailsContents, Messages.getMessage("IssueDetailComponentCategoryLabelText"), issue.getSelectedOccurrence().getType().getCategory());
        remediationText = createIssueDetailsLabelWithText(issueDetailsContents, Messages.getMessage("IssueDetailComponentRemediationLabelText"), issue.getIssueDetailsRemediation());

        // The CWE row exists only when getCweUrl is present; its text joins the URL and display
        // name through the shared link pattern, and a click passes the Optional's URL to
        // onCweLinkSelected.
        issue.getCweUrl().ifPresent(url -> {
            String securityWeaknessLinkText = MessageFormat.format(UIUtils.getLinkPattern(), issue.getCweUrl().get(), issue.getCweDisplay());
            securityWeaknessLink = createIssueDetailsLabelWithLink(issueDetailsContents, Messages.getMessage("IssueDetailComponentCWELabelText"), securityWeaknessLinkText, UIUtils.getExternalLinkIcon());
            securityWeaknessLink.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    onCweLinkSelected.accept(url);
                }
            });
        });

        createELearningComposite(issueDetailsContents, issue);

        createHorizontalSeparator(issueDetailsContents,1);

        // First and last detection times are formatted with ViewUtils.DATETIME_FORMATTER; keeping
        // the component in a field is what lets setOnInstalledVersionTextClicked reach it later.
        issueDetailsInfoComponent = new IssueDetailsInfoComponent(issueDetailsContents,
                                                                  SWT.NONE,
                                                                  IssueDetailsInfo.Builder.newInstance()
                                                                                          .setFirstDetected(ViewUtils.DATETIME_FORMATTER.format(issue.getFirstDetected()))
                                                                                          .setLastDetected(ViewUtils.DATETIME_FORMATTER.format(issue.getLastDetected()))
                                                                                          .setId(issue.getIssueId())
                                                                                          .setExternalId(issue.getExternalId())
                                                                                          .setDetectedBy(Messages.getMessage("IssueDetailComponentDetectedByCoverity"))
                                                                                          .build(),
                                                                  getBackground());

        // Nested composites get this composite's background, so the layers don't show a different
        // default colour.
        issueDetailsScrolled.setBackground(getBackground());
        issueDetailsContents.setBackground(getBackground());
        buttons.setBackground(getBackground());
        descriptionComposite.setBackground(getBackground());
        issueDescription.setBackground(getBackground());

        UIUtils.addScrollPaintListener(issueDetailsScrolled, issueDetailsContents);
    }

    /**
     * Fills the first two header columns: an icon chosen by the issue's impact, then the localised
     * title prefix, a space and the selected occurrence's type title. The title grabs horizontal
     * space, pushing the buttons column right.
     */
    private void createIssueDetailsTitle(Composite parent, CoverityIssue issue) {
        Label impact = new Label(parent, SWT.NONE);

        Image severityIcon = UIUtils.getSeverityIcon(issue.getImpact());
        impact.setImage(severityIcon);
        impact.setBackground(getBackground());

        StringBuilder title = new StringBuilder();
        title.append(Messages.getMessage("IssueDetailComponentTitleLabelText"));
        title.append(" ");
        title.append(issue.getSelectedOccurrence().getType().getTypeTitle());

        Label issueDetailsTitle = new Label(parent, SWT.NONE);
        issueDetailsTitle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        issueDetailsTitle.setText(title.toString());
        issueDetailsTitle.setBackground(getBackground());
        issueDetailsTitle.setFont(boldFont);
    }

    /**
     * The separator fills the row horizontally and is centred vertically.
     */
    private void createHorizontalSeparator(Composite parent, int horizontalSpan) {
        Label separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
        GridData gd_separator = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd_separator.horizontalSpan = 2;
        separator.setLayoutData(gd_separator);
    }

    /**
     * Three columns: an event icon whose variant depends on isDismissed, a link whose message
     * receives the event count (for example, four events format as {0} = 4), and a hint icon. A
     * click runs onContributingDetailsLinkClicked with no arguments.
     */
    private void addEventsLink(Composite issueDetailsContents, CoverityIssue issue) {
        Composite eventsLinkComposite = new Composite(issueDetailsContents, SWT.NONE);
        GridData gd_eventsLinkComposite = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd_eventsLinkComposite.horizontalIndent = contentIndent;
        eventsLinkComposite.setLayoutData(gd_eventsLinkComposite);
        eventsLinkComposite.setLayout(new GridLayout(3, false));
        eventsLinkComposite.setBackground(getBackground());

        String eventsLinkText = MessageFormat.format(Messages.getMessage("IssueDetailComponentEventsLinkLabel"), issue.getEventsList().size());

        Label iconLabel = new Label(eventsLinkComposite, SWT.None);
        iconLabel.setImage(UIUtils.getEventIcon(Event.Type.Event, issue.isDismissed()));
        iconLabel.setBackground(getBackground());

        Link eventsLink = new Link(eventsLinkComposite, SWT.NONE);
        eventsLink.setBackground(getBackground());
        eventsLink.setText(eventsLinkText);

        // Kept in a field only so TestAccessor can return it.
        openEventsHelpLabel = UIUtils.createHintIcon(eventsLinkComposite, Messages.getMessage("IssuesDetailComponentContributingDetailsHelpLabelTooltip"));
        openEventsHelpLabel.setBackground(getBackground());

        eventsLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                onContributingDetailsLinkClicked.run();
            }
        });
    }

    /**
     * Five columns: an icon, the main event file path, the line-number link, and, only when the
     * file is missing, the warning icon and text in columns four and five.
     */
    private void addLocationLink(Composite issueDetailsContents, CoverityIssue issue) {
        Composite locationLinksComposite = new Composite(issueDetailsContents, SWT.NONE);
        GridData gd_locationLinksComposite = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd_locationLinksComposite.horizontalIndent = contentIndent;
        locationLinksComposite.setLayoutData(gd_locationLinksComposite);
        locationLinksComposite.setLayout(new GridLayout(5, false));
        locationLinksComposite.setBackground(getBackground());

        Label iconLabel = new Label(locationLinksComposite, SWT.None);
        iconLabel.setBackground(getBackground());

        iconLabel.setImage(UIUtils.getEventsButtonIcon(issue.isDismissed()));

        Label filePathLabel = new Label(locationLinksComposite, SWT.NONE);
        filePathLabel.setBackground(getBackground());
        filePathLabel.setText(MessageUtils.getSASTIssueFileNameText(issue.getMainEventFilePath(), true));

        lineNumberLink = new Link(locationLinksComposite, SWT.NONE);
        lineNumberLink.setBackground(getBackground());
        // The inner format puts the line number into the localised message; the outer format wraps
        // that text in the shared link pattern with null as its first argument, and the click
        // itself is handled by the listener below.
        String lineNumberLinkText = MessageFormat.format(UIUtils.getLinkPattern(), null, MessageFormat.format(Messages.getMessage("IssueDetailComponentIssueLineNumberText"),
                                                                                                              issue.getIssueLineNumber()));
        lineNumberLink.setText(lineNumberLinkText);
        lineNumberLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onIssueLocationLinkSelected.accept(issue);
            }
        });

        // When the file exists, no warning widgets are made and both warning fields stay null.
        if (!issue.locationExistsOnDisk()) {
            addLocationWarningLabels(locationLinksComposite, Messages.getMessage("IssueDetailComponentFileNotFound"), null);
        }
    }

    /**
     * Adds two labels to the given composite: an error icon with the given tooltip (null here, so
     * no tooltip) and error-coloured text that takes the remaining row width.
     */
    private void addLocationWarningLabels(Composite composite, String text, String toolTipText) {
        locationWarningIconLabel = new Label(composite, SWT.None);
        locationWarningIconLabel.setBackground(getBackground());

        locationWarningTextLabel = new Label(composite, SWT.None);
        locationWarningTextLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        locationWarningTextLabel.setBackground(getBackground());
        locationWarningTextLabel.setForeground(UIUtils.getErrorTextColor());

        locationWarningIconLabel.setImage(UIUtils.ERROR_ALERT_ICON);
        locationWarningIconLabel.setToolTipText(toolTipText);
        locationWarningTextLabel.setText(text);
    }

    /**
     * Returns with the button text unset for a null issue; otherwise picks the undismiss pair for
     * a dismissed issue and the dismiss pair for any other.
     */
    private void setDismissButtonText(Button dismissButton, CoverityIssue issue) {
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
     * Adds two children to the one-column parent, so they stack: a bold label indented 5 pixels,
     * then a value composite indented by contentIndent with the requested column count. The caller
     * fills the returned composite.
     */
    private Composite createIssueDetailsLabel(Composite issueDetails, String label, int columns) {
        Label currentLabel = new Label(issueDetails, SWT.None);
        GridData gd_currentLabel = new GridData(SWT.LEFT, SWT.FILL, true, false);
        gd_currentLabel.horizontalIndent = 5;
        currentLabel.setLayoutData(gd_currentLabel);
        currentLabel.setBackground(getBackground());
        currentLabel.setText(label);
        currentLabel.setFont(boldFont);

        Composite currentComposite = new Composite(issueDetails, SWT.WRAP);
        GridData gd_currentComposite = new GridData(SWT.LEFT, SWT.FILL, true, false);
        gd_currentComposite.horizontalIndent = contentIndent;
        currentComposite.setLayoutData(gd_currentComposite);
        currentComposite.setLayout(new GridLayout(columns, false));
        currentComposite.setBackground(getBackground());

        return currentComposite;
    }

    /**
     * Value rows use a two-column composite holding one read-only wrapping StyledText without a
     * caret, and the widget is returned so callers can keep it.
     */
    private StyledText createIssueDetailsLabelWithText(Composite issueDetails, String label, String text) {
        Composite currentComposite = createIssueDetailsLabel(issueDetails, label, 2);

        StyledText currentText = new StyledText(currentComposite, SWT.WRAP | SWT.MULTI);
        currentText.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        currentText.setEditable(false);
        currentText.setBackground(getBackground());
        currentText.setText(text);
        // Remove the caret from the read-only text.
        currentText.setCaret(null);

        return currentText;
    }

    /**
     * Link rows use a three-column composite filled by createLinkWithIcon.
     */
    private Link createIssueDetailsLabelWithLink(Composite issueDetails, String label, String text, Image icon) {
        Composite currentComposite = createIssueDetailsLabel(issueDetails, label, 3);
        return createLinkWithIcon(currentComposite, text, icon);
    }

    /**
     * The link is created before the icon, so the icon sits to the right of the link text.
     */
    private Link createLinkWithIcon(Composite parent, String linkText, Image icon) {
        Link currentLink = new Link(parent, SWT.NONE);
        currentLink.setBackground(getBackground());

        Label iconLabel = new Label(parent, SWT.None);
        iconLabel.setImage(icon);
        iconLabel.setBackground(getBackground());

        currentLink.setText(linkText);

        return currentLink;
    }

    /**
     * Returns early when there are no courses, which leaves eLearningLinks null rather than an
     * empty list.
     */
    private void createELearningComposite(Composite parent, CoverityIssue issue) {
        if (issue.getCourses().isEmpty()) {
            return;
        }

        eLearningLinks = new ArrayList<>();

        Composite eLearningComposite = createIssueDetailsLabel(parent, Messages.getMessage("IssueDetailComponentELearnLabelText"), 2);

        // A one-column inner composite stacks the course links vertically in the second column of
        // the row.
        Composite linksComposite = new Composite(eLearningComposite, SWT.None);
        linksComposite.setLayout(new GridLayout(1, false));
        linksComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        linksComposite.setBackground(getBackground());

        for (Course course : issue.getCourses()) {
            Link courseLink = new Link(linksComposite, SWT.None);
            courseLink.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
            courseLink.setText(MessageFormat.format(UIUtils.getLinkPattern(), null, course.getName()));
            courseLink.setBackground(getBackground());

            courseLink.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The URL is parsed at click time, not at build time; a malformed URL is
                    // logged as a warning and the callback isn't called, leaving other course
                    // links unaffected.
                    try {
                        onELearningCourseSelected.accept(new URL(course.getUrl()));
                    } catch (MalformedURLException e1) {
                        logger.warn(e1);
                    }
                }
            });

            eLearningLinks.add(courseLink);
        }
    }

    /**
     * With zero or one occurrence nothing is added and the occurrence fields stay null. Otherwise
     * five columns: count label, previous button, dropdown, next button and hint icon.
     */
    private void createOccurrencesComposite(Composite parent, CoverityIssue issue) {
        int occurrenceCount = issue.getOccurrences().size();
        if (occurrenceCount > 1) {
            Composite occurrencesComposite = new Composite(parent, SWT.WRAP);
            GridLayout gl_occurrencesComposite = new GridLayout(5, false);
            gl_occurrencesComposite.marginHeight = 0;
            gl_occurrencesComposite.marginTop = 5;
            occurrencesComposite.setLayout(gl_occurrencesComposite);
            GridData gd_occurrencesComposite = new GridData(SWT.LEFT, SWT.FILL, false, false);
            occurrencesComposite.setLayoutData(gd_occurrencesComposite);
            occurrencesComposite.setBackground(getBackground());

            Label occurrenceLabel = new Label(occurrencesComposite, SWT.NONE);
            occurrenceLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
            occurrenceLabel.setBackground(getBackground());
            occurrenceLabel.setText(MessageFormat.format(Messages.getMessage("IssueDetailComponentOccurrencesLabel"), occurrenceCount));
            occurrenceLabel.setFont(boldFont);

            // Zero-based index that sets the dropdown's initial selection and which arrow buttons
            // start enabled.
            int currentOccurrenceIndex = issue.getSelectedOccurrenceIndex();

            ToolBar previousOccurrenceBar = new ToolBar(occurrencesComposite, SWT.NONE);
            previousOccurrenceBar.setBackground(getBackground());
            previousOccurrenceButton = new ToolItem(previousOccurrenceBar, SWT.FLAT);

            Image prevIcon = UIUtils.getPreviousIcon();
            previousOccurrenceButton.setImage(prevIcon);
            // Previous is disabled only on the first occurrence.
            previousOccurrenceButton.setEnabled(currentOccurrenceIndex > 0);

            occurrenceDropDown = new Combo(occurrencesComposite, SWT.READ_ONLY);
            occurrenceDropDown.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

            // Labels are one-based while indexes are zero-based: three occurrences give
            // {"1","2","3"}, and index 1 shows "2".
            String[] items = IntStream.range(1, occurrenceCount + 1).mapToObj(String::valueOf).toArray(i -> new String[i]);
            occurrenceDropDown.setItems(items);
            occurrenceDropDown.select(currentOccurrenceIndex);
            occurrenceDropDown.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Sends the zero-based dropdown index straight to the callback.
                    onOccurrenceSelected.accept(occurrenceDropDown.getSelectionIndex());
                }
            });

            ToolBar nextOccurrenceBar = new ToolBar(occurrencesComposite, SWT.NONE);
            nextOccurrenceBar.setBackground(getBackground());
            nextOccurrenceButton = new ToolItem(nextOccurrenceBar, SWT.FLAT);

            Image nextIcon = UIUtils.getNextIcon();
            nextOccurrenceButton.setImage(nextIcon);
            // Next is disabled only on the last occurrence: with three occurrences, index 2 gives
            // 2 < 2, false; index 0 enables next and disables previous.
            nextOccurrenceButton.setEnabled(currentOccurrenceIndex < occurrenceCount - 1);

            occurrencesHelpLabel = UIUtils.createHintIcon(occurrencesComposite, Messages.getMessage("IssueDetailComponentOccurrencesHelpLabelTooltip"));
            occurrencesHelpLabel.setBackground(getBackground());

            // Both arrows step from the dropdown's current selection rather than the index
            // captured at build time. The guards keep them from sending -1 or the occurrence
            // count, and the buttons don't move the dropdown themselves.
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
    }

    /**
     * A null model builds the placeholder and any other model builds the full pane; requestLayout
     * then asks the parent chain to lay out again so the new widgets get sizes.
     */
    @Override
    public void setModel(CoverityIssue model) {
        if (model == null) {
            constructEmptyPane();
        } else {
            construct(model);
        }
        requestLayout();
    }

    public void setOnOccurrenceSelected(Consumer<Integer> callback) {
        onOccurrenceSelected = callback;
    }

    public void setOnIssueDismissed(Consumer<CoverityIssue> callback) {
        onIssueDismissed = callback;
    }

    public void setOnELearningCourseSelected(Consumer<URL> callback) {
        onELearningCourseSelected = callback;
    }

    public void setOnCweLinkSelected(Consumer<URL> callback) {
        onCweLinkSelected = callback;
    }

    /**
     * The line-number link passes its issue to this callback.
     */
    public void setOnReselectIssue(Consumer<CoverityIssue> consumer) {
        onIssueLocationLinkSelected = consumer;
    }

    /**
     * Does nothing until setModel has built the info component with a non-null model, so this must
     * be called after that call to take effect.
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
     * Returns a new accessor on each call; it reads the live fields, so it sees widgets built
     * after it was obtained.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Text getters return null for widgets not yet built. The invoke... methods fire SWT.Selection
     * with an empty Event on the widget, running the listeners added during construction, and need
     * that widget to exist.
     */
    public class TestAccessor {

        public String getLineNumberLinkText() {
            return lineNumberLink.getText();
        }

        public void invokeLineNumberLink() {
            lineNumberLink.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
        }

        public String getEmptyDetailsText() {
            return emptyDetailsText == null ? null : emptyDetailsText.getText();
        }

        public String getIssueDetailsText() {
            return issueDescription == null ? null : issueDescription.getText();
        }

        public String getCategoryText() {
            return categoryText == null ? null : categoryText.getText();
        }

        public String getCheckerName() {
            return checkerText == null ? null : checkerText.getText();
        }

        public String getCweLinkText() {
            return securityWeaknessLink == null ? null : securityWeaknessLink.getText();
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

        public void invokeCweLink() {
            securityWeaknessLink.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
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

        public List<Link> getELearningLinks() {
            return eLearningLinks;
        }

        /**
         * True only once an occurrences row has been built, which needs two or more occurrences.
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

        /**
         * Combo.select does not send selection events in SWT, so notifyListeners follows to run
         * the dropdown's listener as a user choice would.
         */
        public void setOccurrenceDropdownSelectionIndex(int index) {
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
