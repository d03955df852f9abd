/*
 * Contract taking an action identifier to handle, and a notification message with a list of
 * additional-content entries to append to.
 */
package com.telnovia.desktop.core.services.providers;

import com.telnovia.desktop.core.models.messages.NotificationMessage;

import java.util.List;

public interface RemediationProvider {
	public void handleRemediationAction(final String actionId);
	public void appendAdditionalContentList(final NotificationMessage message, final List<com.telnovia.sig.desktop.controller.NotificationMessage.AdditionalContent> additionalContentList);
}
