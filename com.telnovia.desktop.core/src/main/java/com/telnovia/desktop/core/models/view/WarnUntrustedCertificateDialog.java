/*
 * Declares a dialog about an untrusted certificate. A presenter fills its title, header,
 * description, error, location and detail entries, registers the accept and reject callbacks, and
 * opens it with showDialog.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.sig.desktop.controller.NotificationMessage;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface WarnUntrustedCertificateDialog extends View<Model> {
    void updateDialogTitle(String dialogTitle);
    void updateHeaderSection(String certHeader);
    void updateDescriptionSection(String certDescription);
    void updateErrorSection(String certError);
    void updateDetailsSection(List<NotificationMessage.AdditionalContent> certDetails);
    void updateLocationSection(String certLocation);

    void showDialog();
    void setOnAcceptButtonClicked(@NotNull Runnable action);
    void setOnRejectButtonClicked(@NotNull Runnable action);
}
