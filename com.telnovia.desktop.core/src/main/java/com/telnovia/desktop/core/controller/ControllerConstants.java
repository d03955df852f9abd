/*
 * Holds string constants shared by the controller package; cannot be instantiated.
 */
package com.telnovia.desktop.core.controller;

public class ControllerConstants {

    private ControllerConstants() {
    }

    public static final String CONTEXT_SYNC_REQUIRED_CODE = "context.sync.required";
}
