/*
 * Validation result for a working-directory check that carries a notification text alongside the
 * message; unlike the flag and message, the notification text can be replaced after construction.
 * The path validator passes an empty notification text on success.
 */
package com.telnovia.desktop.core.utils.validators;

public class WorkingDirectoryValidationInfo implements ValidationInfo {
    boolean isValid;
    String message;
    String notificationText;

    public WorkingDirectoryValidationInfo(boolean valid, String message, String notificationText) {
        this.isValid = valid;
        this.message = message;
        this.notificationText = notificationText;
    }

    @Override
    public boolean getIsValid() {
        return isValid;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setNotificationText(String newText) {
        this.notificationText = newText;
    }

    public String getNotificationText() {
        return notificationText;
    }
}
