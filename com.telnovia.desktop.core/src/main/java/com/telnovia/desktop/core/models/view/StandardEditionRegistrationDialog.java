/*
 * Declares the registration dialog. The register button hands a RegistrationFields value to its
 * callback, and the presenter sets the status icon and message, button and field enablement,
 * button visibility and the close button's text.
 */
package com.telnovia.desktop.core.models.view;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public interface StandardEditionRegistrationDialog extends View<Model> {
    void setButtonAction(Consumer<RegistrationFields> onRegisterClickedAction);

    void setStatus(RegistrationStatusIcon status, String message);

    void setRegistrationButtonEnablement(boolean enabled);

    void setRegistrationButtonVisibility(boolean visible);

    void setCloseButtonText(String text);

    void setFieldsEnablement(boolean enabled);

    void showDialog();

    void setOnLicenseAgreementClicked(@NotNull Runnable action);
}
