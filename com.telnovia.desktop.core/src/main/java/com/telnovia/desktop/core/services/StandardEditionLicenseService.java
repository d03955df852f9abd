/*
 * Fetches the current license, or builds one from an entitlement-check flag, an active-call flag,
 * a protobuf Timestamp and a license state taken from a check response.
 */
package com.telnovia.desktop.core.services;

import com.telnovia.desktop.core.models.license.StandardEditionLicense;
import com.telnovia.sig.desktop.controller.services.CheckLicenseResponse;

import vendor.com.google.protobuf.Timestamp;

public interface StandardEditionLicenseService {
    StandardEditionLicense fetchLicense();

    StandardEditionLicense createLicense(boolean checkEntitlements, boolean activeCall, Timestamp timestamp, CheckLicenseResponse.LicenseState licenseState);
}
