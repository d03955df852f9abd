/*
 * Builds the JFace registration dialog that collects first name, last name, company, country,
 * email and license-terms acceptance, and drives it through the StandardEditionRegistrationDialog
 * calls made by core code. JFace calls configureShell before createDialogArea, so the validation
 * service exists by the time createContent registers one validator per required control. Each
 * field's modify or selection listener then re-validates just that control. Pressing OK validates
 * every registered control and, only when none fail, hands a RegistrationFields to the action
 * given through setButtonAction. The status, button and field setters route their widget changes
 * through Threading.runOnMainThread, so callers on other threads can drive the dialog.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.models.Country;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.RegistrationFields;
import com.telnovia.desktop.core.models.view.RegistrationStatusIcon;
import com.telnovia.desktop.core.models.view.StandardEditionRegistrationDialog;
import com.telnovia.desktop.core.services.concurrent.Threading;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.adapters.EmptyRunnable;
import com.telnovia.desktop.core.utils.validators.EmailTextFieldValidator;
import com.telnovia.desktop.core.utils.validators.LicenseTermsValidator;
import com.telnovia.desktop.core.utils.validators.RequiredComboValidator;
import com.telnovia.desktop.core.utils.validators.RequiredTextFieldValidator;
import com.telnovia.desktop.core.utils.validators.ValidationInfo;
import com.telnovia.desktop.eclipse.services.EclipseStandardEditionValidationService;
import com.telnovia.desktop.eclipse.ui.components.AnimatedSpinner;
import com.telnovia.desktop.eclipse.ui.components.StatusComposite;
import com.telnovia.desktop.eclipse.ui.util.ImageKey;
import com.telnovia.desktop.eclipse.ui.util.ImageUtils;
import com.telnovia.desktop.eclipse.ui.util.StyledTextUtil;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;
import com.telnovia.desktop.eclipse.ui.util.UIUtils;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.jetbrains.annotations.NotNull;

/**
 * Standard edition registration dialog for the Eclipse IDE.
 */
public class EclipseStandardEditionRegistrationDialog extends Dialog implements StandardEditionRegistrationDialog {


    /**
     * Parents the dialog to the shell of the currently active workbench window, so it opens over
     * that window.
     */
    public EclipseStandardEditionRegistrationDialog() {
        super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
    }

    /**
     * Last status passed to setStatus; it is written only inside the main-thread task that
     * setStatus posts.
     */
    RegistrationStatusIcon currentRegistrationStatus = RegistrationStatusIcon.None;

    /**
     * Receives the collected fields when OK passes validation; doRegister calls it without a null
     * check, so setButtonAction must be called before the user can press OK.
     */
    private Consumer<RegistrationFields> registrationAction;
    /**
     * Starts as a non-null runnable so the license link handler can run it even if
     * setOnLicenseAgreementClicked was never called.
     */
    private Runnable onLicenseAgreementClicked = new EmptyRunnable();

    /**
     * Created in configureShell and used by createContent, the field listeners and okPressed, so
     * it must exist before any widget is built.
     */
    private EclipseStandardEditionValidationService validationService;

    Text firstNameField;
    Text lastNameField;
    Text companyField;
    Combo countryField;
    Text emailField;
    Button licenseTermsField;
    StatusComposite statusComposite;

    /**
     * Sets the localized title and creates the validation service here because JFace configures
     * the shell before it builds the dialog area.
     */
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);

        shell.setText(Messages.getMessage("RegistrationTitle"));

        validationService = new EclipseStandardEditionValidationService();
    }

    /**
     * Creates Cancel first and then the default Start Trial button under OK_ID, so the Enter key
     * triggers okPressed.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.CANCEL_ID, Messages.getMessage("RegistrationCancel"), false);
        createButton(parent, IDialogConstants.OK_ID, Messages.getMessage("RegistrationStartTrial"), true);
    }

    /**
     * Adds the registration form to the standard dialog area that the base class creates.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        createContent(composite);
        return composite;
    }

    /**
     * Lays the fields out in a two-column, equal-width grid and registers validators only after
     * every widget exists, because each validator reads its control through a lambda.
     */
    private void createContent(Composite parent) {
        Composite bodyComposite = new Composite(parent, SWT.NONE);
        bodyComposite.setLayout(new GridLayout(2, true));
        bodyComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        createHeaderSection(bodyComposite);

        firstNameField = createTextField(bodyComposite, "RegistrationFirstName");

        lastNameField = createTextField(bodyComposite, "RegistrationLastName");

        companyField = createTextField(bodyComposite, "RegistrationCompanyName");

        createCountryComboField(bodyComposite);

        emailField = createTextField(bodyComposite,
                                     "RegistrationEmail",
                                     "RegistrationEmailExplanation");

        // Fills the second column next to email so that the license checkbox, which spans two
        // columns, starts on a new row. The cells run header (both columns), first/last name,
        // company/country, email/this placeholder.
        createEmptyLabel(bodyComposite);
        createLicensedTermsCheckboxField(bodyComposite);

        createStatusSection(bodyComposite);

        // Company is the only input that gets no validator, so it may be left empty.
        validationService.initValidation(firstNameField,
                                         new RequiredTextFieldValidator(Messages.getMessage("RegistrationValFirstName"),
                                                                        () -> firstNameField.getText()));

        validationService.initValidation(lastNameField,
                                         new RequiredTextFieldValidator(Messages.getMessage("RegistrationValLastName"),
                                                                        () -> lastNameField.getText()));

        validationService.initValidation(countryField,
                                         new RequiredComboValidator(Messages.getMessage("RegistrationValCountry"),
                                                                    () -> countryField.getSelectionIndex()));

        validationService.initValidation(emailField,
                                         new EmailTextFieldValidator(() -> emailField.getText()));

        validationService.initValidation(licenseTermsField,
                                         new LicenseTermsValidator(() -> licenseTermsField.getSelection()));
    }

    /**
     * Builds a full-width header row holding the product icon and the localized free-trial text.
     */
    private void createHeaderSection(Composite parent) {
        Composite headerComposite = new Composite(parent, SWT.NONE);
        headerComposite.setLayout(new GridLayout(2, false));
        GridData headerCompositeGridData = new GridData(SWT.LEFT, SWT.FILL, true, false);
        headerCompositeGridData.horizontalSpan = 2;
        headerComposite.setLayoutData(headerCompositeGridData);

        Label headerIconLabel = new Label(headerComposite, SWT.NONE);
        GridData headerIconGridData = new GridData(SWT.LEFT, SWT.FILL, false, false);
        headerIconLabel.setLayoutData(headerIconGridData);
        headerIconLabel.setImage(ImageUtils.getImage(ImageKey.CODE_SIGHT_PRODUCT_ICON));

        // Gives ThemeUtils a callback that reloads the icon through ImageUtils, so the label can
        // be refreshed after a theme change.
        ThemeUtils.addListenerForControl(headerIconLabel,
                                         () -> headerIconLabel.setImage(ImageUtils.getImage(ImageKey.CODE_SIGHT_PRODUCT_ICON)));

        Label headerTextLabel = new Label(headerComposite, SWT.NONE);
        GridData headerLabelGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        headerTextLabel.setLayoutData(headerLabelGridData);
        headerTextLabel.setText(Messages.getMessage("RegistrationFreeToTry"));
    }

    /**
     * Convenience overload for fields that have no italic explanation line under them.
     */
    private Text createTextField(Composite parent, String fieldNameMessageId) {
        return createTextField(parent, fieldNameMessageId, null);
    }

    /**
     * Each field gets its own one-column composite with the label above an inner composite for the
     * text box, so it fills exactly one cell of the parent two-column grid.
     */
    private Text createTextField(Composite parent, String fieldNameMessageId, String explanationMessageId) {
        Composite fieldComposite = new Composite(parent, SWT.NONE);
        fieldComposite.setLayout(new GridLayout(1, false));
        fieldComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        Label textFieldLabel = new Label(fieldComposite, SWT.NONE);
        GridData textFieldLabelGridData = new GridData(SWT.LEFT, SWT.FILL, true, false);
        textFieldLabel.setLayoutData(textFieldLabelGridData);
        textFieldLabel.setText(Messages.getMessage(fieldNameMessageId));

        Composite textFieldComposite = new Composite(fieldComposite, SWT.NONE);
        textFieldComposite.setLayout(new GridLayout(1, true));
        textFieldComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        Text fieldText = new Text(textFieldComposite, SWT.BORDER | SWT.SINGLE);
        GridData textFieldGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        fieldText.setLayoutData(textFieldGridData);
        // Validates on every keystroke, so errors for this field update live instead of waiting
        // for OK.
        fieldText.addModifyListener(e -> doValidateField(fieldText));

        // Only fields given an explanation message, such as email, get the italic hint below the
        // box.
        if (explanationMessageId != null)  {
            createExplanationText(fieldComposite, explanationMessageId);
        }

        return fieldText;
    }

    /**
     * Builds the country selector, a read-only drop-down, so the user can only pick one of the
     * listed country names.
     */
    private void createCountryComboField(Composite parent) {
        Composite fieldComposite = new Composite(parent, SWT.NONE);
        fieldComposite.setLayout(new GridLayout(1, false));
        fieldComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));

        Label countryFieldLabel = new Label(fieldComposite, SWT.NONE);
        GridData countryFieldLabelGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        countryFieldLabel.setLayoutData(countryFieldLabelGridData);
        countryFieldLabel.setText(Messages.getMessage("RegistrationCountry"));

        Composite countryFieldComposite = new Composite(fieldComposite, SWT.NONE);
        countryFieldComposite.setLayout(new GridLayout(1, true));
        countryFieldComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        countryField = new Combo(countryFieldComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
        GridData countryFieldGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        countryField.setLayoutData(countryFieldGridData);
        // The displayed strings are the country display names; doRegister maps the selected string
        // back to a Country through findByDisplayName, so the two must stay in step.
        countryField.setItems(Country.countryNamesArray);
        // A read-only combo does not fire modify events when the user picks an item, so a
        // selection listener triggers validation instead.
        countryField.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                doValidateField(countryField);
            }
        });
    }

    /**
     * Builds a row spanning both columns with the checkbox, the acceptance sentence with its
     * license link, and the usage-collection note below them.
     */
    private void createLicensedTermsCheckboxField(Composite parent) {
        Composite fieldComposite = new Composite(parent, SWT.NONE);
        fieldComposite.setLayout(new GridLayout(1, false));
        GridData fieldCompositeGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        fieldCompositeGridData.horizontalSpan = 2;
        fieldComposite.setLayoutData(fieldCompositeGridData);

        Composite checkboxFieldComposite = new Composite(fieldComposite, SWT.NONE);
        checkboxFieldComposite.setLayout(new GridLayout(2, false));
        checkboxFieldComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        licenseTermsField = new Button(checkboxFieldComposite, SWT.CHECK);
        GridData licenseTermsFieldGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        licenseTermsField.setData(licenseTermsFieldGridData);
        // Re-validates the checkbox each time it is toggled, so the license error appears or
        // clears immediately.
        licenseTermsField.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                doValidateField(licenseTermsField);
            }
        });

        StyledText licenseTermsText = new StyledText(checkboxFieldComposite, SWT.READ_ONLY | SWT.WRAP | SWT.TRANSPARENT);
        GridData licenseTermsTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        licenseTermsText.setLayoutData(licenseTermsTextGridData);
        // Removing the caret keeps the read-only text from showing a cursor when it is clicked.
        licenseTermsText.setCaret(null);
        ThemeUtils.setCssClass(licenseTermsText, "dialog__background");

        // Renders the acceptance phrase as plain text followed by a link; clicking the link runs
        // whatever runnable is current at click time, not the one present when the dialog was
        // built.
        StyledTextUtil.StyledTextContentBuilder.
                newBuilder().
                addUnstyledText(Messages.getMessage("RegistrationLicenseTermsAccept") + " ").
                addLink(Messages.getMessage("RegistrationLicenseTerms"),
                        "licenseTermsLink",
                        identifier -> onLicenseAgreementClicked.run()).
                apply(licenseTermsText);

        createExplanationText(fieldComposite, "RegistrationUsageCollection");
    }

    /**
     * The status area shows the empty, in-progress or completed states that setStatus selects.
     */
    private void createStatusSection(Composite parent) {
        statusComposite = new StatusComposite(parent,
                                              "dialog__background",
                                              16,
                                              false);
    }

    /**
     * Builds a composite with a blank label that only takes up a grid cell.
     */
    private void createEmptyLabel(Composite parent) {
        Composite fieldComposite = new Composite(parent, SWT.NONE);
        fieldComposite.setLayout(new GridLayout(1, false));
        fieldComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));

        Label fieldLabel = new Label(fieldComposite, SWT.NONE);
        GridData fieldLabelGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        fieldLabel.setLayoutData(fieldLabelGridData);
    }

    /**
     * Creates a read-only, wrapping italic hint indented by 10 pixels, with its font derived from
     * the widget's own through a factor of 0.8 in italic style.
     */
    private StyledText createExplanationText(Composite parent, String explanationMessageId) {
        StyledText explanationText = new StyledText(parent, SWT.READ_ONLY | SWT.WRAP | SWT.TRANSPARENT);
        GridData explanationTextGridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        explanationTextGridData.horizontalIndent = 10;
        explanationText.setLayoutData(explanationTextGridData);
        explanationText.setCaret(null);
        ThemeUtils.setCssClass(explanationText, "dialog__background");

        StyledTextUtil.StyledTextContentBuilder.
                newBuilder().
                addItalicText(Messages.getMessage(explanationMessageId)).
                apply(explanationText);

        explanationText.setFont(UIUtils.getFontWithSizeAndStyle(explanationText,
                                                                SWT.ITALIC,
                                                                0.8));

        return  explanationText;
    }

    /**
     * Replaces the base behaviour, which would close the dialog. The dialog stays open so
     * setStatus can report progress and the result.
     */
    @Override
    protected void okPressed() {
        List<ValidationInfo> errors = validationService.doValidateAll();
        // Registration starts only when doValidateAll returns an empty list; otherwise nothing is
        // sent.
        if (errors.isEmpty()) {
            doRegister();
        }
    }

    /**
     * Reads the current widget values; the country index is used as is, so a combo with no
     * selection (index -1) would make getItem throw. okPressed only calls this after validation
     * reported no errors.
     */
    protected void doRegister() {
        registrationAction.accept(new RegistrationFields(firstNameField.getText(),
                                                         lastNameField.getText(),
                                                         companyField.getText(),
                                                         Country.findByDisplayName(countryField.getItem(countryField.getSelectionIndex())),
                                                         emailField.getText()));
    }

    /**
     * Funnels every per-field listener into the service's single-control validation.
     */
    private void doValidateField(Control control) {
        validationService.doValidate(control);
    }

    /**
     * JFace open builds the shell and widgets on first use; in JFace, open blocks until the dialog
     * closes when blocking is on, which is the default.
     */
    @Override
    public void showDialog() {
        open();
    }

    /**
     * The model is not used by this dialog.
     */
    @Override
    public void setModel(Model model) {}

    @Override
    public void setButtonAction(Consumer<RegistrationFields> action) {
        registrationAction = action;
    }

    /**
     * Switches the status area between empty, spinner and completed states. Success and Error both
     * use the completed state and differ only in the icon.
     */
    @Override
    public void setStatus(RegistrationStatusIcon status, String message) {
        try {
            Threading.runOnMainThread(ignored -> {
                currentRegistrationStatus = status;
                if (currentRegistrationStatus == RegistrationStatusIcon.None) {
                    statusComposite.setEmptyState();
                } else if (currentRegistrationStatus == RegistrationStatusIcon.Spinner) {
                    statusComposite.setInProgressState(message);
                } else {
                    switch (currentRegistrationStatus) {
                        case Success:
                            statusComposite.setCompletedState(ImageUtils.getImage(ImageKey.INSTALLED_CHECK_ICON),
                                                              message);
                            break;
                        case Error:
                            statusComposite.setCompletedState(ImageUtils.getImage(ImageKey.ERROR_MESSAGE_ICON),
                                                              message);
                            break;
                        // None and Spinner are handled by the branches above; they are listed so
                        // the switch names every constant.
                        case None:
                        case Spinner:
                            break;
                    }
                }

                return null;
            });
        } catch (ExecutionException ignored) {}
    }

    /**
     * Enables or disables the Start Trial button on the main thread; the fields themselves are
     * controlled separately through setFieldsEnablement.
     */
    @Override
    public void setRegistrationButtonEnablement(boolean shouldRegistrationButtonBeEnabled) {
        try {
            Threading.runOnMainThread(ignored -> {
                getButton(OK).setEnabled(shouldRegistrationButtonBeEnabled);
                return null;
            });
        } catch (ExecutionException ignored) {}
    }

    /**
     * Shows or hides Start Trial and keeps the button bar's column count matching the number of
     * visible buttons.
     */
    @Override
    public void setRegistrationButtonVisibility(boolean shouldShowRegistrationButton) {
        try {
            Threading.runOnMainThread(ignored -> {
                // Both flags are computed from the visibility before setVisible, so the column
                // count changes only on a real transition. For example, hiding a visible button in
                // a two-button bar leaves one column, and a second hide call leaves it at one.
                boolean needToHide = getButton(OK).isVisible() && !shouldShowRegistrationButton;
                boolean needToShow = !getButton(OK).isVisible() && shouldShowRegistrationButton;
                getButton(OK).setVisible(shouldShowRegistrationButton);
                // A hidden button is excluded from the button bar layout so the bar collapses around it
                if (needToHide) {
                    GridData gridData = (GridData) getButton(OK).getLayoutData();
                    gridData.exclude = true;

                    GridLayout gridLayout = (GridLayout) getButton(OK).getParent().getLayout();
                    gridLayout.numColumns--;

                    // requestLayout makes the bar lay out again with the changed exclude flag and
                    // column count.
                    getButtonBar().requestLayout();
                }
                if (needToShow) {
                    GridData gridData = (GridData) getButton(OK).getLayoutData();
                    gridData.exclude = false;

                    GridLayout gridLayout = (GridLayout) getButton(OK).getParent().getLayout();
                    gridLayout.numColumns++;

                    getButtonBar().requestLayout();
                }

                return null;
            });
        } catch (ExecutionException ignored) {}
    }

    /**
     * Only the label changes; the button keeps CANCEL_ID, so clicking it still cancels.
     */
    @Override
    public void setCloseButtonText(String cancelButtonText) {
        try {
            Threading.runOnMainThread(ignored -> {
                getButton(CANCEL).setText(cancelButtonText);
                return null;
            });
        } catch (ExecutionException ignored) {}
    }

    /**
     * Applies one enabled state to all six input controls at once, such as disabling them while a
     * registration is in progress.
     */
    @Override
    public void setFieldsEnablement(boolean isEnabled) {
        try {
            Threading.runOnMainThread(ignored -> {
                firstNameField.setEnabled(isEnabled);
                lastNameField.setEnabled(isEnabled);
                companyField.setEnabled(isEnabled);
                countryField.setEnabled(isEnabled);
                emailField.setEnabled(isEnabled);
                licenseTermsField.setEnabled(isEnabled);
                return null;
            });
        } catch (ExecutionException ignored) {}
    }

    /**
     * The new runnable takes effect at the next link click, because the link handler reads this
     * field when it runs.
     */
    @Override
    public void setOnLicenseAgreementClicked(@NotNull Runnable onLicenseAgreementClicked) {
        this.onLicenseAgreementClicked = onLicenseAgreementClicked;
    }

    /**
     * Each call returns a new accessor bound to this dialog instance.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Test-only access to the widgets and validation service; the private constructor means
     * instances come only from getTestAccessor.
     */
    public class TestAccessor {

        private TestAccessor() {}

        public EclipseStandardEditionValidationService getValidationService() {
            return validationService;
        }

        public Text getFirstNameField() {
            return firstNameField;
        }

        public Text getLastNameField() {
            return lastNameField;
        }

        public Text getCompanyField() {
            return companyField;
        }

        public Text getEmailField() {
            return emailField;
        }

        public Combo getCountryCombo() {
            return countryField;
        }

        public Button getLicenseTermsCheckbox() {
            return licenseTermsField;
        }

        /**
         * The three status getters delegate to the StatusComposite's own test accessor, so they
         * are valid only after createContent has run.
         */
        public Label getStatusIcon() {
            return statusComposite.getTestAcccessor().getStatusIcon();
        }

        public AnimatedSpinner getStatusSpinner() {
            return statusComposite.getTestAcccessor().getStatusSpinner();
        }

        public StyledText getStatusText() {
            return statusComposite.getTestAcccessor().getStatusText();
        }

        public Button getStartTrialButton() {
            return getButton(OK);
        }

        public Button getCancelButton() {
            return getButton(CANCEL);
        }

        /**
         * Calls okPressed directly, so it runs validation and registration even when the Start
         * Trial button is disabled or hidden.
         */
        public void doClickStartTrialButton() {
            okPressed();
        }
    }
}
