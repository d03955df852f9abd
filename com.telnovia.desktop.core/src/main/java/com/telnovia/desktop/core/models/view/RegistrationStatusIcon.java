/*
 * Icon a registration dialog shows beside its status message.
 */
package com.telnovia.desktop.core.models.view;

public enum RegistrationStatusIcon {
    None,
    Spinner,
    Success,
    Error
}
