/*
 * Holds the result of a license check: whether it is a trial, whether the user is entitled, when
 * it expires, and the license state from the check response. All four fields are final and set
 * once in the constructor, and equality and hashing are both built from exactly these four values.
 */
package com.telnovia.desktop.core.models.license;

import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.sig.desktop.controller.services.CheckLicenseResponse;

import java.time.LocalDateTime;
import java.util.Objects;

public class CSSELicense implements Model {
    private final boolean trial;
    private final boolean entitled;
    private final LocalDateTime expiry;
    private final CheckLicenseResponse.LicenseState licenseState;

    public CSSELicense(boolean trial, boolean entitled, LocalDateTime expiry, CheckLicenseResponse.LicenseState licenseState) {
        this.trial = trial;
        this.entitled = entitled;
        this.expiry = expiry;
        this.licenseState = licenseState;
    }

    public boolean isTrial() {
        return trial;
    }

    public boolean isEntitled() {
        return entitled;
    }

    public LocalDateTime getExpiry() {
        return expiry;
    }

    public CheckLicenseResponse.LicenseState getLicenseState() {
        return licenseState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            CSSELicense that = (CSSELicense) o;
            // A null expiry on both sides counts as equal through Objects.equals, while
            // licenseState is compared with ==, that is, by identity.
            return this.trial == that.trial && this.entitled == that.entitled && Objects.equals(this.expiry, that.expiry) && this.licenseState == that.licenseState;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so any two equal licenses also share a
        // hash code.
        return Objects.hash(trial, entitled, expiry, licenseState);
    }
}
