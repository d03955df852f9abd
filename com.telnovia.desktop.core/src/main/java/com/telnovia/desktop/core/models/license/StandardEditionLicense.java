/*
 * Holds an immutable snapshot of a license check: trial and entitlement flags, an expiry time and
 * a license state, all set once in the constructor and read through getters. Equality and hashing
 * cover all four fields, so two snapshots built from the same values compare equal and produce the
 * same hash.
 */
package com.telnovia.desktop.core.models.license;

import com.telnovia.desktop.core.models.view.Model;
import com.telnovia.sig.desktop.controller.services.CheckLicenseResponse;

import java.time.LocalDateTime;
import java.util.Objects;

/**
 * Class for general information about the Standard Edition license
 */
public class StandardEditionLicense implements Model {
    private final boolean trial;
    private final boolean entitled;
    /**
     * May be null; equals and hashCode both go through Objects methods that accept null, so two
     * null expiries match.
     */
    private final LocalDateTime expiry;
    private final CheckLicenseResponse.LicenseState licenseState;

    public StandardEditionLicense(boolean trial, boolean entitled, LocalDateTime expiry, CheckLicenseResponse.LicenseState licenseState) {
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
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain one
        // even when all fields match.
        if (o == null || getClass() != o.getClass()) return false;
        StandardEditionLicense that = (StandardEditionLicense) o;
        // License state is compared with ==, by reference, while expiry uses Objects.equals; the
        // boolean flags are checked first and short-circuit the rest on mismatch.
        return trial == that.trial && entitled == that.entitled && Objects.equals(expiry, that.expiry) && licenseState == that.licenseState;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal snapshots always produce
        // equal hash codes.
        return Objects.hash(trial, entitled, expiry, licenseState);
    }
}
