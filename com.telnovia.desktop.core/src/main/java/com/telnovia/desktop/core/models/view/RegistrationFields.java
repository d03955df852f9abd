/*
 * Holds one immutable submission of the dialog. Each field is set once by the constructor and only
 * read afterwards.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.Country;

/**
 * The values entered in the registration dialog.
 */
public class RegistrationFields {
    private final String firstName;
    private final String lastName;
    private final String companyName;
    /**
     * Country.findByDisplayName returns null for an unknown name, and nothing here rejects null,
     * so this field can be null.
     */
    private final Country country;
    private final String email;

    /**
     * No value is validated, trimmed or defaulted; each is stored exactly as given.
     */
    public RegistrationFields(String firstName, String lastName, String companyName, Country country, String email) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.companyName = companyName;
        this.country = country;
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public Country getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }
}
