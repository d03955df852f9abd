package com.telnovia.desktop.core.models.view;

/**
 * Model to pass information to the email verification
 * dialog
 */
public class EmailVerificationModel implements Model {
}
