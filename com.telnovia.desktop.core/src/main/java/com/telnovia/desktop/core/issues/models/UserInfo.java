package com.telnovia.desktop.core.issues.models;

/**
 * A user of a remote issue server, as offered for the user filters; when the user could not be
 * retrieved it carries only the error message.
 */
public class UserInfo {
    private final String id;
    private final String organizationId;
    private final String email;
    private final String firstName;
    private final String lastName;
    private final String displayName;
    private final String errorMessage;

    /**
     * Builds an error-only entry. Every other field is the empty string, not null, so readers need
     * no null checks for them.
     */
    public UserInfo(String errorMessage) {
        this("", "", "", "", "", "", errorMessage);
    }

    public UserInfo(String id, String organizationId, String email, String firstName, String lastName,
                    String displayName, String errorMessage) {
        this.id = id;
        this.organizationId = organizationId;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.displayName = displayName;
        this.errorMessage = errorMessage;
    }
}
