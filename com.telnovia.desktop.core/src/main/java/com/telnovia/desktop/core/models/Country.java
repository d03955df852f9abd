package com.telnovia.desktop.core.models;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * A country of the ISO 3166 list, with its two-letter code and English display name.
 */
public final class Country {
    /**
     * Built once when the class loads. It must stay declared above countryNamesArray, which reads
     * it during static initialisation and would otherwise fail with a NullPointerException.
     */
    private static final List<Country> COUNTRIES = Arrays.stream(Locale.getISOCountries())
            .map(code -> new Country(code, new Locale("", code).getDisplayCountry(Locale.ENGLISH)))
            .sorted(Comparator.comparing(country -> country.displayName))
            .collect(Collectors.toList());

    /**
     * The display names of all countries, sorted alphabetically, as offered for selection.
     */
    public static final String[] countryNamesArray = COUNTRIES.stream()
            .map(country -> country.displayName)
            .toArray(String[]::new);

    private final String countryCode;
    private final String displayName;

    private Country(String countryCode, String displayName) {
        this.countryCode = countryCode;
        this.displayName = displayName;
    }

    /**
     * @return the country with the given display name, or null if there is none.
     */
    public static Country findByDisplayName(String displayName) {
        // Linear scan with an exact, case-sensitive match; the first match wins, and a null name
        // matches nothing and gives null.
        for (Country country : COUNTRIES) {
            if (country.displayName.equals(displayName)) {
                return country;
            }
        }
        return null;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
