/*
 * Registration stages: not started, in progress, succeeded or failed.
 */
package com.telnovia.desktop.core.models.view;

public enum RegistrationState {
    Unregistered,
    Registering,
    Registered,
    Failed
}
