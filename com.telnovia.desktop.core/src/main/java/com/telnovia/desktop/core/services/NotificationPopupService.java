/*
 * Shows specific popups: a marketplace migration notice, a startup failure notice, license details
 * for a non-null license, and an unset-telemetry prompt.
 */
package com.telnovia.desktop.core.services;

import com.telnovia.desktop.core.models.license.StandardEditionLicense;

import org.jetbrains.annotations.NotNull;

public interface NotificationPopupService {
    void notifyBlackDuckMarketplaceMigrationRequired();

    void sigmaFailedToStart();

    void licenseStatusDetails(@NotNull StandardEditionLicense serverLicense);

    void showTelemetryEnablementUnsetPopup();
}
