/*
 * Builds an SWT preferences panel where the user picks no proxy, the system proxy or a manual
 * HTTP/HTTPS proxy with optional login, and exposes that state through the ProxyView getters. The
 * constructor creates every widget once. After that, selection listeners on the radio buttons and
 * checkboxes cascade through the enable/disable helpers, so a field is editable only when every
 * control above it is selected: manual mode, then the protocol checkbox, then the authentication
 * checkbox. setModel fills the widgets from a ProxyModel and showStatusMessage reports a result;
 * both pass their widget work to Threading.runOnMainThread, while the getters read widgets
 * directly. The status row swaps a loading spinner and a result icon in one slot by toggling
 * GridData.exclude, and the nested TestAccessor hands out widgets and simulates clicks.
 */
package com.telnovia.desktop.eclipse.pages;

import com.telnovia.desktop.core.models.view.ProxyModel;
import com.telnovia.desktop.core.models.view.ProxyView;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.ui.components.AnimatedSpinner;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;
import com.telnovia.sig.desktop.controller.Message;

import java.util.concurrent.ExecutionException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Implements ProxyView by reading widget state on demand with nothing cached, so each getter
 * returns what the control holds right now, including text in a field that is currently disabled.
 */
public class EclipseProxySettingsPreferenceView extends Composite implements ProxyView {
    private static final CSLogger logger = Logger.getLogger(EclipseProxySettingsPreferenceView.class.getName());

    private Button noProxyRadioButton;
    private Label noProxyHintIcon;

    private Button manualProxyRadioButton;
    private Label manualProxyHintIcon;

    private Button systemProxyRadioButton;
    private Label systemProxyHintIcon;

    private Button httpCheckBox;
    private Label httpHostNameLabel;
    private Text httpHostNameTextField;
    private Label httpPortNumberLabel;
    private Text httpPortNumberTextField;

    private Button httpProxyAuthenticationCheckBox;
    private Label httpLoginLabel;
    private Text httpLoginTextField;
    private Label httpPasswordLabel;
    private Text httpPasswordTextField;

    private Button httpsCheckBox;
    private Label httpsHostNameLabel;
    private Text httpsHostNameTextField;
    private Label httpsPortNumberLabel;
    private Text httpsPortNumberTextField;

    private Button httpsProxyAuthenticationCheckBox;
    private Label httpsLoginLabel;
    private Text httpsLoginTextField;
    private Label httpsPasswordLabel;
    private Text httpsPasswordTextField;

    private Label noProxyForLabel;
    private Text noProxyForTextArea;
    private Label noProxyForHintIcon;
    private Label exampleLabel;

    private Composite statusPane;
    private StyledText statusMessageField;
    private Label statusIcon;
    private AnimatedSpinner loadingSpinner;

    /**
     * Echo character used while the password filler text is shown, so the filler appears as
     * asterisks rather than readable words.
     */
    private static final char asteriskEchoChar = '*';
    /**
     * Echo character the password field had before the filler was applied, put back when the user
     * focuses the field to type; one field shared by both password fields and overwritten by each
     * addFakeProxyPassword call.
     */
    private char defaultEchoChar;

    public EclipseProxySettingsPreferenceView(Composite parent, int style) {
        super(parent, style);

        constructView();
        // Disposes the spinner together with this composite; the listener runs only at disposal,
        // by which time constructView has assigned loadingSpinner.
        addDisposeListener(e -> loadingSpinner.dispose());
    }

    /**
     * Stacks five rows in a one-column grid: mode radio buttons, the HTTP block, the HTTPS block,
     * the bypass list and the status row. The calls run in this order because a grid layout places
     * children in the order they were created.
     */
    private void constructView() {
        ThemeUtils.setCssClass(this, "preferences__background");

        GridLayout layout = new GridLayout(1, false);
        layout.verticalSpacing = 0;
        layout.marginRight = 15;
        setLayout(layout);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        setLayoutData(data);

        addRadioButtons(this);

        // The HTTP and HTTPS blocks each get their own two-column composite, with the checkbox on
        // the left and the fields on the right; the HTTPS one adds 15 pixels above to separate the
        // two.
        Composite httpComposite = new Composite(this, SWT.NONE);
        layout = new GridLayout(2, false);
        httpComposite.setLayout(layout);
        data = new GridData(SWT.FILL, SWT.TOP, true, false);
        httpComposite.setLayoutData(data);

        Composite httpsComposite = new Composite(this, SWT.NONE);
        layout = new GridLayout(2, false);
        layout.marginTop = 15;
        httpsComposite.setLayout(layout);
        data = new GridData(SWT.FILL, SWT.TOP, true, false);
        httpsComposite.setLayoutData(data);

        addHttpSection(httpComposite);
        addHttpsSection(httpsComposite);

        addNoProxyForSection(this);
        addStatusSection(this);

        // setSelection does not fire SWT Selection events, so the event is sent by hand; its
        // handler runs disableManualProxyConfig, leaving all manual controls greyed out until a
        // model or the user selects manual mode.
        noProxyRadioButton.setSelection(true);
        noProxyRadioButton.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Three columns for spinner, status icon and message; the icon starts excluded and hidden, so
     * at first only the spinner and the message take part in the layout.
     */
    private void addStatusSection(Composite parent) {
        statusPane = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(3, false);
        layout.marginTop = 30;
        layout.marginLeft = 16;
        statusPane.setLayout(layout);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
        statusPane.setLayoutData(data);

        // The spinner and the icon both get a 16-pixel width hint, so swapping one for the other
        // keeps the message column where it is.
        loadingSpinner = new AnimatedSpinner(statusPane, SWT.NONE, true, 16, 16);
        GridData spinnerGridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        spinnerGridData.widthHint = 16;
        spinnerGridData.heightHint = 16;
        loadingSpinner.setLayoutData(spinnerGridData);

        // Shares the spinner's slot; only one of the two is shown at a time
        statusIcon = new Label(statusPane, SWT.NONE);
        GridData statusIconData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        statusIconData.widthHint = 16;
        statusIconData.exclude = true;
        statusIcon.setLayoutData(statusIconData);
        statusIcon.setVisible(false);

        // Read-only, wrapped and without a caret, so it serves purely as display;
        // showLoadingSpinner and showStatusMessage replace its content.
        statusMessageField = new StyledText(statusPane, SWT.WRAP);
        statusMessageField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        statusMessageField.setEditable(false);
        statusMessageField.setCaret(null);
        ThemeUtils.setCssClass(statusMessageField, "preferences__background");
    }

    /**
     * Three columns: label, hint icon, and a nested one-column composite that stacks the
     * multi-line bypass area above a smaller example label.
     */
    private void addNoProxyForSection(Composite parent) {
        Composite noProxyForComposite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(3, false);
        layout.marginTop = 15;
        noProxyForComposite.setLayout(layout);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
        noProxyForComposite.setLayoutData(data);

        noProxyForLabel = new Label(noProxyForComposite, SWT.NONE);
        noProxyForLabel.setText(Messages.getMessage("PreferencesViewProxySettingsNoProxyForLabel"));
        data = new GridData(SWT.FILL, SWT.TOP, false, false);
        data.horizontalIndent = 15;
        data.verticalIndent = 3;
        noProxyForLabel.setLayoutData(data);

        noProxyForHintIcon = UIUtils.createHintIcon(noProxyForComposite, Messages.getMessage("PreferencesViewProxySettingsNoProxyForToolTip"));
        data = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
        data.verticalIndent = 4;
        noProxyForHintIcon.setLayoutData(data);

        Composite noProxyForTextAreaComposite = new Composite(noProxyForComposite, SWT.NONE);
        layout = new GridLayout(1, false);
        noProxyForTextAreaComposite.setLayout(layout);
        data = new GridData(SWT.FILL, SWT.FILL, true, false);
        noProxyForTextAreaComposite.setLayoutData(data);

        // Multi-line with a vertical scroll bar and a 50-pixel height hint; its raw text, line
        // breaks included, is what getBypassHosts returns.
        noProxyForTextArea = new Text(noProxyForTextAreaComposite, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
        data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 50;
        noProxyForTextArea.setLayoutData(data);
        ThemeUtils.setCssId(noProxyForTextArea, "preferences__proxy_no_proxy_area");

        exampleLabel = new Label(noProxyForTextAreaComposite, SWT.NONE);
        exampleLabel.setText(Messages.getMessage("PreferencesViewProxySettingsExampleLabel"));

        // Only the first FontData entry is changed and used, so the example text keeps the label's
        // face but is drawn at 11 points.
        FontData fontData[] = (exampleLabel.getFont()).getFontData();
        fontData[0].setHeight(11);
        exampleLabel.setFont(new Font(getDisplay(), fontData[0]));
    }

    /**
     * Builds the HTTPS block: a bold checkbox on the left and, on the right, a two-column grid of
     * host, port, an authentication checkbox and login/password. Same structure as addHttpSection,
     * except that this inner grid has no 8-pixel left margin.
     */
    private void addHttpsSection(Composite parent) {
        httpsCheckBox = new Button(parent, SWT.CHECK);
        httpsCheckBox.setText(Messages.getMessage("PreferencesViewProxySettingsHttpsLabel"));
        // Copies name and height from the checkbox's current font and adds SWT.BOLD, so only the
        // weight changes.
        FontData fontData = httpsCheckBox.getFont().getFontData()[0];
        Font font = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
        httpsCheckBox.setFont(font);
        GridData data = new GridData(SWT.FILL, SWT.TOP, false, false);
        data.horizontalIndent = 15;
        data.verticalIndent = 6;
        httpsCheckBox.setLayoutData(data);
        // Runs on a user toggle and on TestAccessor clicks, passing the new checkbox state into
        // the enable cascade.
        httpsCheckBox.addListener(SWT.Selection, (event) -> updateHttpsSection(httpsCheckBox.getSelection()));

        Composite base = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.verticalSpacing = 10;
        base.setLayout(layout);
        data = new GridData(SWT.FILL, SWT.TOP, true, false);
        base.setLayoutData(data);

        httpsHostNameLabel = new Label(base, SWT.NONE);
        httpsHostNameLabel.setText(Messages.getMessage("PreferencesViewProxySettingsHostNameLabel"));
        httpsHostNameTextField = new Text(base, SWT.BORDER | SWT.SINGLE);
        data = new GridData(SWT.FILL, SWT.TOP, true, false);
        httpsHostNameTextField.setLayoutData(data);

        httpsPortNumberLabel = new Label(base, SWT.NONE);
        httpsPortNumberLabel.setText(Messages.getMessage("PreferencesViewProxySettingsPostNumberLabel"));
        httpsPortNumberTextField = new Text(base, SWT.BORDER | SWT.SINGLE);
        // Five characters are enough for the highest TCP port, 65535.
        httpsPortNumberTextField.setTextLimit(5);
        data = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
        httpsPortNumberTextField.setLayoutData(data);

        // Only allow numeric input
        httpsPortNumberTextField.addListener(SWT.Verify, (event) -> {
            // event.text holds only the text being inserted, so a deletion arrives as an empty
            // string, the loop is skipped and the edit passes. Any non-digit cancels the whole
            // insertion, not just that character; pasting "80a", for example, inserts nothing.
            String string = event.text;
            char[] chars = new char[string.length()];
            string.getChars(0, chars.length, chars, 0);
            for (char aChar : chars) {
                if (!('0' <= aChar && aChar <= '9')) {
                    event.doit = false;
                    return;
                }
            }
        });

        httpsProxyAuthenticationCheckBox = new Button(base, SWT.CHECK);
        httpsProxyAuthenticationCheckBox.setText(Messages.getMessage("PreferencesViewProxySettingsProxyAuthenticationLabel"));
        data = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
        // Spans both columns so the authentication checkbox sits on its own row above login and
        // password.
        data.horizontalSpan = 2;
        httpsProxyAuthenticationCheckBox.setLayoutData(data);
        // Toggling this re-evaluates only login and password; host and port are unaffected.
        httpsProxyAuthenticationCheckBox.addListener(SWT.Selection, (e) -> updateHttpsAuthenticationSection(httpsProxyAuthenticationCheckBox.getSelection()));

        httpsLoginLabel = new Label(base, SWT.NONE);
        httpsLoginLabel.setText(Messages.getMessage("PreferencesViewProxySettingsLoginLabel"));
        httpsLoginTextField = new Text(base, SWT.BORDER | SWT.SINGLE);
        data = new GridData(SWT.FILL, SWT.TOP, true, false);
        httpsLoginTextField.setLayoutData(data);

        httpsPasswordLabel = new Label(base, SWT.NONE);
        httpsPasswordLabel.setText(Messages.getMessage("PreferencesViewProxySettingsPasswordLabel"));
        // SWT.PASSWORD masks typed input; addFakeProxyPassword may later swap the echo character
        // and fill in placeholder text.
        httpsPasswordTextField = new Text(base, SWT.PASSWORD | SWT.BORDER | SWT.SINGLE);
        data = new GridData(SWT.FILL, SWT.TOP, true, false);
        httpsPasswordTextField.setLayoutData(data);
    }

    /**
     * Builds the HTTP block, mirroring addHttpsSection, with an 8-pixel left margin on the inner
     * field grid.
     */
    private void addHttpSection(Composite parent) {
        httpCheckBox = new Button(parent, SWT.CHECK);
        httpCheckBox.setText(Messages.getMessage("PreferencesViewProxySettingsHttpLabel"));
        FontData fontData = httpCheckBox.getFont().getFontData()[0];
        // Same bold-font derivation as the HTTPS checkbox: name and height kept, weight set to
        // bold.
        Font font = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
        httpCheckBox.setFont(font);
        GridData data = new GridData(SWT.FILL, SWT.TOP, false, false);
        data.horizontalIndent = 15;
        data.verticalIndent = 6;
        httpCheckBox.setLayoutData(data);
        httpCheckBox.addListener(SWT.Selection, (event) -> updateHttpSection(httpCheckBox.getSelection()));

        Composite base = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.verticalSpacing = 10;
        layout.marginLeft = 8;
        base.setLayout(layout);
        data = new GridData(SWT.FILL, SWT.TOP, true, false);
        base.setLayoutData(data);

        httpHostNameLabel = new Label(base, SWT.NONE);
        httpHostNameLabel.setText(Messages.getMessage("PreferencesViewProxySettingsHostNameLabel"));
        httpHostNameTextField = new Text(base, SWT.BORDER | SWT.SINGLE);
        data = new GridData(SWT.FILL, SWT.TOP, true, false);
        httpHostNameTextField.setLayoutData(data);

        httpPortNumberLabel = new Label(base, SWT.NONE);
        httpPortNumberLabel.setText(Messages.getMessage("PreferencesViewProxySettingsPostNumberLabel"));
        httpPortNumberTextField = new Text(base, SWT.BORDER | SWT.SINGLE);
        // Five characters are enough for the highest port, 65535.
        httpPortNumberTextField.setTextLimit(5);
        data = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
        httpPortNumberTextField.setLayoutData(data);
        // Only allow numeric input
        httpPortNumberTextField.addListener(SWT.Verify, (event) -> {
            // Same digit filter as the HTTPS port: an empty insertion (a deletion) passes, and any
            // non-digit rejects the whole inserted text.
            String string = event.text;
            char[] chars = new char[string.length()];
            string.getChars(0, chars.length, chars, 0);
            for (char aChar : chars) {
                if (!('0' <= aChar && aChar <= '9')) {
                    event.doit = false;
                    return;
                }
            }
        });

        httpProxyAuthenticationCheckBox = new Button(base, SWT.CHECK);
        httpProxyAuthenticationCheckBox.setText(Messages.getMessage("PreferencesViewProxySettingsProxyAuthenticationLabel"));
        data = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
        data.horizontalSpan = 2;
        httpProxyAuthenticationCheckBox.setLayoutData(data);
        // Re-evaluates only the HTTP login and password when authentication is toggled.
        httpProxyAuthenticationCheckBox.addListener(SWT.Selection, (e) -> updateHttpAuthenticationSection(httpProxyAuthenticationCheckBox.getSelection()));

        httpLoginLabel = new Label(base, SWT.NONE);
        httpLoginLabel.setText(Messages.getMessage("PreferencesViewProxySettingsLoginLabel"));
        httpLoginTextField = new Text(base, SWT.BORDER | SWT.SINGLE);
        data = new GridData(SWT.FILL, SWT.TOP, true, false);
        httpLoginTextField.setLayoutData(data);

        httpPasswordLabel = new Label(base, SWT.NONE);
        httpPasswordLabel.setText(Messages.getMessage("PreferencesViewProxySettingsPasswordLabel"));
        httpPasswordTextField = new Text(base, SWT.PASSWORD | SWT.BORDER | SWT.SINGLE);
        data = new GridData(SWT.FILL, SWT.TOP, true, false);
        httpPasswordTextField.setLayoutData(data);
    }

    /**
     * Three-column grid where each radio takes one column and its hint icon spans the other two,
     * giving one row per mode in the order system, no proxy, manual. Radios that share this
     * composite form one SWT group, so a user click on one clears the other two.
     */
    private void addRadioButtons(Composite parent) {
        Composite base = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(3, false);
        layout.verticalSpacing = 0;
        base.setLayout(layout);
        GridData data = new GridData(SWT.BEGINNING, SWT.TOP, true, false);
        base.setLayoutData(data);

        systemProxyRadioButton = new Button(base, SWT.RADIO);
        systemProxyRadioButton.setText(Messages.getMessage("PreferencesViewProxySettingsSystemProxy"));
        data = new GridData();
        data.horizontalSpan = 1;
        systemProxyRadioButton.setLayoutData(data);
        // SWT sends Selection both to the radio being turned off and to the one being turned on,
        // so each handler acts only when its own button is now selected.
        systemProxyRadioButton.addListener(SWT.Selection, (e) -> {
            if (systemProxyRadioButton.getSelection())
                disableManualProxyConfig();
        });

        systemProxyHintIcon = UIUtils.createHintIcon(base, Messages.getMessage("PreferencesViewProxySettingsSystemProxyToolTip"));
        data = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
        data.horizontalSpan = 2;
        systemProxyHintIcon.setLayoutData(data);

        noProxyRadioButton = new Button(base, SWT.RADIO);
        noProxyRadioButton.setText(Messages.getMessage("PreferencesViewProxySettingsNoProxy"));
        data = new GridData();
        data.horizontalSpan = 1;
        noProxyRadioButton.setLayoutData(data);
        // No-proxy mode, like system mode, greys out every manual control.
        noProxyRadioButton.addListener(SWT.Selection, (e) -> {
            if (noProxyRadioButton.getSelection())
                disableManualProxyConfig();
        });

        noProxyHintIcon = UIUtils.createHintIcon(base, Messages.getMessage("PreferencesViewProxySettingsNoProxyToolTip"));
        data = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
        data.horizontalSpan = 2;
        noProxyHintIcon.setLayoutData(data);

        manualProxyRadioButton = new Button(base, SWT.RADIO);
        manualProxyRadioButton.setText(Messages.getMessage("PreferencesViewProxySettingsManualProxy"));
        data = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
        data.horizontalSpan = 1;
        manualProxyRadioButton.setLayoutData(data);
        // Only manual mode re-enables the protocol checkboxes and the bypass list.
        manualProxyRadioButton.addListener(SWT.Selection, (e) -> {
            if (manualProxyRadioButton.getSelection())
                enableManualProxyConfig();
        });

        // Left without layout data, so it takes a single default cell beside the manual radio.
        manualProxyHintIcon = UIUtils.createHintIcon(base, Messages.getMessage("PreferencesViewProxySettingsManualProxyToolTip"));
    }

    /**
     * Enables the HTTPS host, port and auth checkbox only when both the passed flag and the HTTPS
     * checkbox are true, then passes the result down so login and password also need the auth
     * checkbox. Example: manual mode on, HTTPS checked, auth unchecked gives enabled host, port
     * and auth checkbox, with login and password disabled.
     */
    private void updateHttpsSection(boolean shouldEnable) {
        // Callers pass either the checkbox state or false, so this AND changes the result only if
        // a caller passes true while the checkbox is off.
        shouldEnable = shouldEnable && httpsCheckBox.getSelection();

        if (!shouldEnable) {
            saveTextFieldInput(httpsHostNameTextField);
            saveTextFieldInput(httpsPortNumberTextField);
        }
        httpsHostNameLabel.setEnabled(shouldEnable);
        httpsPortNumberLabel.setEnabled(shouldEnable);
        httpsHostNameTextField.setEnabled(shouldEnable);
        httpsPortNumberTextField.setEnabled(shouldEnable);
        httpsProxyAuthenticationCheckBox.setEnabled(shouldEnable);
        // The auth checkbox keeps its selection while disabled, so re-enabling the HTTPS block
        // brings login and password back in their earlier state.
        updateHttpsAuthenticationSection(shouldEnable && httpsProxyAuthenticationCheckBox.getSelection());
    }

    /**
     * HTTP counterpart of updateHttpsSection, with the same cascade: host, port and auth checkbox
     * follow the flag ANDed with the HTTP checkbox, then login and password follow the auth
     * checkbox.
     */
    private void updateHttpSection(boolean shouldEnable) {
        shouldEnable = shouldEnable && httpCheckBox.getSelection();

        if (!shouldEnable) {
            saveTextFieldInput(httpHostNameTextField);
            saveTextFieldInput(httpPortNumberTextField);
        }
        httpHostNameLabel.setEnabled(shouldEnable);
        httpPortNumberLabel.setEnabled(shouldEnable);
        httpHostNameTextField.setEnabled(shouldEnable);
        httpPortNumberTextField.setEnabled(shouldEnable);
        httpProxyAuthenticationCheckBox.setEnabled(shouldEnable);
        updateHttpAuthenticationSection(shouldEnable && httpProxyAuthenticationCheckBox.getSelection());
    }


    /**
     * Last step of the HTTPS cascade: login and password labels and fields follow the flag ANDed
     * with the auth checkbox; only editability changes and their text stays.
     */
    private void updateHttpsAuthenticationSection(boolean shouldEnable) {
        shouldEnable = shouldEnable && httpsProxyAuthenticationCheckBox.getSelection();

        if (!shouldEnable) {
            saveTextFieldInput(httpsLoginTextField);
            saveTextFieldInput(httpsPasswordTextField);
        }
        httpsLoginLabel.setEnabled(shouldEnable);
        httpsPasswordLabel.setEnabled(shouldEnable);
        httpsLoginTextField.setEnabled(shouldEnable);
        httpsPasswordTextField.setEnabled(shouldEnable);
    }

    /**
     * Last step of the HTTP cascade, same rule as updateHttpsAuthenticationSection applied to the
     * HTTP login and password.
     */
    private void updateHttpAuthenticationSection(boolean shouldEnable) {
        shouldEnable = shouldEnable && httpProxyAuthenticationCheckBox.getSelection();

        if (!shouldEnable) {
            saveTextFieldInput(httpLoginTextField);
            saveTextFieldInput(httpPasswordTextField);
        }
        httpLoginLabel.setEnabled(shouldEnable);
        httpPasswordLabel.setEnabled(shouldEnable);
        httpLoginTextField.setEnabled(shouldEnable);
        httpPasswordTextField.setEnabled(shouldEnable);
    }

    /**
     * Re-enables the two protocol checkboxes and the bypass controls, then recomputes each
     * protocol block from its own checkbox, so sub-fields come back exactly as their checkboxes
     * say rather than all at once.
     */
    private void enableManualProxyConfig() {
        httpCheckBox.setEnabled(true);
        httpsCheckBox.setEnabled(true);
        updateHttpSection(httpCheckBox.getSelection());
        updateHttpsSection(httpsCheckBox.getSelection());
        noProxyForLabel.setEnabled(true);
        noProxyForTextArea.setEnabled(true);
        noProxyForHintIcon.setEnabled(true);
        exampleLabel.setEnabled(true);
    }

    /**
     * Greys out every manual control but keeps all selections and text, so switching back to
     * manual mode restores earlier input; passing false to updateHttpSection and
     * updateHttpsSection carries down to login and password as well.
     */
    private void disableManualProxyConfig() {
        httpCheckBox.setEnabled(false);
        httpsCheckBox.setEnabled(false);
        updateHttpSection(false);
        updateHttpsSection(false);
        noProxyForLabel.setEnabled(false);
        saveTextFieldInput(noProxyForTextArea);
        noProxyForTextArea.setEnabled(false);
        noProxyForHintIcon.setEnabled(false);
        exampleLabel.setEnabled(false);
    }

    private void saveTextFieldInput(Text textField) {
        textField.getText();
    }

    /**
     * Puts all widget updates on the main thread; an ExecutionException from that hand-off is
     * logged as a warning and not rethrown to the caller.
     */
    @Override
    public void setModel(ProxyModel model) {
        try {
            Threading.runOnMainThread(unused -> {
                // Clears any spinner and message left over from an earlier load or status.
                showLoadingSpinner(false, null);
                // The auth checkboxes are set before the credentials because the handleReceived
                // methods read them to decide on the password filler; setting them afterwards
                // would base that decision on the previous selection.
                httpProxyAuthenticationCheckBox.setSelection(model.isHttpProxyAuthenticationEnabled());
                httpsProxyAuthenticationCheckBox.setSelection(model.isHttpsProxyAuthenticationEnabled());
                httpCheckBox.setSelection(model.isHttpProxyEnabled());
                httpsCheckBox.setSelection(model.isHttpsProxyEnabled());

                handleReceivedHttpCredentials(model.getHttpHostName(), model.getHttpPortNumber(), model.getHttpLogin());
                handleReceivedHttpsCredentials(model.getHttpsHostName(), model.getHttpsPortNumber(), model.getHttpsLogin());

                // The bypass text is set whatever the mode, so it is kept even while disabled.
                noProxyForTextArea.setText(model.getBypassList());

                // isNoProxy is checked first, so a model reporting both no-proxy and system-proxy
                // shows as no proxy, and anything else falls to manual. All three radios are set
                // explicitly and the matching enable or disable call is made here, because
                // setSelection bypasses the radio grouping and fires no listeners.
                if (model.isNoProxy()) {
                    systemProxyRadioButton.setSelection(false);
                    noProxyRadioButton.setSelection(true);
                    manualProxyRadioButton.setSelection(false);
                    disableManualProxyConfig();
                } else if (model.isSystemProxy()) {
                    systemProxyRadioButton.setSelection(true);
                    noProxyRadioButton.setSelection(false);
                    manualProxyRadioButton.setSelection(false);
                    disableManualProxyConfig();
                } else {
                    systemProxyRadioButton.setSelection(false);
                    noProxyRadioButton.setSelection(false);
                    manualProxyRadioButton.setSelection(true);
                    enableManualProxyConfig();
                }
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error setting up model", e);
        }
    }

    /**
     * Fills HTTPS host, port and login. The filler goes in only when the login is non-empty and
     * the HTTPS auth checkbox, already set by setModel, is selected; otherwise the password field
     * is left as it was.
     */
    private void handleReceivedHttpsCredentials(String httpsHostName, String httpsPortNumber, String httpsLogin) {
        httpsHostNameTextField.setText(httpsHostName);
        httpsPortNumberTextField.setText(httpsPortNumber);
        httpsLoginTextField.setText(httpsLogin);
        //Fill in dummy password
        if (!httpsLogin.isEmpty() && isHttpsProxyAuthenticated()) {
            addFakeProxyPassword(httpsPasswordTextField);
        }
    }

    /**
     * HTTP counterpart: fills host, port and login, and adds the password filler only for a
     * non-empty login with the HTTP auth checkbox selected.
     */
    private void handleReceivedHttpCredentials(String httpHostName, String httpPortNumber, String httpLogin) {
        httpHostNameTextField.setText(httpHostName);
        httpPortNumberTextField.setText(httpPortNumber);
        httpLoginTextField.setText(httpLogin);
        //Fill in dummy password
        if (!httpLogin.isEmpty() && isHttpProxyAuthenticated()) {
            addFakeProxyPassword(httpPasswordTextField);
        }
    }

    /**
     * Add dummy text into the password fields to denote that a password exists on file.
     *
     * @param passwordField Password text field
     */
    private void addFakeProxyPassword(Text passwordField) {
        passwordField.setText(Messages.getMessage("PreferencesViewProxySettingsPasswordFiller"));

        // The current echo character is saved before switching to asterisks so that focusGained
        // can restore it.
        defaultEchoChar = passwordField.getEchoChar();
        passwordField.setEchoChar(asteriskEchoChar);

        // Entering the field clears the filler, or a field that is already empty, and restores the
        // normal echo so a real password can be typed; leaving it empty puts the filler and
        // asterisks back. A password the user typed is left alone in both directions.
        passwordField.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                // Comparison is against the localized filler text, so a typed password identical
                // to that text is also cleared on focus.
                if (passwordField.getText().equals(Messages.getMessage("PreferencesViewProxySettingsPasswordFiller")) ||
                        passwordField.getText().equals("")) {
                    passwordField.setText("");
                    passwordField.setEchoChar(defaultEchoChar);
                }
            }

            // Only an empty field is refilled, so after clearHttpPassword or clearHttpsPassword
            // the filler comes back once focus leaves the field.
            public void focusLost(FocusEvent e) {
                if (passwordField.getText().equals("")) {
                    passwordField.setText(Messages.getMessage("PreferencesViewProxySettingsPasswordFiller"));
                    passwordField.setEchoChar(asteriskEchoChar);
                }
            }
        });
    }

    /**
     * Like every ProxyView getter here, reads live widget state with no thread hand-off, so
     * callers must be on the SWT UI thread.
     */
    @Override
    public boolean isNoProxyEnabled() {
        return noProxyRadioButton.getSelection();
    }

    @Override
    public boolean isSystemProxyEnabled() {
        return systemProxyRadioButton.getSelection();
    }

    /**
     * Reports the checkbox even when manual mode is off, since disableManualProxyConfig disables
     * it but keeps its selection.
     */
    @Override
    public boolean isHttpProxyEnabled() {
        return httpCheckBox.getSelection();
    }

    /**
     * Host text exactly as typed, without trimming or validation.
     */
    @Override
    public String getHttpHostName() {
        return httpHostNameTextField.getText();
    }

    /**
     * Either empty or up to five digits, because of the verify filter and text limit; the string
     * is returned unparsed.
     */
    @Override
    public String getHttpPortNumber() {
        return httpPortNumberTextField.getText();
    }

    @Override
    public boolean isHttpProxyAuthenticated() {
        return httpProxyAuthenticationCheckBox.getSelection();
    }

    @Override
    public String getHttpLogin() {
        return httpLoginTextField.getText();
    }

    @Override
    public boolean isHttpsProxyEnabled() {
        return httpsCheckBox.getSelection();
    }

    @Override
    public String getHttpsHostName() {
        return httpsHostNameTextField.getText();
    }

    @Override
    public String getHttpsPortNumber() {
        return httpsPortNumberTextField.getText();
    }

    @Override
    public boolean isHttpsProxyAuthenticated() {
        return httpsProxyAuthenticationCheckBox.getSelection();
    }

    @Override
    public String getHttpsLogin() {
        return httpsLoginTextField.getText();
    }

    /**
     * Raw contents of the multi-line area, including line breaks; no splitting into hosts happens
     * here.
     */
    @Override
    public String getBypassHosts() {
        return noProxyForTextArea.getText();
    }

    /**
     * On the main thread, stops the spinner, shows the success or error icon, then replaces the
     * message: plain text on success, Error-styled text on failure. Handing off the thread can
     * fail with ExecutionException, which is logged and not rethrown.
     */
    @Override
    public void showStatusMessage(boolean success, String message) {
        try {
            Threading.runOnMainThread(unused -> {
                // showLoadingSpinner(false, null) stops the spinner and clears the message;
                // showStatusIcon then puts the icon in the freed slot.
                showLoadingSpinner(false, null);
                showStatusIcon(success);
                statusMessageField.setText("");
                // Only the styling differs between the two branches; the message text is used
                // unchanged in both.
                if (success) {
                    StyledTextUtil.StyledTextContentBuilder.newBuilder().addUnstyledText(message).apply(statusMessageField);
                } else {
                    StyledTextUtil.StyledTextContentBuilder.newBuilder().addSimpleStyledText(statusMessageField, message, StyledTextUtil.StyleFlags.Error).apply(statusMessageField);
                }
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error showing status message", e);
        }
    }

    /**
     * Thumbs-up image for success, the non-default error-severity alert image otherwise.
     */
    private Image getStatusIcon(boolean success) {
        if (success)
            return UIUtils.getThumbsUpIcon();
        else
            return UIUtils.getAlertSeverityIcon(Message.Severity.Error, false);
    }

    /**
     * Returns the field text as is, which is still the filler string if addFakeProxyPassword set
     * it and the user never replaced it.
     */
    @Override
    public String getHttpPassword() {
        return httpPasswordTextField.getText();
    }

    /**
     * Empties the field; if the filler focus listener is attached, the filler returns only when
     * the field later loses focus while empty.
     */
    @Override
    public void clearHttpPassword() {
        httpPasswordTextField.setText("");
    }


    @Override
    public String getHttpsPassword() {
        return httpsPasswordTextField.getText();
    }

    /**
     * Empties the HTTPS password field, with the same focus-loss refill behaviour as the HTTP one.
     */
    @Override
    public void clearHttpsPassword() {
        httpsPasswordTextField.setText("");
    }

    /**
     * Public and without a thread hand-off, so it must run on the UI thread; setModel and
     * showStatusMessage call it inside their main-thread blocks. With show true the message
     * appears beside the spinner; with show false the message is ignored and the text cleared, so
     * null is fine there.
     */
    public void showLoadingSpinner(boolean show, String message) {
        statusIcon.setVisible(false);
        ((GridData) statusIcon.getLayoutData()).exclude = true;
        ((GridData) loadingSpinner.getLayoutData()).exclude = !show;
        loadingSpinner.start();
        loadingSpinner.setVisible(show);

        // The branch decides both the spinner's animation state and what the message field shows.
        if (show) {
            loadingSpinner.start();
            statusMessageField.setText(message);
        } else {
            loadingSpinner.stop();
            statusMessageField.setText("");
        }

        // Changes to exclude only take effect after a new layout, so both swapped widgets request
        // one.
        loadingSpinner.requestLayout();
        statusIcon.requestLayout();
    }

    /**
     * Displays the status icon while hiding the loading spinner.
     *
     * @param success True if the status icon should be for a success state. False if the icon should be for an error state.
     */
    private void showStatusIcon(boolean success) {
        loadingSpinner.setVisible(false);
        loadingSpinner.stop();
        ((GridData) loadingSpinner.getLayoutData()).exclude = true;

        // The spinner's slot was freed above, so the icon now takes the first column ahead of the
        // message.
        statusIcon.setImage(getStatusIcon(success));
        ((GridData) statusIcon.getLayoutData()).exclude = false;
        statusIcon.setVisible(true);

        loadingSpinner.requestLayout();
        statusIcon.requestLayout();
    }

    /**
     * Returns a new accessor on each call; it holds no state of its own, so every instance sees
     * the same widgets.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Non-static so it reads this view's fields directly; the private constructor makes
     * getTestAccessor the only way to get one.
     */
    public class TestAccessor {
        private TestAccessor() { }

        public Button getNoProxyRadioButton() {
            return noProxyRadioButton;
        }

        public Button getManualProxyRadioButton() {
            return manualProxyRadioButton;
        }

        public Button getSystemProxyRadioButton() {
            return systemProxyRadioButton;
        }

        public Label getNoProxyHintIcon() {
            return noProxyHintIcon;
        }

        public Label getManualProxyHintIcon() {
            return manualProxyHintIcon;
        }

        public Label getSystemProxyHintIcon() {
            return systemProxyHintIcon;
        }

        public Button getHttpCheckBox() {
            return httpCheckBox;
        }

        public Button getHttpsCheckBox() {
            return httpsCheckBox;
        }

        public Label getHttpHostNameLabel() {
            return httpHostNameLabel;
        }

        public Label getHttpPortNumberLabel() {
            return httpPortNumberLabel;
        }

        public Button getHttpProxyAuthenticationCheckBox() {
            return httpProxyAuthenticationCheckBox;
        }

        public Label getHttpLoginLabel() {
            return httpLoginLabel;
        }

        public Label getHttpPasswordLabel() {
            return httpPasswordLabel;
        }

        public Text getHttpHostNameTextField() {
            return httpHostNameTextField;
        }

        public Text getHttpPortNumberTextField() {
            return httpPortNumberTextField;
        }

        public Text getHttpLoginTextField() {
            return httpLoginTextField;
        }

        public Text getHttpPasswordTextField() {
            return httpPasswordTextField;
        }

        public Label getHttpsHostNameLabel() {
            return httpsHostNameLabel;
        }

        public Label getHttpsPortNumberLabel() {
            return httpsPortNumberLabel;
        }

        public Button getHttpsProxyAuthenticationCheckBox() {
            return httpsProxyAuthenticationCheckBox;
        }

        public Label getHttpsLoginLabel() {
            return httpsLoginLabel;
        }

        public Label getHttpsPasswordLabel() {
            return httpsPasswordLabel;
        }

        public Text getHttpsHostNameTextField() {
            return httpsHostNameTextField;
        }

        public Text getHttpsPortNumberTextField() {
            return httpsPortNumberTextField;
        }

        public Text getHttpsLoginTextField() {
            return httpsLoginTextField;
        }

        public Text getHttpsPasswordTextField() {
            return httpsPasswordTextField;
        }

        public Label getNoProxyForLabel() {
            return noProxyForLabel;
        }

        public Text getNoProxyForTextArea() {
            return noProxyForTextArea;
        }

        public Label getNoProxyForHintIcon() {
            return noProxyForHintIcon;
        }

        public Label getExampleLabel() {
            return exampleLabel;
        }

        /**
         * Mimics a user click: setSelection neither clears the other radios nor fires listeners,
         * so all three are set and Selection is sent by hand, running the same handler as a real
         * click.
         */
        public void selectNoProxyRadioButton() {
            systemProxyRadioButton.setSelection(false);
            noProxyRadioButton.setSelection(true);
            manualProxyRadioButton.setSelection(false);
            noProxyRadioButton.notifyListeners(SWT.Selection, new Event());
        }

        /**
         * Same simulation for manual mode, whose handler re-enables the protocol checkboxes and
         * bypass list.
         */
        public void selectManualProxyRadioButton() {
            systemProxyRadioButton.setSelection(false);
            noProxyRadioButton.setSelection(false);
            manualProxyRadioButton.setSelection(true);
            manualProxyRadioButton.notifyListeners(SWT.Selection, new Event());
        }

        /**
         * Same simulation for system mode, which greys out all manual controls.
         */
        public void selectSystemProxyRadioButton() {
            systemProxyRadioButton.setSelection(true);
            noProxyRadioButton.setSelection(false);
            manualProxyRadioButton.setSelection(false);
            systemProxyRadioButton.notifyListeners(SWT.Selection, new Event());
        }

        /**
         * Toggles and then fires Selection, as a real click would; calling it twice restores the
         * starting state.
         */
        public void clickHttpCheckBox() {
            httpCheckBox.setSelection(!httpCheckBox.getSelection());
            httpCheckBox.notifyListeners(SWT.Selection, new Event());
        }

        public void clickHttpsCheckBox() {
            httpsCheckBox.setSelection(!httpsCheckBox.getSelection());
            httpsCheckBox.notifyListeners(SWT.Selection, new Event());
        }

        /**
         * Toggles the HTTP auth checkbox and fires Selection, which only updates login and
         * password if the checkbox is enabled at the time.
         */
        public void clickHttpProxyAuthenticationCheckBox() {
            httpProxyAuthenticationCheckBox.setSelection(!httpProxyAuthenticationCheckBox.getSelection());
            httpProxyAuthenticationCheckBox.notifyListeners(SWT.Selection, new Event());
        }

        public void clickHttpsProxyAuthenticationCheckBox() {
            httpsProxyAuthenticationCheckBox.setSelection(!httpsProxyAuthenticationCheckBox.getSelection());
            httpsProxyAuthenticationCheckBox.notifyListeners(SWT.Selection, new Event());
        }

        public Composite getStatusPane() {
            return statusPane;
        }

        public StyledText getStatusMessageField() {
            return statusMessageField;
        }

        public Label getStatusIcon() {
            return statusIcon;
        }

        public AnimatedSpinner getLoadingSpinner() {
            return loadingSpinner;
        }
    }
}
