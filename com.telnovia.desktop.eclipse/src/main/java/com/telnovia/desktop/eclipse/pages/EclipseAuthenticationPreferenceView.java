/*
 * Builds the SWT panel for entering credentials and steps it through an initial username and
 * server URL step, then one of a password step, an auth-key-or-password choice or an access-token
 * step, each chosen by outside callers through the public show and enable methods. Every section
 * is created once in constructView, in the top-to-bottom order of a one-column grid. Each step
 * method then toggles both visibility and GridData.exclude on those sections, so hidden rows also
 * give up their space. Field edits go out to Consumer callbacks installed through the setters, and
 * updateContinueButtonEnablement recomputes the continue button from whichever fields are on
 * screen. Status results, the spinner and the proxy status are pushed in from outside into rows
 * below the fields, and onSizeChanged runs after layout changes. The show, set-model and
 * proxy-status methods, apart from showDoneStatus, route their widget work through
 * Threading.runOnMainThread and log and swallow its ExecutionException.
 */
package com.telnovia.desktop.eclipse.pages;

import com.telnovia.desktop.core.models.view.AuthenticationModel;
import com.telnovia.desktop.core.models.view.AuthenticationView;
import com.telnovia.desktop.core.scan.view.AuthenticationViewPresenter;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.services.concurrent.utils.Fluent;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.services.EclipseOpenPreferencePageService;
import com.telnovia.desktop.eclipse.ui.EclipseExportLogsView;
import com.telnovia.desktop.eclipse.ui.components.AnimatedSpinner;
import com.telnovia.desktop.eclipse.ui.components.BorderLabel;
import com.telnovia.desktop.eclipse.ui.util.ImageKey;
import com.telnovia.desktop.eclipse.ui.util.ImageUtils;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;
import com.telnovia.sig.desktop.controller.CollectLogsResponse;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.ServerType;
import com.telnovia.sig.desktop.controller.services.config.AuthenticationMethodResponse;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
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
 * The class is itself the root composite of the panel. Its public methods form the
 * AuthenticationView contract, and the tool-available, uninitialized-tab and step-changed callback
 * setters accept their argument without using it.
 */
public class EclipseAuthenticationPreferenceView extends Composite implements AuthenticationView {
    private static final CSLogger logger = Logger.getLogger(EclipseAuthenticationPreferenceView.class.getName());

    /**
     * Left indents in pixels. 16 is used for the blocks under a radio choice and for the token
     * intro and instruction texts. 24 is used for input fields and the username label, so fields
     * sit further in than their captions.
     */
    private static final int INDENT_TEXT_LABEL = 16;
    private static final int INDENT_TEXT_FIELD = 24;

    /**
     * The step methods swap these two widths between authStep1Label and authStep2Label together
     * with the selected and not-selected CSS classes, so one tab at a time draws the thick border.
     */
    private static final int AUTH_STEP_SELECTED_BORDER_THICKNESS = 5;
    private static final int AUTH_STEP_NOT_SELECTED_BORDER_THICKNESS = 1;

    private Text usernameText;
    /**
     * Holds a read-only copy of usernameText, kept in sync by the username modify listener and
     * shown in place of the field on the password step.
     */
    private Label usernameLabel;

    private Button authkeyRadioButton;
    private Button pwRadioButton;
    private StyledText authkeyInstructionText;
    private Text authkeyFilePathText;
    private Button authkeyFilePathBrowseButton;

    /**
     * pwText is the password field inside the auth-key-or-password choice, while passwordText
     * belongs to the separate password step; both report to the same onPasswordChanged callback.
     */
    private Text pwText;
    private Text passwordText;
    private Text serverUrlText;
    private Label serverUrlLabel;
    private StyledText tokenIntroText;
    private Label tokenProductIcon;
    private StyledText tokenInstructionText;
    private Text tokenText;
    private Button openServerButton;
    private Button previousButton;
    private Button continueButton;

    private StyledText credentialStatusText;
    private Label credentialStatusImage;

    private StyledText highlightingPageLink;
    private StyledText keysPageLink;

    private StyledText proxyHeaderText;
    private Label proxyToolTip;
    private Composite proxyStatusComposite;
    private StyledText proxyStatusText;
    private Button configureProxyButton;

    private Composite authStepsComposite;
    private Composite usernameComposite;
    private Composite passwordComposite;
    private Composite serverUrlComposite;
    private Composite proxyComposite;
    private Composite tokenComposite;
    private Composite pwOrAuthkeyComposite;
    private Composite openServerComposite;
    private Composite spinnerComposite;
    private AnimatedSpinner animatedSpinner;
    private Composite authenticationStatusComposite;
    private Composite buttonsComposite;
    /**
     * Package-private; in this class the export-logs view is only read through TestAccessor, and
     * the two step labels are restyled and recaptioned by every step method.
     */
    EclipseExportLogsView exportLogsEclipse;
    BorderLabel authStep1Label;
    BorderLabel authStep2Label;

    /**
     * toolType is set by setModel and handed to onChangeCredentialsSelected when continue is
     * pressed. authStep records which step was shown last, including DONE from showDoneStatus, and
     * is read back by TestAccessor.getAuthStep.
     */
    private LicensedToolsConfig.Type toolType;
    private AuthenticationViewPresenter.AuthStep authStep;

    //callbacks
    private Consumer<String> onUsernameChanged = new EmptyConsumer();
    /**
     * Until a setter replaces them, the widget listeners call these EmptyConsumer defaults, so
     * edits made before wiring still go somewhere.
     */
    private Consumer<String> onAuthkeySelected = new EmptyConsumer();
    private Consumer<char[]> onPasswordChanged = new EmptyConsumer();
    private Consumer<String> onServerUrlChanged = new EmptyConsumer();
    private Consumer<String> onOpenCCAuthkeyLinkClicked = new EmptyConsumer();
    private Consumer<String> onOpenPolarisSSOLinkClicked = new EmptyConsumer();
    private Consumer<String> onOpenBlackDuckSSOLinkClicked = new EmptyConsumer();
    private Consumer<String> onAuthErrorTroubleshootingLinkClicked = new EmptyConsumer();
    private Consumer<String> onTokenChanged = new EmptyConsumer();
    private Consumer<LicensedToolsConfig.Type> onChangeCredentialsSelected = new EmptyConsumer();
    /**
     * Holds the last message given to the private showStatusText; it is written and read only
     * inside that method.
     */
    private String authenticationStatusMessage = "";
    private Composite authFieldsContainer;
    /**
     * Run after each layout change (step switches, status display, proxy status) so the host can
     * react to the view's new size; starts as an EmptyRunnable.
     */
    private Runnable onSizeChanged = new EmptyRunnable();
    /**
     * Unlike the other callbacks this has no default, so setOnPreviousButtonClicked must be called
     * before the previous button can be pressed.
     */
    private Runnable onPreviousButtonClicked;

    /**
     * Kept as a field so showAccessTokenStep can remove the very instance it added before. The
     * server URL is read from serverUrlText at click time, not when the step was built.
     */
    private final SelectionAdapter openPolarisSelectionAdapter = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            onOpenPolarisSSOLinkClicked.accept(serverUrlText.getText());
        }
    };

    /**
     * Same pattern as the adapter above, for the BlackDuckHub branch of showAccessTokenStep.
     */
    private final SelectionAdapter openBlackDuckSelectionAdapter = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            onOpenBlackDuckSSOLinkClicked.accept(serverUrlText.getText());
        }
    };

    /**
     * Builds every widget at once and ends in the initial step, so the view is usable before
     * setModel is ever called.
     */
    public EclipseAuthenticationPreferenceView(Composite parent, int style) {
        super(parent, style);
        constructView();
    }

    @Override
    public void setModel(AuthenticationModel model) {
        try {
            // Because SWT's Text.setText raises a Modify event, filling the username and server
            // fields here also runs their callbacks, refreshes usernameLabel and rechecks the
            // continue button.
            Threading.runOnMainThread(ignored -> {
                toolType = model.getToolType();
                handleReceivedCredentials(model.getUserName(), model.getServerUrl());
                layout();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Unable to pre-populate authentication fields", e);
        }
    }

    /**
     * Clearing passwordText fires its modify listener, which reports an empty char array to
     * onPasswordChanged. SWT rejects null text, so both arguments must be non-null.
     */
    private void handleReceivedCredentials(String userName, String url) {
        usernameText.setText(userName);
        serverUrlText.setText(url);
        passwordText.setText("");
    }

    private void constructView() {
        GridLayout gl_composite = new GridLayout(1, false);
        setLayout(gl_composite);
        GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true);
        setLayoutData(gd_composite);
        ThemeUtils.setCssClass(this, "preferences__background");

        authFieldsContainer = createAuthFieldsContainer(this);

        // Sections are added top to bottom in a one-column grid, so this call order is the
        // on-screen order. showInitialStep runs last because every step method expects all section
        // fields to exist.
        addAuthStepsSection(authFieldsContainer);
        addUsernameSection(authFieldsContainer);
        addPwOrAuthkeySection(authFieldsContainer);
        addPasswordSection(authFieldsContainer);
        addServerUrlSection(authFieldsContainer);
        addProxySection(authFieldsContainer);
        addTokenSection(authFieldsContainer);
        addSpinnerSection(authFieldsContainer);
        addAuthenticationStatusSection(authFieldsContainer);
        addButtonsSection(authFieldsContainer);
        authFieldsContainer.layout();

        showInitialStep();
    }

	/**
	 * Zero margins keep the sections aligned with the outer composite's own margins instead of
	 * adding a second inset.
	 */
	private Composite createAuthFieldsContainer(Composite folder) {
        Composite composite = new Composite(folder, SWT.NONE);
        GridLayout gl_composite = new GridLayout(1, false);
        gl_composite.marginHeight = 0;
        gl_composite.marginWidth = 0;
        composite.setLayout(gl_composite);
        GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(gd_composite);
        ThemeUtils.setCssClass(composite, "preferences__background");
		return composite;
	}

    private void addAuthStepsSection(Composite base) {
        authStepsComposite = new Composite(base, SWT.NONE);
        // Two equal columns with no spacing make the step tabs read as one bar split in half.
        GridLayout authStepsCompositeGridLayout = new GridLayout(2, true);
        authStepsCompositeGridLayout.horizontalSpacing = 0;
        authStepsCompositeGridLayout.verticalSpacing = 0;
        authStepsComposite.setLayout(authStepsCompositeGridLayout);
        authStepsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // The first tab starts in the selected style with the thick border. Its caption is set
        // later by each step method.
        authStep1Label = new BorderLabel(authStepsComposite, SWT.CENTER);
        authStep1Label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        ThemeUtils.setCssClass(authStep1Label, "preferences__authentication_tab_selected");
        authStep1Label.setMargin(0, 0, 0, 0);
        authStep1Label.setPadding(5, 5, 5, 5);
        authStep1Label.setBorderThickness(AUTH_STEP_SELECTED_BORDER_THICKNESS);

        // The second tab starts not selected, with the unknown-step caption that showInitialStep
        // puts back whenever the flow restarts.
        authStep2Label = new BorderLabel(authStepsComposite, SWT.CENTER, Messages.getMessage("AuthenticationStepUnknown"));
        authStep2Label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        ThemeUtils.setCssClass(authStep2Label, "preferences__authentication_tab_not_selected");
        authStep2Label.setMargin(0, 0, 0, 0);
        authStep2Label.setPadding(5, 5, 5, 5);
        authStep2Label.setBorderThickness(AUTH_STEP_NOT_SELECTED_BORDER_THICKNESS);
    }

    private void addUsernameSection(Composite base) {
        usernameComposite = new Composite(base, SWT.NONE);
        usernameComposite.setLayout(new GridLayout(1, false));
        usernameComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));

        usernameText = createLabeledTextField(usernameComposite, Messages.getMessage("AuthenticationUserLabel"), false, Messages.getMessage("AuthenticationUserTooltip"));
        // Every change mirrors the text into usernameLabel, reports it, and rechecks whether
        // continue may be enabled.
        usernameText.addModifyListener(e -> {
            usernameLabel.setText(usernameText.getText());
            onUsernameChanged.accept(usernameText.getText());
            updateContinueButtonEnablement();
        });
        // Key release, not modify, clears the status row, so only typing by the user hides an old
        // success or error message; setText from setModel leaves it in place.
        usernameText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                clearConnectionStatus();
            }
        });

        usernameLabel = new Label(usernameComposite, SWT.NONE);
        GridData usernameLabelGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        // The 400 width matches the width hint of the text fields, so swapping the field for this
        // label keeps the row width.
        usernameLabelGridData.heightHint = 22;
        usernameLabelGridData.widthHint = 400;
        usernameLabelGridData.horizontalIndent = INDENT_TEXT_FIELD;
        usernameLabel.setLayoutData(usernameLabelGridData);
    }

    /**
     * Builds two radio choices, each followed by an indented block. The auth-key block holds
     * instructions and a read-only path field with a Browse button, and the password block holds
     * pwText. A server caption and serverUrlLabel follow, showing the URL that
     * enableAuthKeyAuthentication copies in.
     */
    private void addPwOrAuthkeySection(Composite base) {
        pwOrAuthkeyComposite = new Composite(base, SWT.NONE);
        pwOrAuthkeyComposite.setLayout(new GridLayout(1, false));
        GridData pwOrAuthkeyCompositeLayoutData = new GridData(SWT.LEFT, SWT.FILL, true, false);
        pwOrAuthkeyCompositeLayoutData.horizontalIndent = 4;
        pwOrAuthkeyComposite.setLayoutData(pwOrAuthkeyCompositeLayoutData);
        ThemeUtils.setCssClass(pwOrAuthkeyComposite, "preferences__background");

        // Use auth key radio/composite
        authkeyRadioButton = new Button(pwOrAuthkeyComposite, SWT.RADIO);
        authkeyRadioButton.setText(Messages.getMessage("AuthenticationPwOrAuthkey_AuthkeyOption"));

        Composite authkeyComposite = new Composite(pwOrAuthkeyComposite, SWT.NONE);
        authkeyComposite.setLayout(new GridLayout(1, false));
        GridData authkeyCompsiteData = new GridData(SWT.LEFT, SWT.FILL, false, false);
        authkeyCompsiteData.horizontalIndent = INDENT_TEXT_LABEL;
        authkeyComposite.setLayoutData(authkeyCompsiteData);
        ThemeUtils.setCssClass(authkeyComposite, "preferences__background");

        Composite authkeyFilePathComposite = new Composite(authkeyComposite, SWT.NONE);
        authkeyFilePathComposite.setLayout(new GridLayout(2, false));
        GridData authkeyFilePathCompsiteData = new GridData(SWT.LEFT, SWT.FILL, true, false);
        authkeyFilePathCompsiteData.widthHint = 400;
        authkeyFilePathComposite.setLayoutData(authkeyFilePathCompsiteData);
        ThemeUtils.setCssClass(authkeyFilePathComposite, "preferences__background");

        // A transparent, read-only StyledText without a caret looks like a label but can still
        // hold the clickable links that enableAuthKeyAuthentication builds. It spans both grid
        // columns above the path row.
        authkeyInstructionText = new StyledText(authkeyFilePathComposite, SWT.TRANSPARENT | SWT.WRAP | SWT.READ_ONLY);
        GridData authkeyInstructionTextData = new GridData(SWT.LEFT, SWT.FILL, true, false);
        authkeyInstructionTextData.widthHint = 400;
        authkeyInstructionTextData.horizontalSpan = 2;
        authkeyInstructionText.setLayoutData(authkeyInstructionTextData);
        authkeyInstructionText.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));
        authkeyInstructionText.setCaret(null);

        authkeyFilePathText = new Text(authkeyFilePathComposite, SWT.SINGLE | SWT.BORDER);
        // The path can only be set through the Browse dialog. Its modify listener still fires on
        // that setText and reports the new path to onAuthkeySelected.
        authkeyFilePathText.setEditable(false);
        GridData authkeyFilePathTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        authkeyFilePathText.setLayoutData(authkeyFilePathTextGridData);
        authkeyFilePathText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                onAuthkeySelected.accept(authkeyFilePathText.getText());
            }
        });

        authkeyFilePathBrowseButton = new Button(authkeyFilePathComposite, SWT.NONE);
        authkeyFilePathBrowseButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        authkeyFilePathBrowseButton.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        authkeyFilePathBrowseButton.setText(Messages.getMessage("BrowseButton"));
        // The dialog opens on the mouse press itself rather than on a selection event.
        authkeyFilePathBrowseButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                onBrowseButtonClicked();
            }
        });

        // Use password radio/composite
        pwRadioButton = new Button(pwOrAuthkeyComposite, SWT.RADIO);
        pwRadioButton.setText(Messages.getMessage("AuthenticationPwOrAuthkey_PwOption"));

        Composite pwComposite = new Composite(pwOrAuthkeyComposite, SWT.NONE);
        pwComposite.setLayout(new GridLayout(1, false));
        GridData pwCompositeData = new GridData(SWT.LEFT, SWT.FILL, false, false);
        pwCompositeData.horizontalIndent = INDENT_TEXT_LABEL;
        pwComposite.setLayoutData(pwCompositeData);
        ThemeUtils.setCssClass(pwComposite, "preferences__background");

        Composite pwTextComposite = new Composite(pwComposite, SWT.NONE);
        pwTextComposite.setLayout(new GridLayout(2, false));
        pwTextComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
        ThemeUtils.setCssClass(pwTextComposite, "preferences__background");

        // A masked single-line field whose content goes out as a char array from getTextChars
        // rather than as a String.
        pwText = new Text(pwTextComposite, SWT.PASSWORD | SWT.BORDER | SWT.SINGLE);
        GridData pwTextGridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        pwTextGridData.widthHint = 400;
        pwText.setLayoutData(pwTextGridData);
        pwText.addModifyListener(e -> {
            onPasswordChanged.accept(pwText.getTextChars());
            updateContinueButtonEnablement();
        });

        // Radio button listeners
        authkeyRadioButton.addListener(SWT.Selection, (Event event) -> {
            if (authkeyRadioButton.getSelection()) {
                pwRadioButton.setSelection(false);

                updateAuthkeyFieldsEnablement(true);
                updatePwFieldsEnablement(false);
            }
        });

        pwRadioButton.addListener(SWT.Selection, (Event event) -> {
            if (pwRadioButton.getSelection()) {
                authkeyRadioButton.setSelection(false);

                updateAuthkeyFieldsEnablement(false);
                updatePwFieldsEnablement(true);
            }
        });

        // Server
        Label serverLabel = new Label(pwOrAuthkeyComposite, SWT.NONE);
        GridData serverLabelGridData = new GridData(SWT.LEFT, SWT.FILL, false, false);
        serverLabel.setLayoutData(serverLabelGridData);
        serverLabel.setText(Messages.getMessage("AuthenticationServerLabel"));
        ThemeUtils.setCssClass(serverLabel, "preferences__background");

        serverUrlLabel = new Label(pwOrAuthkeyComposite, SWT.NONE);
        GridData serverUrlLabelGridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        serverUrlLabelGridData.horizontalIndent = 24;
        serverUrlLabel.setLayoutData(serverUrlLabelGridData);
        ThemeUtils.setCssClass(serverUrlLabel, "preferences__background");

        // Only the selection is set here. Field enablement is applied when
        // enableAuthKeyAuthentication shows the step.
        authkeyRadioButton.setSelection(true); // When showing, use authkey if available
        pwRadioButton.setSelection(false);
    }

    /**
     * Both enablement helpers end by rechecking continue, because the active choice decides which
     * field has to be filled.
     */
    private void updatePwFieldsEnablement(boolean enabled) {
        try {
            Threading.runOnMainThread(ignored -> {
                pwText.setEnabled(enabled);
                updateContinueButtonEnablement();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred showing password/authkey step", e);
        }
    }

    private void updateAuthkeyFieldsEnablement(boolean enabled) {
        try {
            Threading.runOnMainThread(ignored -> {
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
     * FileDialog.open returns null when the dialog is cancelled, in which case the current path is
     * kept. On a choice, setting the path fires onAuthkeySelected through the field's modify
     * listener, and continue is enabled directly rather than through the usual field check.
     */
    private void onBrowseButtonClicked() {
        String path = selectAuthkeyFromDialog();
        if (path == null) {
            return;
        }
        Fluent.beginOnMainThread().then(() -> {
            authkeyFilePathText.setText(path);
            continueButton.setEnabled(true);
        });
    }

    /**
     * Preselects the current path only when it names an existing regular file, so an empty or
     * stale path opens the dialog without a preset name.
     */
    private String selectAuthkeyFromDialog() {
        FileDialog fileDialog = new FileDialog(new Shell(Display.getCurrent(), SWT.NONE));
        String currFilePath = authkeyFilePathText.getText();
        if (!currFilePath.isEmpty()) {
            File f = new File(currFilePath);
            if (f.exists() && f.isFile()) {
                fileDialog.setFileName(currFilePath);
            }
        }
        fileDialog.setText(Messages.getMessage("AddLicenseDialogTitle"));
        return fileDialog.open();
    }

    private void addPasswordSection(Composite base) {
        passwordComposite = new Composite(base, SWT.NONE);
        passwordComposite.setLayout(new GridLayout(1, false));
        passwordComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));

        // No tooltip is passed, so createLabeledTextField adds no hint icon. For the continue
        // check any non-empty content counts, even spaces, because this field is not trimmed.
        passwordText = createLabeledTextField(passwordComposite, Messages.getMessage("AuthenticationPasswordLabel"), true, null);
        passwordText.addModifyListener(e -> {
            onPasswordChanged.accept(passwordText.getTextChars());
            updateContinueButtonEnablement();
        });
    }

    private void addServerUrlSection(Composite base) {
        serverUrlComposite = new Composite(base, SWT.NONE);
        serverUrlComposite.setLayout(new GridLayout(1, false));
        serverUrlComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));

        serverUrlText = createLabeledTextField(serverUrlComposite, Messages.getMessage("AuthenticationServerLabel"), false, Messages.getMessage("AuthenticationServerTooltip"));

        // Reports each change and rechecks continue, like the username field.
        serverUrlText.addModifyListener(e -> {
            onServerUrlChanged.accept(serverUrlText.getText());
            updateContinueButtonEnablement();
        });
        // Same key-release rule as the username field: typing a new server clears the previous
        // result.
        serverUrlText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                clearConnectionStatus();
            }
        });
    }

    /**
     * Runs on key release in the username and server fields. It swaps the status image for the
     * composite's background image, empties the text and collapses the row. Unlike
     * resetAuthenticationStatusPanel, it leaves the text and image widgets' own visible flags as
     * they were.
     */
    private void clearConnectionStatus() {
        credentialStatusImage.setImage(getBackgroundImage());
        credentialStatusText.setText("");
        redrawAuthenticationStatus(false);
    }

    /**
     * Setting exclude on the row and both children makes the grid give them no space when hidden;
     * setVisible alone would leave a blank gap. pack recomputes the row's own size, and
     * requestLayout asks its ancestors to lay out again.
     */
    private void redrawAuthenticationStatus(boolean isVisible) {
        ((GridData) credentialStatusText.getLayoutData()).exclude = !isVisible;
        ((GridData) credentialStatusImage.getLayoutData()).exclude = !isVisible;
        ((GridData) authenticationStatusComposite.getLayoutData()).exclude = !isVisible;
        authenticationStatusComposite.setVisible(isVisible);
        authenticationStatusComposite.pack();
        authenticationStatusComposite.requestLayout();
    }

    /**
     * proxyComposite holds only the heading and its hint icon. The status text and configure
     * button go into proxyStatusComposite, which is added straight to base.
     */
    private void addProxySection(Composite base) {
        proxyComposite = new Composite(base, SWT.NONE);
        proxyComposite.setLayout(new GridLayout(2, false));
        GridData proxyCompositeGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        proxyCompositeGridData.horizontalIndent = 4;
        proxyComposite.setLayoutData(proxyCompositeGridData);

        Composite proxyHeaderComposite = new Composite(proxyComposite, SWT.NONE);
        proxyHeaderComposite.setLayout(new GridLayout(2, false));
        GridData proxyHeaderCompositeGridData = new GridData(SWT.LEFT, SWT.FILL, true, false);
        proxyHeaderCompositeGridData.horizontalSpan = 2;
        proxyHeaderComposite.setLayoutData(proxyHeaderCompositeGridData);

        proxyHeaderText = new StyledText(proxyHeaderComposite, SWT.READ_ONLY | SWT.WRAP);
        proxyHeaderText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        proxyHeaderText.setText(Messages.getMessage("AuthenticationProxyLabel"));
        proxyHeaderText.setCaret(null);
        ThemeUtils.setCssClass(proxyHeaderText, "preferences__background");

        proxyToolTip = UIUtils.createHintIcon(proxyHeaderComposite, Messages.getMessage("AuthenticationProxyTooltip"));
        proxyToolTip.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));

        // Because this row is a sibling of proxyComposite, the step methods that hide
        // proxyComposite leave it on screen.
        proxyStatusComposite = new Composite(base, SWT.NONE); // Holds proxy status and configure button
        GridLayout proxyStatusCompositeGridLayout = new GridLayout(3, false);
        proxyStatusCompositeGridLayout.marginHeight = 0;
        proxyStatusComposite.setLayout(proxyStatusCompositeGridLayout);
        GridData proxyStatusCompositeGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        proxyStatusCompositeGridData.horizontalIndent = 4;
        proxyStatusComposite.setLayoutData(proxyStatusCompositeGridData);

        configureProxyButton = new Button(proxyStatusComposite, SWT.PUSH);
        configureProxyButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        configureProxyButton.setText(Messages.getMessage("AuthenticationProxySettingsButton"));
        configureProxyButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Opens the proxy settings preference page by id. The string must stay in step
                // with the id under which that page is registered.
                EclipseOpenPreferencePageService.openPreferencePage(
                        "com.telnovia.desktop.eclipse.pages.EclipseProxySettingsPreferencePage");
            }
        });

        // Filled by setProxyStatus.
        proxyStatusText = new StyledText(proxyStatusComposite, SWT.READ_ONLY);
        proxyStatusText.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true));
        proxyStatusText.setCaret(null);
        ThemeUtils.setCssClass(proxyStatusText, "preferences__background");
    }

    /**
     * Stacks an intro text, a centered product icon with an open-server button, an instruction
     * text and the token field. showAccessTokenStep fills the texts, icon and button for the
     * server type.
     */
    private void addTokenSection(Composite base) {
        tokenComposite = new Composite(base, SWT.NONE);
        tokenComposite.setLayout(new GridLayout(1, false));
        GridData tokenCompositeLayoutData = new GridData(SWT.LEFT, SWT.FILL, true, false);
        tokenComposite.setLayoutData(tokenCompositeLayoutData);

        tokenIntroText = new StyledText(tokenComposite, SWT.READ_ONLY | SWT.WRAP);
        GridData tokenIntroTextData = new GridData(SWT.FILL, SWT.FILL, true, false);
        tokenIntroTextData.horizontalIndent = INDENT_TEXT_LABEL;
        tokenIntroTextData.widthHint = 400;
        tokenIntroText.setLayoutData(tokenIntroTextData);
        ThemeUtils.setCssClass(tokenIntroText, "preferences__background");
        tokenIntroText.setCaret(null);

        // Icon and button sit in their own column so both can be centered above the instruction
        // text. showAccessTokenStep attaches the button's listener.
        openServerComposite = new Composite(tokenComposite, SWT.NONE);
        openServerComposite.setLayout(new GridLayout(1, false));
        GridData openServerCompositeData = new GridData(SWT.LEFT, SWT.FILL, false, false);
        openServerCompositeData.horizontalIndent = 16;
        openServerComposite.setLayoutData(openServerCompositeData);

        tokenProductIcon = new Label(openServerComposite, SWT.NONE);
        tokenProductIcon.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));

        openServerButton = new Button(openServerComposite, SWT.FLAT);
        openServerButton.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));

        tokenInstructionText = new StyledText(tokenComposite, SWT.READ_ONLY | SWT.WRAP);
        GridData tokenInstructionTextData = new GridData(SWT.FILL, SWT.FILL, true, false);
        tokenInstructionTextData.horizontalIndent = INDENT_TEXT_LABEL;
        tokenInstructionTextData.widthHint = 400;
        tokenInstructionText.setLayoutData(tokenInstructionTextData);
        ThemeUtils.setCssClass(tokenInstructionText, "preferences__background");
        tokenInstructionText.setCaret(null);

        // No hint icon. While this field is on screen, a blank or whitespace-only token keeps
        // continue disabled.
        tokenText = createLabeledTextField(tokenComposite, Messages.getMessage("AuthenticationTokenLabel"), false, null);
        tokenText.addModifyListener(e -> {
            onTokenChanged.accept(tokenText.getText());
            updateContinueButtonEnablement();
        });
    }

    /**
     * Starts hidden but not excluded, so its 20-pixel-high row keeps its place until
     * showLoadingSpinner sets exclude.
     */
    private void addSpinnerSection(Composite base) {
        spinnerComposite = new Composite(base, SWT.NONE);
        spinnerComposite.setLayout(new GridLayout(2, false));
        spinnerComposite.setVisible(false);
        GridData spinnerCompositeLayoutData = new GridData(SWT.LEFT, SWT.FILL, true, false);
        spinnerCompositeLayoutData.horizontalIndent = 85;
        spinnerCompositeLayoutData.heightHint = 20;
        spinnerComposite.setLayoutData(spinnerCompositeLayoutData);

        // Created stopped. showLoadingSpinner starts the animation, and the three-argument
        // showStatusText stops it.
        animatedSpinner = new AnimatedSpinner(spinnerComposite, SWT.TRANSPARENT, true, 16, 16);
        GridData spinnerData = new GridData(SWT.END, SWT.CENTER, true, false);
        spinnerData.widthHint = 16;
        animatedSpinner.setLayoutData(spinnerData);
        animatedSpinner.stop();
        animatedSpinner.setVisible(true);

        StyledText spinnerText = new StyledText(spinnerComposite, SWT.WRAP);
        GridData textData = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
        textData.widthHint = 250;
        spinnerText.setLayoutData(textData);
        spinnerText.setEditable(false);
        spinnerText.setText(Messages.getMessage("AuthenticationSpinnerText"));
        spinnerText.setVisible(true);
        spinnerText.setCaret(null);
        ThemeUtils.setCssClass(spinnerText, "preferences__background");
    }

    /**
     * Excluded from the start, so the status row takes no space until a result is shown.
     * redrawAuthenticationStatus and the step methods change this flag later.
     */
    private void addAuthenticationStatusSection(Composite base) {
        authenticationStatusComposite = new Composite(base, SWT.NONE);
        authenticationStatusComposite.setLayout(new GridLayout(2, false));
        GridData authenticationStatusCompositeLayoutData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
        authenticationStatusCompositeLayoutData.exclude = true;
        authenticationStatusCompositeLayoutData.horizontalIndent = 8;
        authenticationStatusCompositeLayoutData.widthHint = 400;
        authenticationStatusComposite.setLayoutData(authenticationStatusCompositeLayoutData);

        // The image column is right-aligned and the text column left-aligned, with both grabbing
        // space, so icon and message meet near the middle of the 400-pixel row.
        credentialStatusImage = new Label(authenticationStatusComposite, SWT.NONE);
        credentialStatusImage.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));

        credentialStatusText = new StyledText(authenticationStatusComposite, SWT.WRAP);
        GridData textData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        credentialStatusText.setLayoutData(textData);
        credentialStatusText.setEditable(false);
        credentialStatusText.setCaret(null);
        ThemeUtils.setCssClass(credentialStatusText, "preferences__background");
    }

    /**
     * Two equal columns hold previous and continue. showInitialStep turns equal widths off while
     * previous is excluded, and the password and token steps turn them back on.
     */
    private void addButtonsSection(Composite base) {
        buttonsComposite = new Composite(base, SWT.NONE);
        GridLayout buttonLayout = new GridLayout(2, false);
        buttonLayout.makeColumnsEqualWidth = true;
        buttonsComposite.setLayout(buttonLayout);
        GridData buttonsCompositeLayoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
        buttonsComposite.setLayoutData(buttonsCompositeLayoutData);

        previousButton = new Button(buttonsComposite, SWT.FLAT);
        previousButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        previousButton.setText(Messages.getMessage("AuthenticationButtonPrevious"));
        // Runs whatever was passed to setOnPreviousButtonClicked.
        previousButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                onPreviousButtonClicked.run();
            }
        });

        continueButton = new Button(buttonsComposite, SWT.FLAT);
        continueButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        continueButton.setText(Messages.getMessage("PreferenceViewChangeCredentialsButton"));
        // The same callback serves every step, including the DONE state in which the button is
        // relabelled; it always receives the current toolType.
        continueButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                onChangeCredentialsSelected.accept(toolType);
            }
        });
    }

    /**
     * Puts the caption and, when toolTipText is non-empty, a hint icon into a small two-column
     * row, then adds the text field to parent itself, below that row. The caption label is not
     * returned, so only the field can be addressed later, and hiding parent hides both.
     */
    private Text createLabeledTextField(Composite parent, String labelText, boolean isPassword, String toolTipText) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gl_composite = new GridLayout(2, false);
        composite.setLayout(gl_composite);

        Label label = new Label(composite, SWT.NONE);
        label.setText(labelText);

        if (toolTipText != null && !toolTipText.isEmpty()) {
            UIUtils.createHintIcon(composite, toolTipText);
        }

        // SWT.PASSWORD is ORed in only for masked fields; 0 leaves the style as plain bordered.
        Text text = new Text(parent, SWT.BORDER | (isPassword ? SWT.PASSWORD : 0));
        GridData gd_text = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        gd_text.widthHint = 400;
        gd_text.horizontalIndent = INDENT_TEXT_FIELD;
        text.setLayoutData(gd_text);
        return text;
    }

    /**
     * Shows or hides the spinner row, setting both visibility and exclude so a hidden row gives up
     * its height. The animation is started in both cases, and only the three-argument
     * showStatusText stops it.
     */
    public void showLoadingSpinner(boolean shouldShow) {
        try {
            Threading.runOnMainThread(ignored -> {
                spinnerComposite.setVisible(shouldShow);
                ((GridData) spinnerComposite.getLayoutData()).exclude = !shouldShow;
                spinnerComposite.pack();
                spinnerComposite.requestLayout();
                animatedSpinner.start();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred attempting to set status text", e);
        }
    }

    /**
     * Stops the spinner before showing the message. Only statusText and success reach the display.
     */
    public void showStatusText(String statusText, boolean success, LicensedToolsConfig.Type toolType) {
        try {
            Threading.runOnMainThread(ignored -> {
                animatedSpinner.stop();
                showStatusText(statusText, success);
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred attempting to set status text", e);
        }
    }

    /**
     * Marks the flow finished: previous is disabled, continue is relabelled, and the password and
     * token fields are locked. These calls run directly on the caller's thread rather than through
     * Threading.runOnMainThread. showInitialStep re-enables all three controls.
     */
    public void showDoneStatus(LicensedToolsConfig.Type toolType) {
        authStep = AuthenticationViewPresenter.AuthStep.DONE;
        previousButton.setEnabled(false);
        continueButton.setText(Messages.getMessage("PreferenceViewDoneButton"));
        passwordText.setEnabled(false);
        tokenText.setEnabled(false);
    }

    /**
     * On success it shows the thumbs-up icon with the message in the view's normal foreground. On
     * failure it shows the error icon and builds error-styled message text, a space and a
     * troubleshooting link whose clicks go to onAuthErrorTroubleshootingLinkClicked.
     */
    private void showStatusText(String statusText, boolean success) {
        try {
            Threading.runOnMainThread(ignored -> {
                authenticationStatusMessage = statusText;
                Image statusImage;
                if (success) {
                    statusImage = UIUtils.getThumbsUpIcon();
                    credentialStatusText.setText(authenticationStatusMessage);
                    credentialStatusText.setForeground(getForeground());
                } else {
                    statusImage = UIUtils.getErrorAlertIcon();
                    StyledTextUtil.StyledTextContentBuilder.newBuilder()
                            .addSimpleStyledText(credentialStatusText, authenticationStatusMessage, StyledTextUtil.StyleFlags.Error)
                            .addUnstyledText(" ")
                            .addLink(
                                    Messages.getMessage("AuthenticationFailureTroubleshootingLinkText"),
                                    "https://docs.example/topics/authenticating.html",
                                    onAuthErrorTroubleshootingLinkClicked
                            )
                            .apply(credentialStatusText);
                }

                credentialStatusImage.setImage(statusImage);
                ((GridData) credentialStatusImage.getLayoutData()).minimumWidth = statusImage.getBounds().width;
                credentialStatusText.setVisible(true);
                credentialStatusImage.setVisible(true);
                // Hides the spinner row, then unhides the status row and re-lays out the whole
                // view before telling the host its size changed.
                showLoadingSpinner(false);
                redrawAuthenticationStatus(true);
                layout();
                onSizeChanged.run();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred attempting to set status text", e);
        }
    }

    private void updateContinueButtonEnablement() {
        // A lambda can only capture effectively final locals, so the result goes through an
        // AtomicBoolean; it is applied to the button inside the same block.
        AtomicBoolean enable = new AtomicBoolean(false);
        try {
            Threading.runOnMainThread(ignored -> {
                // Username and server URL must be non-blank after trimming on every step, even
                // where they are hidden. Each other field counts only while isVisible is true,
                // which in SWT needs the widget and all its ancestors to be visible. Example: on
                // the initial step with username "dev" and server "  ", the trimmed URL is empty,
                // so continue stays disabled. On the auth-key choice with the auth-key radio
                // selected, continue also needs a non-blank path.
                enable.set(
                        !usernameText.getText().trim().isEmpty() && !serverUrlText.getText().trim().isEmpty() &&
                                (!passwordText.isVisible() || passwordText.getTextChars().length > 0) &&
                                (!tokenText.isVisible() || !tokenText.getText().trim().isEmpty()) &&
                                (!authkeyRadioButton.isVisible() || !authkeyRadioButton.getSelection() || !authkeyFilePathText.getText().trim().isEmpty()) &&
                                (!pwRadioButton.isVisible() || !pwRadioButton.getSelection() || !pwText.getText().trim().isEmpty())
                );
                continueButton.setEnabled(enable.get());
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred attempting to update continue button", e);
        }

    }

    /**
     * Each setter just replaces one callback field without wrapping it, so the callback passed in
     * must be non-null for its listener to work.
     */
    public void setOnPasswordChanged(Consumer<char[]> onPasswordChanged) {
        this.onPasswordChanged = onPasswordChanged;
    }

    public void setOnServerUrlChanged(Consumer<String> onServerUrlChanged) {
        this.onServerUrlChanged = onServerUrlChanged;
    }

    public void setOnChangeCredentialsAction(Consumer<LicensedToolsConfig.Type> callback) {
        this.onChangeCredentialsSelected = callback;
    }

    public void setOnUsernameChanged(Consumer<String> onUsernameChanged) {
        this.onUsernameChanged = onUsernameChanged;
    }

    public void setOnTokenChanged(Consumer<String> onTokenChanged) {
        this.onTokenChanged = onTokenChanged;
    }

    public void setOnPreviousButtonClicked(Runnable onPreviousButtonClicked) {
        this.onPreviousButtonClicked = onPreviousButtonClicked;
    }

    public void setOnOpenCCAuthkeyLinkClicked(Consumer<String> callback) {
        onOpenCCAuthkeyLinkClicked = callback;
    }

    public void setOnOpenPolarisSSOLinkClicked(Consumer<String> callback) {
        onOpenPolarisSSOLinkClicked = callback;
    }

    /**
     * This callback serves the BlackDuckHub branch of showAccessTokenStep: the open-server button
     * and the link in the token instructions.
     */
    public void setOnLinkClicked(Consumer<String> callback) {
        onOpenBlackDuckSSOLinkClicked = callback;
    }

    /**
     * Receives the troubleshooting link that showStatusText builds into failure messages.
     */
    public void setOnAuthErrorTroubleshootingLinkClicked(Consumer<String> callback) {
        onAuthErrorTroubleshootingLinkClicked = callback;
    }

    /**
     * Called with the path text whenever authkeyFilePathText changes.
     */
    public void setOnAuthKeySelected(Consumer<String> callback) {
        onAuthkeySelected = callback;
    }

    @Override
    public void setOnToolAvailablePageButtonClicked(Consumer<LicensedToolsConfig.Type> callback) {
        // Eclipse does not use Tool Available Page
    }

    /**
     * Empties and hides both status widgets, drops the image, then collapses the row. Each of the
     * four step methods calls it, so a message from an earlier step does not carry over.
     */
    private void resetAuthenticationStatusPanel() {
        credentialStatusText.setText("");
        credentialStatusText.setVisible(false);

        credentialStatusImage.setImage(null);
        credentialStatusImage.setVisible(false);
        redrawAuthenticationStatus(false);
    }

    /**
     * Returns the panel to the first step, DETERMINE_AUTH_TYPE, with the username and server URL
     * fields, the proxy heading and continue alone. It also re-enables previous and the password
     * and token fields, undoing showDoneStatus.
     */
    public void showInitialStep() {
        try {
            Threading.runOnMainThread(ignored -> {
                authStep = AuthenticationViewPresenter.AuthStep.DETERMINE_AUTH_TYPE;

                usernameComposite.setVisible(true);
                usernameText.setVisible(true);
                usernameLabel.setVisible(false);
                pwOrAuthkeyComposite.setVisible(false);
                passwordComposite.setVisible(false);
                serverUrlComposite.setVisible(true);
                tokenComposite.setVisible(false);
                openServerComposite.setVisible(false);
                resetAuthenticationStatusPanel();
                // Sets the status row visible right after the reset, and exclude false below, so
                // the row holds its place under the fields while its text and image stay hidden
                // until showStatusText.
                authenticationStatusComposite.setVisible(true);
                previousButton.setVisible(false);
                previousButton.setEnabled(true);
                passwordText.setEnabled(true);
                tokenText.setEnabled(true);

                // Brought back because the password and token steps hide and exclude the proxy
                // heading.
                proxyComposite.setVisible(true);
                ((GridData) proxyComposite.getLayoutData()).exclude = false;

                ((GridData) usernameComposite.getLayoutData()).exclude = false;
                ((GridData) usernameText.getLayoutData()).exclude = false;
                ((GridData) usernameLabel.getLayoutData()).exclude = true;
                ((GridData) pwOrAuthkeyComposite.getLayoutData()).exclude = true;
                ((GridData) passwordComposite.getLayoutData()).exclude = true;
                ((GridData) serverUrlComposite.getLayoutData()).exclude = false;
                ((GridData) tokenComposite.getLayoutData()).exclude = true;
                ((GridData) previousButton.getLayoutData()).exclude = true;
                ((GridData) authenticationStatusComposite.getLayoutData()).exclude = false;

                ((GridLayout) buttonsComposite.getLayout()).makeColumnsEqualWidth = false;
                buttonsComposite.layout();

                // The first tab becomes active and the second goes back to the unknown-step
                // caption, since the next step has not been chosen yet.
                ThemeUtils.changeCssClass(authStep1Label, "preferences__authentication_tab_selected");
                authStep1Label.setBorderThickness(AUTH_STEP_SELECTED_BORDER_THICKNESS);
                authStep1Label.setText(Messages.getMessage("AuthenticationStepEmail"));
                ThemeUtils.changeCssClass(authStep2Label, "preferences__authentication_tab_not_selected");
                authStep2Label.setBorderThickness(AUTH_STEP_NOT_SELECTED_BORDER_THICKNESS);
                authStep2Label.setText(Messages.getMessage("AuthenticationStepUnknown"));

                continueButton.setText(Messages.getMessage("PreferenceViewChangeCredentialsButton"));
                // The continue check runs after the visibility changes, because it depends on
                // which fields are now visible.
                updateContinueButtonEnablement();
                authFieldsContainer.layout();
                onSizeChanged.run();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred showing initial step", e);
        }
    }

    /**
     * Switches to the choice between an auth-key file and a password. Unlike the password and
     * token steps, it leaves proxyComposite and the equal-width setting of the button row as the
     * previous step left them.
     */
    public void enableAuthKeyAuthentication(List<AuthenticationMethodResponse.TokenGenerationInstruction> instructions) {
        try {
            Threading.runOnMainThread(ignored -> {
                authStep = AuthenticationViewPresenter.AuthStep.PW_OR_AUTHKEY;
                authStepsComposite.setVisible(true);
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

                ((GridData) authStepsComposite.getLayoutData()).exclude = false;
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

                ThemeUtils.changeCssClass(authStep1Label, "preferences__authentication_tab_not_selected");
                authStep1Label.setBorderThickness(AUTH_STEP_NOT_SELECTED_BORDER_THICKNESS);
                authStep1Label.setText(Messages.getMessage("AuthenticationStepEmail"));
                ThemeUtils.changeCssClass(authStep2Label, "preferences__authentication_tab_selected");
                authStep2Label.setBorderThickness(AUTH_STEP_SELECTED_BORDER_THICKNESS);
                authStep2Label.setText(Messages.getMessage("AuthenticationStepPwOrAuthkey"));

                // Copies the server URL entered on the first step into the read-only label under
                // the choices.
                serverUrlLabel.setText(serverUrlText.getText());

                buttonsComposite.layout();

                // Instructions are added in list order. One with an empty URL becomes plain text,
                // and any other becomes a link that reports through onOpenCCAuthkeyLinkClicked.
                StyledTextUtil.StyledTextContentBuilder builder = StyledTextUtil.StyledTextContentBuilder.newBuilder();
                for (AuthenticationMethodResponse.TokenGenerationInstruction tgi : instructions) {
                    if (tgi.getUrl().isEmpty()) {
                        builder.addUnstyledText(tgi.getUserReadableInstruction());
                    } else {
                        builder.addLink(tgi.getUserReadableInstruction(), tgi.getUrl(), onOpenCCAuthkeyLinkClicked);
                    }
                }
                builder.apply(authkeyInstructionText);

                // Default to auth key (do this before pw)
                authkeyRadioButton.setSelection(true);
                // Each enablement helper rechecks continue on its own. The final check below runs
                // once both blocks are settled.
                updateAuthkeyFieldsEnablement(true);
                pwRadioButton.setSelection(false);
                updatePwFieldsEnablement(false);

                updateContinueButtonEnablement();
                authFieldsContainer.layout();
                onSizeChanged.run();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred showing password/authkey step", e);
        }
    }

    /**
     * Shows the username as a read-only label above the password field and hides the proxy
     * section. The server URL field is hidden but still required by the continue check, so it has
     * to hold a value from the first step.
     */
    public void showPasswordStep() {
        try {
            Threading.runOnMainThread(ignored -> {
                authStep = AuthenticationViewPresenter.AuthStep.PASSWORD;
                usernameComposite.setVisible(true);
                usernameText.setVisible(false);
                usernameLabel.setVisible(true);
                pwOrAuthkeyComposite.setVisible(false);
                passwordComposite.setVisible(true);
                serverUrlComposite.setVisible(false);
                tokenComposite.setVisible(false);
                openServerComposite.setVisible(false);
                resetAuthenticationStatusPanel();
                previousButton.setVisible(true);

                // Hidden together with its exclude flag; proxyStatusComposite is a separate row
                // and stays.
                proxyComposite.setVisible(false);
                ((GridData) proxyComposite.getLayoutData()).exclude = true;

                ((GridData) usernameComposite.getLayoutData()).exclude = false;
                ((GridData) usernameText.getLayoutData()).exclude = true;
                ((GridData) usernameLabel.getLayoutData()).exclude = false;
                ((GridData) pwOrAuthkeyComposite.getLayoutData()).exclude = true;
                ((GridData) passwordComposite.getLayoutData()).exclude = false;
                ((GridData) serverUrlComposite.getLayoutData()).exclude = true;
                ((GridData) tokenComposite.getLayoutData()).exclude = true;
                ((GridData) openServerComposite.getLayoutData()).exclude = true;
                ((GridData) previousButton.getLayoutData()).exclude = false;

                ((GridLayout) buttonsComposite.getLayout()).makeColumnsEqualWidth = true;
                buttonsComposite.layout();

                ThemeUtils.changeCssClass(authStep1Label, "preferences__authentication_tab_not_selected");
                authStep1Label.setBorderThickness(AUTH_STEP_NOT_SELECTED_BORDER_THICKNESS);
                authStep1Label.setText(Messages.getMessage("AuthenticationStepEmail"));
                ThemeUtils.changeCssClass(authStep2Label, "preferences__authentication_tab_selected");
                authStep2Label.setBorderThickness(AUTH_STEP_SELECTED_BORDER_THICKNESS);
                authStep2Label.setText(Messages.getMessage("AuthenticationStepPassword"));

                updateContinueButtonEnablement();
                authFieldsContainer.layout();
                onSizeChanged.run();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred showing password step", e);
        }
    }

    /**
     * Shows the token field with server-specific guidance taken from state. The icon, button
     * caption and listener, and the instruction text all depend on state.serverType.
     */
    public void showAccessTokenStep(@NotNull AuthenticationView.SSOStepState state) {
        try {
            Threading.runOnMainThread(ignored -> {
                authStep = AuthenticationViewPresenter.AuthStep.ACCESS_TOKEN;
                usernameComposite.setVisible(false);
                pwOrAuthkeyComposite.setVisible(false);
                passwordComposite.setVisible(false);
                serverUrlComposite.setVisible(false);
                tokenComposite.setVisible(true);
                openServerComposite.setVisible(true);
                resetAuthenticationStatusPanel();
                previousButton.setVisible(true);

                proxyComposite.setVisible(false);
                ((GridData) proxyComposite.getLayoutData()).exclude = true;

                ((GridData) usernameComposite.getLayoutData()).exclude = true;
                ((GridData) pwOrAuthkeyComposite.getLayoutData()).exclude = true;
                ((GridData) passwordComposite.getLayoutData()).exclude = true;
                ((GridData) serverUrlComposite.getLayoutData()).exclude = true;
                ((GridData) tokenComposite.getLayoutData()).exclude = false;
                ((GridData) openServerComposite.getLayoutData()).exclude = false;
                ((GridData) previousButton.getLayoutData()).exclude = false;

                ((GridLayout) buttonsComposite.getLayout()).makeColumnsEqualWidth = true;
                buttonsComposite.layout();

                ThemeUtils.changeCssClass(authStep1Label, "preferences__authentication_tab_not_selected");
                authStep1Label.setBorderThickness(AUTH_STEP_NOT_SELECTED_BORDER_THICKNESS);
                authStep1Label.setText(Messages.getMessage("AuthenticationStepEmail"));
                ThemeUtils.changeCssClass(authStep2Label, "preferences__authentication_tab_selected");
                authStep2Label.setBorderThickness(AUTH_STEP_SELECTED_BORDER_THICKNESS);
                authStep2Label.setText(Messages.getMessage("AuthenticationStepToken"));

                tokenIntroText.setText(state.ssoIntroText);

                tokenInstructionText.setText("");

                // Both adapters are removed before one is added, so repeated visits to this step
                // leave one listener on the button. In SWT, removing an adapter that was never
                // added does nothing.
                openServerButton.removeSelectionListener(openPolarisSelectionAdapter);
                openServerButton.removeSelectionListener(openBlackDuckSelectionAdapter);
                // ServerType.BlackDuckHub gets its own icon, caption and adapter, plus a bold
                // read-access warning; every other server type takes the else branch.
                if (state.serverType == ServerType.BlackDuckHub) {
                    tokenProductIcon.setImage(ImageUtils.getImage(ImageKey.SSO_BLACK_DUCK_ICON));
                    openServerButton.setText(Messages.getMessage("AuthenticationTokenOpenServer_BlackDuck"));
                    openServerButton.addSelectionListener(openBlackDuckSelectionAdapter);
                    // The link in the instructions points at the current server URL text and
                    // reports clicks to the same callback as the open-server button.
                    StyledTextUtil.StyledTextContentBuilder.newBuilder()
                            .addUnstyledText(state.ssoCreateTokenText).addLink(state.ssoCreateTokenLinkText, serverUrlText.getText(), onOpenBlackDuckSSOLinkClicked)
                            .addBoldText(Messages.getMessage("AuthenticationTokenBlackDuckReadAccessWarning"))
                            .apply(tokenInstructionText);
                } else {
                    tokenProductIcon.setImage(ImageUtils.getImage(ImageKey.SSO_POLARIS_ICON));
                    openServerButton.setText(Messages.getMessage("AuthenticationTokenOpenServer_Polaris"));
                    openServerButton.addSelectionListener(openPolarisSelectionAdapter);
                    StyledTextUtil.StyledTextContentBuilder.newBuilder()
                            .addUnstyledText(state.ssoCreateTokenText).addLink(state.ssoCreateTokenLinkText, serverUrlText.getText(), onOpenPolarisSSOLinkClicked)
                            .apply(tokenInstructionText);
                }

                updateContinueButtonEnablement();
                authFieldsContainer.layout();
                // pack resizes the whole view to its new preferred size, then layout places the
                // children inside it before the host is told.
                pack();
                layout();
                onSizeChanged.run();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred showing token step", e);
        }
    }

    /**
     * Accepts the callback without storing it.
     */
    @Override
    public void setOnUninitializedAuthTabSelected(Consumer<ServerType[]> callback) {
    }

    /**
     * Accepts the callback without storing it, so step changes here are never reported through it.
     */
    @Override
    public void setOnAuthStepChanged(Consumer<AuthenticationViewPresenter.AuthStep> callback) {
    }

    /**
     * Sets the hook that the step methods, showStatusText and setProxyStatus run after they re-lay
     * out.
     */
    public void setOnSizeChanged(Runnable action) {
        onSizeChanged = action;
    }

    /**
     * Always false for this view.
     */
    @Override
    public boolean getDoToolSetupOnSuccess() {
        return false;
    }

    /**
     * The text goes through UIUtils.setAndTrimIfNecessary with 230, then the proxy row is laid out
     * and the host is told. A failure here is logged as an error, not a warning as elsewhere.
     */
    public void setProxyStatus(String proxyStatus) {
        try {
            Threading.runOnMainThread(ignored -> {
                UIUtils.setAndTrimIfNecessary(proxyStatusText, proxyStatus, 230);
                proxyStatusComposite.layout();
                onSizeChanged.run();
                return null;
            });
        } catch (ExecutionException e) {
            logger.error("Error occurred while attempting to display proxy status.", e);
        }
    }

    /**
     * Checks only the text widget's own visible flag via getVisible;
     * resetAuthenticationStatusPanel clears it and showStatusText sets it.
     */
    @Override
    public boolean isAuthStatusMessageShown() {
        return credentialStatusText.getVisible();
    }

    public LicensedToolsConfig.Type getToolType() {
        return toolType;
    }

    /**
     * Returns a fresh inner instance each time; it reads and drives this view's private widgets
     * directly.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public void setExistingCredentials(Runnable setExistingCredentials) {

    }

    @Override
    public void handleDoneResult(LicensedToolsConfig.Type toolType) {
        // Order matters: showInitialStep resets the status panel, so the success message is shown
        // after it, or the reset would wipe it.
        showInitialStep();
        showStatusText(Messages.getMessage("AuthenticationSuccessMessage"), true, toolType);
    }

    /**
     * Gives tests access to widgets and actions. The invoke methods fire SWT.Selection with a
     * blank Event straight at the listeners instead of simulating a click.
     */
    public class TestAccessor {
        public Control getUsernameComposite() {
            return usernameComposite;
        }

        public Control getPasswordComposite() {
            return passwordComposite;
        }

        public Control getTokenComposite() {
            return tokenComposite;
        }

        public Control getServerUrlComposite() {
            return serverUrlComposite;
        }

        public Control getPwOrAuthkeyComposite() {
            return pwOrAuthkeyComposite;
        }

        public Text getAuthkeyFilePathText() {
            return authkeyFilePathText;
        }

        public Control getAuthenticationStatusComposite() {
            return authenticationStatusComposite;
        }

        public Text getServerUrlText() {
            return serverUrlText;
        }

        /**
         * Calls clearConnectionStatus directly, the same work the username and server key-release
         * listeners do.
         */
        public void triggerKeyReleaseAction() {
            clearConnectionStatus();
        }

        public void setServerUrlText(String serverUrl) {
            serverUrlText.setText(serverUrl);
        }

        public Text getUsernameText() {
            return usernameText;
        }

        public void setUsernameText(String username) {
            usernameText.setText(username);
        }

        public Label getUsernameLabel() {
            return usernameLabel;
        }

        public Text getPasswordText() {
            return passwordText;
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

        public Composite getSpinner() {
            return spinnerComposite;
        }

        /**
         * Runs whichever open-server adapter showAccessTokenStep attached last.
         */
        public void invokeOpenServerButton() {
            openServerButton.notifyListeners(SWT.Selection, new Event());
        }

        public Button getOpenServerButton() {
            return openServerButton;
        }

        /**
         * The export-logs actions and queries below are forwarded to the test accessor of
         * exportLogsEclipse.
         */
        public void invokeExportLogsButton() {
            getExportLogsView().getTestAccessor().invokeExportLogsButton();
        }

        public void invokeMouseEnterOpenFolderButton() {
            getExportLogsView().getTestAccessor().invokeMouseEnterOpenFolderButton();
        }

        public void invokeMouseExitOpenFolderButton() {
            getExportLogsView().getTestAccessor().invokeMouseExitOpenFolderButton();
        }

        public Label getOpenFolderButton() {
            return getExportLogsView().getTestAccessor().getOpenFolderButton();
        }

        public boolean isExportLogsStatusIconVisible() {
            return getExportLogsView().getTestAccessor().isExportLogsStatusIconVisible();
        }

        public void clickExportLogsButton(String response, CollectLogsResponse.Status status) {
            getExportLogsView().getTestAccessor().clickExportLogsButton(response, status);
        }

        public boolean isExportLogsStatusTextVisible() {
            return getExportLogsView().getTestAccessor().isExportLogsStatusTextVisible();
        }

        public boolean isExportedLogsLocationSectionVisible() {
            return getExportLogsView().getTestAccessor().isExportedLogsLocationSectionVisible();
        }

        public StyledText getExportedLogsLocationText() {
            return getExportLogsView().getTestAccessor().getExportedLogsLocationText();
        }

        public Label getExportedLogsStatusIcon() {
            return getExportLogsView().getTestAccessor().getExportedLogsStatusIcon();
        }

        public Label getExportedLogsStatusText() {
            return getExportLogsView().getTestAccessor().getExportedLogsStatusText();
        }

        public EclipseExportLogsView getExportLogsView() {
            return exportLogsEclipse;
        }

        public boolean isPreviousButtonVisible() {
            return previousButton.getVisible();
        }

        public boolean isPreviousButtonEnabled() {
            return previousButton.isEnabled();
        }

        public void invokePreviousButton() {
            previousButton.notifyListeners(SWT.Selection, new Event());
        }

        public boolean isContinueButtonVisible() {
            return continueButton.getVisible();
        }

        public String getContinueButtonText() {
            return continueButton.getText();
        }

        /**
         * Calls showDoneStatus directly, with the same off-thread widget calls as a normal caller.
         */
        public void invokeShowDoneButton(LicensedToolsConfig.Type toolType) {
            showDoneStatus(toolType);
        }

        public void invokeChangeCredentialsButton() {
            continueButton.notifyListeners(SWT.Selection, new Event());
        }

        public StyledText getCredentialStatusText() {
            return credentialStatusText;
        }

        public Label getCredentialStatusImage() {
            return credentialStatusImage;
        }

        /**
         * Clicks a link by its preference page id through StyledTextUtil's test accessor; the keys
         * link below works the same way.
         */
        public void invokeHighlightingLink() {
            StyledTextUtil.TestAccessor.clickLink(highlightingPageLink, "org.eclipse.ui.editors.preferencePages.Annotations");
        }

        public void invokeKeysLink() {
            StyledTextUtil.TestAccessor.clickLink(keysPageLink, "org.eclipse.ui.preferencePages.Keys");
        }

        public LicensedToolsConfig.Type getCurrentlySelected() {
            return toolType;
        }

        public AuthenticationViewPresenter.AuthStep getAuthStep() {
            return authStep;
        }

        public void testSetOnChangeCredentialsAction(Consumer<LicensedToolsConfig.Type> callback) {
            setOnChangeCredentialsAction(callback);
        }

        public AnimatedSpinner getExportLogsSpinner() {
            return exportLogsEclipse.getTestAccessor().getExportLogsSpinner();
        }

        public Composite getProxyComposite() {
            return proxyComposite;
        }

        public StyledText getProxyHeaderText() {
            return proxyHeaderText;
        }

        public Label getProxyToolTip() {
            return proxyToolTip;
        }

        public StyledText getProxyStatusText() {
            return proxyStatusText;
        }

        public Button getConfigureProxyButton() {
            return configureProxyButton;
        }
    }
}
