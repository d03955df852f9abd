package com.telnovia.desktop.core.services;

import com.telnovia.desktop.core.models.messages.NotificationMessage;

/**
 * A component or service that wants to be notified of messages during the tool setup process.
 *
 */
public interface ToolSetupEventListener {
    /**
     * Called once for each message the tool setup service propagates to registered listeners.
     */
    void handleToolSetupEvent(NotificationMessage message);
}
