/*
 * Runs the trial registration dialog: showDialog wires the dialog's button to triggerRegistration,
 * shows the dialog, then reports whether the state is Registered. triggerRegistration builds a
 * request from the form fields plus the IDE name and sends it to the registration service. When
 * the reply arrives, it moves the state to Registered or Failed. Every state change goes through
 * setRegistrationState, which recomputes the icon, message, button enablement and visibility,
 * close-button text and field enablement from the single registrationState field, so the view
 * never holds state of its own.
 */
package com.telnovia.desktop.core.scan.view;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnovia.desktop.core.controller.ControllerClientService;
import com.telnovia.desktop.core.controller.RegistrationService;
import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.desktop.core.models.view.RegistrationFields;
import com.telnovia.desktop.core.models.view.RegistrationState;
import com.telnovia.desktop.core.models.view.RegistrationStatusIcon;
import com.telnovia.desktop.core.models.view.StandardEditionRegistrationDialog;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.TelemetryService;
import com.telnovia.desktop.core.services.WebBrowserService;
import com.telnovia.desktop.core.services.concurrent.utils.MoreFutures;
import com.telnovia.desktop.core.services.view.AbstractViewPresenter;
import com.telnovia.desktop.core.utils.Messages;
import com.telnovia.desktop.core.utils.UrlUtils;
import com.telnovia.sig.desktop.controller.services.RegistrationInfo;
import com.telnovia.sig.desktop.controller.services.TrialResponse;

import org.jetbrains.annotations.Nullable;

/**
 * Presenter for the StandardEditionRegistrationDialog.
 */
public class StandardEditionRegistrationDialogPresenter
        extends AbstractViewPresenter<StandardEditionRegistrationDialog, Model> {

    private final RegistrationService registrationService;
    /**
     * Starting as Unregistered means the registration button and the fields begin enabled, with an
     * empty message and no icon.
     */
    private RegistrationState registrationState = RegistrationState.Unregistered;
    /**
     * Written only on a failed reply and read only while the state is Failed, so a stale message
     * never shows in another state.
     */
    private String errorMessage;

    public StandardEditionRegistrationDialogPresenter(final ServiceProvider serviceProvider,
            final StandardEditionRegistrationDialog registrationDialog, final @Nullable Model model) {
        super(serviceProvider, registrationDialog, model);
        final ControllerClientService controllerClientService = serviceProvider
                .getService(ControllerClientService.class);
        registrationService = controllerClientService.getRegistrationService().get(); // TODO: Handle optional properly
    }

    public boolean showDialog() {
        setup();
        getView().ifPresent(StandardEditionRegistrationDialog::showDialog);
        // The state is read when the view's showDialog returns, so a request still pending
        // (Registering) or a failed one yields false.
        return registrationState == RegistrationState.Registered;
    }

    private void setup() {
        final StandardEditionRegistrationDialog view = getView().get(); // TODO: Handle optional properly
        // The button action has to be set before the dialog is shown, or pressing the button would
        // not start a request.
        view.setButtonAction(this::triggerRegistration);
    }

    private void triggerRegistration(final RegistrationFields fields) {
        // Switching to Registering before sending disables the button and fields, so canRegister
        // blocks a second submission while this request is in flight.
        setRegistrationState(RegistrationState.Registering);
        final RegistrationInfo registrationInfo = RegistrationInfo.newBuilder()
                .setFirstName(fields.getFirstName())
                .setLastName(fields.getLastName())
                .setCompany(fields.getCompanyName())
                .setCountry(fields.getCountry().getCountryCode())
                .setEmailAddress(fields.getEmail())
                .setIdeName(getServiceProvider().getService(TelemetryService.class).getIDEName())
                .build();
        final ListenableFuture<TrialResponse> willTry = registrationService.requestTrial(registrationInfo);
        // The callback only changes state; the transformed future's null value is not used.
        MoreFutures.transform(willTry, tryResult -> {
            // Success needs both no error and the success flag, so a reply flagged successful that
            // still carries an error counts as Failed.
            if (!tryResult.hasError() && tryResult.getSuccess()) {
                setRegistrationState(RegistrationState.Registered);
            } else {
                errorMessage = tryResult.getError().getMessage(); // TODO: Handle non-null properly
                setRegistrationState(RegistrationState.Failed);
            }
            return null;
        });
    }

    private String getStatusMessage() {
        switch (registrationState) {
            case Registering:
                return Messages.getMessage("RegistrationStatusRegistering");
            case Registered:
                return Messages.getMessage("RegistrationStatusSuccess");
            case Failed:
                return errorMessage;
            default:
                // Only Unregistered reaches here, giving an empty status line.
                return "";
        }
    }

    /**
     * Failed is included so the user can retry after an error.
     */
    private boolean canRegister() {
        return (registrationState == RegistrationState.Unregistered
                || registrationState == RegistrationState.Failed);
    }

    /**
     * Fields stay editable only in Unregistered and Failed, and are locked while a request runs
     * and after success.
     */
    private boolean shouldFieldsBeEnabled() {
        return !isRegistering() && registrationState != RegistrationState.Registered;
    }

    private boolean isRegistering() {
        return registrationState == RegistrationState.Registering;
    }

    private boolean shouldRegistrationButtonBeEnabled() {
        return canRegister();
    }

    private String getCancelButtonText() {
        return registrationState == RegistrationState.Registered ? Messages.getMessage("RegistrationFinish")
                : Messages.getMessage("RegistrationCancel");
    }

    private boolean shouldShowRegistrationButton() {
        return registrationState != RegistrationState.Registered;
    }

    private RegistrationStatusIcon getStatusIcon() {
        switch (registrationState) {
            case Registering:
                return RegistrationStatusIcon.Spinner;
            case Registered:
                return RegistrationStatusIcon.Success;
            case Failed:
                return RegistrationStatusIcon.Error;
            default:
                return RegistrationStatusIcon.None;
        }
    }

    /**
     * Example: for Failed, the icon is Error and the text is errorMessage, the button is enabled
     * and visible, the close button reads Cancel, and the fields are enabled. For Registered, the
     * icon is Success, the button is hidden and disabled, the close button reads Finish, and the
     * fields are disabled.
     */
    private void setRegistrationState(final RegistrationState newState) {
        this.registrationState = newState;
        final StandardEditionRegistrationDialog view = getView().get(); // TODO: Handle optional properly
        view.setStatus(getStatusIcon(), getStatusMessage());
        view.setRegistrationButtonEnablement(shouldRegistrationButtonBeEnabled());
        view.setRegistrationButtonVisibility(shouldShowRegistrationButton());
        view.setCloseButtonText(getCancelButtonText());
        view.setFieldsEnablement(shouldFieldsBeEnabled());
    }

    @Override
    protected void initView(final Model model) {
        super.initView(model);

        // Opens the license agreement document through the web browser service when the dialog's
        // link is clicked.
        final Runnable onLicenseAgreementClicked = () -> {
            final String licenseAgreementURL = "https://vendor.example/legal/license-agreement.pdf";
            UrlUtils.createUrlAndRun(licenseAgreementURL,
                    u -> getServiceProvider().getService(WebBrowserService.class).browse(u));
        };
        getView().ifPresent(view -> view.setOnLicenseAgreementClicked(onLicenseAgreementClicked));
    }

    /**
     * Grant access to private members for testing
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {
        private TestAccessor() {
        }

        /**
         * Lets tests push the view through any state without calling the registration service.
         */
        public void doSetRegistrationState(final RegistrationState state) {
            setRegistrationState(state);
        }
    }

}
