/*
 * Builds the Eclipse preference page body as an SWT Composite that implements AuthenticationView,
 * so a presenter drives the multi-step sign-in flow through the show* methods and receives user
 * input through the Consumer callbacks it registers. The page has two tabs (covTab and bdTab)
 * whose CTabItems share one authFieldsContainer; on a tab switch, setSelected saves the visible
 * field values, step and status into stateStorage under the outgoing tab's label and restores the
 * incoming tab's entry. Each step method shows or hides sections by pairing setVisible with the
 * GridData exclude flag, then re-lays out and runs onSizeChanged. Most widget work is wrapped in
 * Threading.runOnMainThread, and any ExecutionException is logged. Below the auth tabs sit links
 * to two Eclipse preference pages and an export-logs area that createExportLogs fills in later.
 */
package com.telnovia.desktop.eclipse.pages;

import com.telnovia.desktop.core.models.view.AuthenticationModel;
import com.telnovia.desktop.core.models.view.AuthenticationView;
import com.telnovia.desktop.core.models.view.ExportLogsView;
import com.telnovia.desktop.core.scan.view.AuthenticationViewPresenter;
import com.telnovia.desktop.core.scan.view.AuthenticationViewPresenter.AuthStep;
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
import com.telnovia.desktop.eclipse.ui.util.TextUtils;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;
import com.telnovia.sig.desktop.controller.CollectLogsResponse;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.ServerType;
import com.telnovia.sig.desktop.controller.services.config.AuthenticationMethodResponse;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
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
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;
import org.jetbrains.annotations.NotNull;

/**
 * Every field widget is built once in constructView and reused by both tabs, so any state that
 * must survive a tab switch has to be copied into stateStorage by setSelected rather than kept in
 * the widgets.
 */
public class EclipsePreferenceView extends Composite implements AuthenticationView {
    private static final CSLogger logger = Logger.getLogger(EclipsePreferenceView.class.getName());

    /**
     * Pixel width hint shared by the text fields, wrapped labels and the status panel, so the auth
     * column keeps one width across all steps.
     */
    private static final int TEXT_INPUT_BOX_LENGTH = 400;

    /**
     * Horizontal indent and width hint for the export-logs composite; the contact-support text
     * below it is indented 8 pixels further, so 12 + 8 = 20.
     */
    private static final int EXPORT_LOGS_INDENT = 12;
    private static final int EXPORT_LOGS_TEXT_LENGTH = 450;

    /**
     * Indents of the nested sections: radio pane and spinner start from INDENT_BASE (the spinner
     * and status panel use 4 + 3 = 7), radio sub-panels and token texts use INDENT_TEXT_LABEL, and
     * text fields and read-only value labels use INDENT_TEXT_FIELD.
     */
    private static final int INDENT_BASE = 4;
    private static final int INDENT_TEXT_LABEL = 16;
    private static final int INDENT_TEXT_FIELD = 24;

    /**
     * Maximum pixel width of the proxy status text; setProxyStatus truncates longer text to this
     * width and puts the full string in the tooltip.
     */
    private static final int MAX_PROXY_WIDTH_WITH_LABELS = 230;

    /**
     * Border thicknesses swapped between authStep1Label and authStep2Label so the header marks the
     * active step with the thicker border.
     */
    private static final int AUTH_STEP_SELECTED_BORDER_THICKNESS = 5;
    private static final int AUTH_STEP_NOT_SELECTED_BORDER_THICKNESS = 1;

    /**
     * pwText is the password box inside the password-or-authkey radio pane, while passwordText is
     * the separate field shown by showPasswordStep; each has its own modify listener, and both
     * feed onPasswordChanged.
     */
    private Text usernameText, serverUrlText, pwText, passwordText, tokenText, authkeyFilePathText;
    private Label usernameLabel, serverUrlLabel, tokenProductIcon, credentialStatusImage;
    private Button continueButton, previousButton, authkeyRadioButton, pwRadioButton, authkeyFilePathBrowseButton,
        configureProxyButton, openServerButton;
    private StyledText tokenIntroText, tokenInstructionText, credentialStatusText, authkeyInstructionText,
        highlightingPageLink, keysPageLink, proxyHeaderText, proxyStatusText;
    private Label proxyToolTip;

    private Composite proxyStatusComposite;

    /**
     * Outbound callbacks start as no-op consumers, so events raised before the presenter registers
     * its handlers are silently dropped instead of failing.
     */
    private Consumer<String> onUsernameChanged = new EmptyConsumer(),
        onAuthkeySelected = new EmptyConsumer(),
        onServerUrlChanged = new EmptyConsumer(),
        onOpenCCAuthkeyLinkClicked = new EmptyConsumer(),
        onOpenPolarisSSOLinkClicked = new EmptyConsumer(),
        onOpenBlackDuckSSOLinkClicked = new EmptyConsumer(),
        onAuthErrorTroubleshootingLinkClicked = new EmptyConsumer(),
        onTokenChanged = new EmptyConsumer();
    /**
     * Password changes are passed as char arrays from getTextChars, not as Strings.
     */
    private Consumer<char[]> onPasswordChanged = new EmptyConsumer();
    private Consumer<LicensedToolsConfig.Type> onChangeCredentialsSelected = new EmptyConsumer(); // selected from the Change Credentials button
    /**
     * Receives the ServerType values covered by the tab that setSelected has just activated: two
     * types for covTab, one for bdTab.
     */
    private Consumer<ServerType[]> onUninitializedAuthTabSelected = new EmptyConsumer();
    /**
     * Told which step a tab is being restored to when setSelected switches tabs, before the
     * matching show* method runs.
     */
    private Consumer<AuthStep> onAuthStepChanged = new EmptyConsumer();
    /**
     * Text of the last status shown by the private showStatusText; setSelected copies it into the
     * outgoing tab's SavedTabState.
     */
    private String authenticationStatusMessage = "";
    /**
     * Run after most layout changes so the hosting page can resize; createExportLogs passes the
     * value it holds at that moment to the export-logs view.
     */
    private Runnable onSizeChanged = new EmptyRunnable();
    /**
     * Unlike the other callbacks this has no no-op default, so setOnPreviousButtonClicked must be
     * called before the Previous button can be clicked.
     */
    private Runnable onPreviousButtonClicked;

    /**
     * Held as fields so showAccessTokenStep can remove both adapters before adding the one for the
     * current server type, which keeps repeated calls from stacking listeners on openServerButton.
     */
    private final SelectionAdapter openPolarisSelectionAdapter = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            // Reads the server URL at click time, so the callback gets whatever serverUrlText
            // holds when the button is pressed.
            onOpenPolarisSSOLinkClicked.accept(serverUrlText.getText());
        }
    };
    private final SelectionAdapter openBlackDuckSelectionAdapter = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            onOpenBlackDuckSSOLinkClicked.accept(serverUrlText.getText());
        }
    };

    /**
     * currentlySelected is the tab whose values the shared widgets currently hold; setSelected
     * updates it only after saving the old tab's state.
     */
    private CTabFolder tabFolder;
    private CTabItem currentlySelected;
    private CTabItem covTab;
    private CTabItem bdTab;
    /**
     * Keyed by tab label text (the two message strings), not by CTabItem, so lookups depend on
     * those labels being distinct.
     */
    private HashMap<String, AuthenticationView.SavedTabState> stateStorage;
    /**
     * Section containers whose visibility and GridData exclude flags the step methods toggle;
     * excluding a container removes it from the grid instead of leaving an empty gap.
     */
    private Composite usernameComposite, passwordComposite, serverUrlComposite, proxyComposite,
        tokenComposite, pwOrAuthkeyComposite, openServerComposite, spinnerComposite, authenticationStatusComposite, buttonsComposite, exportLogsComposite;
    /**
     * Stays null until createExportLogs is called, and the export-logs methods of TestAccessor
     * read this field.
     */
    EclipseExportLogsView exportLogsEclipse;
    BorderLabel authStep1Label, authStep2Label;
    private Composite authFieldsContainer, authStepsComposite;
    /**
     * Both label strings are resolved once and serve three purposes: tab text, stateStorage keys,
     * and the test that tells which tab is active.
     */
    private final String coverityLabelString = Messages.getMessage("AuthenticationPolarisConnectLabel"),
        blackDuckLabelString = Messages.getMessage("AuthenticationBlackDuckLabel");
    /**
     * Current step of the visible tab; every show* method sets it, and setSelected saves it so the
     * tab can be restored to the same step.
     */
    private AuthStep authStep;
    /**
     * Only the access-token step stores a state here; showInitialStep and showPasswordStep reset
     * it to null, so a restored ACCESS_TOKEN tab reuses the state that was saved with it.
     */
    private SSOStepState ssoStepState;

    public EclipsePreferenceView(Composite parent, int style, IWorkbenchPreferenceContainer container) {
        super(parent, style);
        constructView();
    }

    /**
     * Pre-fills the credentials for the tool type in the model: if that type's tab is active the
     * widgets are filled directly, otherwise the values wait in stateStorage. A null tool type
     * skips the fill but still runs layout().
     */
    @Override
    public void setModel(AuthenticationModel model) {
        try {
            Threading.runOnMainThread(ignored -> {
                LicensedToolsConfig.Type modelType = model.getToolType();
                if (modelType != null) {
                    if (modelType == LicensedToolsConfig.Type.Blackduck) {
                        handleReceivedCredentials(blackDuckLabelString, model.getUserName(), model.getServerUrl());
                    } else {
                        handleReceivedCredentials(coverityLabelString, model.getUserName(), model.getServerUrl());
                    }
                }

                layout();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Unable to pre-populate authentication fields", e);
        }
    }

    private void handleReceivedCredentials(String credentialsType, String userName, String url) {
        // Example: bdTab is active and the model is for the other tool, so its user name and URL
        // are stored under that tab's label and are only shown when the user switches to it.
        if (currentlySelected.getText().equals(credentialsType)) {
            usernameText.setText(userName);
            serverUrlText.setText(url);
            passwordText.setText("");
        } else {
            // Replaces any earlier saved entry for that tab, so the tab reopens at the first step
            // with no SSO state and no status.
            stateStorage.put(credentialsType, new SavedTabState(userName, url, AuthStep.DETERMINE_AUTH_TYPE, null));
        }
    }

    /**
     * Build order matters: stateStorage must exist before tab selection events arrive, every auth
     * section must exist before showInitialStep toggles them, and covTab is created first so it
     * becomes the initial currentlySelected.
     */
    private void constructView() {
        Composite composite = this;
        composite.setBackground(getBackground());
        ThemeUtils.setCssClass(composite, "preferences__background");

        GridLayout gl_composite = new GridLayout(1, false);
        gl_composite.verticalSpacing = 0;
        setLayout(gl_composite);
        GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true);
        setLayoutData(gd_composite);

        // Authentication Group

        UIUtils.createSeparatorWithLabel(this, Messages.getMessage("PreferenceViewAuthenticationGroup"));

        // Starts empty, so the first switch to a tab with no saved entry takes the initial-step
        // path in setSelected.
        stateStorage = new HashMap<>();
        tabFolder = createTabFolder(composite);
        // The sections are added to one single-column container in this order, which is the
        // top-to-bottom order the steps reveal them in.
        authFieldsContainer = createAuthFieldsContainer(tabFolder);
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
        // Lays out the container before it is attached as the tab control.
        authFieldsContainer.layout();
        // Both tab items are given the same authFieldsContainer as their control, so switching
        // tabs shows the same widgets and setSelected swaps their contents.
        currentlySelected = ((covTab = createTabItem(tabFolder, authFieldsContainer, coverityLabelString)));
        bdTab = createTabItem(tabFolder, authFieldsContainer, blackDuckLabelString);

        // Customization Group

        UIUtils.createSeparatorWithLabel(this, Messages.getMessage("PreferenceViewCustomizationGroup"));

        // createIndentedComposite reads this view's GridData, which was set above, so this call
        // must come after setLayoutData.
        Composite pageLinksComposite = createIndentedComposite(this, 1);
        // Each link carries an Eclipse preference page id, and clicking it hands that id to this
        // consumer to open the page.
        Consumer<String> openPreferencePageConsumer = id -> EclipseOpenPreferencePageService.openPreferencePage(id);

        highlightingPageLink = new StyledText(pageLinksComposite, SWT.NONE);
        highlightingPageLink.setEditable(false);
        highlightingPageLink.setCaret(null);
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
            .addLink(Messages.getMessage("PreferenceViewHighlightingLink"), "org.eclipse.ui.editors.preferencePages.Annotations", openPreferencePageConsumer)
            .apply(highlightingPageLink);
        ThemeUtils.setCssClass(highlightingPageLink, "preferences__background");

        keysPageLink = new StyledText(pageLinksComposite, SWT.NONE);
        keysPageLink.setEditable(false);
        keysPageLink.setCaret(null);
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
            .addLink(Messages.getMessage("PreferenceViewKeysLink"), "org.eclipse.ui.preferencePages.Keys", openPreferencePageConsumer)
            .apply(keysPageLink);
        ThemeUtils.setCssClass(keysPageLink, "preferences__background");

        // Troubleshooting Group

        UIUtils.createSeparatorWithLabel(this, Messages.getMessage("PreferenceViewTroubleshootingGroup"));

        createExportLogsSection(this);

        // Initial state

        showInitialStep();
        // The first tab is selected programmatically here; the selection listener's code is not
        // reached by this call, so covTab is not saved through setSelected.
        layout();
        tabFolder.setSelection(currentlySelected);
        tabFolder.pack();
    }

    /**
     * Zero margins keep the step sections aligned with the tab folder's edge; the container is the
     * control of both tab items.
     */
    private Composite createAuthFieldsContainer(Composite folder) {
        Composite composite = new Composite(folder, SWT.NONE);
        GridLayout gl_composite = new GridLayout(1, false);
        gl_composite.marginHeight = 0;
        gl_composite.marginWidth = 0;
        composite.setLayout(gl_composite);
        GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(gd_composite);
        composite.setBackground(getBackground());
        ThemeUtils.setCssClass(composite, "preferences__background");
        return composite;
    }

    /**
     * The tab's text is its identity in stateStorage and in the checks for which tab is active.
     */
    private CTabItem createTabItem(CTabFolder folder, Composite content, String text) {
        CTabItem tab = new CTabItem(folder, SWT.BORDER);
        tab.setText(text);
        tab.setControl(content);
        return tab;
    }

    /**
     * Wraps the folder in a container that also holds a wrapped help label capped at
     * TEXT_INPUT_BOX_LENGTH, so the hint does not stretch the page.
     */
    private CTabFolder createTabFolder(Composite parent) {
        Composite tabFolderContainer = new Composite(parent, SWT.NONE);
        GridLayout tabFolderContainerLayout = new GridLayout(1, false);
        tabFolderContainerLayout.horizontalSpacing = 0;
        tabFolderContainerLayout.verticalSpacing = 8;
        tabFolderContainerLayout.marginHeight = 0;
        tabFolderContainerLayout.marginLeft = 10;
        tabFolderContainerLayout.marginRight = 0;
        tabFolderContainer.setLayout(tabFolderContainerLayout);
        tabFolderContainer.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        ThemeUtils.setCssClass(tabFolderContainer, "preferences__background");

        Label helpTextLabel = new Label(tabFolderContainer, SWT.LEFT | SWT.WRAP);
        helpTextLabel.setText(Messages.getMessage("AuthenticationTabHelpButton"));
        GridData hintData = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1);
        hintData.widthHint = TEXT_INPUT_BOX_LENGTH;
        helpTextLabel.setLayoutData(hintData);

        CTabFolder folder = new CTabFolder(tabFolderContainer, SWT.BORDER);
        folder.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                CTabItem tab = (CTabItem) e.item;
                // Tabs with empty text are ignored, which keeps them out of the save-and-restore
                // logic keyed by tab labels.
                if (!tab.getText().isEmpty()) {
                    setSelected(tab);
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {}
        });
        return folder;
    }

    /**
     * Request that the view display credentials for the provided tool type.
     *
     * @param serverType a ServerType to display
     */
    public void setSelectedTab(ServerType serverType) {
        // Several server types share covTab, so both of the first two cases select it; any other
        // server type leaves the selection unchanged.
        switch (serverType) {
            case CoverityConnect:
            case SynopsysPlatform:
                try {
                    Threading.runOnMainThread(ignored -> {
                        // setSelected must run before setSelection so the outgoing tab is saved
                        // under its own label while currentlySelected still points to it.
                        setSelected(covTab);
                        tabFolder.setSelection(covTab);
                        tabFolder.pack();
                        return null;
                    });
                } catch (ExecutionException e) {
                    logger.warn("Error occurred showing Coverity tab", e);
                }
                break;
            case BlackDuckHub:
                try {
                    Threading.runOnMainThread(ignored -> {
                        setSelected(bdTab);
                        tabFolder.setSelection(bdTab);
                        tabFolder.pack();
                        return null;
                    });
                } catch (ExecutionException e) {
                    logger.warn("Error occurred showing BD tab", e);
                }
                break;
            default:

                break;
        }
    }

    /**
     * Saves the outgoing tab, clears the shared widgets, then rebuilds the incoming tab from its
     * saved state or from the first step.
     */
    private void setSelected(CTabItem selected) {
        // Save the value of the current tab in stateStorage:

        SavedTabState model = new SavedTabState(usernameText.getText(), serverUrlText.getText(), authStep, ssoStepState);

        // A non-null status icon is read as evidence that a status is on screen; the icon is
        // compared by identity with the two shared icons to recover success or failure, and an
        // unknown icon yields a null flag, which is never restored.
        if (credentialStatusImage.getImage() != null) {
            Image image = credentialStatusImage.getImage();
            if (image == UIUtils.getThumbsUpIcon()) {
                model.statusSuccess = true;
            } else if (image == UIUtils.getErrorAlertIcon()) {
                model.statusSuccess = false;
            } else {
                logger.warn("Attempting to convert invalid icon to boolean status success state! Icon: " + image);
                model.statusSuccess = null;
            }
            model.statusMessage = authenticationStatusMessage;
        }
        // Overwrites any earlier entry for the outgoing tab.
        stateStorage.put(currentlySelected.getText(), model);

        // Reset the panel:

        resetAuthenticationStatusPanel();

        // Set the fields back to an initial state:

        usernameText.setText("");
        // Each setText fires the field's modify listeners, so the presenter callbacks briefly
        // receive empty values before the incoming tab's values are written back.
        serverUrlText.setText("");
        passwordText.setText("");
        tokenText.setText("");

        // Change the tabs:

        currentlySelected = selected;

        // The label is read after currentlySelected changes, so the lookup and the ServerType
        // notification below refer to the incoming tab.
        String name = selected.getText();

        // With no saved entry, the tab opens at the first step; this is also the path for a tab
        // opened for the first time.
        SavedTabState state = stateStorage.get(name);
        if (state == null) {
            // No saved state for this tab
            onAuthStepChanged.accept(AuthStep.DETERMINE_AUTH_TYPE);
            showInitialStep();
        } else {
            // The other tab is in some state, set it to that state
            usernameText.setText(state.username);
            serverUrlText.setText(state.serverUrl);

            // Fill step-specific fields:
            switch (state.storedAuthStep) {
                // A tab saved after completing (DONE) is reopened at the first step, not in its
                // done state.
                case DETERMINE_AUTH_TYPE:
                case DONE:
                    onAuthStepChanged.accept(AuthStep.DETERMINE_AUTH_TYPE);
                    showInitialStep();
                    break;
                // Both password-like steps come back as the plain password step, so a tab saved at
                // the authkey choice comes back without the radio pane.
                case PW_OR_AUTHKEY:
                case PASSWORD:
                    onAuthStepChanged.accept(AuthStep.PASSWORD);
                    showPasswordStep();
                    break;
                // The SSO state saved with the tab rebuilds the token texts; the saved token text
                // is not restored because tokenText was cleared above.
                case ACCESS_TOKEN:
                    onAuthStepChanged.accept(AuthStep.ACCESS_TOKEN);
                    showAccessTokenStep(state.ssoState);
                    break;
                default:
                    break;
            }

            // Runs after the step method, whose status-panel reset would otherwise hide the
            // restored message.
            if (state.statusSuccess != null) {
                showStatusText(state.statusMessage, state.statusSuccess);
            }
        }

        // Notify which server types the selected tab covers
        if (name.equals(coverityLabelString)) {
            // Runs even when a saved state was restored, so the presenter always learns the server
            // types of the newly active tab.
            onUninitializedAuthTabSelected.accept(new ServerType[] {ServerType.SynopsysPlatform, ServerType.CoverityConnect});
        } else if (name.equals(blackDuckLabelString)) {
            onUninitializedAuthTabSelected.accept(new ServerType[] {ServerType.BlackDuckHub});
        }
    }

    /**
     * Two equal-width columns with no spacing make the two step labels read as one header bar; the
     * step methods later change their CSS class, border thickness and text.
     */
    private void addAuthStepsSection(Composite base) {
        authStepsComposite = new Composite(base, SWT.NONE);
        GridLayout authStepsCompositeGridLayout = new GridLayout(2, true);
        authStepsCompositeGridLayout.horizontalSpacing = 0;
        authStepsCompositeGridLayout.verticalSpacing = 0;
        authStepsComposite.setLayout(authStepsCompositeGridLayout);
        authStepsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // Step 1 starts selected (thick border); step 2 starts not selected with the unknown-step
        // text until a step method replaces it.
        authStep1Label = new BorderLabel(authStepsComposite, SWT.CENTER);
        authStep1Label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        ThemeUtils.setCssClass(authStep1Label, "preferences__authentication_tab_selected");
        authStep1Label.setMargin(0, 0, 0, 0);
        authStep1Label.setPadding(5, 5, 5, 5);
        authStep1Label.setBorderThickness(AUTH_STEP_SELECTED_BORDER_THICKNESS);

        authStep2Label = new BorderLabel(authStepsComposite, SWT.CENTER, Messages.getMessage("AuthenticationStepUnknown"));
        authStep2Label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        ThemeUtils.setCssClass(authStep2Label, "preferences__authentication_tab_not_selected");
        authStep2Label.setMargin(0, 0, 0, 0);
        authStep2Label.setPadding(5, 5, 5, 5);
        authStep2Label.setBorderThickness(1);
    }

    /**
     * The user name appears in two forms: an editable field for the first step and a read-only
     * label shown in its place during the password step.
     */
    private void addUsernameSection(Composite base) {
        usernameComposite = new Composite(base, SWT.NONE);
        usernameComposite.setLayout(new GridLayout(1, false));
        usernameComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        usernameText = createLabeledTextField(usernameComposite, Messages.getMessage("AuthenticationUserLabel"), false, Messages.getMessage("AuthenticationUserTooltip"));

        // Keeps the read-only label in step with the field, pushes the value to the presenter, and
        // re-checks the Continue rules on every edit.
        usernameText.addModifyListener(e -> {
            usernameLabel.setText(usernameText.getText());
            onUsernameChanged.accept(usernameText.getText());
            updateContinueButtonEnablement();
        });
        // Any key release, even one that does not change the text, hides the last connection
        // result, so a stale success or failure is not shown next to edited input.
        usernameText.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                clearConnectionStatus();
            }
        });

        // Fixed 22-pixel height and the field indent keep the label level with where the text
        // field sat.
        usernameLabel = new Label(usernameComposite, SWT.NONE);
        GridData usernameLabelGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        usernameLabelGridData.heightHint = 22;
        usernameLabelGridData.widthHint = TEXT_INPUT_BOX_LENGTH;
        usernameLabelGridData.horizontalIndent = INDENT_TEXT_FIELD;
        usernameLabel.setLayoutData(usernameLabelGridData);
    }

    /**
     * Builds the choice between an authkey file and a password, each option followed by an
     * indented sub-panel, and then a read-only server URL row.
     */
    private void addPwOrAuthkeySection(Composite base) {
        // Authkey

        pwOrAuthkeyComposite = new Composite(base, SWT.NONE);
        pwOrAuthkeyComposite.setLayout(new GridLayout(1, false));
        GridData pwOrAuthkeyCompositeLayoutData = new GridData(SWT.LEFT, SWT.FILL, true, false);
        pwOrAuthkeyCompositeLayoutData.horizontalIndent = INDENT_BASE;
        pwOrAuthkeyComposite.setLayoutData(pwOrAuthkeyCompositeLayoutData);
        pwOrAuthkeyComposite.setBackground(getBackground());
        ThemeUtils.setCssClass(pwOrAuthkeyComposite, "preferences__background");

        // The authkey option starts selected (see the end of this method), but its fields are
        // enabled only when enableAuthKeyAuthentication runs.
        authkeyRadioButton = new Button(pwOrAuthkeyComposite, SWT.RADIO);
        authkeyRadioButton.setText(Messages.getMessage("AuthenticationPwOrAuthkey_AuthkeyOption"));

        Composite authkeyComposite = new Composite(pwOrAuthkeyComposite, SWT.NONE);
        authkeyComposite.setLayout(new GridLayout(1, false));
        GridData authkeyCompsiteData = new GridData(SWT.LEFT, SWT.FILL, false, false);
        authkeyCompsiteData.horizontalIndent = INDENT_TEXT_LABEL;
        authkeyComposite.setLayoutData(authkeyCompsiteData);
        authkeyComposite.setBackground(getBackground());
        ThemeUtils.setCssClass(authkeyComposite, "preferences__background");

        Composite authkeyFilePathComposite = new Composite(authkeyComposite, SWT.NONE);
        authkeyFilePathComposite.setLayout(new GridLayout(2, false));
        GridData authkeyFilePathCompsiteData = new GridData(SWT.LEFT, SWT.FILL, true, false);
        authkeyFilePathCompsiteData.widthHint = TEXT_INPUT_BOX_LENGTH;
        authkeyFilePathComposite.setLayoutData(authkeyFilePathCompsiteData);
        authkeyFilePathComposite.setBackground(getBackground());
        ThemeUtils.setCssClass(authkeyFilePathComposite, "preferences__background");

        // The instruction text spans both columns of the file-path row and is filled with plain
        // text and links by enableAuthKeyAuthentication.
        authkeyInstructionText = new StyledText(authkeyFilePathComposite, SWT.WRAP | SWT.READ_ONLY | SWT.TRANSPARENT);
        GridData authkeyInstructionTextData = new GridData(SWT.LEFT, SWT.FILL, true, false);
        authkeyInstructionTextData.widthHint = TEXT_INPUT_BOX_LENGTH;
        authkeyInstructionTextData.horizontalSpan = 2;
        authkeyInstructionText.setLayoutData(authkeyInstructionTextData);
        authkeyInstructionText.setBackground(getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT));
        authkeyInstructionText.setCaret(null);

        // Not editable, so the path can only be set through the Browse dialog; each change is
        // reported through onAuthkeySelected.
        authkeyFilePathText = new Text(authkeyFilePathComposite, SWT.SINGLE | SWT.BORDER);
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
        // Uses mouseDown instead of a selection listener, so the dialog opens on a mouse press
        // only and not on keyboard activation of the button.
        authkeyFilePathBrowseButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                onBrowseButtonClicked();
            }
        });

        // Password

        pwRadioButton = new Button(pwOrAuthkeyComposite, SWT.RADIO);
        pwRadioButton.setText(Messages.getMessage("AuthenticationPwOrAuthkey_PwOption"));

        Composite pwComposite = new Composite(pwOrAuthkeyComposite, SWT.NONE);
        pwComposite.setLayout(new GridLayout(1, false));
        GridData pwCompositeData = new GridData(SWT.LEFT, SWT.FILL, false, false);
        pwCompositeData.horizontalIndent = INDENT_TEXT_LABEL;
        pwComposite.setLayoutData(pwCompositeData);
        pwComposite.setBackground(getBackground());
        ThemeUtils.setCssClass(pwComposite, "preferences__background");

        Composite pwTextComposite = new Composite(pwComposite, SWT.NONE);
        pwTextComposite.setLayout(new GridLayout(2, false));
        pwTextComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
        pwTextComposite.setBackground(getBackground());
        ThemeUtils.setCssClass(pwTextComposite, "preferences__background");

        // Created with SWT.PASSWORD so input is masked; the value reaches onPasswordChanged as
        // chars from getTextChars.
        pwText = new Text(pwTextComposite, SWT.SINGLE | SWT.PASSWORD | SWT.BORDER);
        GridData pwTextGridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        pwTextGridData.widthHint = TEXT_INPUT_BOX_LENGTH;
        pwText.setLayoutData(pwTextGridData);
        pwText.addModifyListener(e -> {
            onPasswordChanged.accept(pwText.getTextChars());
            updateContinueButtonEnablement();
        });

        // Add button listeners

        authkeyRadioButton.addListener(SWT.Selection, event -> {
            // Only a newly selected radio acts: it clears the other radio and swaps which
            // sub-panel's inputs are enabled; the enablement updates also re-check the Continue
            // rules.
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

        // Read-only server row under the choice; serverUrlLabel is filled from serverUrlText by
        // enableAuthKeyAuthentication.
        Label serverLabel = new Label(pwOrAuthkeyComposite, SWT.NONE);
        GridData serverLabelGridData = new GridData(SWT.LEFT, SWT.FILL, false, false);
        serverLabel.setLayoutData(serverLabelGridData);
        serverLabel.setBackground(getBackground());
        serverLabel.setText(Messages.getMessage("AuthenticationServerLabel"));

        serverUrlLabel = new Label(pwOrAuthkeyComposite, SWT.NONE);
        GridData serverUrlLabelGridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        serverUrlLabelGridData.horizontalIndent = INDENT_TEXT_FIELD;
        serverUrlLabel.setLayoutData(serverUrlLabelGridData);
        serverUrlLabel.setBackground(getBackground());
        ThemeUtils.setCssClass(serverUrlLabel, "preferences__background");

        // Initial choice; setSelection does not fire the Selection listeners above, so the field
        // enablement is left as created.
        authkeyRadioButton.setSelection(true);
        pwRadioButton.setSelection(false);
    }

    /**
     * Enables or disables the radio pane's password box and then re-checks Continue, because the
     * password rule applies only while that radio is visible and selected.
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

    /**
     * The path field and Browse button are enabled or disabled together, so a disabled option
     * cannot be changed at all.
     */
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

    private void onBrowseButtonClicked() {
        String path = selectAuthkeyFromDialog();
        // A null path means the dialog was cancelled, and the current path is kept.
        if (path == null) {
            return;
        }

        // Setting the path fires its modify listener (reporting onAuthkeySelected), and Continue
        // is enabled directly rather than through updateContinueButtonEnablement.
        Fluent.beginOnMainThread().then(() -> {
            authkeyFilePathText.setText(path);
            continueButton.setEnabled(true);
        });
    }

    /**
     * Returns the chosen file path, or null if cancelled. The dialog opens at the current path
     * only when that path names an existing regular file, so an empty or stale path opens at the
     * dialog's default location.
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

    /**
     * The masked password field for showPasswordStep; it is separate from pwText in the radio
     * pane.
     */
    private void addPasswordSection(Composite base) {
        passwordComposite = new Composite(base, SWT.NONE);
        passwordComposite.setLayout(new GridLayout(1, false));
        passwordComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        passwordText = createLabeledTextField(passwordComposite, Messages.getMessage("AuthenticationPasswordLabel"), true, null);
        // A modify listener, so pasted and programmatic text also reach the presenter and the
        // Continue check.
        passwordText.addModifyListener(e -> {
            onPasswordChanged.accept(passwordText.getTextChars());
            updateContinueButtonEnablement();
        });
    }

    /**
     * Server URL input for the first step; its value is later reused as the target of the
     * token-step links and is copied into serverUrlLabel.
     */
    private void addServerUrlSection(Composite base) {
        serverUrlComposite = new Composite(base, SWT.NONE);
        serverUrlComposite.setLayout(new GridLayout(1, false));
        serverUrlComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        serverUrlText = createLabeledTextField(serverUrlComposite, Messages.getMessage("AuthenticationServerLabel"), false, Messages.getMessage("AuthenticationServerTooltip"));
        // Edits feed both the presenter and the Continue rules, which need a non-blank URL.
        serverUrlText.addModifyListener(e -> {
            onServerUrlChanged.accept(serverUrlText.getText());
            updateContinueButtonEnablement();
        });
        serverUrlText.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                clearConnectionStatus();
            }
        });
    }

    /**
     * Hides the status panel without clearing its visibility flags; resetAuthenticationStatusPanel
     * does the fuller reset with a null image.
     */
    private void clearConnectionStatus() {
        // Clear the connection status
        credentialStatusImage.setImage(getBackgroundImage());
        credentialStatusText.setText("");

        // Hide the connection status panel
        redrawAuthenticationStatus(false);
    }

    /**
     * Excludes the status text, icon and panel from the grid together, so a hidden panel takes no
     * vertical space; requestLayout then asks the parents to lay out again with the new size.
     */
    private void redrawAuthenticationStatus(boolean isVisible) {
        // Set authentication status panel excludes
        ((GridData)credentialStatusText.getLayoutData()).exclude = !isVisible;
        ((GridData)credentialStatusImage.getLayoutData()).exclude = !isVisible;
        ((GridData) authenticationStatusComposite.getLayoutData()).exclude = !isVisible;

        // Set authentication status panel visibility
        authenticationStatusComposite.setVisible(isVisible);
        authenticationStatusComposite.pack();
        authenticationStatusComposite.requestLayout();
    }

    /**
     * Two-column area: a header row (text plus hint icon) spanning both columns, then the status
     * row and the button that opens the proxy preference page.
     */
    private void addProxySection(Composite base) {
        proxyComposite = new Composite(base, SWT.NONE);
        proxyComposite.setLayout(new GridLayout(2, false));
        GridData proxyCompositeGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        proxyComposite.setLayoutData(proxyCompositeGridData);

        // Proxy header row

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

        // Proxy status row

        proxyStatusComposite = new Composite(proxyComposite, SWT.NONE);
        // Three columns, although only the status text is placed here; setProxyStatus lays out
        // this composite after each change.
        GridLayout proxyStatusCompositeGridLayout= new GridLayout(3, false);
        proxyStatusCompositeGridLayout.marginHeight = 0;
        proxyStatusComposite.setLayout(proxyStatusCompositeGridLayout);
        GridData proxyStatusCompositeGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        proxyStatusCompositeGridData.horizontalIndent = 25;
        proxyStatusComposite.setLayoutData(proxyStatusCompositeGridData);

        proxyStatusText = new StyledText(proxyStatusComposite, SWT.READ_ONLY);
        proxyStatusText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        proxyStatusText.setCaret(null);
        ThemeUtils.setCssClass(proxyStatusText, "preferences__background");

        // Configure proxy button row
        configureProxyButton = new Button(proxyComposite, SWT.PUSH);
        // Opens the proxy settings preference page by its page id through the same service as the
        // customization links.
        configureProxyButton.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
        configureProxyButton.setText(Messages.getMessage("AuthenticationProxySettingsButton"));
        configureProxyButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                EclipseOpenPreferencePageService.openPreferencePage("com.telnovia.desktop.eclipse.pages.SynopsysProxySettingsPreferencePage");
            }
        });
    }

    /**
     * Laid out top to bottom as intro text, product icon with open-server button, instructions
     * with link, then the token field; showAccessTokenStep fills the texts, icon and button for
     * the chosen server type.
     */
    private void addTokenSection(Composite base) {
        tokenComposite = new Composite(base, SWT.NONE);
        tokenComposite.setLayout(new GridLayout(1, false));
        GridData tokenCompositeLayoutData = new GridData(SWT.LEFT, SWT.FILL, true, false);
        tokenComposite.setLayoutData(tokenCompositeLayoutData);

        tokenIntroText = new StyledText(tokenComposite, SWT.READ_ONLY | SWT.WRAP);
        GridData tokenIntroTextData = new GridData(SWT.FILL, SWT.FILL, true, false);
        tokenIntroTextData.horizontalIndent = INDENT_TEXT_LABEL;
        tokenIntroTextData.widthHint = TEXT_INPUT_BOX_LENGTH;
        tokenIntroText.setLayoutData(tokenIntroTextData);
        ThemeUtils.setCssClass(tokenIntroText, "preferences__background");
        tokenIntroText.setCaret(null);

        // The icon and the open-server button are grouped so the step methods can hide or exclude
        // both at once.
        openServerComposite = new Composite(tokenComposite, SWT.NONE);
        openServerComposite.setLayout(new GridLayout(1, false));
        GridData openServerCompositeData = new GridData(SWT.LEFT, SWT.FILL, false, false);
        openServerCompositeData.horizontalIndent = INDENT_TEXT_LABEL;
        openServerComposite.setLayoutData(openServerCompositeData);

        tokenProductIcon = new Label(openServerComposite, SWT.NONE);
        tokenProductIcon.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));

        // Has no listener until showAccessTokenStep attaches one of the two adapter fields.
        openServerButton = new Button(openServerComposite, SWT.FLAT);
        openServerButton.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));

        tokenInstructionText = new StyledText(tokenComposite, SWT.READ_ONLY | SWT.WRAP);
        GridData tokenInstructionTextData = new GridData(SWT.FILL, SWT.FILL, true, false);
        tokenInstructionTextData.horizontalIndent = INDENT_TEXT_LABEL;
        tokenInstructionTextData.widthHint = TEXT_INPUT_BOX_LENGTH;
        tokenInstructionText.setLayoutData(tokenInstructionTextData);
        ThemeUtils.setCssClass(tokenInstructionText, "preferences__background");
        tokenInstructionText.setCaret(null);

        // No tooltip is passed, so createLabeledTextField adds no hint icon beside this label.
        tokenText = createLabeledTextField(tokenComposite, Messages.getMessage("AuthenticationTokenLabel"), false, null);
        tokenText.addModifyListener(e -> {
            onTokenChanged.accept(tokenText.getText());
            updateContinueButtonEnablement();
        });
    }

    /**
     * Label and "authenticating" text pair; the label is created with no image here.
     */
    private void addSpinnerSection(Composite base) {
        spinnerComposite = new Composite(base, SWT.NONE);
        spinnerComposite.setLayout(new GridLayout(2, false));
        // Starts invisible, but its GridData exclude is left false, so the grid keeps room for it
        // until showLoadingSpinner changes the flag.
        spinnerComposite.setVisible(false);
        GridData spinnerCompositeLayoutData = new GridData(SWT.LEFT, SWT.FILL, true, false);
        spinnerCompositeLayoutData.horizontalIndent = INDENT_BASE + 3;
        spinnerComposite.setLayoutData(spinnerCompositeLayoutData);

        Label spinnerImage = new Label(spinnerComposite, SWT.NONE);
        spinnerImage.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        spinnerImage.setVisible(true);

        StyledText spinnerText = new StyledText(spinnerComposite, SWT.WRAP);
        GridData textData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        textData.widthHint = TEXT_INPUT_BOX_LENGTH;
        spinnerText.setLayoutData(textData);
        spinnerText.setEditable(false);
        spinnerText.setCaret(null);
        spinnerText.setText(Messages.getMessage("AuthenticationSpinnerText"));
        spinnerText.setVisible(true);
    }

    /**
     * Two columns, icon then message, centered under the fields; showStatusText fills both and
     * redrawAuthenticationStatus shows or hides the whole panel.
     */
    private void addAuthenticationStatusSection(Composite base) {
        authenticationStatusComposite = new Composite(base, SWT.NONE);
        authenticationStatusComposite.setLayout(new GridLayout(2, false));
        GridData authenticationStatusCompositeLayoutData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
        // Starts excluded, so no empty status row appears before the first result.
        authenticationStatusCompositeLayoutData.exclude = true;
        authenticationStatusCompositeLayoutData.horizontalIndent = INDENT_BASE + 3;
        authenticationStatusCompositeLayoutData.widthHint = TEXT_INPUT_BOX_LENGTH;
        authenticationStatusComposite.setLayoutData(authenticationStatusCompositeLayoutData);

        credentialStatusImage = new Label(authenticationStatusComposite, SWT.NONE);
        credentialStatusImage.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));

        // Made read-only without a caret; it can still hold a clickable troubleshooting link after
        // a failure.
        credentialStatusText = new StyledText(authenticationStatusComposite, SWT.WRAP);
        GridData textData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        credentialStatusText.setLayoutData(textData);
        credentialStatusText.setEditable(false);
        credentialStatusText.setCaret(null);
        ThemeUtils.setCssClass(credentialStatusText, "preferences__background");
    }

    /**
     * Previous and Continue share one row; the step methods switch equal column widths on when
     * Previous is shown and off when it is excluded.
     */
    private void addButtonsSection(Composite base) {
        buttonsComposite = new Composite(base, SWT.NONE);
        GridLayout buttonLayout = new GridLayout(2, false);
        buttonLayout.makeColumnsEqualWidth = true;
        buttonsComposite.setLayout(buttonLayout);
        GridData buttonsCompositeLayoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
        buttonsComposite.setLayoutData(buttonsCompositeLayoutData);

        // Buttons
        previousButton = new Button(buttonsComposite, SWT.FLAT);
        previousButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        previousButton.setText(Messages.getMessage("AuthenticationButtonPrevious"));
        // Calls onPreviousButtonClicked with no null check.
        previousButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onPreviousButtonClicked.run();
            }
        });
        continueButton = new Button(buttonsComposite, SWT.FLAT);
        continueButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        continueButton.setText(Messages.getMessage("PreferenceViewChangeCredentialsButton"));
        // The current tab label picks the tool type: the bdTab label sends Blackduck, any other
        // tab sends Coverity.
        continueButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (currentlySelected.getText().equals(blackDuckLabelString)) {
                    onChangeCredentialsSelected.accept(LicensedToolsConfig.Type.Blackduck);
                } else {
                    onChangeCredentialsSelected.accept(LicensedToolsConfig.Type.Coverity);
                }
            }
        });
    }

    // Export Logs Section

    private void createExportLogsSection(Composite base) {
        // An empty holder filled by createExportLogs; its width hint and indent set the
        // export-logs block's width.
        exportLogsComposite = new Composite(base, SWT.NONE);
        GridLayout exportLogsLayout = new GridLayout(1, false);
        exportLogsLayout.marginHeight = 0;
        exportLogsLayout.marginWidth = 0;
        exportLogsComposite.setLayout(exportLogsLayout);
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridData.horizontalIndent = EXPORT_LOGS_INDENT;
        gridData.widthHint = EXPORT_LOGS_TEXT_LENGTH;
        exportLogsComposite.setLayoutData(gridData);

        // Created in base rather than in the holder, so it sits below the whole export-logs block
        // as a separate grid row.
        StyledText contactSupportText =
            new StyledText(base, SWT.READ_ONLY | SWT.WRAP);
        GridData cslData = new GridData(SWT.LEFT, SWT.FILL, true, false);
        cslData.horizontalIndent = EXPORT_LOGS_INDENT + 8;
        cslData.widthHint = EXPORT_LOGS_TEXT_LENGTH;
        contactSupportText.setLayoutData(cslData);
        contactSupportText.setText(Messages.getMessage("ExportLogsContactSupport"));
        contactSupportText.setCaret(null);
        ThemeUtils.setCssClass(contactSupportText, "preferences__background");
    }

    /**
     * The label and optional hint icon share a two-column row, while the text field is created
     * directly in parent on its own indented row. The returned Text carries the GridData that the
     * step methods exclude when hiding the field.
     */
    private Text createLabeledTextField(Composite parent, String labelText, boolean isPassword, String toolTipText) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gl_composite = new GridLayout(2, false);
        composite.setLayout(gl_composite);
        Label label = new Label(composite, SWT.NONE);
        label.setText(labelText);

        // A null or empty tooltip means no hint icon is created.
        if (toolTipText != null && !toolTipText.isEmpty()) {
            UIUtils.createHintIcon(composite, toolTipText);
        }
        // SWT.PASSWORD is OR-ed in only for password fields; otherwise the style is just
        // SWT.BORDER.
        Text text = new Text(parent, SWT.BORDER | (isPassword ? SWT.PASSWORD : 0));
        GridData gd_text = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        gd_text.widthHint = TEXT_INPUT_BOX_LENGTH;
        gd_text.horizontalIndent = INDENT_TEXT_FIELD;
        text.setLayoutData(gd_text);

        return text;
    }

    private Composite createIndentedComposite(Composite parent, int columns) {
        return createIndentedComposite(parent, columns, SWT.NONE);
    }

    /**
     * The indent adds to the parent's own: for this view, whose GridData indent is 0, the result
     * is 10 + 0 = 10. The parent must already have GridData as its layout data.
     */
    private Composite createIndentedComposite(Composite parent, int columns, int style) {
        Composite composite = new Composite(parent, style);
        GridLayout gl_composite = new GridLayout(columns, false);
        gl_composite.marginHeight = 0;
        composite.setLayout(gl_composite);
        GridData gd_composite = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd_composite.horizontalIndent = 10 + ((GridData)parent.getLayoutData()).horizontalIndent;
        composite.setLayoutData(gd_composite);
        return composite;
    }

    /**
     * Visibility and exclude are set together so a hidden spinner frees its row, and requestLayout
     * tells the parents to take up the change.
     */
    @Override
    public void showLoadingSpinner(boolean shouldShow) {
        try {
            Threading.runOnMainThread(ignored -> {
                spinnerComposite.setVisible(shouldShow);
                ((GridData)spinnerComposite.getLayoutData()).exclude = !shouldShow;
                spinnerComposite.pack();
                spinnerComposite.requestLayout();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred attempting to set status text", e);
        }
    }

    /**
     * Routes a status to the right tab: if toolType matches the active tab it is shown, otherwise
     * it is written into the other tab's saved state. Example: bdTab active and toolType Coverity,
     * so the message goes into covTab's stateStorage entry.
     */
    @Override
    public void showStatusText(String statusText, boolean success, LicensedToolsConfig.Type toolType) {
        try {
            Threading.runOnMainThread(ignored -> {
                // The active tab is identified by label text, matching how setSelected keys its
                // saved states.
                if (currentlySelected.getText().equals(blackDuckLabelString)) {
                    if (toolType == LicensedToolsConfig.Type.Blackduck) {
                        showStatusText(statusText, success);
                    } else {
                        saveStatusMessageForInactiveTab(coverityLabelString, statusText, success);
                    }
                } else {
                    if (toolType == LicensedToolsConfig.Type.Coverity) {
                        showStatusText(statusText, success);
                    } else {
                        saveStatusMessageForInactiveTab(blackDuckLabelString, statusText, success);
                    }
                }
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred attempting to set status text", e);
        }
    }

    /**
     * Changes widgets directly without Threading.runOnMainThread, so callers must already be on
     * the UI thread.
     */
    @Override
    public void showDoneStatus(LicensedToolsConfig.Type toolType) {
        // Setting DONE means a tab saved now is reopened at the first step (see setSelected).
        authStep = AuthStep.DONE;
        previousButton.setEnabled(false);
        continueButton.setText(Messages.getMessage("PreferenceViewDoneButton"));
        passwordText.setEnabled(false);
        tokenText.setEnabled(false);
    }

    /**
     * On success the message is shown in the normal foreground; on failure it is styled as an
     * error and followed by a troubleshooting link, then the spinner is hidden and the panel
     * shown.
     */
    private void showStatusText(String statusText, boolean success) {
        try {
            Threading.runOnMainThread(ignored -> {
                authenticationStatusMessage = statusText;

                Image statusImage;
                // The chosen icon is the same object setSelected later compares against to rebuild
                // the saved success flag.
                if (success) {
                    statusImage = UIUtils.getThumbsUpIcon();
                    credentialStatusText.setText(authenticationStatusMessage);
                    credentialStatusText.setForeground(getForeground());
                } else {
                    // The link click goes to onAuthErrorTroubleshootingLinkClicked with the link
                    // target.
                    statusImage = UIUtils.getErrorAlertIcon();
                    StyledTextUtil.StyledTextContentBuilder.newBuilder()
                        .addSimpleStyledText(credentialStatusText, authenticationStatusMessage, StyledTextUtil.StyleFlags.Error)
                        .addUnstyledText(" ")
                        .addLink(
                            Messages.getMessage("AuthenticationFailureTroubleshootingLinkText"),
                            "https://product-docs.example/bundle/latest/page/topics/authenticating/authenticating.html",
                            onAuthErrorTroubleshootingLinkClicked
                        )
                        .apply(credentialStatusText);
                }
                // A non-null image here is what setSelected takes to mean a status is present.
                credentialStatusImage.setImage(statusImage);

                // Set panel icon's minimumWidth to icon's width
                ((GridData)credentialStatusImage.getLayoutData()).minimumWidth = statusImage.getBounds().width;

                // Explicitly reshows text and icon, which resetAuthenticationStatusPanel hides.
                credentialStatusText.setVisible(true);
                credentialStatusImage.setVisible(true);

                // A result replaces the spinner.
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

    /**
     * Only updates an existing entry; a tab that has never been saved has nowhere to keep the
     * message, so it is logged and dropped.
     */
    private void saveStatusMessageForInactiveTab(String tab, String message, boolean success) {
        SavedTabState model = stateStorage.get(tab);
        if (model != null) {
            model.statusMessage = message;
            model.statusSuccess = success;
        } else {
            logger.warn("Attempted to save status message ("
                + message
                + ", success: "
                + success
                + ") for inactive and uninitialized tab ("
                + tab
                + ")!\nThis should not happen, and the message was not displayed.");
        }
    }

    /**
     * Continue is enabled only when every rule holds: user name and server URL non-blank even when
     * their fields are hidden, and each other input checked only when isVisible is true for it (it
     * and all its ancestors are visible). Example: in the token step with name and URL filled but
     * tokenText blank, the token rule fails and Continue stays disabled.
     */
    private void updateContinueButtonEnablement() {
        final AtomicBoolean enable = new AtomicBoolean(false);
        try {
            Threading.runOnMainThread(ignored -> {
                // Masked fields differ: passwordText only needs at least one char, so a password
                // of spaces passes, while pwText is trimmed and must contain a non-space
                // character.
                enable.set(!usernameText.getText().trim().isEmpty()
                    && !serverUrlText.getText().trim().isEmpty()
                    && (!passwordText.isVisible() || passwordText.getTextChars().length > 0)
                    && (!tokenText.isVisible() || !tokenText.getText().trim().isEmpty())
                    && (!authkeyRadioButton.isVisible() || !authkeyRadioButton.getSelection() || !authkeyFilePathText.getText().trim().isEmpty())
                    && (!pwRadioButton.isVisible() || !pwRadioButton.getSelection() || !pwText.getText().trim().isEmpty())
                );
                continueButton.setEnabled(enable.get());
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred attempting to update continue button", e);
        }
    }

    /**
     * update() only flushes pending paints of the tab folder; it does not re-lay out.
     */
    public void refreshView() {
        tabFolder.update();
    }

    // Required callbacks & overrides

    @Override
    public void setOnPasswordChanged(Consumer<char[]> onPasswordChanged) {
        this.onPasswordChanged = onPasswordChanged;
    }

    @Override
    public void setOnServerUrlChanged(Consumer<String> onServerUrlChanged) {
        this.onServerUrlChanged = onServerUrlChanged;
    }

    @Override
    public void setOnChangeCredentialsAction(Consumer<LicensedToolsConfig.Type> callback) {
        this.onChangeCredentialsSelected = callback;
    }

    @Override
    public void setOnUsernameChanged(Consumer<String> onUsernameChanged) {
        this.onUsernameChanged = onUsernameChanged;
    }

    @Override
    public void setOnTokenChanged(Consumer<String> onTokenChanged) {
        this.onTokenChanged = onTokenChanged;
    }

    /**
     * Empty on purpose, so this page never receives the tool-available page callback.
     */
    @Override
    public void setOnToolAvailablePageButtonClicked(Consumer<LicensedToolsConfig.Type> callback) {}

    @Override
    public void setOnPreviousButtonClicked(Runnable onPreviousButtonClicked) {
        // Replaces the handler used by the Previous button; passing null leaves the button with
        // nothing to call.
        this.onPreviousButtonClicked = onPreviousButtonClicked;
    }

    @Override
    public void setOnOpenCCAuthkeyLinkClicked(Consumer<String> callback) {
        this.onOpenCCAuthkeyLinkClicked = callback;
    }

    @Override
    public void setOnOpenPolarisSSOLinkClicked(Consumer<String> callback) {
        this.onOpenPolarisSSOLinkClicked = callback;
    }

    @Override
    public void setOnLinkClicked(Consumer<String> callback) {
        // Stored as the handler for both the open-server button adapter of the bdTab branch and
        // the link in that branch's token instructions.
        this.onOpenBlackDuckSSOLinkClicked = callback;
    }

    @Override
    public void setOnAuthErrorTroubleshootingLinkClicked(Consumer<String> callback) {
        this.onAuthErrorTroubleshootingLinkClicked = callback;
    }

    @Override
    public void setOnAuthKeySelected(Consumer<String> callback) {
        this.onAuthkeySelected = callback;
    }

    /**
     * Unlike clearConnectionStatus, this nulls the image, so a later setSelected sees no status to
     * save.
     */
    private void resetAuthenticationStatusPanel() {
        // Clear and hide the connection status
        credentialStatusText.setText("");
        credentialStatusText.setVisible(false);
        credentialStatusImage.setImage(null);
        credentialStatusImage.setVisible(false);

        // Hide the connection status panel
        redrawAuthenticationStatus(false);
    }

    /**
     * Shows the first step: editable user name and server URL plus the proxy row, with password,
     * radio pane and token sections hidden and excluded, Previous excluded, and step 1 highlighted
     * in the header.
     */
    @Override
    public void showInitialStep() {
        try {
            Threading.runOnMainThread(ignored -> {
                // The step is set first so that a save during this change records the new step.
                authStep = AuthStep.DETERMINE_AUTH_TYPE;
                usernameComposite.setVisible(true);
                usernameText.setVisible(true);
                usernameLabel.setVisible(false);
                pwOrAuthkeyComposite.setVisible(false);
                passwordComposite.setVisible(false);
                serverUrlComposite.setVisible(true);
                tokenComposite.setVisible(false);
                openServerComposite.setVisible(false);

                resetAuthenticationStatusPanel();
                authenticationStatusComposite.setVisible(true);

                // Previous is hidden but re-enabled, undoing the disable left by showDoneStatus.
                previousButton.setVisible(false);
                previousButton.setEnabled(true);
                passwordText.setEnabled(true);
                tokenText.setEnabled(true);
                proxyComposite.setVisible(true);

                // Set DETERMINE_AUTH_TYPE auth panel excludes:
                ((GridData)proxyComposite.getLayoutData()).exclude = false;
                ((GridData)usernameComposite.getLayoutData()).exclude = false;
                ((GridData)usernameText.getLayoutData()).exclude = false;
                ((GridData)usernameLabel.getLayoutData()).exclude = true;
                ((GridData)pwOrAuthkeyComposite.getLayoutData()).exclude = true;
                ((GridData)passwordComposite.getLayoutData()).exclude = true;
                ((GridData)serverUrlComposite.getLayoutData()).exclude = false;
                ((GridData)tokenComposite.getLayoutData()).exclude = true;

                // Set DETERMINE_AUTH_TYPE button excludes:
                ((GridData)previousButton.getLayoutData()).exclude = true;
                ((GridData)authenticationStatusComposite.getLayoutData()).exclude = false;
                ((GridLayout)buttonsComposite.getLayout()).makeColumnsEqualWidth = false;
                // With Previous excluded and equal widths off, Continue takes the row by itself.
                buttonsComposite.layout();

                // Update auth steps header
                ThemeUtils.changeCssClass(authStep1Label, "preferences__authentication_tab_selected");
                authStep1Label.setBorderThickness(AUTH_STEP_SELECTED_BORDER_THICKNESS);
                authStep1Label.setText(Messages.getMessage("AuthenticationStepEmail"));

                ThemeUtils.changeCssClass(authStep2Label, "preferences__authentication_tab_not_selected");
                authStep2Label.setBorderThickness(AUTH_STEP_NOT_SELECTED_BORDER_THICKNESS);
                authStep2Label.setText(Messages.getMessage("AuthenticationStepUnknown"));

                continueButton.setText(Messages.getMessage("PreferenceViewChangeCredentialsButton"));
                // Clearing the SSO state here means a tab saved at this step restores no token
                // data.
                ssoStepState = null;
                // Runs after the visibility changes because the rules depend on which fields are
                // currently visible.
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
     * Shows the authkey-or-password choice. Each instruction becomes a link when it has a URL and
     * plain text when its URL is empty, then the authkey option is selected and enabled while the
     * password box is disabled.
     */
    @Override
    public void enableAuthKeyAuthentication(List<AuthenticationMethodResponse.TokenGenerationInstruction> instructions) {
        try {
            Threading.runOnMainThread(ignored -> {
                // setSelected maps this step to the plain password step when restoring a saved
                // tab.
                authStep = AuthStep.PW_OR_AUTHKEY;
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

                // Set PW_OR_AUTHKEY auth panel grid excludes:
                ((GridData)authStepsComposite.getLayoutData()).exclude = false;
                ((GridData)usernameComposite.getLayoutData()).exclude = true;
                ((GridData)usernameText.getLayoutData()).exclude = true;
                ((GridData)usernameLabel.getLayoutData()).exclude = true;
                ((GridData)pwOrAuthkeyComposite.getLayoutData()).exclude = false;
                ((GridData)passwordComposite.getLayoutData()).exclude = true;
                ((GridData)serverUrlComposite.getLayoutData()).exclude = true;
                ((GridData)tokenComposite.getLayoutData()).exclude = true;
                ((GridData)openServerComposite.getLayoutData()).exclude = true;
                ((GridData)authenticationStatusComposite.getLayoutData()).exclude = false;

                // Set PW_OR_AUTHKEY button grid excludes:
                ((GridData)previousButton.getLayoutData()).exclude = false;
                ((GridData)buttonsComposite.getLayoutData()).exclude = false;

                // Update auth steps header:
                ThemeUtils.changeCssClass(authStep1Label, "preferences__authentication_tab_not_selected");
                authStep1Label.setBorderThickness(AUTH_STEP_NOT_SELECTED_BORDER_THICKNESS);
                authStep1Label.setText(Messages.getMessage("AuthenticationStepEmail"));

                ThemeUtils.changeCssClass(authStep2Label, "preferences__authentication_tab_selected");
                authStep2Label.setBorderThickness(AUTH_STEP_SELECTED_BORDER_THICKNESS);
                authStep2Label.setText(Messages.getMessage("AuthenticationStepPwOrAuthkey"));

                // Copies the URL typed in the first step into the read-only server row, since the
                // URL field is hidden at this step.
                serverUrlLabel.setText(serverUrlText.getText());

                StyledTextUtil.StyledTextContentBuilder builder = StyledTextUtil.StyledTextContentBuilder.newBuilder();
                // Instructions are appended in list order, and links report through
                // onOpenCCAuthkeyLinkClicked; an empty list leaves the instruction text empty.
                for (AuthenticationMethodResponse.TokenGenerationInstruction tgi : instructions) {
                    if (tgi.getUrl().isEmpty()) {
                        builder.addUnstyledText(tgi.getUserReadableInstruction());
                    } else {
                        builder.addLink(tgi.getUserReadableInstruction(), tgi.getUrl(), onOpenCCAuthkeyLinkClicked);
                    }
                }
                builder.apply(authkeyInstructionText);

                // Set in code because setSelection fires no Selection event, so the radio
                // listeners would not update the fields otherwise.
                authkeyRadioButton.setSelection(true);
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
     * Shows the password step: the user name becomes a read-only label, the password field
     * appears, the URL and proxy rows are hidden, and Previous joins Continue in equal-width
     * columns.
     */
    @Override
    public void showPasswordStep() {
        try {
            Threading.runOnMainThread(ignored -> {
                authStep = AuthStep.PASSWORD;
                usernameComposite.setVisible(true);
                // Only the field is hidden and excluded; the label inside the same composite takes
                // its place.
                usernameText.setVisible(false);
                usernameLabel.setVisible(true);
                pwOrAuthkeyComposite.setVisible(false);
                passwordComposite.setVisible(true);
                serverUrlComposite.setVisible(false);
                tokenComposite.setVisible(false);
                openServerComposite.setVisible(false);

                resetAuthenticationStatusPanel();
                previousButton.setVisible(true);

                // The proxy row is hidden and excluded, so the password step shows no proxy
                // controls.
                proxyComposite.setVisible(false);
                // Set PASSWORD auth panel grid excludes:
                ((GridData)proxyComposite.getLayoutData()).exclude = true;
                ((GridData)usernameComposite.getLayoutData()).exclude = false;
                ((GridData)usernameText.getLayoutData()).exclude = true;
                ((GridData)usernameLabel.getLayoutData()).exclude = false;
                ((GridData)pwOrAuthkeyComposite.getLayoutData()).exclude = true;
                ((GridData)passwordComposite.getLayoutData()).exclude = false;
                ((GridData)serverUrlComposite.getLayoutData()).exclude = true;
                ((GridData)tokenComposite.getLayoutData()).exclude = true;
                ((GridData)openServerComposite.getLayoutData()).exclude = true;

                // Set PASSWORD button grid excludes:
                ((GridData)previousButton.getLayoutData()).exclude = false;
                ((GridLayout)buttonsComposite.getLayout()).makeColumnsEqualWidth = true;
                // Equal column widths give Previous and Continue the same size.
                buttonsComposite.layout();

                // Update auth steps header
                ThemeUtils.changeCssClass(authStep1Label, "preferences__authentication_tab_not_selected");
                authStep1Label.setBorderThickness(AUTH_STEP_NOT_SELECTED_BORDER_THICKNESS);
                authStep1Label.setText(Messages.getMessage("AuthenticationStepEmail"));

                ThemeUtils.changeCssClass(authStep2Label, "preferences__authentication_tab_selected");
                authStep2Label.setBorderThickness(AUTH_STEP_SELECTED_BORDER_THICKNESS);
                authStep2Label.setText(Messages.getMessage("AuthenticationStepPassword"));

                // No SSO state is kept at this step.
                ssoStepState = null;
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
     * Shows the SSO token step for state.serverType: fills the intro, product icon, open-server
     * button and instructions, keeps a reference to state so setSelected can save it, and hides
     * the name, URL and proxy rows.
     */
    @Override
    public void showAccessTokenStep(@NotNull SSOStepState state) {
        try {
            Threading.runOnMainThread(ignored -> {
                // The step and the stored ssoStepState let a later tab switch rebuild this same
                // step.
                authStep = AuthStep.ACCESS_TOKEN;
                usernameComposite.setVisible(false);
                pwOrAuthkeyComposite.setVisible(false);
                passwordComposite.setVisible(false);
                serverUrlComposite.setVisible(false);
                tokenComposite.setVisible(true);
                openServerComposite.setVisible(true);
                resetAuthenticationStatusPanel();
                previousButton.setVisible(true);
                proxyComposite.setVisible(false);

                // Set ACCESS_TOKEN auth panel excludes:
                ((GridData)proxyComposite.getLayoutData()).exclude = true;
                ((GridData)usernameComposite.getLayoutData()).exclude = true;
                ((GridData)pwOrAuthkeyComposite.getLayoutData()).exclude = true;
                ((GridData)passwordComposite.getLayoutData()).exclude = true;
                ((GridData)serverUrlComposite.getLayoutData()).exclude = true;
                ((GridData)tokenComposite.getLayoutData()).exclude = false;
                ((GridData)openServerComposite.getLayoutData()).exclude = false;

                // Set ACCESS_TOKEN button excludes:
                 ((GridData)previousButton.getLayoutData()).exclude = false;
                ((GridLayout)buttonsComposite.getLayout()).makeColumnsEqualWidth = true;
                buttonsComposite.layout();

                // Update auth steps header
                ThemeUtils.changeCssClass(authStep1Label, "preferences__authentication_tab_not_selected");
                authStep1Label.setBorderThickness(AUTH_STEP_NOT_SELECTED_BORDER_THICKNESS);
                authStep1Label.setText(Messages.getMessage("AuthenticationStepEmail"));

                ThemeUtils.changeCssClass(authStep2Label, "preferences__authentication_tab_selected");
                authStep2Label.setBorderThickness(AUTH_STEP_SELECTED_BORDER_THICKNESS);
                authStep2Label.setText(Messages.getMessage("AuthenticationStepToken"));

                // Update token auth step message
                ssoStepState = state;
                // The instructions are cleared first and rebuilt below from the state's texts.
                tokenIntroText.setText(state.ssoIntroText);
                tokenInstructionText.setText("");

                // Both adapters are removed before one is added, so the button ends with exactly
                // one handler whatever was attached before.
                openServerButton.removeSelectionListener(openPolarisSelectionAdapter);
                openServerButton.removeSelectionListener(openBlackDuckSelectionAdapter);
                // Only the BlackDuckHub server type takes the first branch; every other type takes
                // the else branch. Both build their instruction link with the current
                // serverUrlText as the target.
                if (state.serverType == ServerType.BlackDuckHub) {
                    tokenProductIcon.setImage(ImageUtils.getImage(ImageKey.SSO_BLACK_DUCK_ICON));
                    openServerButton.setText(Messages.getMessage("AuthenticationTokenOpenServer_BlackDuck"));
                    openServerButton.addSelectionListener(openBlackDuckSelectionAdapter);
                    StyledTextUtil.StyledTextContentBuilder.newBuilder()
                        .addUnstyledText(state.ssoCreateTokenText)
                        .addLink(state.ssoCreateTokenLinkText, serverUrlText.getText(), onOpenBlackDuckSSOLinkClicked)
                        .addBoldText(Messages.getMessage("AuthenticationTokenBlackDuckReadAccessWarning"))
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
                // Checked again here because the token field is now the visible input the rules
                // test.
                updateContinueButtonEnablement();
                authFieldsContainer.layout();
                // pack() resizes the whole view to fit the longer token texts before the final
                // layout.
                pack();
                layout();

                onSizeChanged.run();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred showing token step", e);
        }
    }

    @Override
    public void setOnUninitializedAuthTabSelected(Consumer<ServerType[]> callback) {
        this.onUninitializedAuthTabSelected = callback;
    }

    @Override
    public void setOnAuthStepChanged(Consumer<AuthenticationViewPresenter.AuthStep> callback) {
        onAuthStepChanged = callback;
    }

    /**
     * Set this before createExportLogs, which passes the value held at that moment to the
     * export-logs view.
     */
    public void setOnSizeChanged(Runnable action) {
        onSizeChanged = action;
    }

    /**
     * Always false: this page never asks for tool setup after a successful sign-in.
     */
    @Override
    public boolean getDoToolSetupOnSuccess() {
        return false;
    }

    // Export Logs Methods

    public ExportLogsView createExportLogs() {
        // Fills the holder made in createExportLogsSection; until this runs, exportLogsEclipse is
        // null and the export-logs test accessors cannot work.
        exportLogsEclipse = new EclipseExportLogsView(exportLogsComposite, SWT.NONE, true, Messages.getMessage("ExportLogsButtonText"));
        exportLogsEclipse.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Passes the current Runnable, so a later setOnSizeChanged does not reach the export-logs
        // view.
        exportLogsEclipse.setOnSizeChanged(onSizeChanged);
        pack();
        layout();
        return exportLogsEclipse;
    }

    /**
     * Shows the proxy status truncated to MAX_PROXY_WIDTH_WITH_LABELS pixels, then lays out the
     * status row and notifies the host of a size change.
     */
    @Override
    public void setProxyStatus(String proxyStatus) {
        try {
            Threading.runOnMainThread(ignored -> {
                // The full text goes into the tooltip when truncation returns a different string.
                setAndTrimIfNecessary(proxyStatusText, proxyStatus, MAX_PROXY_WIDTH_WITH_LABELS);
                proxyStatusComposite.layout();
                onSizeChanged.run();
                return null;
            });
        } catch (ExecutionException ex) {
            logger.error("Error occurred while attempting to display proxy status.", ex);
        }
    }

    /**
     * Measures with a GC on the target widget so truncation uses its own font; the GC is disposed
     * at the end of each call.
     */
    private void setAndTrimIfNecessary(StyledText text, String input, int maxWidth) {
        GC gc = new GC(text);
        String trimmedString = TextUtils.rightTruncateString(input, gc, maxWidth);
        text.setText(trimmedString);

        if (input != trimmedString) {
            text.setToolTipText(input);
        } else {
            text.setToolTipText(null);
        }
        gc.dispose();
    }

    // Used for testing

    @Override
    public boolean isAuthStatusMessageShown() {
        // getVisible reads only the text widget's own flag, not whether its parents are visible.
        return credentialStatusText.getVisible();
    }

    /**
     * Each call returns a new accessor, but all of them read and change this same view.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Inner class giving tests direct access to the widgets and private actions; the export-logs
     * methods delegate to that view's own accessor and require createExportLogs to have run.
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

        public CTabFolder getTabFolder() {
            return tabFolder;
        }

        public Text getServerUrlText() {
            return serverUrlText;
        }

        /**
         * Runs the same code as a key release in the user name or URL field, without sending a key
         * event.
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
         * Sends an empty Selection event, so it reaches whichever adapter showAccessTokenStep last
         * attached; before that step has run there is none.
         */
        public void invokeOpenServerButton() {
            openServerButton.notifyListeners(SWT.Selection, new Event());
        }

        public Button getOpenServerButton() {
            return openServerButton;
        }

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
         * Calls showDoneStatus directly, so the test must run it on the UI thread.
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

        public String getCoverityLabelString() {
            return coverityLabelString;
        }

        public String getBlackDuckLabelString() {
            return blackDuckLabelString;
        }

        public void invokeHighlightingLink() {
            StyledTextUtil.TestAccessor.clickLink(highlightingPageLink, "org.eclipse.ui.editors.preferencePages.Annotations");
        }

        public void invokeKeysLink() {
            StyledTextUtil.TestAccessor.clickLink(keysPageLink, "org.eclipse.ui.preferencePages.Keys");
        }

        public CTabItem getCurrentlySelected() {
            return currentlySelected;
        }

        public AuthStep getAuthStep() {
            return authStep;
        }

        /**
         * Returns the live map, not a copy, so tests see and can change the saved tab states.
         */
        public HashMap<String, AuthenticationView.SavedTabState> getStateStorage() {
            return EclipsePreferenceView.this.stateStorage;
        }

        public void testSetOnChangeCredentialsAction(Consumer<LicensedToolsConfig.Type> callback) {
            setOnChangeCredentialsAction(callback);
        }

        public AnimatedSpinner getExportLogsSpinner() {
            return getExportLogsView()
                .getTestAccessor()
                .getExportLogsSpinner();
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

    /**
     * Empty, so the Runnable passed in is never run by this view.
     */
    @Override
    public void setExistingCredentials(Runnable setExistingCredentials) {}

    /**
     * Resets the active tab to the first step, then shows the success message for toolType, or
     * saves it into the other tab if toolType belongs there.
     */
    @Override
    public void handleDoneResult(LicensedToolsConfig.Type toolType) {
        // Runs before the status call because showInitialStep clears the status panel, which would
        // otherwise hide the new message.
        showInitialStep();
        showStatusText(Messages.getMessage("AuthenticationSuccessMessage"), true, toolType);
    }
}
