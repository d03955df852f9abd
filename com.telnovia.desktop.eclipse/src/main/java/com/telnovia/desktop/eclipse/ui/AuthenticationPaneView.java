/*
 * Builds an SWT panel that walks a user through signing in to a licensed tool. It can open on an
 * introductory page with one button, then shows a first step for username and server URL, then one
 * of three second steps: password, a choice between auth key file and password, or access token.
 * The constructor builds every section once inside a scrolled container. The show methods then
 * switch which sections are visible and excluded from the grid, retitle the header and recolour
 * the two-cell step indicator. User input leaves through Consumer and Runnable fields that a
 * presenter installs via the setters, and each edit re-runs the rule that enables the continue
 * button.
 */
package com.telnovia.desktop.eclipse.ui;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.models.view.AuthenticationModel;
import com.telnovia.desktop.core.models.view.AuthenticationPopoverView;
import com.telnovia.desktop.core.models.view.AuthenticationView;
import com.telnovia.desktop.core.scan.view.AuthenticationViewPresenter;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.ui.components.StatusComposite;
import com.telnovia.desktop.eclipse.ui.util.GridDataUtils;
import com.telnovia.desktop.eclipse.ui.util.ImageKey;
import com.telnovia.desktop.eclipse.ui.util.ImageUtils;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.ServerType;
import com.telnovia.sig.desktop.controller.services.config.AuthenticationMethodResponse;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * Serves both the popover and the pane view interfaces, so several interface methods here ignore
 * their argument or return a fixed value. The colour objects created below belong to this
 * composite and are released in the dispose listener the constructor registers.
 */
public class AuthenticationPaneView extends Composite implements AuthenticationPopoverView, AuthenticationView {
    /**
     * Only used to log warnings when work dispatched through Threading fails with an
     * ExecutionException.
     */
    private static final CSLogger logger = Logger.getLogger(AuthenticationPaneView.class.getName());

    /**
     * A Label created by UIUtils.createCloseButtonLabel rather than a Button; clicking it runs
     * closeAction, which forwards to onCloseAction.
     */
    private Label closeButton;

    private Text usernameText;
    private Label usernameLabel;
    private Button authkeyRadioButton;
    private Button pwRadioButton;
    private StyledText authkeyInstructionText;
    private Text authkeyFilePathText;
    private Button authkeyFilePathBrowseButton;
    private Text pwText;
    /**
     * Distinct from pwText: this field belongs to the standalone password step, while pwText sits
     * under the password radio option of the auth key step. Both report to onPasswordChanged.
     */
    private Text passwordText;
    private Text serverUrlText;
    private Label serverExampleLabel;
    private Label serverUrlLabel;
    private StyledText tokenIntroText;
    private Label tokenProductIcon;
    private StyledText tokenInstructionText;
    private Text tokenText;
    /**
     * Has no selection listener until showAccessTokenStep attaches one of the two final adapters
     * below.
     */
    private Button openServerButton;
    private Button previousButton;
    private Button continueButton;
    private Label headerIconLabel;
    private Label headerLabel;
    private Label descLabel;
    private Composite toolAvailablePageComposite;
    private StyledText toolAvailablePageDescriptionStyledText;
    private Button toolAvailablePageButton;
    /**
     * Package-private, unlike the other widgets, so code in the same package can reach the step
     * labels directly.
     */
    Label authStep1Label;
    Label authStep2Label;

    private ScrolledComposite scrolledComposite;

    private Composite authStepsComposite;
    private Composite authStep1Composite;
    private Composite authStep2Composite;
    private Composite authFieldsContainer;
    private Composite descriptionComposite;
    private Composite usernameComposite;
    private Composite passwordComposite;
    private Composite serverUrlComposite;
    private Composite tokenComposite;
    private Composite pwOrAuthkeyComposite;
    private Composite openServerComposite;
    private StatusComposite authenticationStatusComposite;
    private Composite buttonsComposite;

    /**
     * Each callback starts as an EmptyConsumer rather than null, so widget listeners can call
     * accept before a presenter has installed its own handler through the matching setter.
     */
    private Consumer<String> onUsernameChanged = new EmptyConsumer<>();

    private Consumer<String> onAuthkeySelected = new EmptyConsumer<>();

    /**
     * Receives the char array from Text.getTextChars. Both password inputs feed this one consumer,
     * whichever of them the user is typing in.
     */
    private Consumer<char[]> onPasswordChanged = new EmptyConsumer<>();

    private Consumer<String> onServerUrlChanged = new EmptyConsumer<>();

    private Consumer<String> onTokenChanged = new EmptyConsumer<>();

    /**
     * Fired by the continue button with the toolType fixed at construction; the same button also
     * fires it after showDoneStatus relabels it.
     */
    private Consumer<LicensedToolsConfig.Type> onApplyCredentialsSelected = new EmptyConsumer<>();

    private Consumer<LicensedToolsConfig.Type> onToolAvailablePageButtonClicked = new EmptyConsumer<>();

    /**
     * Passed into the instruction links when enableAuthKeyAuthentication builds them, so the
     * consumer held at that moment is the one each link receives.
     */
    private Consumer<String> onOpenCCAuthkeyLinkClicked = new EmptyConsumer<>();

    /**
     * Read at click time by openPolarisSelectionAdapter, but also handed to the instruction link
     * when showAccessTokenStep builds it, which captures the value held then.
     */
    private Consumer<String> onOpenPolarisSSOLinkClicked = new EmptyConsumer<>();

    private Consumer<String> onOpenBlackDuckSSOLinkClicked = new EmptyConsumer<>();

    /**
     * Unlike the other callbacks this one has no default, so setOnPreviousButtonClicked has to be
     * called before the previous button can be clicked.
     */
    private Runnable onPreviousButtonClicked;

    private Runnable onCloseAction = new EmptyRunnable();

    private Consumer<String> onTutorialLinkClickedAction = new EmptyConsumer<>();

    /**
     * Kept as a final field so that showAccessTokenStep can remove exactly this instance before
     * adding a listener again. The field it calls and the server URL are both read when the click
     * happens, not when the adapter is attached.
     */
    private final SelectionAdapter openPolarisSelectionAdapter = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            onOpenPolarisSSOLinkClicked.accept(serverUrlText.getText());
        }
    };
    /**
     * Counterpart of the adapter above for the other server type; only one of the two is attached
     * at a time.
     */
    private final SelectionAdapter openBlackDuckSelectionAdapter = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            onOpenBlackDuckSSOLinkClicked.accept(serverUrlText.getText());
        }
    };

    /**
     * Width hint in pixels shared by the username, password, server URL, token and intro text
     * inputs.
     */
    private final int TEXT_INPUT_BOX_LENGTH = 400;
    private final int INDENT_BASE = 4;
    /**
     * Labels are indented 20 pixels and input fields 28, so each field sits 8 pixels to the right
     * of its label; the server example label uses 20 + 10 = 30.
     */
    private final int INDENT_TEXT_LABEL = 20;
    private final int INDENT_TEXT_FIELD = 28;

    /**
     * Tag passed with the external link image when the intro page text is built, identifying that
     * image inside the styled text.
     */
    public static final String quickTourIconID = "quickTourIcon";

    /**
     * RGB 101, 47, 141 fills the active step cell, with white text on it and black text on the
     * inactive cell. SWT colours are operating system resources, so the dispose listener frees
     * these three.
     */
    private final Color selectedStep = new Color(Display.getCurrent(), 101, 47, 141);
    private final Color selectedText = new Color(Display.getCurrent(), 255, 255, 255);
    private final Color unselectedText = new Color(Display.getCurrent(), 0, 0, 0);

    /**
     * Chosen once at construction. It selects the default title in setDefaultContent and is the
     * value passed to the continue and intro page button callbacks.
     */
    private final LicensedToolsConfig.Type  toolType;
    /**
     * Both titles are stored so that the show methods can put the right one back into the header
     * when the page changes. They start empty, so the header stays blank until a setter supplies
     * text.
     */
    private String toolAvailablePageTitleString = "";
    private String authPageTitleString = "";
    /**
     * True only while the intro page is showing. The two title setters read it to decide whether
     * their title goes into the header now or is just stored.
     */
    private boolean toolAvailablePageVisible;
    /**
     * Must be assigned before constructContent runs, since that method reads it to pick the first
     * page.
     */
    private boolean skipToolAvailablePage;

    /**
     * Order matters here. The header is added first so it is the top row of this one-column grid
     * and so headerLabel exists before constructContent calls a show method. setDefaultContent
     * runs afterwards and overwrites whatever empty title that show method put in the header.
     */
    public AuthenticationPaneView(Composite parent, int style, LicensedToolsConfig.Type toolType, boolean skipToolAvailablePage) {
        super(parent, style);

        this.toolType = toolType;
        this.skipToolAvailablePage = skipToolAvailablePage;

        // Fills and grabs all space in a GridLayout parent, so the parent is expected to use
        // GridLayout.
        setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        setLayout(new GridLayout(1, false));

        addHeaderSection(this);
        constructContent();
        // Trace with skipToolAvailablePage false: showToolAvailablePage sets the header to the
        // still-empty intro title, then this stores the auth title and leaves the header alone
        // because toolAvailablePageVisible is true. With it true, showInitialStep leaves the flag
        // false, so this call writes the auth title straight into the header.
        setDefaultContent();
        layout();

        // Disposing the colours here ties their lifetime to this composite; widgets that still
        // hold them are children, which are disposed along with it.
        addDisposeListener(e -> {
            selectedStep.dispose();
            selectedText.dispose();
            unselectedText.dispose();
        });
    }
    /**
     * Shows the intro page first; callers that want to start at the username step use the
     * four-argument constructor.
     */
    public AuthenticationPaneView(Composite parent, int style, LicensedToolsConfig.Type toolType) {
        this(parent, style, toolType, false);

    }

    /**
     * Builds the scrolled body. Sections are added in the order they appear top to bottom, and the
     * one-column grid places them that way. Every section exists from the start; the show methods
     * only hide or reveal them.
     */
    private void constructContent() {
        // Expanding in both directions makes the content fill the viewport. Scrollbars then appear
        // only once the viewport is smaller than the minimum size that layoutScrolledComposite
        // sets.
        scrolledComposite = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        scrolledComposite.setLayout(new GridLayout(1, false));
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);

        // Laid out by RestrictedWidthLayout rather than a grid. The sections themselves live in
        // authFieldsContainer, which is also the control whose preferred size becomes the scroll
        // minimum.
        Composite rootComposite = new Composite(scrolledComposite, 0);
        rootComposite.setLayout(new RestrictedWidthLayout());
        rootComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        rootComposite.setBackground(getBackground());

        authFieldsContainer = new Composite(rootComposite, 0);
        authFieldsContainer.setLayout(new GridLayout(1, false));
        authFieldsContainer.setBackground(getBackground());

        scrolledComposite.setBackground(getBackground());
        authFieldsContainer.setBackground(getBackground());
        // A ScrolledComposite shows a single content control; rootComposite holds everything below
        // the header, so the header does not scroll.
        scrolledComposite.setContent(rootComposite);

        // This section must be created after authFieldsContainer exists: addAuthStepsSection
        // copies its background for the inactive step cell.
        addtoolAvailablePageSection(authFieldsContainer);
        addAuthStepsSection(authFieldsContainer);
        addDescSection(authFieldsContainer);
        addUsernameSection(authFieldsContainer);
        addPwOrAuthkeySection(authFieldsContainer);
        addPasswordSection(authFieldsContainer);
        addServerUrlSection(authFieldsContainer);
        addTokenSection(authFieldsContainer);
        addAuthenticationStatusSection(authFieldsContainer);
        addButtonsSection(authFieldsContainer);
        UIUtils.addScrollPaintListener(scrolledComposite, authFieldsContainer, 500);

        // All inputs are empty at this point, so this leaves the continue button disabled until
        // the user types.
        updateContinueButtonEnablement();
        // Makes the Enter key in this shell activate the continue button, so pressing Enter
        // triggers the same onApplyCredentialsSelected callback as a click.
        getShell().setDefaultButton(continueButton);

        // Runs last because both show methods toggle widgets and layout data that every add method
        // above has already created.
        if (!skipToolAvailablePage) {
            showToolAvailablePage();
        } else {
            showInitialStep();
        }
    }

    /**
     * Only the Blackduck and Coverity types get a default title and intro; for any other type both
     * stay empty until setAuthPageTitleAndIntro is called.
     */
    private void setDefaultContent() {
        if (toolType == LicensedToolsConfig.Type.Blackduck) {
            setAuthPageTitleAndIntro(Messages.getMessage("AuthenticationBlackDuckTitle"), Messages.getMessage("AuthenticationBlackDuckSubtitle"));
        } else if (toolType == LicensedToolsConfig.Type.Coverity) {
            setAuthPageTitleAndIntro(Messages.getMessage("AuthenticationCoverityTitle"), Messages.getMessage("AuthenticationCoveritySubtitle"));
        }
    }

    /**
     * A two-column row: the icon and title grab the left side and the close label takes the right.
     * The icon and title text are set later by the show methods.
     */
    private void addHeaderSection(Composite base) {
        Composite topComposite = new Composite(base, 0);
        topComposite.setLayout(new GridLayout(2, false));
        topComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        topComposite.setBackground(getBackground());

        Composite headerComposite = new Composite(topComposite, 0);
        headerComposite.setLayout(new GridLayout(2, false));
        GridData headerCompositeLayoutData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        headerCompositeLayoutData.horizontalIndent = INDENT_BASE;
        headerComposite.setLayoutData(headerCompositeLayoutData);
        headerComposite.setBackground(getBackground());

        headerIconLabel = new Label(headerComposite, 0);
        GridData headerIconData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        // A 3-pixel top offset for the icon beside the title text.
        headerIconData.verticalIndent = 3;
        headerIconLabel.setLayoutData(headerIconData);
        headerIconLabel.setBackground(getBackground());

        headerLabel = new Label(headerComposite, SWT.NONE);
        headerLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        headerLabel.setBackground(getBackground());
        headerLabel.setFont(UIUtils.getFontTitle2(headerLabel));

        closeButton = UIUtils.createCloseButtonLabel(topComposite, this::closeAction);
    }

    /**
     * The intro page is one description block and one button. Its text and button label come from
     * setToolAvailablePageTitleAndContent.
     */
    private void addtoolAvailablePageSection(Composite parent) {
        toolAvailablePageComposite = new Composite(parent, 0);
        GridLayout toolAvailablePageLayout = new GridLayout(1, false);
        toolAvailablePageComposite.setLayout(toolAvailablePageLayout);
        GridData toolAvailablePageData = new GridData(SWT.LEFT, GridData.FILL, true, true);
        // Reserves 150 pixels of height for the intro page so the wrapped description has room
        // before the button.
        toolAvailablePageData.heightHint = 150;
        toolAvailablePageComposite.setLayoutData(toolAvailablePageData);
        toolAvailablePageComposite.setBackground(getBackground());

        toolAvailablePageDescriptionStyledText = new StyledText(toolAvailablePageComposite, SWT.WRAP | SWT.READ_ONLY);
        toolAvailablePageDescriptionStyledText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true));
        toolAvailablePageDescriptionStyledText.setCaret(null); // setEditable does not remove the cursor or prevent selection like this.

        toolAvailablePageButton = new Button(toolAvailablePageComposite, SWT.PUSH);
        GridData toolAvailablePageButtonData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        toolAvailablePageButtonData.verticalIndent = 10;
        toolAvailablePageButton.setLayoutData(toolAvailablePageButtonData);

        // Uses mouseDown rather than a selection listener, so only a mouse press on the button
        // reaches the callback. This is why the test accessor fires SWT.MouseDown for this button.
        toolAvailablePageButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                onToolAvailablePageButtonClicked.accept(toolType);
            }
        });
    }

    /**
     * Two equal-width columns with no spacing form a single bar split into step 1 and step 2.
     * updateAuthStep later swaps which cell carries the highlight.
     */
    private void addAuthStepsSection(Composite base) {
        authStepsComposite = new Composite(base, 0);
        GridLayout authStepsCompositeGridLayout = new GridLayout(2, true);
        authStepsCompositeGridLayout.horizontalSpacing = 0;
        authStepsCompositeGridLayout.verticalSpacing = 0;
        authStepsComposite.setLayout(authStepsCompositeGridLayout);
        authStepsComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        authStepsComposite.setBackground(getBackground());

        // SWT.BORDER draws the outline around each step cell.
        authStep1Composite = new Composite(authStepsComposite, SWT.BORDER);
        GridLayout authStep1CompositeGridLayout = new GridLayout(1, false);
        authStep1Composite.setLayout(authStep1CompositeGridLayout);
        authStep1Composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        // Starts with step 1 highlighted, matching what showInitialStep sets through
        // updateAuthStep.
        authStep1Composite.setBackground(selectedStep);

        authStep1Label = new Label(authStep1Composite, SWT.BEGINNING);
        GridData authStep1LabelGridData = new GridData(SWT.CENTER, SWT.FILL, true, false);
        authStep1Label.setLayoutData(authStep1LabelGridData);
        authStep1Label.setForeground(selectedText);
        // Each label copies its cell's background so the label does not show as a block of a
        // different colour inside the cell.
        authStep1Label.setBackground(authStep1Composite.getBackground());

        authStep2Composite = new Composite(authStepsComposite, SWT.BORDER);
        GridLayout authStep2CompositeGridLayout = new GridLayout(1, false);
        authStep2Composite.setLayout(authStep2CompositeGridLayout);
        authStep2Composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        // The inactive cell uses the container background, so it blends with the page and only the
        // active cell stands out.
        authStep2Composite.setBackground(authFieldsContainer.getBackground());

        authStep2Label = new Label(authStep2Composite, SWT.BEGINNING);
        GridData authStep2LabelGridData = new GridData(SWT.CENTER, SWT.FILL, true, false);
        authStep2Label.setLayoutData(authStep2LabelGridData);
        authStep2Label.setText(Messages.getMessage("AuthenticationStepUnknown"));
        authStep2Label.setForeground(unselectedText);
        authStep2Label.setBackground(authStep2Composite.getBackground());
    }

    /**
     * Icon plus wrapping intro text. descLabel receives the introText argument of
     * setAuthPageTitleAndIntro and is visible only on the first step.
     */
    private void addDescSection(Composite base) {
        descriptionComposite = new Composite(base, 0);
        descriptionComposite.setLayout(new GridLayout(2, false));
        descriptionComposite.setLayoutData(new GridData(SWT.LEFT, GridData.FILL, true, false));
        descriptionComposite.setBackground(getBackground());

        Label descIcon = new Label(descriptionComposite, 0);
        descIcon.setBackground(getBackground());
        descIcon.setImage(UIUtils.getPasswordIcon());

        descLabel = new Label(descriptionComposite, SWT.WRAP);
        descLabel.setLayoutData(new GridData(SWT.LEFT, GridData.FILL, true, false));
        descLabel.setBackground(getBackground());
    }

    /**
     * Holds both an editable username field and a read-only copy of its text. The first step shows
     * the field; the password step hides it and shows the copy.
     */
    private void addUsernameSection(Composite base) {
        usernameComposite = new Composite(base, 0);
        usernameComposite.setLayout(new GridLayout(1, false));
        usernameComposite.setLayoutData(new GridData(SWT.LEFT, GridData.FILL, true, false));
        usernameComposite.setBackground(getBackground());

        Composite usernameLabelComposite = new Composite(usernameComposite, 0);
        usernameLabelComposite.setLayout(new GridLayout(2, false));
        usernameLabelComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        usernameLabelComposite.setBackground(getBackground());

        Label unLabel = new Label(usernameLabelComposite, 0);
        GridData unLabelGridData = new GridData(SWT.LEFT, GridData.FILL, false, false);
        unLabelGridData.horizontalIndent = INDENT_TEXT_LABEL;
        unLabel.setLayoutData(unLabelGridData);
        unLabel.setBackground(getBackground());
        unLabel.setText(Messages.getMessage("AuthenticationUserLabel"));

        Label unToolTip = UIUtils.createHintIcon(usernameLabelComposite, Messages.getMessage("AuthenticationUserTooltip"));
        unToolTip.setLayoutData(new GridData(SWT.LEFT, GridData.FILL, true, false));
        unToolTip.setBackground(getBackground());

        Composite usernameTextComposite = new Composite(usernameComposite, 0);
        usernameTextComposite.setLayout(new GridLayout(1, true));
        usernameTextComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        usernameTextComposite.setBackground(getBackground());

        GridData usernameTextGridData = new GridData(GridData.FILL, GridData.FILL, false, false);
        usernameTextGridData.widthHint = TEXT_INPUT_BOX_LENGTH;
        usernameTextGridData.horizontalIndent = INDENT_TEXT_FIELD;
        usernameText = new Text(usernameTextComposite, SWT.SINGLE | SWT.BORDER);
        usernameText.setLayoutData(usernameTextGridData);
        // Mirrors the text into usernameLabel on every edit, so the password step can show the
        // username without reading the field again. It then notifies the presenter and re-checks
        // the continue button.
        usernameText.addModifyListener(e -> {
            usernameLabel.setText(usernameText.getText());
            onUsernameChanged.accept(usernameText.getText());
            updateContinueButtonEnablement();
        });

        // Created after the text field, so within this one-column composite it sits directly below
        // it. Only one of the two is shown at a time.
        usernameLabel = new Label(usernameTextComposite, 0);
        GridData usernameLabelGridData = new GridData(GridData.FILL, GridData.FILL, false, false);
        usernameLabelGridData.widthHint = TEXT_INPUT_BOX_LENGTH;
        usernameLabelGridData.horizontalIndent = INDENT_TEXT_FIELD;
        usernameLabel.setLayoutData(usernameLabelGridData);
        usernameLabel.setBackground(getBackground());

    }

    /**
     * Auth key step body: an auth key radio option with a file path and browse button, a password
     * radio option with its field, and a read-only display of the server URL entered in the first
     * step.
     */
    private void addPwOrAuthkeySection(Composite base) {
        pwOrAuthkeyComposite = new Composite(base, 0);
        pwOrAuthkeyComposite.setLayout(new GridLayout(1, false));
        GridData pwOrAuthkeyCompositeLayoutData = new GridData(SWT.LEFT, GridData.FILL, true, false);
        pwOrAuthkeyCompositeLayoutData.horizontalIndent = INDENT_BASE;
        pwOrAuthkeyComposite.setLayoutData(pwOrAuthkeyCompositeLayoutData);
        pwOrAuthkeyComposite.setBackground(getBackground());

        //CONTEXT: Radio button option (user may choose option)
        authkeyRadioButton = new Button(pwOrAuthkeyComposite, SWT.RADIO);
        authkeyRadioButton.setText(Messages.getMessage("AuthenticationPwOrAuthkey_AuthkeyOption"));
        authkeyRadioButton.setBackground(getBackground());

        Composite authkeyCompsite = new Composite(pwOrAuthkeyComposite, 0);
        authkeyCompsite.setLayout(new GridLayout(1, false));
        GridData authkeyCompsiteData = new GridData(SWT.LEFT, GridData.FILL, false, false);
        authkeyCompsiteData.horizontalIndent = INDENT_TEXT_LABEL;
        authkeyCompsite.setLayoutData(authkeyCompsiteData);
        authkeyCompsite.setBackground(getBackground());

        Composite authkeyFilePathComposite = new Composite(authkeyCompsite, 0);
        authkeyFilePathComposite.setLayout(new GridLayout(2, false));
        authkeyFilePathComposite.setLayoutData(new GridData(SWT.LEFT, GridData.FILL, false, false));
        authkeyFilePathComposite.setBackground(getBackground());
        // Assigns a theme CSS class, so theming can style this row apart from the rest of the
        // pane.
        ThemeUtils.setCssClass(authkeyFilePathComposite, "products_tab__background");

        // Empty until enableAuthKeyAuthentication fills it with plain text and link segments built
        // from the server's instructions.
        authkeyInstructionText = new StyledText(authkeyFilePathComposite, SWT.WRAP | SWT.READ_ONLY | SWT.TRANSPARENT);
        GridData authkeyInstructionTextData = new GridData(GridData.FILL, GridData.FILL, true, false);
        authkeyInstructionTextData.horizontalSpan = 2;
        authkeyInstructionText.setLayoutData(authkeyInstructionTextData);
        authkeyInstructionText.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));
        authkeyInstructionText.setCaret(null); // setEditable does not remove the cursor or prevent selection like this.

        authkeyFilePathText = new Text(authkeyFilePathComposite, SWT.SINGLE | SWT.BORDER);
        // Read-only, so the path can only be changed by the browse dialog or by code calling
        // setText.
        authkeyFilePathText.setEditable(false);
        GridData authkeyFilePathTextGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        authkeyFilePathTextGridData.widthHint = 500;
        authkeyFilePathText.setLayoutData(authkeyFilePathTextGridData);
        // Reports every path change, including the one made after the dialog closes. It does not
        // re-check the continue button; onBrowseButtonClicked enables that button itself.
        authkeyFilePathText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                onAuthkeySelected.accept(authkeyFilePathText.getText());
            }
        });

        authkeyFilePathBrowseButton = new Button(authkeyFilePathComposite, 0);
        authkeyFilePathBrowseButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        authkeyFilePathBrowseButton.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        authkeyFilePathBrowseButton.setText(Messages.getMessage("BrowseButton"));
        // Like the intro page button, this reacts to mouseDown, so the dialog opens on a mouse
        // press.
        authkeyFilePathBrowseButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                onBrowseButtonClicked();
            }
        });

        //CONTEXT: Radio button option (user may choose this option)
        pwRadioButton = new Button(pwOrAuthkeyComposite, SWT.RADIO);
        pwRadioButton.setText(Messages.getMessage("AuthenticationPwOrAuthkey_PwOption"));
        pwRadioButton.setBackground(getBackground());

        Composite pwComposite = new Composite(pwOrAuthkeyComposite, 0);
        pwComposite.setLayout(new GridLayout(1, false));
        GridData pwCompositeData = new GridData(SWT.LEFT, GridData.FILL, false, false);
        pwCompositeData.horizontalIndent = INDENT_TEXT_LABEL;
        pwComposite.setLayoutData(pwCompositeData);
        pwComposite.setBackground(getBackground());

        Composite pwTextComposite = new Composite(pwComposite, 0);
        pwTextComposite.setLayout(new GridLayout(2, false));
        pwTextComposite.setLayoutData(new GridData(SWT.LEFT, GridData.FILL, false, false));
        pwTextComposite.setBackground(getBackground());
        ThemeUtils.setCssClass(pwTextComposite, "products_tab__background");

        // A password-masked field whose text is read as a char array. It is enabled only while the
        // password radio option is selected.
        pwText = new Text(pwTextComposite, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
        GridData pwTextGridData = new GridData(GridData.FILL, GridData.FILL, false, false);
        pwTextGridData.widthHint = TEXT_INPUT_BOX_LENGTH;
        pwText.setLayoutData(pwTextGridData);
        pwText.addModifyListener(e -> {
            onPasswordChanged.accept(pwText.getTextChars());
            updateContinueButtonEnablement();
        });

        // SWT sends a Selection event to a radio button both when it gains and when it loses
        // selection, so each handler acts only on gain. Clearing the other button keeps the two
        // options exclusive, and the enablement calls grey out the unselected option's inputs.
        authkeyRadioButton.addListener(SWT.Selection, event -> {
            if (authkeyRadioButton.getSelection()) {
                pwRadioButton.setSelection(false);
                updateAuthkeyFieldsEnablement(true);
                updatePwFieldsEnablement(false);
            }
        });

        pwRadioButton.addListener(SWT.Selection, event -> {
            if (pwRadioButton.getSelection()) {
                authkeyRadioButton.setSelection(false);
                updateAuthkeyFieldsEnablement(false);
                updatePwFieldsEnablement(true);
            }
        });

        // A plain label, with the server URL copied beneath it, so the user can see which server
        // the key or password is for without editing it.
        Label serverLabel = new Label(pwOrAuthkeyComposite, 0);
        GridData serverLabelGridData = new GridData(SWT.LEFT, GridData.FILL, false, false);
        serverLabel.setLayoutData(serverLabelGridData);
        serverLabel.setBackground(getBackground());
        serverLabel.setText(Messages.getMessage("AuthenticationServerLabel"));

        // Filled from serverUrlText each time enableAuthKeyAuthentication runs, so it reflects the
        // URL typed in the first step.
        serverUrlLabel = new Label(pwOrAuthkeyComposite, 0);
        GridData serverUrlLabelGridData = new GridData(GridData.FILL, GridData.FILL, false, false);
        serverUrlLabelGridData.horizontalIndent = INDENT_TEXT_FIELD;
        serverUrlLabel.setLayoutData(serverUrlLabelGridData);
        serverUrlLabel.setBackground(getBackground());

        // The auth key option starts selected. Setting selection in code raises no Selection
        // event, so the field enablement is set separately when the auth key step is shown.
        authkeyRadioButton.setSelection(true);
        pwRadioButton.setSelection(false);
    }

    /**
     * Runs the change through Threading.runOnMainThread and re-checks the continue button. A
     * failed dispatch surfaces as an ExecutionException and is only logged, leaving the field's
     * state unchanged.
     */
    private void updatePwFieldsEnablement(boolean enabled) {
        try {
            Threading.runOnMainThread(aVoid -> {
                pwText.setEnabled(enabled);
                updateContinueButtonEnablement();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred showing password/authkey step", e);
        }
    }
    /**
     * Enables or disables the path field and the browse button together, then re-checks the
     * continue button, since whether a path is required depends on which radio is selected.
     */
    private void updateAuthkeyFieldsEnablement(boolean enabled) {
        try {
            Threading.runOnMainThread(aVoid -> {
                authkeyFilePathText.setEnabled(enabled);
                authkeyFilePathBrowseButton.setEnabled(enabled);
                updateContinueButtonEnablement();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred showing password/authkey step", e);
        }
    }

    /**
     * A null path means the dialog was cancelled, and the current path and button state are then
     * kept. Otherwise the new path is written on the main thread, which fires the path field's
     * modify listener.
     */
    private void onBrowseButtonClicked() {
        String path = selectAuthkeyFromDialog();
        if (path == null) {
            return;
        }
        // Enables continue directly because the path listener does not re-run
        // updateContinueButtonEnablement. A non-null path from the dialog is taken as enough,
        // without checking its content.
        Fluent.beginOnMainThread()
                .then(() -> {
                    authkeyFilePathText.setText(path);
                    continueButton.setEnabled(true);
                });
    }

    /**
     * Opens a file dialog and returns the chosen path, or null when the user cancels, as
     * FileDialog.open does.
     */
    private String selectAuthkeyFromDialog() {
        FileDialog fileDialog = new FileDialog(new Shell(Display.getCurrent(), SWT.NONE));

        String currFilePath = authkeyFilePathText.getText();
        if (!currFilePath.isEmpty()) {
            File f = new File(currFilePath);
            // Preselects the current path only when it names an existing regular file; an empty
            // path, a directory or a missing file opens the dialog with no preselection.
            if (f.exists() && f.isFile()) {
                fileDialog.setFileName(currFilePath);
            }
        }

        //CONTEXT: Title for dialog for user to add a cc authkey file
        fileDialog.setText(Messages.getMessage("AddLicenseDialogTitle"));
        return fileDialog.open();
    }

    /**
     * The standalone password step: a label and one masked field, shown by showPasswordStep.
     */
    private void addPasswordSection(Composite base) {
        passwordComposite = new Composite(base, 0);
        passwordComposite.setLayout(new GridLayout(1, false));
        passwordComposite.setLayoutData(new GridData(SWT.LEFT, GridData.FILL, true, false));
        passwordComposite.setBackground(getBackground());

        Label passwordLabel = new Label(passwordComposite, 0);
        GridData passwordLabelGridData = new GridData(SWT.LEFT, GridData.FILL, true, false);
        passwordLabelGridData.horizontalIndent = INDENT_TEXT_LABEL;
        passwordLabel.setLayoutData(passwordLabelGridData);
        passwordLabel.setBackground(getBackground());
        passwordLabel.setText(Messages.getMessage("AuthenticationPasswordLabel"));

        Composite passwordTextComposite = new Composite(passwordComposite, 0);
        passwordTextComposite.setLayout(new GridLayout(1, true));
        passwordTextComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
        passwordTextComposite.setBackground(getBackground());

        GridData passwordTextGridData = new GridData(GridData.FILL, GridData.FILL, false, false);
        passwordTextGridData.widthHint = TEXT_INPUT_BOX_LENGTH;
        passwordTextGridData.horizontalIndent = INDENT_TEXT_FIELD;
        passwordText = new Text(passwordTextComposite, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
        passwordText.setLayoutData(passwordTextGridData);
        // getTextChars avoids building a String from the password. The continue rule for this
        // field checks only that the length is above zero, so a password of spaces counts as
        // filled.
        passwordText.addModifyListener(e -> {
            onPasswordChanged.accept(passwordText.getTextChars());
            updateContinueButtonEnablement();
        });
    }

    /**
     * Label with hint icon, the URL input and a grey italic example line below it; shown only on
     * the first step.
     */
    private void addServerUrlSection(Composite base) {
        serverUrlComposite = new Composite(base, 0);
        serverUrlComposite.setLayout(new GridLayout(1, false));
        serverUrlComposite.setLayoutData(new GridData(SWT.LEFT, GridData.FILL, true, false));
        serverUrlComposite.setBackground(getBackground());

        Composite serverUrlLabelComposite = new Composite(serverUrlComposite, 0);
        serverUrlLabelComposite.setLayout(new GridLayout(2, false));
        serverUrlLabelComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        serverUrlLabelComposite.setBackground(getBackground());

        Label serverLabel = new Label(serverUrlLabelComposite, 0);
        GridData serverLabelGridData = new GridData(SWT.LEFT, GridData.FILL, false, false);
        serverLabelGridData.horizontalIndent = INDENT_TEXT_LABEL;
        serverLabel.setLayoutData(serverLabelGridData);
        serverLabel.setBackground(getBackground());
        serverLabel.setText(Messages.getMessage("AuthenticationServerLabel"));

        Label serverToolTip = UIUtils.createHintIcon(serverUrlLabelComposite, Messages.getMessage("AuthenticationServerTooltip"));
        serverToolTip.setLayoutData(new GridData(SWT.LEFT, GridData.FILL, true, false));
        serverToolTip.setBackground(getBackground());

        Composite serverUrlTextComposite = new Composite(serverUrlComposite, 0);
        serverUrlTextComposite.setLayout(new GridLayout(8, true));
        serverUrlTextComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        serverUrlTextComposite.setBackground(getBackground());

        GridData serverUrlGridData = new GridData(GridData.FILL, GridData.FILL, false, false);
        serverUrlGridData.widthHint = TEXT_INPUT_BOX_LENGTH;
        serverUrlGridData.horizontalIndent = INDENT_TEXT_FIELD;
        serverUrlText = new Text(serverUrlTextComposite, SWT.SINGLE | SWT.BORDER);
        serverUrlText.setLayoutData(serverUrlGridData);
        // The URL is pushed to the presenter on every keystroke. Later steps read serverUrlText
        // again to build links and the read-only display, so the value typed here is used
        // throughout the flow.
        serverUrlText.addModifyListener(e -> {
            onServerUrlChanged.accept(serverUrlText.getText());
            updateContinueButtonEnablement();
        });

        // Indented 10 pixels past the other labels so the example lines up under the input rather
        // than under the label.
        serverExampleLabel = new Label(serverUrlComposite, SWT.WRAP);
        GridData serverExampleLabelGridData = new GridData(SWT.LEFT, GridData.FILL, true, false);
        serverExampleLabelGridData.horizontalIndent = INDENT_TEXT_LABEL + 10;
        serverExampleLabel.setLayoutData(serverExampleLabelGridData);
        serverExampleLabel.setBackground(getBackground());
        serverExampleLabel.setText(Messages.getMessage("AuthenticationServerHelp"));
        serverExampleLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
        serverExampleLabel.setFont(UIUtils.getFontWithStyle(serverExampleLabel, SWT.ITALIC));
    }

    /**
     * Token step body, from top to bottom: intro text, a product icon with an open-server button,
     * link instructions, then the token label and field. Every text part is filled per call by
     * showAccessTokenStep.
     */
    private void addTokenSection(Composite base) {
        tokenComposite = new Composite(base, 0);
        tokenComposite.setLayout(new GridLayout(1, false));
        GridData tokenCompositeLayoutData = new GridData(SWT.LEFT, GridData.FILL, true, false);
        tokenCompositeLayoutData.horizontalIndent = INDENT_BASE;
        tokenComposite.setLayoutData(tokenCompositeLayoutData);
        tokenComposite.setBackground(getBackground());

        tokenIntroText = new StyledText(tokenComposite, SWT.WRAP | SWT.READ_ONLY | SWT.TRANSPARENT);
        GridData tokenIntroTextData = new GridData(GridData.FILL, GridData.FILL, true, false);
        tokenIntroTextData.horizontalIndent = INDENT_TEXT_LABEL;
        tokenIntroTextData.widthHint = TEXT_INPUT_BOX_LENGTH;
        tokenIntroText.setLayoutData(tokenIntroTextData);
        tokenIntroText.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));
        tokenIntroText.setCaret(null); // setEditable does not remove the cursor or prevent selection like this.

        // Groups the icon and button so both can be shown or hidden together, and centred over
        // each other.
        openServerComposite = new Composite(tokenComposite, 0);
        openServerComposite.setLayout(new GridLayout(1, false));
        GridData openServerCompositeData = new GridData(SWT.LEFT, GridData.FILL, false, false);
        openServerCompositeData.horizontalIndent = INDENT_TEXT_LABEL;
        openServerComposite.setLayoutData(openServerCompositeData);
        openServerComposite.setBackground(getBackground());

        tokenProductIcon = new Label(openServerComposite, SWT.TRANSPARENT);
        tokenProductIcon.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));
        tokenProductIcon.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));

        // SWT.FLAT style. Its text, icon and listener all depend on the server type passed to
        // showAccessTokenStep.
        openServerButton = new Button(openServerComposite, SWT.FLAT);
        openServerButton.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));

        tokenInstructionText = new StyledText(tokenComposite, SWT.WRAP | SWT.READ_ONLY | SWT.TRANSPARENT);
        GridData tokenInstructionTextData = new GridData(SWT.LEFT, GridData.FILL, true, false);
        tokenInstructionTextData.horizontalIndent = INDENT_TEXT_LABEL;
        tokenInstructionText.setLayoutData(tokenInstructionTextData);
        tokenInstructionText.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));
        tokenInstructionText.setCaret(null); // setEditable does not remove the cursor or prevent selection like this.

        Label tokenLabel = new Label(tokenComposite, 0);
        GridData tokenLabelGridData = new GridData(SWT.LEFT, GridData.FILL, true, false);
        tokenLabelGridData.horizontalIndent = INDENT_TEXT_LABEL;
        tokenLabel.setLayoutData(tokenLabelGridData);
        tokenLabel.setBackground(getBackground());
        tokenLabel.setText(Messages.getMessage("AuthenticationTokenLabel"));

        Composite tokenTextComposite = new Composite(tokenComposite, 0);
        tokenTextComposite.setLayout(new GridLayout(8, true));
        tokenTextComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        tokenTextComposite.setBackground(getBackground());

        GridData tokenTextGridData = new GridData(GridData.FILL, GridData.FILL, false, false);
        tokenTextGridData.widthHint = TEXT_INPUT_BOX_LENGTH;
        tokenTextGridData.horizontalIndent = INDENT_TEXT_FIELD;
        tokenText = new Text(tokenTextComposite, SWT.SINGLE | SWT.BORDER);
        tokenText.setLayoutData(tokenTextGridData);
        // The token is sent as a String on every edit, and blank text keeps continue disabled
        // while this field is visible.
        tokenText.addModifyListener(e -> {
            onTokenChanged.accept(tokenText.getText());
            updateContinueButtonEnablement();
        });
    }

    /**
     * The status area below the inputs shows a spinner while loading and an icon with a message
     * after a result; each step change clears it.
     */
    private void addAuthenticationStatusSection(Composite base) {
        authenticationStatusComposite = new StatusComposite(base, "products_tab__background", 16, false);
        GridData authenticationStatusCompositeLayoutData = new GridData(SWT.CENTER, GridData.FILL, true, false);
        authenticationStatusCompositeLayoutData.horizontalIndent = INDENT_BASE;
        authenticationStatusComposite.setLayoutData(authenticationStatusCompositeLayoutData);
    }

    /**
     * Previous and continue share the row as two columns that grab space; previous is excluded
     * from the grid on the first step, so continue then fills the row.
     */
    private void addButtonsSection(Composite base) {
        buttonsComposite = new Composite(base, 0);
        GridLayout buttonCompositeLayout = new GridLayout(2, false);
        buttonCompositeLayout.marginBottom = 10;
        buttonsComposite.setLayout(buttonCompositeLayout);
        GridData buttonsCompositeLayoutData = new GridData(GridData.FILL, GridData.FILL, true, false);
        buttonsCompositeLayoutData.horizontalIndent = INDENT_BASE;
        buttonsComposite.setLayoutData(buttonsCompositeLayoutData);
        buttonsComposite.setBackground(getBackground());

        previousButton = new Button(buttonsComposite, SWT.FLAT);
        GridData previousButtonGridData = new GridData(GridData.FILL, GridData.FILL, true, false);
        previousButton.setLayoutData(previousButtonGridData);
        previousButton.setText(Messages.getMessage("AuthenticationButtonPrevious"));

        // Calls onPreviousButtonClicked directly, so that field must be set before the button is
        // shown.
        previousButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onPreviousButtonClicked.run();
            }
        });

        continueButton = new Button(buttonsComposite, SWT.FLAT);
        GridData continueButtonGridData = new GridData(GridData.FILL, GridData.FILL, true, false);
        continueButton.setLayoutData(continueButtonGridData);
        continueButton.setText(Messages.getMessage("AuthenticationButton"));

        // Sends the tool type to the presenter, which decides what the click means for the current
        // step.
        continueButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onApplyCredentialsSelected.accept(toolType);
            }
        });
    }

    /**
     * Re-evaluates on the main thread whether every requirement visible right now is met. Username
     * and server URL are always required; the other four checks apply only while their section is
     * showing.
     */
    private void updateContinueButtonEnablement() {
        // An AtomicBoolean gives the lambda a mutable holder, since a lambda cannot assign to a
        // local variable.
        AtomicBoolean enable = new AtomicBoolean(false);
        try {
            Threading.runOnMainThread(aVoid -> {
                // Control.isVisible is true only when the control and all its ancestors are
                // visible, so a field in a hidden section adds no requirement. Example: on the
                // password step, username "u", server "s" and password " " pass, because one space
                // gives length 1. In the auth key step with the password option selected, pwText "
                // " fails because that check trims first.
                enable.set(!usernameText.getText().trim().isEmpty() &&
                        !serverUrlText.getText().trim().isEmpty() &&
                        (!passwordText.isVisible() || passwordText.getTextChars().length > 0) &&
                        (!tokenText.isVisible() || !tokenText.getText().trim().isEmpty()) &&
                        (!authkeyRadioButton.isVisible() || !authkeyRadioButton.getSelection() || !authkeyFilePathText.getText().trim().isEmpty()) &&
                        (!pwRadioButton.isVisible() || !pwRadioButton.getSelection() || !pwText.getText().trim().isEmpty()));
                continueButton.setEnabled(enable.get());
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred attempting to update continue button", e);
        }
    }

    /**
     * The close label and the test accessor both route through here, so onCloseAction is read at
     * call time.
     */
    private void closeAction() {
        onCloseAction.run();
    }
    //** Outbound API **//

    @Override
    public void setModel(AuthenticationModel model) {
        // Queued on the main thread. Setting the text fires the fields' modify listeners, so the
        // presenter's change callbacks run and continue is re-checked, just as if the user had
        // typed.
        Fluent.beginOnMainThread()
                .then(() -> {
                    // defaultIfEmpty turns a null model value into "", so a missing username or
                    // URL clears the field instead of passing null to setText.
                    usernameText.setText(StringUtils.defaultIfEmpty(model.getUserName(), ""));
                    serverUrlText.setText(StringUtils.defaultIfEmpty(model.getServerUrl(), ""));
                    layout();
                });
    }

    @Override
    public void showLoadingSpinner(boolean shouldShow) {
        // Disables continue while the spinner shows and enables it again when it hides, whatever
        // the field contents are; the next edit re-runs the full rule.
        try {
            Threading.runOnMainThread(aVoid -> {
                continueButton.setEnabled(!shouldShow);
                if (shouldShow) {
                    //CONTEXT: Message is shown on the authentication tab when loading authentication credentials
                    authenticationStatusComposite.setInProgressState(Messages.getMessage("AuthenticationSpinnerText"));
                    GridDataUtils.setVisibility(authenticationStatusComposite, true);
                } else {
                    // Hiding only resets the panel to its empty state; unlike showing, it does not
                    // change the panel's visibility.
                    authenticationStatusComposite.setEmptyState();
                }
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred showing loading spinner", e);
        }
    }

    @Override
    public void setOnPasswordChanged(Consumer<char[]> callback) {
        onPasswordChanged = callback;
    }

    @Override
    public void setOnServerUrlChanged(Consumer<String> callback) {
        onServerUrlChanged = callback;
    }

    @Override
    public void setOnChangeCredentialsAction(Consumer<LicensedToolsConfig.Type> callback) {
        onApplyCredentialsSelected = callback;
    }

    @Override
    public void setOnUsernameChanged(Consumer<String> callback) {
        onUsernameChanged = callback;
    }

    @Override
    public void setOnTokenChanged(Consumer<String> callback) {
        onTokenChanged = callback;
    }

    @Override
    public void setOnAuthKeySelected(Consumer<String> callback) {
        onAuthkeySelected = callback;
    }

    public void showStatusText(String message, boolean success, LicensedToolsConfig.Type toolType) {
        // Posted asynchronously, so it returns before the widgets change. Success shows the
        // thumbs-up icon and enables continue. A failure shows the error icon and leaves continue
        // as it was.
        Threading.postToMainThreadAsync((AsyncFunction<Void, Void>) aVoid -> {
            authenticationStatusComposite.setCompletedState(
                    success ? UIUtils.getThumbsUpIcon() : UIUtils.getErrorAlertIcon(),
                    message);
            if (success) {
                continueButton.setEnabled(true);
            }
            GridDataUtils.setVisibility(authenticationStatusComposite, true);
            return MoreFutures.immediateNull();
        });
    }

    /**
     * Clears any spinner or message and hides the panel. Every step change calls this, so a result
     * from one step is not still shown on the next.
     */
    private void resetAuthenticationStatusPanel() {
        authenticationStatusComposite.setEmptyState();
        GridDataUtils.setVisibility(authenticationStatusComposite, false);
        authenticationStatusComposite.requestLayout();
    }

    /**
     * Always stores the title and updates the intro text. The header changes only off the intro
     * page; otherwise the stored title appears when a later show method runs.
     */
    public void setAuthPageTitleAndIntro(String title, String introText) {
        try {
            Threading.runOnMainThread(aVoid -> {
                this.authPageTitleString = title;
                if (!toolAvailablePageVisible) {
                    headerLabel.setText(title);
                }
                descLabel.setText(introText);
                layout();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred setting authentication explanation text", e);
        }
    }

    /**
     * Replaces the intro page text with: plain text, an external-link icon tagged with
     * quickTourIconID, a link, then more plain text. The title follows the same rule as
     * setAuthPageTitleAndIntro, but reversed: it reaches the header only while the intro page is
     * visible.
     */
    public void setToolAvailablePageTitleAndContent(String title, String beforeLinkText, String linkText, String url, String afterLinkText, String buttonText) {
        try {
            Threading.runOnMainThread(aVoid -> {
                this.toolAvailablePageTitleString = title;
                if (toolAvailablePageVisible) {
                    headerLabel.setText(title);
                }
                // Emptied first so that applying the builder replaces the old content rather than
                // adding to it.
                toolAvailablePageDescriptionStyledText.setText("");
                // The link is given the consumer held in onTutorialLinkClickedAction right now. To
                // reach a new handler, setOnTutorialLinkClicked must be called before this method.
                StyledTextUtil.StyledTextContentBuilder.newBuilder()
                        .addUnstyledText(beforeLinkText)
                        .addImage(UIUtils.getExternalLinkIcon(), quickTourIconID)
                        .addLink(linkText, url, onTutorialLinkClickedAction)
                        .addUnstyledText(afterLinkText)
                        .apply(toolAvailablePageDescriptionStyledText);
                toolAvailablePageButton.setText(buttonText);
                layout();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred setting toolAvailablePage text", e);
        }
    }

    /**
     * Runnable fired when the close button is clicked
     *
     * @param onCloseAction Runnable fired when the close button is clicked
     */
    public void setOnCloseAction(Runnable onCloseAction) {
        this.onCloseAction = onCloseAction;
    }

    /**
     * Set visibility status of the close button
     * @param isVisible whether the close button is shown
     */
    public void setCloseButtonVisible(boolean isVisible) {
        try {
            Threading.runOnMainThread(aVoid -> {
                closeButton.setVisible(isVisible);
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred setting close button to " + (isVisible ? "visible" : "hidden"), e);
        }
    }

    /**
     * Callback fired when the tutorial link is clicked
     *
     * @param onTutorialLinkClicked Callback fired when tutorial link is clicked
     */
    public void setOnTutorialLinkClicked(Consumer<String> onTutorialLinkClicked) {
        // Affects only links built afterwards: setToolAvailablePageTitleAndContent passes the
        // field's current value into the link when it builds it.
        this.onTutorialLinkClickedAction = onTutorialLinkClicked;
    }

    @Override
    public void setOnPreviousButtonClicked(Runnable onPreviousButtonClicked) {
        this.onPreviousButtonClicked = onPreviousButtonClicked;
    }

    public void setOnOpenCCAuthkeyLinkClicked(Consumer<String> callback) {
        // Read when enableAuthKeyAuthentication builds its links, so set it before that step is
        // shown.
        onOpenCCAuthkeyLinkClicked = callback;
    }

    public void setOnOpenPolarisSSOLinkClicked(Consumer<String> callback) {
        onOpenPolarisSSOLinkClicked = callback;
    }

    @Override
    public void setOnLinkClicked(Consumer<String> callback) {
        // Sets the same consumer that openBlackDuckSelectionAdapter calls and that the token
        // step's link uses for that server type.
        onOpenBlackDuckSSOLinkClicked = callback;
    }

    @Override
    public void setOnAuthErrorTroubleshootingLinkClicked(Consumer<String> callback) {
    }

    @Override
    public void setOnToolAvailablePageButtonClicked(Consumer<LicensedToolsConfig.Type> callback) {
        onToolAvailablePageButtonClicked = callback;
    }

    /**
     * Shows only the intro page. Each section has its visible flag and its GridData.exclude set
     * together: exclude makes GridLayout skip the control, so hidden sections leave no empty gap.
     * The casts need every toggled control to have GridData layout data.
     */
    public void showToolAvailablePage() {
        try {
            Threading.runOnMainThread(aVoid -> {
                // Set before the header is written, so title setters called afterwards follow the
                // intro page rule.
                toolAvailablePageVisible = true;

                headerLabel.setText(toolAvailablePageTitleString);
                headerIconLabel.setImage(UIUtils.getMessageInfoLargeIcon());

                // Hiding a parent composite already hides its children, but usernameText and
                // usernameLabel are also switched individually. Later steps show only one of them,
                // and their exclude flags must stay consistent with that.
                toolAvailablePageComposite.setVisible(true);
                pwOrAuthkeyComposite.setVisible(false);
                authStepsComposite.setVisible(false);
                descriptionComposite.setVisible(false);
                usernameComposite.setVisible(false);
                usernameText.setVisible(false);
                usernameLabel.setVisible(false);
                passwordComposite.setVisible(false);
                serverUrlComposite.setVisible(false);
                tokenComposite.setVisible(false);
                openServerComposite.setVisible(false);
                authenticationStatusComposite.setVisible(false);
                buttonsComposite.setVisible(false);

                ((GridData) toolAvailablePageComposite.getLayoutData()).exclude = false;
                ((GridData) pwOrAuthkeyComposite.getLayoutData()).exclude = true;
                ((GridData) authStepsComposite.getLayoutData()).exclude = true;
                ((GridData) descriptionComposite.getLayoutData()).exclude = true;
                ((GridData) usernameComposite.getLayoutData()).exclude = true;
                ((GridData) usernameText.getLayoutData()).exclude = true;
                ((GridData) usernameLabel.getLayoutData()).exclude = true;
                ((GridData) passwordComposite.getLayoutData()).exclude = true;
                ((GridData) serverUrlComposite.getLayoutData()).exclude = true;
                ((GridData) tokenComposite.getLayoutData()).exclude = true;
                ((GridData) openServerComposite.getLayoutData()).exclude = true;
                ((GridData) authenticationStatusComposite.getLayoutData()).exclude = true;
                ((GridData) buttonsComposite.getLayoutData()).exclude = true;

                // Must come after the toggles: it re-lays out the whole tree and recomputes the
                // scroll minimum for the sections now included.
                layoutScrolledComposite();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred showing initial step", e);
        }
    }

    /**
     * Shows username + server fields + enough text descriptions for user to complete these fields properly
     */
    @Override
    public void showInitialStep() {
        // The first step shows intro text, username and server URL with step 1 highlighted.
        // Previous is hidden and excluded because there is no earlier step, and the header gets
        // the brand icon that replaces the intro page's info icon.
        try {
            Threading.runOnMainThread(aVoid -> {
                toolAvailablePageVisible = false;

                headerLabel.setText(authPageTitleString);
                headerIconLabel.setImage(UIUtils.getSynopsysBrandIcon());

                toolAvailablePageComposite.setVisible(false);
                authStepsComposite.setVisible(true);
                descriptionComposite.setVisible(true);
                usernameComposite.setVisible(true);
                usernameText.setVisible(true);
                // The read-only username copy is for the password step only, so the editable field
                // shows here instead.
                usernameLabel.setVisible(false);
                pwOrAuthkeyComposite.setVisible(false);
                passwordComposite.setVisible(false);
                serverUrlComposite.setVisible(true);
                tokenComposite.setVisible(false);
                openServerComposite.setVisible(false);
                authenticationStatusComposite.setVisible(true);
                // Runs after the panel is made visible and before its exclude flag is set, so any
                // message left from another step is cleared when returning here.
                resetAuthenticationStatusPanel();
                previousButton.setVisible(false);
                buttonsComposite.setVisible(true);

                ((GridData) toolAvailablePageComposite.getLayoutData()).exclude = true;
                ((GridData) authStepsComposite.getLayoutData()).exclude = false;
                ((GridData) descriptionComposite.getLayoutData()).exclude = false;
                ((GridData) usernameComposite.getLayoutData()).exclude = false;
                ((GridData) usernameText.getLayoutData()).exclude = false;
                ((GridData) usernameLabel.getLayoutData()).exclude = true;
                ((GridData) pwOrAuthkeyComposite.getLayoutData()).exclude = true;
                ((GridData) passwordComposite.getLayoutData()).exclude = true;
                ((GridData) serverUrlComposite.getLayoutData()).exclude = false;
                ((GridData) tokenComposite.getLayoutData()).exclude = true;
                ((GridData) openServerComposite.getLayoutData()).exclude = true;
                ((GridData) authenticationStatusComposite.getLayoutData()).exclude = false;
                ((GridData) previousButton.getLayoutData()).exclude = true;
                ((GridData) buttonsComposite.getLayoutData()).exclude = false;

                // true highlights step 1; the second cell reads "unknown" because the next step
                // depends on the authentication method the server reports.
                updateAuthStep(true,
                        Messages.getMessage("AuthenticationStepEmail"),
                        Messages.getMessage("AuthenticationStepUnknown"));

                // Needed because visibility changed: fields hidden by the last step now add no
                // requirement, and fields shown again do.
                updateContinueButtonEnablement();
                layoutScrolledComposite();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred showing initial step", e);
        }
    }

    /**
     * Shows the auth key or password choice. It fills the instruction text from the server's list,
     * copies the server URL into the read-only label and resets the choice to auth key. The header
     * icon is not changed, so it keeps whatever the previous page set.
     */
    @Override
    public void enableAuthKeyAuthentication(List<AuthenticationMethodResponse.TokenGenerationInstruction> instructions) {
        try {
            Threading.runOnMainThread(aVoid -> {
                toolAvailablePageVisible = false;

                headerLabel.setText(authPageTitleString);

                toolAvailablePageComposite.setVisible(false);
                authStepsComposite.setVisible(true);
                descriptionComposite.setVisible(false);
                usernameComposite.setVisible(false);
                usernameText.setVisible(false);
                usernameLabel.setVisible(false);
                pwOrAuthkeyComposite.setVisible(true);
                passwordComposite.setVisible(false);
                serverUrlComposite.setVisible(false);
                tokenComposite.setVisible(false);
                openServerComposite.setVisible(false);
                authenticationStatusComposite.setVisible(true);
                resetAuthenticationStatusPanel();
                previousButton.setVisible(true);
                buttonsComposite.setVisible(true);

                ((GridData) toolAvailablePageComposite.getLayoutData()).exclude = true;
                ((GridData) authStepsComposite.getLayoutData()).exclude = false;
                ((GridData) descriptionComposite.getLayoutData()).exclude = true;
                ((GridData) usernameComposite.getLayoutData()).exclude = true;
                ((GridData) usernameText.getLayoutData()).exclude = true;
                ((GridData) usernameLabel.getLayoutData()).exclude = true;
                ((GridData) pwOrAuthkeyComposite.getLayoutData()).exclude = false;
                ((GridData) passwordComposite.getLayoutData()).exclude = true;
                ((GridData) serverUrlComposite.getLayoutData()).exclude = true;
                ((GridData) tokenComposite.getLayoutData()).exclude = true;
                ((GridData) openServerComposite.getLayoutData()).exclude = true;
                ((GridData) authenticationStatusComposite.getLayoutData()).exclude = false;
                ((GridData) previousButton.getLayoutData()).exclude = false;
                ((GridData) buttonsComposite.getLayoutData()).exclude = false;

                updateAuthStep(false,
                        Messages.getMessage("AuthenticationStepEmail"),
                        Messages.getMessage("AuthenticationStepPwOrAuthkey"));

                // Copies the URL at this moment; edits to serverUrlText made later are not
                // reflected until the step is shown again.
                serverUrlLabel.setText(serverUrlText.getText());

                StyledTextUtil.StyledTextContentBuilder builder = StyledTextUtil.StyledTextContentBuilder.newBuilder();
                // Each instruction with an empty URL becomes plain text, and any other becomes a
                // link using the current onOpenCCAuthkeyLinkClicked. Segments follow the list
                // order, and an empty list leaves the text empty after apply.
                for (AuthenticationMethodResponse.TokenGenerationInstruction tgi : instructions) {
                    if (tgi.getUrl().isEmpty()) {
                        builder.addUnstyledText(tgi.getUserReadableInstruction());
                    } else {
                        builder.addLink(tgi.getUserReadableInstruction(), tgi.getUrl(), onOpenCCAuthkeyLinkClicked);
                    }
                }
                builder.apply(authkeyInstructionText);

                // Selection is set in code, so the radio listeners do not run; the enablement
                // calls do their work instead. Each enablement call also re-checks continue before
                // the final check below.
                authkeyRadioButton.setSelection(true);
                updateAuthkeyFieldsEnablement(true);
                pwRadioButton.setSelection(false);
                updatePwFieldsEnablement(false);

                updateContinueButtonEnablement();
                layoutScrolledComposite();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred showing password/authkey step", e);
        }
    }

    /**
     * Shows password field for user to complete properly
     */
    @Override
    public void showPasswordStep() {
        // Shows the username as a read-only label above the password field, so the user can see
        // which account the password is for. The username composite stays visible while its
        // editable field is hidden and excluded.
        try {
            Threading.runOnMainThread(aVoid -> {
                toolAvailablePageVisible = false;

                headerLabel.setText(authPageTitleString);
                toolAvailablePageComposite.setVisible(false);
                authStepsComposite.setVisible(true);
                descriptionComposite.setVisible(false);
                usernameComposite.setVisible(true);
                usernameText.setVisible(false);
                usernameLabel.setVisible(true);
                pwOrAuthkeyComposite.setVisible(false);
                passwordComposite.setVisible(true);
                // Moves focus into the password section so the user can type without clicking.
                passwordComposite.setFocus();
                serverUrlComposite.setVisible(false);
                tokenComposite.setVisible(false);
                openServerComposite.setVisible(false);
                authenticationStatusComposite.setVisible(true);
                resetAuthenticationStatusPanel();
                previousButton.setVisible(true);
                buttonsComposite.setVisible(true);

                ((GridData) toolAvailablePageComposite.getLayoutData()).exclude = true;
                ((GridData) authStepsComposite.getLayoutData()).exclude = false;
                ((GridData) descriptionComposite.getLayoutData()).exclude = true;
                ((GridData) usernameComposite.getLayoutData()).exclude = false;
                ((GridData) usernameText.getLayoutData()).exclude = true;
                ((GridData) usernameLabel.getLayoutData()).exclude = false;
                ((GridData) pwOrAuthkeyComposite.getLayoutData()).exclude = true;
                ((GridData) passwordComposite.getLayoutData()).exclude = false;
                ((GridData) serverUrlComposite.getLayoutData()).exclude = true;
                ((GridData) tokenComposite.getLayoutData()).exclude = true;
                ((GridData) openServerComposite.getLayoutData()).exclude = true;
                ((GridData) authenticationStatusComposite.getLayoutData()).exclude = false;
                ((GridData) previousButton.getLayoutData()).exclude = false;
                ((GridData) buttonsComposite.getLayoutData()).exclude = false;

                updateAuthStep(false,
                        Messages.getMessage("AuthenticationStepEmail"),
                        Messages.getMessage("AuthenticationStepPassword"));

                updateContinueButtonEnablement();
                layoutScrolledComposite();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred showing password step", e);
        }
    }

    /**
     * Shows SSO token field for user to complete properly
     */
    @Override
    public void showAccessTokenStep(@NotNull SSOStepState state) {
        // The token step's text, icon and button depend on state.serverType. BlackDuckHub gets its
        // icon, button text, adapter and an extra read-access warning line; every other server
        // type gets the alternative branch.
        try {
            Threading.runOnMainThread(aVoid -> {
                toolAvailablePageVisible = false;

                headerLabel.setText(authPageTitleString);
                toolAvailablePageComposite.setVisible(false);
                authStepsComposite.setVisible(true);
                descriptionComposite.setVisible(false);
                usernameComposite.setVisible(false);
                pwOrAuthkeyComposite.setVisible(false);
                passwordComposite.setVisible(false);
                serverUrlComposite.setVisible(false);
                tokenComposite.setVisible(true);
                openServerComposite.setVisible(true);
                authenticationStatusComposite.setVisible(true);
                resetAuthenticationStatusPanel();
                previousButton.setVisible(true);
                buttonsComposite.setVisible(true);

                ((GridData) toolAvailablePageComposite.getLayoutData()).exclude = true;
                ((GridData) authStepsComposite.getLayoutData()).exclude = false;
                ((GridData) descriptionComposite.getLayoutData()).exclude = true;
                ((GridData) usernameComposite.getLayoutData()).exclude = true;
                ((GridData) usernameText.getLayoutData()).exclude = true;
                ((GridData) usernameLabel.getLayoutData()).exclude = true;
                ((GridData) pwOrAuthkeyComposite.getLayoutData()).exclude = true;
                ((GridData) passwordComposite.getLayoutData()).exclude = true;
                ((GridData) serverUrlComposite.getLayoutData()).exclude = true;
                ((GridData) tokenComposite.getLayoutData()).exclude = false;
                ((GridData) openServerComposite.getLayoutData()).exclude = false;
                ((GridData) authenticationStatusComposite.getLayoutData()).exclude = false;
                ((GridData) previousButton.getLayoutData()).exclude = false;
                ((GridData) buttonsComposite.getLayoutData()).exclude = false;

                updateAuthStep(false,
                        Messages.getMessage("AuthenticationStepEmail"),
                        Messages.getMessage("AuthenticationStepToken"));

                // Plain text from the state; the instruction text is cleared so the builder below
                // replaces it.
                tokenIntroText.setText(state.ssoIntroText);
                tokenInstructionText.setText("");
                // Both adapters are removed before one is added, so showing this step again never
                // stacks listeners. Removing one that is not attached has no effect in SWT.
                openServerButton.removeSelectionListener(openPolarisSelectionAdapter);
                openServerButton.removeSelectionListener(openBlackDuckSelectionAdapter);
                if (state.serverType == ServerType.BlackDuckHub) {
                    tokenProductIcon.setImage(ImageUtils.getImage(ImageKey.SSO_BLACK_DUCK_ICON));
                    openServerButton.setText(Messages.getMessage("AuthenticationTokenOpenServer_BlackDuck"));
                    openServerButton.addSelectionListener(openBlackDuckSelectionAdapter);
                    // The link target is the server URL typed in the first step, and the link is
                    // given the consumer held in the field at this moment.
                    StyledTextUtil.StyledTextContentBuilder.newBuilder()
                            .addUnstyledText(state.ssoCreateTokenText)
                            .addLink(state.ssoCreateTokenLinkText, serverUrlText.getText(), onOpenBlackDuckSSOLinkClicked)
                            .addUnstyledText(Messages.getMessage("AuthenticationTokenBlackDuckReadAccessWarning"))
                            .apply(tokenInstructionText);
                } else {
                    tokenProductIcon.setImage(ImageUtils.getImage(ImageKey.SSO_POLARIS_ICON));
                    openServerButton.setText(Messages.getMessage("AuthenticationTokenOpenServer_Polaris"));
                    openServerButton.addSelectionListener(openPolarisSelectionAdapter);
                    StyledTextUtil.StyledTextContentBuilder.newBuilder()
                            .addUnstyledText(state.ssoCreateTokenText)
                            .addLink(state.ssoCreateTokenLinkText, serverUrlText.getText(), onOpenPolarisSSOLinkClicked)
                            .apply(tokenInstructionText);
                }

                updateContinueButtonEnablement();
                layoutScrolledComposite();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred showing token step", e);
        }
    }

    /**
     * Exactly one cell is highlighted. With isStep1Selected true, step 1 gets the purple fill with
     * white text and step 2 the container colour with black text; false swaps them. Each label's
     * background is then copied from its cell.
     */
    private void updateAuthStep(boolean isStep1Selected, String step1Text, String step2Text) {
        authStep1Composite.setBackground(isStep1Selected ? selectedStep : authFieldsContainer.getBackground());
        authStep1Label.setText(step1Text);
        authStep1Label.setForeground(isStep1Selected ? selectedText : unselectedText);
        authStep1Label.setBackground(authStep1Composite.getBackground());
        authStep2Composite.setBackground(isStep1Selected ? authFieldsContainer.getBackground() : selectedStep);
        authStep2Label.setText(step2Text);
        authStep2Label.setForeground(isStep1Selected ? unselectedText : selectedText);
        authStep2Label.setBackground(authStep2Composite.getBackground());
        // Re-lays out the second cell because its label text is the one that changes length
        // between steps.
        authStep2Composite.layout();
    }

    /**
     * layout(true, true) recomputes sizes through the whole subtree. Setting the minimum from
     * authFieldsContainer's preferred size then makes scrollbars appear when the included sections
     * no longer fit.
     */
    private void layoutScrolledComposite() {
        scrolledComposite.layout(true, true);
        scrolledComposite.setMinSize(authFieldsContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    // No-op stubs
    @Override
    public void setOnUninitializedAuthTabSelected(Consumer<ServerType[]> callback) {

    }

    @Override
    public void setOnAuthStepChanged(Consumer<AuthenticationViewPresenter.AuthStep> callback) {

    }

    /**
     * Accesses widgets directly without going through Threading, so it has to be called on the
     * display thread, as SWT requires. It locks the inputs and previous button, and relabels
     * continue as a done button that stays enabled.
     */
    @Override
    public void showDoneStatus(LicensedToolsConfig.Type toolType) {
        passwordText.setEnabled(false);
        tokenText.setEnabled(false);
        previousButton.setEnabled(false);
        continueButton.setText(Messages.getMessage("AuthenticationButtonDone"));
        continueButton.setEnabled(true);
    }

    @Override
    public boolean getDoToolSetupOnSuccess() {
        return true;
    }

    @Override
    public void setProxyStatus(String proxyStatus) {
    }

    @Override
    public boolean isAuthStatusMessageShown() {
        return false;
    }

    @Override
    public void setExistingCredentials(Runnable setExistingCredentials) {
        // Runs the given action at once, on the caller's thread.
        setExistingCredentials.run();
    }

    @Override
    public void handleDoneResult(LicensedToolsConfig.Type toolType) {
        // Closes the pane through the same path as the close label, whatever the tool type.
        closeAction();
    }

    /*
    Test Accessors
    ---------------
     */
    public TestAccessor getTestAccessor() {
        // A new accessor on each call. As an inner class it reads the outer fields live, so its
        // getters reflect the current widgets.
        return new TestAccessor();
    }

    /**
     * Gives tests access to internal widgets and lets them raise the events that user actions
     * would cause, without any real user input.
     */
    public class TestAccessor {

        public Control getDescriptionComposite() {return descriptionComposite;}

        public Control getUsernameComposite() { return usernameComposite; }

        public Control getPasswordComposite() { return passwordComposite; }

        public Control getTokenComposite() { return tokenComposite; }

        public Control getServerUrlComposite() { return serverUrlComposite; }

        public Control getPwOrAuthkeyComposite() { return pwOrAuthkeyComposite; }

        public Text getAuthkeyFilePathText() { return authkeyFilePathText; }

        public Control getAuthenticationStatusComposite() { return authenticationStatusComposite; }
        public Text getUsernameText() {
            return usernameText;
        }
        public Label getUsernameLabel() {
            return usernameLabel;
        }
        public Text getServerUrlText() {
            return serverUrlText;
        }

        public Text getPasswordText() {
            return passwordText;
        }

        public Label getHeaderLabel() {
            return headerLabel;
        }

        public Label getHeaderIconLabel() { return headerIconLabel; }

        public Label getDescLabel() {
            return descLabel;
        }

        public Composite getToolAvailablePageComposite() { return toolAvailablePageComposite; }

        public Composite getButtonsComposite() { return buttonsComposite; }

        public StyledText getToolAvailablePageDescription() {
            return toolAvailablePageDescriptionStyledText;
        }
        public Button getToolAvailablePageButton() {
            return toolAvailablePageButton;
        }

        public Composite getAuthStepsComposite() {
            return authStepsComposite;
        }

        public StyledText getTokenIntroText() {
            return tokenIntroText;
        }
        public Label getTokenProductIconLabel() {
            return tokenProductIcon;
        }
        public StyledText getTokenInstructionText() {
            return tokenInstructionText;
        }
        public Text getTokenText() {
            return tokenText;
        }
        /**
         * Sends a Selection event, which reaches whichever adapter the last showAccessTokenStep
         * attached; before that step runs, no listener is attached.
         */
        public void invokeOpenServerButton() {
            openServerButton.notifyListeners(SWT.Selection, new Event());
        }
        public Button getOpenServerButton() {
            return openServerButton;
        }

        /**
         * Reads through the status composite's own test accessor.
         */
        public StyledText getAuthenticationStatusText() {
            return authenticationStatusComposite.getTestAcccessor().getStatusText();
        }

        public Label getAuthenticationStatusIcon() {
            return authenticationStatusComposite.getTestAcccessor().getStatusIcon();
        }

        /**
         * getVisible reports the button's own flag, not whether its ancestors are shown, unlike
         * the isVisible checks in updateContinueButtonEnablement.
         */
        public boolean isPreviousButtonVisible() {
            return previousButton.getVisible();
        }

        public void invokePreviousButton() {
            previousButton.notifyListeners(SWT.Selection, new Event());
        }
        public Button getContinueButton() {
            return continueButton;
        }
        public boolean isContinueButtonEnabled() {
            return continueButton.getEnabled();
        }

        public boolean isContinueButtonVisible() {
            return continueButton.getVisible();
        }

        /**
         * notifyListeners bypasses the enabled state, so this fires onApplyCredentialsSelected
         * even while the button is disabled.
         */
        public void invokeContinueButton() {
            continueButton.notifyListeners(SWT.Selection, new Event());
        }

        public void invokeCloseAction() {
            closeAction();
        }

        public boolean isCloseButtonVisible() {
           return closeButton.getVisible();
        }

        /**
         * Sends MouseDown rather than Selection because this button's listener is a MouseAdapter.
         */
        public void invokeToolAvailablePageButton() {
            toolAvailablePageButton.notifyListeners(SWT.MouseDown, new Event());
        }
    }
}
