/*
 * Enumerates four scan configuration states: new, loaded, form not loaded, and deleted.
 */
package com.telnovia.desktop.core.scan.configuration;

public enum ScanConfigurationState {
    NEW,
    LOADED,
    FORM_NOT_LOADED,
    DELETED
}
