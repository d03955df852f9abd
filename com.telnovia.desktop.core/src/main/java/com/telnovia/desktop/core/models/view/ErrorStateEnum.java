/*
 * Enumerates two error states: no project open, and restart required.
 */
package com.telnovia.desktop.core.models.view;

public enum ErrorStateEnum {
    NoProjectOpen, RestartRequired
}
