/*
 * Builds the server authentication section of a preference page as an SWT composite. It holds a
 * URL field with a default-URL checkbox, a masked token field, a proxy status row with a button to
 * the proxy page, a test-connection button with a status area, and a link to the sources page.
 * setupView must run once before any other method, because it stores the four callbacks and
 * creates the widgets that the setters and getters touch. Editing the URL or token runs the
 * URL-or-token callback, toggling the checkbox passes its new state to the URL-setting callback,
 * and the test button runs the test callback. Results come back through the update and set
 * methods, and TestAccessor exposes the private widgets to tests.
 */
package com.telnovia.desktop.eclipse.pages;

import com.telnovia.desktop.core.issues.models.ServerAuthenticationModel;
import com.telnovia.desktop.core.issues.presenters.ServerAuthenticationPresenterImpl;
import com.telnovia.desktop.core.issues.views.ServerAuthenticationView;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyConsumer;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.services.EclipseOpenPreferencePageService;
import com.telnovia.desktop.eclipse.ui.components.AnimatedSpinner;
import com.telnovia.desktop.eclipse.ui.components.StatusComposite;
import com.telnovia.desktop.eclipse.ui.util.ImageKey;
import com.telnovia.desktop.eclipse.ui.util.ImageUtils;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class EclipseServerAuthenticationView extends Composite implements ServerAuthenticationView {

    private static final CSLogger logger = Logger.getLogger(EclipseServerAuthenticationView.class.getName());

    /**
     * Horizontal indent in pixels, passed to every section composite and to both field containers,
     * so the rows sit to the right of their separator labels.
     */
    private static final int INDENT_COMPOSITE = 12;
    
    /**
     * Parent from the constructor, which setupView asks to lay out again once all widgets exist,
     * because adding children to this composite does not resize the parent by itself.
     */
    private Composite parent;
    private Label urlLabel;
    private Text urlTextField;
    private Button defaultUrlCheckBox;
    /**
     * Stays null when setupView receives an empty URL instruction text, because the label is then
     * never created.
     */
    private Label urlInstructionLabel;
    private Text tokenPasswordField;
    private Label tokenInstructionLabel;
    private StatusComposite statusComposite;
    private Composite proxyStatusComposite;
    private StyledText proxyStatusText;
    private Button testConnectionButton;
    private Text sourcesDescriptionText;
    private StatusComposite sourcesWarnComposite;
    
    /**
     * The callbacks start as no-op adapters so these fields are never null. setupView replaces
     * them before it creates the widgets, and the listeners read the fields each time they fire.
     */
    private Consumer<Boolean> urlSettingChangedAction = new EmptyConsumer();
    private Runnable urlOrTokenChangedAction = new EmptyRunnable();
    private Runnable openServerAction = new EmptyRunnable();
    private Runnable testConnectionAction = new EmptyRunnable();
    
    public EclipseServerAuthenticationView(Composite parent, int style) {
        super(parent, style);
        this.parent = parent;
    }
    
    @Override
    public void setModel(ServerAuthenticationModel model) {       
    }

	/**
	 * Stores the callbacks, then builds the page from top to bottom. First comes an authenticate
	 * separator with a container for the URL, token, proxy and test-connection rows, then a
	 * configure-sources separator with its own container. The call order here is the on-screen
	 * order, because each section appends its composites to the single-column grid of its
	 * container. urlInstructionsText must not be null, because it is checked with isEmpty.
	 */
	public void setupView(Consumer<Boolean> urlSettingChangedAction,
			Runnable urlOrTokenChangedAction, Runnable testConnectionAction, Runnable openServerAction,
			String urlLabelText, String defaultUrlCheckBoxText, 
			String configureSourcesDescription, String tokenGenerationInstructionsText,
			String configureSourcesLinkText, String urlInstructionsText) {
		this.urlSettingChangedAction = urlSettingChangedAction;
		this.urlOrTokenChangedAction = urlOrTokenChangedAction;
		this.testConnectionAction = testConnectionAction;
		this.openServerAction = openServerAction;

		// One equal-width column with no spacing, so the separators and containers stack directly
		// under each other.
		GridLayout authCompositeGridLayout = new GridLayout(1, true);
		authCompositeGridLayout.horizontalSpacing = 0;
		authCompositeGridLayout.verticalSpacing = 0;
		setLayout(authCompositeGridLayout);
		setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, false));
		
		UIUtils.createSeparatorWithLabel(this, Messages.getMessage("ServerAuthenticationAuthenticateLabel"));
        Composite authFieldsContainer = createFieldsContainer(this);
        		
		addUrlSection(authFieldsContainer, urlLabelText, defaultUrlCheckBoxText, urlInstructionsText);
		
		// The default-URL checkbox text is passed again only to size the invisible placeholder
		// checkbox in the token row.
		addTokenSection(authFieldsContainer, tokenGenerationInstructionsText, defaultUrlCheckBoxText);
		
		addProxySection(authFieldsContainer);		
		
		addTestConnection(authFieldsContainer);
					
		UIUtils.createSeparatorWithLabel(this, Messages.getMessage("ServerAuthenticationConfigureSourceLabel"));
        Composite sourceContainer = createFieldsContainer(this);
        
		addConfigurationSection(sourceContainer, configureSourcesDescription);

		parent.layout();
	}

	private void addUrlSection(Composite parent, String urlLabelText, String defaultUrlCheckBoxText, String urlInstructionsText) {
		//add URL label and fields
		Composite urlLabelComposite = UIUtils.createCompositeWithColumnsAndHorizontalIndent(parent, 1, INDENT_COMPOSITE);
		ThemeUtils.setCssClass(urlLabelComposite, "preferences__background");
		urlLabel = new Label(urlLabelComposite, SWT.NONE);
		urlLabel.setText(urlLabelText);
		
		Composite urlComposite = UIUtils.createCompositeWithColumns(urlLabelComposite, 2);
		ThemeUtils.setCssClass(urlComposite, "preferences__background");
		urlTextField = new Text(urlComposite, SWT.BORDER);
		GridData urlTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		urlTextGridData.widthHint = 400;
		urlTextField.setLayoutData(urlTextGridData);
		// Fires on every text change, including programmatic ones such as setUrl, so the
		// URL-or-token callback also runs when the presenter fills in the field.
		urlTextField.addModifyListener(e -> urlOrTokenChangedAction.run());
		
		// createCheckBox starts it selected, so the default-URL setting is on until
		// checkDefaultUrlCheckbox or a click changes it.
		defaultUrlCheckBox = createCheckBox(urlComposite, defaultUrlCheckBoxText);
		defaultUrlCheckBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Forwards the state after the click; for example, unchecking the box passes
				// false.
				urlSettingChangedAction.accept(defaultUrlCheckBox.getSelection());
			}
		});
		
		// With an empty text no instruction row is added, and TestAccessor.getUrlInstructionLabel
		// then returns null.
		if (!urlInstructionsText.isEmpty()) {
			Composite urlInstructionComposite = UIUtils.createCompositeWithColumns(urlLabelComposite, 1);
			ThemeUtils.setCssClass(urlInstructionComposite, "preferences__background");
			urlInstructionLabel = addInstructionText(urlInstructionComposite, urlInstructionsText);
		}
	}
	
	private void addTokenSection(Composite parent, String tokenGenerationInstructionsText,
			String defaultUrlCheckBoxText) {
		//add token label and fields
		Composite tokenLabelComposite = UIUtils.createCompositeWithColumnsAndHorizontalIndent(parent, 1, INDENT_COMPOSITE);
		ThemeUtils.setCssClass(tokenLabelComposite, "preferences__background");
		Label label = new Label(tokenLabelComposite, SWT.NONE);
		label.setText(Messages.getMessage("ServerAuthenticationTokenLabel"));
		
		Composite tokenComposite = UIUtils.createCompositeWithColumns(tokenLabelComposite, 2);
		ThemeUtils.setCssClass(tokenComposite, "preferences__background");
		// SWT.PASSWORD masks the typed characters on screen.
		tokenPasswordField = new Text(tokenComposite, SWT.BORDER | SWT.PASSWORD);
		GridData tokenFieldGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		tokenFieldGridData.widthHint = 400;
		tokenPasswordField.setLayoutData(tokenFieldGridData);
		tokenPasswordField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				urlOrTokenChangedAction.run();
			}
		});
		
		//hidden checkbox in the second column of the token row
		Button tokenCheckBox = createCheckBox(tokenComposite, defaultUrlCheckBoxText);
		// An invisible control still takes its grid cell, so the token field gets the same width
		// as the URL field next to the real checkbox, and both rows line up.
		tokenCheckBox.setVisible(false);
		
		Composite tokenInstructionComposite = UIUtils.createCompositeWithColumns(tokenLabelComposite, 1);
		ThemeUtils.setCssClass(tokenInstructionComposite, "preferences__background");
		tokenInstructionLabel = addInstructionText(tokenInstructionComposite, tokenGenerationInstructionsText);

	}
	
	private void addProxySection(Composite parent) {
		Composite proxyComposite = UIUtils.createCompositeWithColumnsAndHorizontalIndent(parent, 2, INDENT_COMPOSITE);
		ThemeUtils.setCssClass(proxyComposite, "preferences__background");
		Label proxyHeaderText = new Label(proxyComposite, SWT.NONE);
		proxyHeaderText.setText(Messages.getMessage("AuthenticationProxyLabel"));
		
		Label proxyToolTip = UIUtils.createHintIcon(proxyComposite,
				Messages.getMessage("AuthenticationProxyTooltip"));
		proxyToolTip.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		// Second row of the proxy section: the settings button on the left and the status text on
		// the right, which setProxyStatus fills in later.
		proxyStatusComposite = UIUtils.createCompositeWithColumnsAndHorizontalIndent(parent, 2, INDENT_COMPOSITE);
		ThemeUtils.setCssClass(proxyStatusComposite, "preferences__background");

		Button configureProxyButton = new Button(proxyStatusComposite, SWT.PUSH);
		configureProxyButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		configureProxyButton.setText(Messages.getMessage("AuthenticationProxySettingsButton"));
		configureProxyButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens the proxy settings preference page by its page id.
				EclipseOpenPreferencePageService.openPreferencePage("com.telnovia.desktop.eclipse.pages.EclipseProxySettingsPreferencePage");
			}

		});

		proxyStatusText = new StyledText(proxyStatusComposite, SWT.PUSH);
		proxyStatusText.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true));
		ThemeUtils.setCssClass(proxyStatusText, "preferences__background");
	}
	
	private void addTestConnection(Composite parent) {
		Composite testConnectionComposite = UIUtils.createCompositeWithColumnsAndHorizontalIndent(parent, 2, INDENT_COMPOSITE);
		ThemeUtils.setCssClass(testConnectionComposite, "preferences__background");

		testConnectionButton = new Button(testConnectionComposite, SWT.PUSH);
		testConnectionButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, true));
		testConnectionButton.setText(Messages.getMessage("ServerAuthenticationTestConnectionButtonText"));
		testConnectionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				testConnectionAction.run();
			}
		});

		// Status area to the right of the button, which updateConnectionStatus switches between
		// the empty, in-progress and completed states.
		statusComposite = new StatusComposite(testConnectionComposite, "preferences__background", 16, false);
		
	}

	private void addConfigurationSection(Composite parent, String configureSourcesDescription) {
		Composite configurationComposite = UIUtils.createCompositeWithColumnsAndHorizontalIndent(parent, 1, INDENT_COMPOSITE);
		ThemeUtils.setCssClass(configurationComposite, "preferences__background");

		sourcesDescriptionText = new Text(configurationComposite, SWT.READ_ONLY | SWT.WRAP);
		sourcesDescriptionText.setText(configureSourcesDescription);
		GridData textGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		textGridData.widthHint = 400;
		sourcesDescriptionText.setLayoutData(textGridData);
		ThemeUtils.setCssClass(sourcesDescriptionText, "preferences__background");
		
		Composite sourcesLinkComposite = UIUtils.createCompositeWithColumns(configurationComposite, 2);
		ThemeUtils.setCssClass(sourcesLinkComposite, "preferences__background");
		// Link targets pass their page id to this consumer, which opens the matching preference
		// page.
		Consumer<String> openSourcesPageConsumer = (id) -> EclipseOpenPreferencePageService.openPreferencePage(id);
        StyledText configureSourceLink = new StyledText(sourcesLinkComposite, SWT.NONE);
        // Read-only with no caret, so the link text acts like a label instead of an editable
        // field.
        configureSourceLink.setEditable(false);
        configureSourceLink.setCaret(null);
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
                .addLink(Messages.getMessage("ServerAuthenticationConfigureSourceLink"),
                        "com.telnovia.desktop.eclipse.pages.EclipseSourcesPreferencePage", openSourcesPageConsumer)
                .apply(configureSourceLink);
        ThemeUtils.setCssClass(configureSourceLink, "preferences__background");
        sourcesWarnComposite = new StatusComposite(sourcesLinkComposite, "preferences__background", 16, false);
        // The warning icon and text are set only once, here. After that,
        // updateConfigureSourceWarning only toggles visibility, and the warning starts hidden.
        sourcesWarnComposite.setCompletedState(ImageUtils.getImage(ImageKey.WARNING_MESSAGE_ICON),
        		Messages.getMessage("ServerAuthenticationConfigureSourceWarningText"));
        sourcesWarnComposite.setVisible(false);
	}

    /**
     * Creates a full-width single-column container with zero margins, indented by
     * INDENT_COMPOSITE. It is used once for the authentication rows and once for the sources
     * section.
     */
    private Composite createFieldsContainer(Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        GridLayout compositeGridLayout = new GridLayout(1, false);
        compositeGridLayout.marginHeight = 0;
        compositeGridLayout.marginWidth = 0;
        composite.setLayout(compositeGridLayout);
        GridData compositeGridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        compositeGridData.horizontalIndent = INDENT_COMPOSITE;
        composite.setLayoutData(compositeGridData);
        ThemeUtils.setCssClass(composite, "preferences__background");

        return composite;
    }
	
	private Button createCheckBox(Composite urlComposite, String defaultUrlCheckBoxText) {
		Button checkBox = new Button(urlComposite, SWT.CHECK);
		GridData defaultUrlCheckBoxGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		checkBox.setLayoutData(defaultUrlCheckBoxGridData);
		checkBox.setText(defaultUrlCheckBoxText);
		// Every checkbox made here starts checked, including the hidden placeholder in the token
		// row.
		checkBox.setSelection(true);
		
		return checkBox;
	}
	
	private Label addInstructionText(Composite parentComposite, String instructionsText) {
		Label instructionLabel = new Label(parentComposite, SWT.WRAP);
		instructionLabel.setText(instructionsText);
		instructionLabel.setFont(UIUtils.getFontWithSizeAndStyle(parentComposite, 64, .9));
		GridData instructionLabelGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		instructionLabelGridData.widthHint = 400;
		// Wraps at 400 pixels and indents 14 pixels beyond the start of the field above it.
		instructionLabelGridData.horizontalIndent = 14;
		instructionLabel.setLayoutData(instructionLabelGridData);
		return instructionLabel;
	}
	
	public void setUrl(String url) {
		// A null url makes SWT throw IllegalArgumentException, and the change also triggers
		// urlOrTokenChangedAction through the modify listener.
		urlTextField.setText(url);
	}
	
	public void enableUrlTextField(boolean enable) {
		urlTextField.setEnabled(enable);
	}
	
	public void checkDefaultUrlCheckbox(boolean check) {
		defaultUrlCheckBox.setSelection(check);
	}
	
	/**
	 * When a token is stored, the field shows a placeholder hint instead of the secret and any
	 * typed text is cleared, so an empty field with the hint stands for the stored value. When no
	 * token is stored, the hint is removed.
	 */
	public void setTokenIsStored(boolean stored) {
		if (stored) {
			tokenPasswordField.setMessage(Messages.getMessage("AuthenticationTokenHiddenPlaceholder"));
			clearToken();
		} else {
			tokenPasswordField.setMessage("");
		}
	}

	public String getUrl() {
		return urlTextField.getText();
	}
	
	public void updateConnectionStatus(ServerAuthenticationPresenterImpl.TestConnectionStatus status, String message) {
		// HIDDEN and any unlisted status both clear the area. WAITING shows the message as in
		// progress, and SUCCESS and FAILURE show it next to a succeeded or failed icon.
		switch (status) {
		case HIDDEN:
			statusComposite.setEmptyState();
			return;
		case WAITING:
			statusComposite.setInProgressState(message);
			break;
		case SUCCESS:
			statusComposite.setCompletedState(ImageUtils.getImage(ImageKey.SCAN_RESULT_SUCCEEDED_ICON), message);
			break;
		case FAILURE:
			statusComposite.setCompletedState(ImageUtils.getImage(ImageKey.SCAN_RESULT_FAILED_ICON), message);
			break;
		default:
			statusComposite.setEmptyState();
			break;
		}
	}
	
	public void updateConfigureSourceWarning(boolean isModified) {
		// Passing true shows the warning built in addConfigurationSection, and passing false hides
		// it.
		sourcesWarnComposite.setVisible(isModified);
	}
	
	
	public boolean getUseDefaultUrlSetting() {
		return defaultUrlCheckBox.getSelection();
	}
	
	public char[] getToken() {
		// Returns the characters as a char array, so this method makes no String copy of the
		// token.
		return tokenPasswordField.getTextChars();
	}
	
	public void clearToken() {
		// Resets only non-empty text, so clearing an already empty field raises no modify event
		// and does not run urlOrTokenChangedAction.
		if (StringUtils.isNotEmpty(tokenPasswordField.getText())) {
			tokenPasswordField.setText("");
		}
	}
	
	public void setFocusToTestConnectionButton() {
		testConnectionButton.setFocus();
	}
	
	public void setDefaultUrlCheckBoxVisible(boolean visible) {
		// A hidden checkbox keeps its grid cell, so the width of the URL field does not change.
		defaultUrlCheckBox.setVisible(visible);
	}
	
	public void setProxyStatus(String proxyStatus) {
		try {
			// Widget access has to happen on the UI thread, so the update goes through
			// Threading.runOnMainThread. The function ignores its argument and returns null.
			Threading.runOnMainThread(unused -> {
				// UIUtils trims the status text against the limit of 230 passed here.
				UIUtils.setAndTrimIfNecessary(proxyStatusText, proxyStatus, 230);
				// Lays out the row again so the status text gets room for its new length.
				proxyStatusComposite.layout();
				return null;
			});
		} catch (ExecutionException e) {
			logger.error("Error occurred while attempting to display proxy status.", e);
		}
	}
	
	/**
	 * Each call makes a new accessor that reads the live fields, so it always reflects the current
	 * widgets.
	 */
	public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Gives tests direct access to the private widgets and lets them simulate events without a
     * user.
     */
    public class TestAccessor {    	
    	public Label getUrlLabel() {
    		return urlLabel;
    	}
    	
    	public String getDefaultUrlLabel() {
    		return defaultUrlCheckBox.getText();
    	}
    	
    	public Text getSourcesDescriptionLabel() {
    		return sourcesDescriptionText;
    	}
    	
    	public Label getTokenDescriptionLabel() {
    		return tokenInstructionLabel;
    	}
    	
        public Button getDefaultUrlCheckBox() {
            return defaultUrlCheckBox;
        }
        
        public Text getUrlField() {
        	return urlTextField;
        }
        
        public Text getTokenField() {
        	return tokenPasswordField;
        }

        public void modifyTokenField() {
        	Event tokenEvent = new Event();
        	tokenEvent.item = tokenPasswordField;
        	// Sends a synthetic KeyUp event, with the token field as its item, to the field's
        	// listeners.
        	tokenPasswordField.notifyListeners(SWT.KeyUp, tokenEvent);
        	
        }
        
        public Button getTestConnectionButton() {
        	return testConnectionButton;
        }
        
        public void fakeClickOnOpenServerLink() {
        	// Runs the stored open-server callback directly.
        	openServerAction.run();
        }
        
        public StyledText getConnectionStatusTextLabel() {
        	// The status widgets live inside StatusComposite and are reached through its own test
        	// accessor.
        	return statusComposite.getTestAcccessor().getStatusText();
        }
        
        public AnimatedSpinner getTestConnectionSpinner() {
        	return statusComposite.getTestAcccessor().getStatusSpinner();
        }
        
        public Label  getConnectionToolTip() {
        	return statusComposite.getTestAcccessor().getStatusIcon();
        }
        
        public StyledText getProxyStatusText() {
        	return proxyStatusText;
        }
        
        public Label getUrlInstructionLabel() {
        	return urlInstructionLabel;
        }

    }

}
