/*
 * Result of a validation: a validity flag plus a message.
 */
package com.telnovia.desktop.core.utils.validators;

public interface ValidationInfo {
     boolean getIsValid();

     String getMessage();
}
