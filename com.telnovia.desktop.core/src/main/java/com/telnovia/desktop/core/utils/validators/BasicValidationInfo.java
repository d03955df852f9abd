/*
 * Plain validity result with a message; the single-argument constructor leaves the message as an
 * empty string rather than null.
 */
package com.telnovia.desktop.core.utils.validators;

public class BasicValidationInfo implements ValidationInfo {
    boolean isValid;
    String message = "";

    public BasicValidationInfo(boolean valid) {
        this.isValid = valid;
    }

    public BasicValidationInfo(boolean valid, String message) {
        this.isValid = valid;
        this.message = message;
    }

    @Override
    public boolean getIsValid() {
        return isValid;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
