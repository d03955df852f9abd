/*
 * Resolves a message key from the plugin's own Eclipse bundle first and falls back to the shared
 * Messages lookup when that bundle lacks the key, so plugin text overrides shared text.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.services.MessageService;
import com.telnovia.desktop.core.utils.Messages;

import java.util.ResourceBundle;

public class EclipseMessageService implements MessageService {

	@Override
	public String getMessage(String messageKey) {
		ResourceBundle eclipseResources = ResourceBundle.getBundle("messages/eclipseMessages");
		if (eclipseResources.containsKey(messageKey)) {
			return eclipseResources.getString(messageKey);
		} else {
			return Messages.getMessage(messageKey);
		}
	}
}
