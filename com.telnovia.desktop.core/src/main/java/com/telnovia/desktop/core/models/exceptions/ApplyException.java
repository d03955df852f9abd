/*
 * Checked exception that carries only a message.
 */
package com.telnovia.desktop.core.models.exceptions;

public class ApplyException extends Exception {
    public ApplyException(String message) {
        super(message);
    }
}
